// Stand-in for the missing outside framework: an image from a resource path (a missing file
// gives an empty image) or from PNG bytes; drawn at its top-left corner.
package engine.graphics;

import java.io.IOException;

public class Image
{
	private javax.microedition.lcdui.Image image;

	public Image(String path)
	{
		try
		{
			image = javax.microedition.lcdui.Image.createImage(path);
		}
		catch (IOException e)
		{
		}
		catch (RuntimeException e)
		{
		}
	}

	public Image(byte[] data)
	{
		image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
	}

	public javax.microedition.lcdui.Image getNative()
	{
		return image;
	}

	public boolean isLoaded()
	{
		return image != null;
	}

	public int getWidth()
	{
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight()
	{
		return image == null ? 0 : image.getHeight();
	}

	public void draw(DrawContext g, int x, int y)
	{
		if (image != null)
		{
			g.getGraphics().drawImage(image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
	}
}
