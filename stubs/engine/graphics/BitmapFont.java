// Stand-in for the missing outside framework: a bitmap font cut from one strip image; glyph i
// starts at offsets[i] and is widths[i] pixels wide, and one pixel of space follows each glyph.
package engine.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class BitmapFont
{
	private final Image image;
	private final short[] codes;
	private final byte[] widths;
	private final int[] offsets;

	public BitmapFont(Image image, short[] codes, byte[] widths, int[] offsets)
	{
		this.image = image;
		this.codes = codes;
		this.widths = widths;
		this.offsets = offsets;
	}

	private int indexOf(char c)
	{
		for (int i = 0; i < codes.length; i++)
		{
			if (codes[i] == c)
			{
				return i;
			}
		}
		return -1;
	}

	private int advance(char c)
	{
		int i = indexOf(c);
		return i < 0 ? 0 : widths[i] + 1;
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public int charsWidth(char[] chars, int offset, int length)
	{
		int width = 0;
		for (int i = offset; i < offset + length; i++)
		{
			width += advance(chars[i]);
		}
		return width;
	}

	public int substringWidth(String str, int offset, int length)
	{
		return charsWidth(str.toCharArray(), offset, length);
	}

	public void drawSubstring(DrawContext g, int x, int y, String str, int offset, int length)
	{
		for (int c = offset; c < offset + length; c++)
		{
			int i = indexOf(str.charAt(c));
			if (i >= 0 && image.isLoaded())
			{
				g.getGraphics().drawRegion(image.getNative(), offsets[i], 0, widths[i], getHeight(), Sprite.TRANS_NONE, x, y,
						Graphics.TOP | Graphics.LEFT);
			}
			x += advance(str.charAt(c));
		}
	}
}
