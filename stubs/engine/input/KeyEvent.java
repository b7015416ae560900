// Stand-in for the missing outside framework: a key event (type 1 pressed, 2 released).
package engine.input;

import engine.event.Event;

public class KeyEvent
{
	public int type;
	public int keyCode;
	public int gameAction;

	public KeyEvent(int type, int keyCode, int gameAction)
	{
		this.type = type;
		this.keyCode = keyCode;
		this.gameAction = gameAction;
	}

	public static boolean isKeyEvent(Event event)
	{
		return event.getData() instanceof KeyEvent;
	}
}
