// Stand-in for the missing outside framework: the frame handed to the render hook.
package engine.graphics;

public class Surface
{
	private final DrawContext graphics;

	public Surface(DrawContext graphics)
	{
		this.graphics = graphics;
	}

	public DrawContext getGraphics()
	{
		return graphics;
	}
}
