package sk.minotra.spf;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet once per test run in MicroEmulator's headless device at 240 x 320, as the
 * emulator starts it, so that images and the record store work under JUnit.
 */
public final class Emulator
{
	private static MIDlet midlet;

	public static synchronized MIDlet start(String midletClass) throws InterruptedException
	{
		if (midlet == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", midletClass});
			for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
			{
				Thread.sleep(50);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}
}
