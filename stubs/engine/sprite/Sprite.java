// Stand-in for the missing outside framework: an image cut into a grid of frames (numbered
// row by row), drawn at its top-left corner, mirrored or flipped in place.
package engine.sprite;

import javax.microedition.lcdui.Graphics;

import engine.graphics.DrawContext;
import engine.graphics.Image;

public class Sprite
{
	private Image image;
	private final int columns;
	private final int frameWidth;
	private final int frameHeight;
	private int frame;
	private int x, y;
	private boolean mirrored, flipped;

	public Sprite(Image image, int columns, int rows)
	{
		this.image = image;
		this.columns = columns;
		frameWidth = image.getWidth() / columns;
		frameHeight = image.getHeight() / rows;
	}

	public int getWidth()
	{
		return frameWidth;
	}

	public int getHeight()
	{
		return frameHeight;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	public void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	public void release()
	{
		image = null;
	}

	public void paint(DrawContext g)
	{
		if (image == null || !image.isLoaded() || frameWidth == 0 || frameHeight == 0)
		{
			return;
		}
		int transform = mirrored ? (flipped ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR)
				: (flipped ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
		g.getGraphics().drawRegion(image.getNative(), (frame % columns) * frameWidth, (frame / columns) * frameHeight,
				frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
