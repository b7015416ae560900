package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import sk.minotra.spf.Emulator;
import sk.minotra.spf.MyApplication;

/**
 * The tutorial, opened from the menu's play card: its text pages, an exercise, and the way back
 * to the menu.
 */
public class TutorialTest
{
	private static final int LEFT = -3, RIGHT = -4, UP = -1;
	// TutorialScreen.state: 2 an exercise, 3 a text page
	private static final int EXERCISE = 2, TEXT = 3;

	private static Object get(String name) throws Exception
	{
		java.lang.reflect.Field f = TutorialScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(MyApplication.currentScreen);
	}

	private static int page() throws Exception
	{
		return ((Integer) get("page")).intValue();
	}

	private static int state() throws Exception
	{
		return ((Integer) get("state")).intValue();
	}

	@Test
	public void pagesForwardAndBackRunsAnExerciseAndReturnsToTheMenu() throws Exception
	{
		Emulator.startAtMenu(Emulator.LEFT_SOFT);
		Thread.sleep(300);
		// the play card, its third row
		Emulator.key(Emulator.FIRE);
		Thread.sleep(450);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertTrue(Emulator.waitForScreen(TutorialScreen.class, 2000));
		Thread.sleep(300);
		assertEquals(TEXT, state());
		assertEquals(0, page());

		Emulator.key(RIGHT);
		Emulator.key(RIGHT);
		assertEquals(2, page());
		Emulator.key(LEFT);
		assertEquals(1, page());

		// the exercise of page 1: the player moves, the banner counts the step
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(EXERCISE, state());
		assertEquals("2 / 7", get("cupString"));
		int y = TutorialScreen.player.getPosY();
		Emulator.hold(UP, 600);
		assertNotEquals(y, TutorialScreen.player.getPosY());
		int[] banner = pixels();
		assertEquals(0x030203, banner[GameScreen.headerHeight / 2 * 240 + 2] & 0xFFFFFF);
		// back leaves the exercise for the next text page
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(TEXT, state());
		assertEquals(2, page());

		// paging by keys stops at page 6; starting and leaving its exercise shows page 7
		for (int i = 0; i < 5; i++)
		{
			Emulator.key(RIGHT);
		}
		assertEquals(6, page());
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(7, page());
		Emulator.key(RIGHT);
		assertEquals(7, page());
		// page 7's exercise ends as soon as the player holds the ball, as it still does here
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals("7 / 7", get("cupString"));
		assertEquals(TEXT, state());
		assertEquals(8, page());
		// the closing page: confirm leaves for the menu
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 1000));
		Thread.sleep(300);
		assertEquals(2, MenuTest.card());
	}

	private static int[] pixels() throws Exception
	{
		Emulator.shot("target/tutorial.png");
		BufferedImage image = ImageIO.read(new File("target/tutorial.png"));
		return image.getRGB(0, 0, 240, 320, null, 0, 240);
	}
}
