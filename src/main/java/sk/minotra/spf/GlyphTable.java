/*
 * Builds static lookup tables for a bitmap font: glyphCodes lists each character's code point,
 * glyphWidths gives the width of the glyph at the same index, and fontOffsets is derived from
 * those widths when the class loads. To find where a character sits in the font strip, take its
 * index in glyphCodes and read fontOffsets at that index, and read glyphWidths there for how many
 * pixels to take. The static initializer also sets scale to 1.
 */
package sk.minotra.spf;

/**
 * All members are static and filled by the static block, which runs once when the class is first
 * used. The tables can only be read after that.
 */
public final class GlyphTable {
	/**
	 * Character codes given as Unicode code points, including accented letters and symbols. Digits
	 * and space come last.
	 */
	public static short[] glyphCodes = {
		65, 198, 66, 67, 68, 208, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 216, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270,
		282, 201, 200, 203, 202, 205, 204, 207, 206, 317, 327, 209, 211, 210, 214, 212, 213, 218, 217, 220, 219, 366, 221, 340, 344, 346, 352, 356, 381, 223, 36, 163, 165, 35,
		38, 42, 64, 92, 8364, 174, 169, 8482, 91, 40, 123, 125, 41, 93, 124, 37, 176, 60, 62, 43, 61, 247, 126, 94, 46, 44, 58, 59, 47, 96, 8220, 33, 63, 161, 191, 95, 45,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32
	};
	/**
	 * Per-glyph widths, listed in the same order as glyphCodes.
	 */
	public static byte[] glyphWidths;
	/**
	 * Where each glyph starts in the font strip: the glyphs lie side by side in glyphCodes order.
	 */
	public static int[] fontOffsets;
	public static int scale;

	static {
		short[] numeralCodes = {
			48,
			49,
			50,
			51,
			52,
			53,
			54,
			55,
			56,
			57,
			58,
			46
		};
		glyphWidths = new byte[] {
			(byte)4, (byte)5, (byte)4, (byte)4, (byte)4, (byte)5, (byte)3, (byte)3, (byte)4, (byte)4, (byte)1, (byte)4, (byte)4, (byte)3, (byte)5, (byte)4, (byte)4, (byte)5,
			(byte)4, (byte)4, (byte)4, (byte)4, (byte)3, (byte)4, (byte)5, (byte)5, (byte)5, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4,
			(byte)4, (byte)4, (byte)3, (byte)3, (byte)3, (byte)3, (byte)3, (byte)2, (byte)2, (byte)3, (byte)3, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4,
			(byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)5, (byte)4, (byte)4, (byte)4, (byte)4, (byte)5, (byte)4, (byte)4, (byte)5, (byte)5, (byte)5, (byte)5,
			(byte)5, (byte)3, (byte)5, (byte)4, (byte)5, (byte)5, (byte)5, (byte)5, (byte)2, (byte)2, (byte)3, (byte)3, (byte)2, (byte)2, (byte)1, (byte)5, (byte)3, (byte)3,
			(byte)3, (byte)5, (byte)3, (byte)5, (byte)5, (byte)5, (byte)1, (byte)1, (byte)1, (byte)1, (byte)3, (byte)2, (byte)7, (byte)1, (byte)4, (byte)1, (byte)3, (byte)3,
			(byte)3, (byte)4, (byte)2, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4
		};
		// fontOffsets is sized from glyphWidths, not glyphCodes. A lookup by a glyphCodes index
		// only lines up while both arrays list the same glyphs in the same order.
		fontOffsets = new int[glyphWidths.length];
		// The loop starts at 1 because fontOffsets[0] keeps Java's default of 0, so the first
		// glyph starts at the strip's left edge.
		for (int i = 1; i < fontOffsets.length; i++) {
			// Each offset is a running sum of the widths before it. With the first widths 4, 5 and
			// 4, the offsets come out as 0, 4 and 9.
			fontOffsets[i] = fontOffsets[i - 1] + glyphWidths[i - 1];
		}
		// The scale factor stays at 1.
		scale = 1;
		int[] largeGlyphWidths = {
			10, 13, 9, 10, 10, 11, 9, 9, 10, 10, 6, 9, 10, 8, 11, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 13, 10,
			10, 10, 10, 10, 10, 10, 10, 10, 9, 9, 10, 9, 9, 9, 9, 9, 7, 7, 7, 7, 10, 10, 10, 10, 10, 10, 10, 10, 10,
			10, 10, 10, 10, 10, 10, 10, 9, 9, 10, 9, 9, 7, 10, 9, 8, 9, 7, 10, 9, 9, 9, 11, 12, 6, 6, 7, 7, 6, 6, 5,
			12, 6, 8, 8, 8, 8, 8, 8, 7, 6, 6, 6, 5, 6, 6, 10, 6, 8, 6, 8, 9, 7, 10, 7, 8, 9, 9, 8, 9, 9, 9, 9, 9
		};
	}
}
