// Stand-in for the missing outside framework: the keys held down, by key code and game action,
// and the auto-repeat of registered keys while they are held.
package engine.input;

import java.util.Hashtable;
import java.util.Vector;

import engine.app.GameCanvas;

public class KeyState
{
	private static final KeyState instance = new KeyState();

	private final Hashtable held = new Hashtable();
	private final Vector repeatKeys = new Vector();
	private int heldTime;

	public static KeyState getInstance()
	{
		return instance;
	}

	public synchronized boolean isPressed(int codeOrAction)
	{
		return held.containsKey(new Integer(codeOrAction)) || held.contains(new Integer(codeOrAction));
	}

	public synchronized void addRepeatKey(int keyCode)
	{
		if (!repeatKeys.contains(new Integer(keyCode)))
		{
			repeatKeys.addElement(new Integer(keyCode));
		}
	}

	public synchronized void clear()
	{
		held.clear();
	}

	public synchronized void set(KeyEvent key)
	{
		if (key.type == 1)
		{
			held.put(new Integer(key.keyCode), new Integer(key.gameAction));
			heldTime = 0;
		}
		else
		{
			held.remove(new Integer(key.keyCode));
		}
	}

	/** Called by the loop every tick: a registered key held for a period is pressed again. */
	public void repeat(int tick, int period, GameCanvas host)
	{
		int keyCode = 0;
		synchronized (this)
		{
			heldTime += tick;
			if (heldTime < period)
			{
				return;
			}
			heldTime = 0;
			for (int i = 0; i < repeatKeys.size(); i++)
			{
				if (held.containsKey(repeatKeys.elementAt(i)))
				{
					keyCode = ((Integer) repeatKeys.elementAt(i)).intValue();
				}
			}
		}
		if (keyCode != 0)
		{
			host.queueKey(1, keyCode);
		}
	}
}
