package sk.minotra.spf;

import javax.microedition.midlet.MIDlet;

/** An empty MIDlet that gives the text tests a device until the program's own MIDlet builds. */
public class FontHost extends MIDlet
{
	protected void startApp()
	{
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
