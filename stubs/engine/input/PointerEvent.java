// Stand-in for the missing outside framework: a pointer event (type 2 pressed, 3 released,
// 4 dragged) at x, y.
package engine.input;

import engine.event.Event;

public class PointerEvent
{
	public int type;
	public int x;
	public int y;

	public PointerEvent(int type, int x, int y)
	{
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public static boolean isPointerEvent(Event event)
	{
		return event.getData() instanceof PointerEvent;
	}
}
