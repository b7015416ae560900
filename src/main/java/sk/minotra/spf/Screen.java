package sk.minotra.spf;

import engine.graphics.DrawContext;
import engine.input.KeyEvent;

/**
 * A screen of the game, driven by MyApplication: an update every 50 ms, a paint when a redraw is
 * requested, the key and pointer events, and the application being hidden or shown again.
 */
public interface Screen
{
	void update(long time);

	void paint(DrawContext g);

	void onKey(KeyEvent key);

	void onKeyReleased(KeyEvent key);

	/** The pointer went down at x, y. */
	void onPointerPressed(int x, int y);

	/** The pointer was lifted. */
	void onEnter();

	/** The pointer was dragged to x, y. */
	void onPointerReleased(int x, int y);

	/** The application was hidden. */
	void onExit();

	/** The application is shown again. */
	void onPause();
}
