// Stand-in for the missing outside framework: the drawing context of a frame or an image,
// over the MIDP Graphics.
package engine.graphics;

import javax.microedition.lcdui.Graphics;

public class DrawContext
{
	private final Graphics g;
	private final int width;
	private final int height;

	public DrawContext(Graphics g, int width, int height)
	{
		this.g = g;
		this.width = width;
		this.height = height;
	}

	public Graphics getGraphics()
	{
		return g;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setColor(int rgb)
	{
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public void setClip(int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc)
	{
		g.fillArc(x, y, w, h, start, arc);
	}

	public void fillTriangle(int[] xs, int[] ys)
	{
		g.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
	}
}
