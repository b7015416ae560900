package sk.minotra.spf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import engine.graphics.DrawContext;
import engine.graphics.Surface;

/**
 * Starts the program's MIDlet once per test class (surefire forks a JVM for each) in
 * MicroEmulator's headless device at 240 x 320, as the emulator starts it, and drives it with key
 * and pointer events through the device's display, so that images and the record store work under
 * JUnit.
 */
public final class Emulator
{
	/** The device's soft keys and the digit keys. */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

	private static MIDlet midlet;

	public static synchronized MyApplication start() throws InterruptedException
	{
		if (midlet == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", MyApplication.class.getName()});
			for (int i = 0; i < 200 && MyApplication.currentScreen == null; i++)
			{
				Thread.sleep(50);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return (MyApplication) midlet;
	}

	/**
	 * Starts the program and goes through the start screen to the menu: the first language, the
	 * help page, then the music question answered with the given soft key.
	 */
	public static MyApplication startAtMenu(int musicKey) throws InterruptedException
	{
		MyApplication app = start();
		org.junit.Assert.assertTrue(waitForScreen(StageScreen.class, 3000));
		Thread.sleep(300);
		key(FIRE);
		Thread.sleep(2500);
		key(musicKey);
		org.junit.Assert.assertTrue(waitForScreen(sk.minotra.game.CupMenuScreen.class, 2000));
		return app;
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then lets the game run a few ticks. */
	public static void key(int keyCode) throws InterruptedException
	{
		display().keyPressed(keyCode);
		Thread.sleep(120);
		display().keyReleased(keyCode);
		Thread.sleep(200);
	}

	/** Holds a key down for a time. */
	public static void hold(int keyCode, long ms) throws InterruptedException
	{
		display().keyPressed(keyCode);
		Thread.sleep(ms);
		display().keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Taps the screen at x, y. */
	public static void tap(int x, int y) throws InterruptedException
	{
		display().pointerPressed(x, y);
		Thread.sleep(100);
		display().pointerReleased(x, y);
		Thread.sleep(200);
	}

	/** Drags the pointer from one point to another. */
	public static void drag(int x, int y, int toX, int toY) throws InterruptedException
	{
		display().pointerPressed(x, y);
		Thread.sleep(80);
		for (int i = 1; i <= 4; i++)
		{
			display().pointerDragged(x + (toX - x) * i / 4, y + (toY - y) * i / 4);
			Thread.sleep(80);
		}
		display().pointerReleased(toX, toY);
		Thread.sleep(200);
	}

	/** Waits up to ms for the current screen to be of the given class. */
	public static boolean waitForScreen(Class type, long ms) throws InterruptedException
	{
		for (long t = 0; t < ms; t += 50)
		{
			if (type.isInstance(MyApplication.currentScreen))
			{
				return true;
			}
			Thread.sleep(50);
		}
		return type.isInstance(MyApplication.currentScreen);
	}

	/** Paints the current frame into a PNG file (for looking at a test's screen). */
	public static void shot(String file) throws Exception
	{
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
		((MyApplication) midlet).render(new Surface(new DrawContext(frame.getGraphics(), 240, 320)));
		int[] rgb = new int[240 * 320];
		frame.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 240, 320, rgb, 0, 240);
		ImageIO.write(image, "png", new File(file));
	}
}
