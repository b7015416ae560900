// Stand-in for the missing outside framework: the application base (host). A MIDlet with one
// full-screen Canvas and a loop thread that hands queued key and pointer events to handleEvent,
// calls update every 50 ms and paints a requested repaint before the next update.
package engine.app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.event.Event;
import engine.graphics.DrawContext;
import engine.graphics.Surface;
import engine.input.KeyEvent;
import engine.input.KeyState;
import engine.input.PointerEvent;

public abstract class GameCanvas extends MIDlet implements Runnable
{
	private static GameCanvas instance;
	private static int repeatPeriod = 100;

	private final Vector events = new Vector();
	private final View screen = new View();
	private Thread loop;
	private volatile boolean running;
	private volatile boolean repaintRequested;

	protected GameCanvas()
	{
		instance = this;
	}

	/** Sets the framework's period, in ms, of the auto-repeat of held keys. */
	public static void configure(int period)
	{
		repeatPeriod = period;
	}

	public static GameCanvas getInstance()
	{
		return instance;
	}

	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	public void repaint()
	{
		repaintRequested = true;
	}

	/** Forgets the keys held and the events not yet handed on. */
	public void init()
	{
		events.removeAllElements();
		KeyState.getInstance().clear();
	}

	public void quit()
	{
		running = false;
		notifyDestroyed();
	}

	public abstract void update();

	public abstract void handleEvent(Event event);

	public abstract void render(Surface surface);

	public abstract void hideScreen();

	public abstract void showScreen();

	public abstract void onPause();

	public abstract void onResume();

	protected void startApp()
	{
		if (loop == null)
		{
			screen.setFullScreenMode(true);
			getDisplay().setCurrent(screen);
			running = true;
			loop = new Thread(this);
			loop.start();
		}
		else
		{
			onResume();
		}
	}

	protected void pauseApp()
	{
		onPause();
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	public void run()
	{
		// the screens read the screen size when their classes load: wait until the canvas shows
		while (running && getDisplay().getCurrent() != screen)
		{
			sleep(10);
		}
		while (running)
		{
			long start = System.currentTimeMillis();
			while (!events.isEmpty())
			{
				Event event = (Event) events.elementAt(0);
				events.removeElementAt(0);
				handleEvent(event);
			}
			// a repaint asked for by an event or by the previous update is painted first
			if (repaintRequested)
			{
				repaintRequested = false;
				screen.repaint();
				screen.serviceRepaints();
			}
			KeyState.getInstance().repeat(50, repeatPeriod, this);
			update();
			sleep(50 - (System.currentTimeMillis() - start));
		}
	}

	/** Queues a key event of the given type (1 pressed, 2 released), as the canvas does. */
	public void queueKey(int type, int keyCode)
	{
		int action = 0;
		try
		{
			action = screen.getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
		}
		KeyEvent key = new KeyEvent(type, keyCode, action);
		KeyState.getInstance().set(key);
		events.addElement(new Event(key));
	}

	private void queuePointer(int type, int x, int y)
	{
		events.addElement(new Event(new PointerEvent(type, x, y)));
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(Math.max(1, ms));
		}
		catch (InterruptedException e)
		{
		}
	}

	private final class View extends Canvas
	{
		protected void paint(Graphics g)
		{
			render(new Surface(new DrawContext(g, getWidth(), getHeight())));
		}

		protected void keyPressed(int keyCode)
		{
			queueKey(1, keyCode);
		}

		protected void keyReleased(int keyCode)
		{
			queueKey(2, keyCode);
		}

		protected void pointerPressed(int x, int y)
		{
			queuePointer(2, x, y);
		}

		protected void pointerReleased(int x, int y)
		{
			queuePointer(3, x, y);
		}

		protected void pointerDragged(int x, int y)
		{
			queuePointer(4, x, y);
		}

		protected void showNotify()
		{
			showScreen();
		}

		protected void hideNotify()
		{
			hideScreen();
		}
	}
}
