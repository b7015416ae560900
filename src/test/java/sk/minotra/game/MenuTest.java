package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.spf.Emulator;
import sk.minotra.spf.GameData;
import sk.minotra.spf.MatchScreen;
import sk.minotra.spf.MyApplication;

/**
 * The menu's cards by keys and by touch, the options saved, the kit choice and the friendly
 * setup, driven through the program from its start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	// cards (CupMenuScreen.state): 2 main tiles, 3 options, 4 kit, 5 credits, 6 quit, 7 play,
	// 9 instructions, 10 friendly setup
	private static final int MAIN = 2, OPTIONS = 3, KIT = 4, CREDITS = 5, QUIT = 6, PLAY = 7, INSTRUCTIONS = 9, FRIENDLY = 10;

	@BeforeClass
	public static void toMenu() throws Exception
	{
		Emulator.startAtMenu(Emulator.LEFT_SOFT);
	}

	/** Each test starts on the main tiles of a new menu, the selection on play (3). */
	@Before
	public void newMenu() throws Exception
	{
		MyApplication.currentScreen = new CupMenuScreen();
		Thread.sleep(400);
		assertEquals(MAIN, card());
	}

	static int field(Object screen, String name) throws Exception
	{
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(screen);
	}

	static int card() throws Exception
	{
		return field(MyApplication.currentScreen, "state");
	}

	/** Presses a key, then waits for the card's slide (12 ticks) to end. */
	private static int press(int key) throws Exception
	{
		Emulator.key(key);
		Thread.sleep(450);
		return card();
	}

	private static int tap(int x, int y) throws Exception
	{
		Emulator.tap(x, y);
		Thread.sleep(450);
		return card();
	}

	/** A point inside main tile i and no other tile (the tiles may overlap). */
	private static int[] tilePoint(int i)
	{
		for (int y = 0; y < GameScreen.screenHeight; y += 2)
		{
			for (int x = 0; x < GameScreen.screenWidth; x += 2)
			{
				int hits = 0;
				for (int t = 0; t < 4; t++)
				{
					if (x > GameScreen.columnOffsets[t] && x < GameScreen.columnOffsets[t] + GameScreen.menuBgFrameWidth
							&& y > GameScreen.rowOffsets[t] && y < GameScreen.rowOffsets[t] + GameScreen.menuBgFrameHeight)
					{
						hits |= 1 << t;
					}
				}
				if (hits == 1 << i)
				{
					return new int[] {x, y};
				}
			}
		}
		throw new AssertionError("no point of tile " + i + " alone");
	}

	/** Makes the instructions' text area four lines high, so that the text scrolls; returns the old height. */
	private static int shortTextArea()
	{
		int area = GameScreen.textAreaHeight;
		GameScreen.textAreaHeight = 4 * sk.minotra.spf.TextUtil.fontHeight();
		return area;
	}

	private static final int SOFT_Y = 318, OK_X = 5, BACK_X = 235;

	@Test
	public void a_eachCardOpensByKeysAndBackReturns() throws Exception
	{
		// the selection starts on play (3): up goes to instructions (0), then right, down, left
		// walk the 2 x 2 grid through credits (1), options (2) and back to play (3)
		Emulator.key(Emulator.UP);
		int area = shortTextArea();
		assertEquals(INSTRUCTIONS, press(Emulator.FIRE));
		GameScreen.textAreaHeight = area;
		assertTrue(GameScreen.maxScrollIndex > 0);
		Emulator.key(Emulator.DOWN);
		assertEquals(1, GameScreen.scrollIndex);
		Emulator.key(Emulator.UP);
		assertEquals(0, GameScreen.scrollIndex);
		assertEquals(MAIN, press(Emulator.RIGHT_SOFT));

		Emulator.key(Emulator.RIGHT);
		assertEquals(CREDITS, press(Emulator.FIRE));
		Emulator.shot("target/menu-credits.png");
		assertEquals(MAIN, press(Emulator.RIGHT_SOFT));

		Emulator.key(Emulator.DOWN);
		assertEquals(OPTIONS, press(Emulator.FIRE));
		assertEquals(MAIN, press(Emulator.LEFT_SOFT));

		Emulator.key(Emulator.LEFT);
		assertEquals(PLAY, press(Emulator.FIRE));
		assertEquals(MAIN, press(Emulator.RIGHT_SOFT));

		// back on the main tiles asks the quit question; back there returns
		assertEquals(QUIT, press(Emulator.RIGHT_SOFT));
		assertEquals(MAIN, press(Emulator.RIGHT_SOFT));
		assertTrue(MyApplication.currentScreen instanceof CupMenuScreen);
	}

	@Test
	public void b_eachCardOpensByTouchAndBackReturns() throws Exception
	{
		int[] p = tilePoint(0);
		int area = shortTextArea();
		assertEquals(INSTRUCTIONS, tap(p[0], p[1]));
		GameScreen.textAreaHeight = area;
		// dragging the text up scrolls it down one line per line height
		int line = sk.minotra.spf.TextUtil.fontHeight();
		Emulator.drag(120, 200, 120, 200 - 2 * line - 1);
		assertEquals(2, GameScreen.scrollIndex);
		Emulator.drag(120, 150, 120, 150 + line);
		assertEquals(1, GameScreen.scrollIndex);
		assertEquals(MAIN, tap(BACK_X, SOFT_Y));

		p = tilePoint(1);
		assertEquals(CREDITS, tap(p[0], p[1]));
		assertEquals(MAIN, tap(BACK_X, SOFT_Y));

		p = tilePoint(2);
		assertEquals(OPTIONS, tap(p[0], p[1]));
		assertEquals(MAIN, tap(OK_X, SOFT_Y));

		p = tilePoint(3);
		assertEquals(PLAY, tap(p[0], p[1]));
		assertEquals(MAIN, tap(BACK_X, SOFT_Y));

		assertEquals(QUIT, tap(BACK_X, SOFT_Y));
		assertEquals(MAIN, tap(BACK_X, SOFT_Y));
	}

	@Test
	public void c_optionsChangedAndConfirmedAreSaved() throws Exception
	{
		// from the fifth language (SK) the next is the sixth (IT): the start screen offers six
		GameData.languageIndex = 4;
		boolean sound = GameData.soundEnabled;
		GameData.matchMinutes = 3;
		GameData.matchSeconds = 0;
		GameData.difficulty = 2;
		Emulator.key(Emulator.UP); // play -> instructions
		Emulator.key(-4); // credits (the arrow: after a tap, a held digit 4 or 6 repeats)
		Emulator.key(Emulator.DOWN); // options
		assertEquals(OPTIONS, press(Emulator.FIRE));
		// row 0 language, 1 sound, 2 match time, 3 difficulty; right changes the value
		Emulator.key(-4);
		Emulator.key(Emulator.DOWN);
		Emulator.key(-4);
		Emulator.key(Emulator.DOWN);
		Emulator.key(-4);
		Emulator.key(Emulator.DOWN);
		Emulator.key(-4);
		assertEquals(MAIN, press(Emulator.LEFT_SOFT));
		assertEquals("IT", GameData.languageCode);

		// the values in memory go; a new load reads the saved ones back
		GameData.languageIndex = 0;
		GameData.soundEnabled = sound;
		GameData.matchSeconds = 0;
		GameData.difficulty = 1;
		newLoad();
		assertEquals(5, GameData.languageIndex);
		assertEquals(!sound, GameData.soundEnabled);
		assertEquals(3, GameData.matchMinutes);
		assertEquals(30, GameData.matchSeconds);
		assertEquals(0, GameData.difficulty);
	}

	/** Loads the settings as a new run of the program does (GameData reads its store once a run). */
	private static void newLoad() throws Exception
	{
		java.lang.reflect.Field loaded = GameData.class.getDeclaredField("settingsLoaded");
		loaded.setAccessible(true);
		loaded.setBoolean(null, false);
		GameData.loadSettings();
	}

	@Test
	public void d_aNewKitIsRecolouredAndDropsTheSavedCup() throws Exception
	{
		GameData.cupData = new byte[] {1};
		GameData.storeCup();
		assertTrue(GameData.hasSavedCup());
		int kit = GameData.playerTeam;
		assertEquals(PLAY, press(Emulator.FIRE));
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		assertEquals(KIT, press(Emulator.FIRE));
		int before = pixel();
		Emulator.key(-4);
		assertNotEquals("the kit is drawn with the next kit's palette", before, pixel());
		assertEquals(PLAY, press(Emulator.LEFT_SOFT));
		assertEquals((kit + 1) % 30, GameData.playerTeam);
		assertFalse(GameData.hasSavedCup());
		// the same by touch: the right half shows the next kit, the left soft key confirms it
		GameData.cupData = new byte[] {1};
		GameData.storeCup();
		assertEquals(KIT, press(Emulator.FIRE));
		tap(200, 150);
		assertEquals(PLAY, tap(OK_X, SOFT_Y));
		assertEquals((kit + 2) % 30, GameData.playerTeam);
		assertFalse(GameData.hasSavedCup());
		assertEquals(MAIN, press(Emulator.RIGHT_SOFT));
	}

	/** The colour of the first opaque pixel of the kit image. */
	private static int pixel()
	{
		javax.microedition.lcdui.Image image = GameScreen.dressImage.getNative();
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			if ((rgb[i] >>> 24) != 0)
			{
				return rgb[i];
			}
		}
		return 0;
	}

	@Test
	public void e_friendlySetupStartsAMatchAgainstTheChosenOpponent() throws Exception
	{
		GameData.playerTeam = 0;
		GameData.matchMinutes = 5;
		GameData.matchSeconds = 0;
		assertEquals(PLAY, press(Emulator.FIRE));
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.UP);
		assertEquals(FRIENDLY, press(Emulator.FIRE));
		// the opponent starts past the user's own team 0 on 1; left wraps to the last team,
		// whose flag is the last frame of the third flag sheet
		Emulator.key(-3);
		Emulator.key(-3);
		Emulator.shot("target/menu-friendly.png");
		Emulator.key(Emulator.DOWN);
		Emulator.key(-4);
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		Thread.sleep(300);
		assertEquals(28, GameData.opponentTeam);
		assertEquals(5, GameData.matchMinutes);
		assertEquals(30, GameData.matchSeconds);
	}

	private static final int CUP_INTRO = 8, CONTINUE_OR_NEW = 11;

	@Test
	public void f_aNewCupOverASavedOneStartsAtTheIntroAndPlaysTheFirstOpponent() throws Exception
	{
		GameData.cupData = new byte[] {1};
		GameData.storeCup();
		GameData.cupMinutes = 4;
		GameData.cupSeconds = 0;
		assertEquals(PLAY, press(Emulator.FIRE));
		Emulator.key(Emulator.DOWN);
		assertEquals(CONTINUE_OR_NEW, press(Emulator.FIRE));
		Emulator.key(Emulator.DOWN);
		assertEquals(CUP_INTRO, press(Emulator.FIRE));
		assertFalse(GameData.hasSavedCup());
		Emulator.key(-4);
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		Thread.sleep(300);
		assertEquals(MyApplication.cupTable.getEntry(1).getTeamIndex(), GameData.opponentTeam);
		assertEquals(4, GameData.cupMinutes);
		assertEquals(30, GameData.cupSeconds);
	}

	@Test
	public void g_aSavedCupContinues() throws Exception
	{
		// a cup drawn and saved
		MyApplication.cupTable.initGroups();
		MyApplication.cupTable.initMatches();
		sk.minotra.spf.CupManager.setup();
		sk.minotra.spf.CupManager.save();
		assertTrue(GameData.hasSavedCup());
		int[] teams = new int[6];
		for (int i = 0; i < 6; i++)
		{
			teams[i] = MyApplication.cupTable.getEntry(i).getTeamIndex();
		}
		// another draw in memory, which the saved cup has to replace
		MyApplication.cupTable.initGroups();
		MyApplication.cupTable.initMatches();
		sk.minotra.spf.CupManager.setup();

		assertEquals(PLAY, press(Emulator.FIRE));
		Emulator.key(Emulator.DOWN);
		assertEquals(CONTINUE_OR_NEW, press(Emulator.FIRE));
		Emulator.key(Emulator.FIRE);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		Thread.sleep(300);
		for (int i = 0; i < 6; i++)
		{
			assertEquals(teams[i], MyApplication.cupTable.getEntry(i).getTeamIndex());
		}
	}

	@Test
	public void z_quitConfirmedEndsTheProgram() throws Exception
	{
		Object program = org.microemu.MIDletBridge.getCurrentMIDlet();
		assertEquals(QUIT, press(Emulator.RIGHT_SOFT));
		Emulator.key(Emulator.LEFT_SOFT);
		assertNotSame(program, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
