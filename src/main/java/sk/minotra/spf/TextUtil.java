/*
 * Wraps one bitmap font, loaded once in the static block, and offers width, height and drawing
 * helpers. wrapText uses them to split text into lines measured with that font.
 */
package sk.minotra.spf;

import java.util.Vector;

import engine.graphics.BitmapFont;
import engine.graphics.DrawContext;
import engine.graphics.Image;

public final class TextUtil
{

	private static BitmapFont font = null;

	static
	{
		//bitmap font used for text
		font = new BitmapFont(new Image("/fnt.png"), GlyphTable.glyphCodes, GlyphTable.glyphWidths, GlyphTable.fontOffsets);
	}

	public static final int stringWidth(String str)
	{
		return font.substringWidth(str, 0, str.length());
	}

	private static int charsWidth(char[] str, int offset, int len)
	{
		return font.charsWidth(str, offset, len);
	}

	public static final int fontHeight()
	{
		return font.getHeight();
	}

	public static void drawString(DrawContext g, int x, int y, String str)
	{
		font.drawSubstring(g, x, y, str, 0, str.length());
	}

	public static final Vector wrapText(String text, int width)
	{
		char[] chars = text.toCharArray();
		Vector result = new Vector();
		int c, len = chars.length, beg, mark;
		beg = mark = 0;
		// beg holds the start of the current line and mark the last space that still fitted. A
		// line is emitted at a newline or when the text up to a break grows too wide.
		for (c = 0; c < len; c++)
		{
			if (chars[c] == ' '
			    || chars[c] == '\n')
			{
				if (charsWidth(chars, beg, c - beg) < width)
				{
					if (chars[c] == '\n')
					{
						result.addElement(new String(chars, beg, c - beg));
						beg = c + 1;
						mark = c + 1;

					}
					else
					{
						mark = c;
					}
				}
				else
				{
					// mark holds the last space that still fitted; with none (mark at the line's
					// start), the line is cut at the current break.
					if (mark != beg)
					{
						result.addElement(new String(chars, beg, mark - beg));
						beg = mark + 1;
						mark = c;
						if (chars[c] == '\n')
						{
							// Stepping back makes the loop see the newline again, so it also ends
							// the line that starts after the flushed one.
							c--;
						}
					}
					else
					{
						result.addElement(new String(chars, beg, c - beg));
						beg = c + 1;
						mark = beg;
					}
				}

			}
		}
		if (beg < len)
		{
			// A too-wide tail is split once at mark, and the second piece is not measured again;
			// empty text yields an empty Vector.
			if (mark == beg || charsWidth(chars, beg, chars.length - beg) < width)
			{
				result.addElement(new String(chars, beg, len - beg));
			}
			else
			{
				result.addElement(new String(chars, beg, mark - beg));
				result.addElement(new String(chars, mark + 1, chars.length - mark - 1));
			}
		}
		System.gc();
		return result;
	}

}
