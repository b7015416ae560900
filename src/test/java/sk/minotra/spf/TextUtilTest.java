/*
 * Checks TextUtil's width measurement, font height and word wrapping against the font the emulator
 * loads, starting the emulator once before the tests.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void measuresTextFromTheGlyphWidths()
	{
		// A, B: 4 px each, I: 1 px; one pixel of space follows each glyph
		assertEquals(5 + 5 + 2, TextUtil.stringWidth("ABI"));
		assertEquals(new engine.graphics.Image("/fnt.png").getHeight(), TextUtil.fontHeight());
	}

	@Test
	public void wrapsAtSpacesWithoutLosingOrLeadingCharacters()
	{
		int sevenGlyphs = TextUtil.stringWidth("AAAAAAA");
		// A box seven A-glyphs plus one pixel wide holds "AAA BBB" but not a third word. In the
		// next check, an explicit newline breaks the line even where the text would fit.
		assertEquals(lines("AAA BBB", "CCC DDD"), TextUtil.wrapText("AAA BBB CCC DDD", sevenGlyphs + 1));
		assertEquals(lines("AAA", "BBB CCC"), TextUtil.wrapText("AAA\nBBB CCC", sevenGlyphs + 1));
	}

	@Test
	public void keepsAWordWiderThanTheBoxWhole()
	{
		// A word wider than the box is kept whole on its own line rather than cut into pieces.
		assertEquals(lines("AAAAAAAAAA", "BBBBBBBBBB"), TextUtil.wrapText("AAAAAAAAAA BBBBBBBBBB", TextUtil.stringWidth("AAAA")));
	}

	private static Vector lines(String first, String second)
	{
		Vector v = new Vector();
		v.addElement(first);
		v.addElement(second);
		return v;
	}
}
