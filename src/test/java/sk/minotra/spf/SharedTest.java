/*
 * Drives the shared classes through a running emulator: saved settings, the string tables,
 * paletted kit images, the sound player and the geometry helpers. The emulator is started once for
 * the class, and the tests share the static state in GameData and MyApplication. Some tests leave
 * that state changed, for example the language index or the sound flag. The private helpers read
 * the English key table, look glyphs up in GlyphTable, read colours from a .pal resource and read
 * image pixels with alpha dropped.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.graphics.Image;
import sk.minotra.game.CupMenuScreen;

/**
 * The shared classes as the program uses them: saved settings, the string table, the sound and the
 * kit palettes.
 */
public class SharedTest
{
	/**
	 * Asserting the wait makes the whole class fail at once if the start screen has not appeared
	 * within 3000 ms.
	 */
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Emulator.start();
		assertTrue(Emulator.waitForScreen(StageScreen.class, 3000));
		Thread.sleep(300);
	}

	@Test
	public void settingsSavedByTheStartScreenComeBackAtTheNextStart() throws Exception
	{
		// options chosen before, then the start screen: Slovak (left column, third row), no music
		GameData.difficulty = 2;
		GameData.matchMinutes = 12;
		GameData.playerTeam = 7;
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		// The 2500 ms wait lets the help page move on by itself, as StartTest also relies on.
		// RIGHT_SOFT then answers the music question with no, which is why soundEnabled is
		// expected to be false after reloading.
		Thread.sleep(2500);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
		Thread.sleep(300);

		// a new start: the values in memory are the defaults again, then MyApplication's new Texts()
		GameData.settingsLoaded = false;
		GameData.languageIndex = 0;
		GameData.soundEnabled = true;
		GameData.difficulty = 0;
		GameData.matchMinutes = 3;
		GameData.playerTeam = 0;
		new Texts();
		assertEquals(4, GameData.languageIndex);
		assertEquals("SK", GameData.languageCode);
		assertFalse(GameData.soundEnabled);
		assertEquals(2, GameData.difficulty);
		assertEquals(12, GameData.matchMinutes);
		assertEquals(7, GameData.playerTeam);
		assertEquals("ZAPNÚŤ HUDBU?", MyApplication.texts.get("ENABLE_MUSIC"));

		// the menu loads the settings again before a match: the opponent and the clock chosen on
		// the match card, not saved, stay
		GameData.opponentTeam = 9;
		GameData.cupMinutes = 20;
		GameData.loadSettings();
		assertEquals(9, GameData.opponentTeam);
		assertEquals(20, GameData.cupMinutes);
	}

	@Test
	public void everyLanguageHasEveryKeyInGlyphsOfTheFont() throws Exception
	{
		// key and English text; a key whose English text is the key itself (EASY) counts as found
		Hashtable english = table("/lang0.txt");
		// German, index 1, is loaded first to check one known translation and that an unknown key
		// comes back as the key itself.
		GameData.languageIndex = 1;
		Texts.reload();
		assertEquals("MUSIK EINSCHALTEN?", MyApplication.texts.get("ENABLE_MUSIC"));
		assertEquals("NO_SUCH_KEY", MyApplication.texts.get("NO_SUCH_KEY"));
		// The loop runs over every language code and leaves GameData.languageIndex at the last
		// one. A text equal to its key counts as missing unless the English table also maps that
		// key to itself.
		for (int language = 0; language < GameData.languageCodes.length; language++)
		{
			GameData.languageIndex = language;
			Texts.reload();
			for (Enumeration keys = english.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				String text = MyApplication.texts.get(key);
				assertFalse("lang" + language + " lacks " + key, text.equals(key) && !key.equals(english.get(key)));
				for (int c = 0; c < text.length(); c++)
				{
					// Each character must appear in GlyphTable.glyphCodes; only the newline is
					// exempt.
					assertTrue("lang" + language + " " + key + ": no glyph for " + text.charAt(c), text.charAt(c) == '\n' || hasGlyph(text.charAt(c)));
				}
			}
		}
	}

	/**
	 * For teams 5 and 6, every pixel of the kit loaded through that team's palette must be one of
	 * the 11 colours of the .pal file. At least one pixel must equal entry 1, so the palette
	 * really recoloured the kit.
	 */
	@Test
	public void aKitImageTakesTheColoursOfEachTeamsPalette() throws Exception
	{
		for (int team = 5; team <= 6; team++)
		{
			int[] palette = palette("/" + team + ".pal");
			int[] pixels = pixels(MyApplication.loadPalettedImage(team + ".pal", "/dress.p"));
			boolean kitColour = false;
			for (int i = 0; i < pixels.length; i++)
			{
				assertTrue("pixel " + Integer.toHexString(pixels[i]) + " not in " + team + ".pal", indexOf(palette, pixels[i]) >= 0);
				kitColour |= pixels[i] == palette[1];
			}
			assertTrue(kitColour);
		}
	}

	@Test
	public void withoutItsPaletteAKitKeepsItsOwnColoursAndAMissingImageGivesNone() throws Exception
	{
		// These are the image's own colours, loaded without a palette. The kit loaded with 99.pal
		// must match them pixel for pixel, and a missing image path must give null.
		int[] own = pixels(new Image("/dress.p"));
		int[] kit = pixels(MyApplication.loadPalettedImage("99.pal", "/dress.p"));
		assertEquals(own.length, kit.length);
		for (int i = 0; i < own.length; i++)
		{
			assertEquals(own[i], kit[i]);
		}
		assertNull(MyApplication.loadPalettedImage("5.pal", "/none.p"));
	}

	@Test
	public void soundPlaysOnlyWhenOnAndATrackThatCannotPlayStaysSilent() throws Exception
	{
		GameData.soundEnabled = false;
		SoundPlayer.play(SongConfig.songIndex, -1);
		assertFalse(SoundPlayer.isPlaying());
		GameData.soundEnabled = true;
		SoundPlayer.play(SongConfig.songIndex, -1);
		assertTrue(SoundPlayer.isPlaying());
		SoundPlayer.stop();
		assertFalse(SoundPlayer.isPlaying());

		// A one-track list whose file is missing gives no sound at index 0, and playing it does
		// not start anything. The real song list is loaded back afterwards so that later code
		// still finds its tracks.
		MyApplication.soundPlayer.load(new String[] {"/none.mid"}, new byte[1], new byte[1]);
		assertNull(MyApplication.soundPlayer.getSound(0));
		SoundPlayer.play(0, -1);
		assertFalse(SoundPlayer.isPlaying());
		MyApplication.soundPlayer.load(SongConfig.songPaths, SongConfig.songVolumes, SongConfig.songTempos);
	}

	@Test
	public void anglesRunFromRightThroughDownAndVectorsAreScaledBy256()
	{
		// as the players steer: angleOf(dy, dx), then toVector back to a step, y down the screen
		int[][] steps = {{1, 0, 0}, {1, 1, 45}, {0, 1, 90}, {-1, 0, 180}, {0, -1, 270}, {3, -4, 307}};
		int[] out = new int[2];
		for (int i = 0; i < steps.length; i++)
		{
			// The call is angleOf(dy, dx), in degrees clockwise from the right with y growing
			// down. For example, dx 300 and dy -400 give atan2(-4, 3) = -53.13°, plus 360 is
			// 306.87, which the code returns as 307.
			int angle = Geometry.angleOf(steps[i][1] * 100, steps[i][0] * 100);
			assertEquals(steps[i][2], angle);
			Geometry.toVector(out, angle);
			// unitVectorTo overwrites the first two entries of steps[i] with its vector. That
			// vector and the one from toVector must then agree within 2 units on each axis.
			Geometry.unitVectorTo(steps[i], 0, 0, steps[i][0] * 100, steps[i][1] * 100);
			assertTrue(Math.abs(out[0] - steps[i][0]) <= 2 && Math.abs(out[1] - steps[i][1]) <= 2);
		}
		// one point: no direction, no division by zero
		Geometry.unitVectorTo(out, 5, 5, 5, 5);
		// The OR is zero only when both components are zero.
		assertEquals(0, out[0] | out[1]);
		// This is a 3-4-5 triangle scaled by 100, so the distance comes out exactly 500.
		assertEquals(500, Geometry.distance(0, 0, 300, 400));
		// the last index is sorted too, and ids move with their keys
		int[] ids = {7, 8, 9, 10};
		int[] keys = {30, 20, 40, 10};
		// The bounds are inclusive, so index 3 is sorted as well. Sorted by key, the pairs are
		// 10→10, 20→8, 30→7 and 40→9, which gives the ids 10 8 7 9.
		Geometry.sortPairs(ids, keys, 0, 3);
		assertEquals("10 8 7 9", ids[0] + " " + ids[1] + " " + ids[2] + " " + ids[3]);
	}

	private static Hashtable table(String file) throws Exception
	{
		Hashtable table = new Hashtable();
		BufferedReader in = new BufferedReader(new InputStreamReader(SharedTest.class.getResourceAsStream(file), "UTF-8"));
		// The file is read as UTF-8. Lines starting with # are skipped, as are lines with no '='
		// or with '=' first. The split is at the first '=', so a value may itself contain '=', and
		// a repeated key keeps its last value.
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (!line.startsWith("#") && line.indexOf('=') > 0)
			{
				table.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		in.close();
		return table;
	}

	private static boolean hasGlyph(char c)
	{
		for (int i = 0; i < GlyphTable.glyphCodes.length; i++)
		{
			if (GlyphTable.glyphCodes[i] == c)
			{
				return true;
			}
		}
		return false;
	}

	/** The RGB colours of a .pal file: 4 bytes of length, "PLTE", then 3 bytes a colour. */
	private static int[] palette(String file) throws Exception
	{
		InputStream in = SharedTest.class.getResourceAsStream(file);
		// The 45 bytes cover the 8 header bytes and 11 colours of 3 bytes each. read may return
		// fewer bytes than asked, so the loop keeps reading until the buffer is full.
		byte[] chunk = new byte[45];
		int read = 0;
		while (read < chunk.length)
		{
			read += in.read(chunk, read, chunk.length - read);
		}
		in.close();
		int[] colours = new int[11];
		for (int i = 0; i < colours.length; i++)
		{
			// Colour i is packed as 0xRRGGBB from bytes 8+3i to 10+3i; colour 1, for example,
			// comes from bytes 11, 12 and 13.
			colours[i] = (chunk[8 + 3 * i] & 0xFF) << 16 | (chunk[9 + 3 * i] & 0xFF) << 8 | chunk[10 + 3 * i] & 0xFF;
		}
		return colours;
	}

	private static int[] pixels(Image image)
	{
		assertNotNull(image);
		assertTrue(image.isLoaded());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		// Pixels are copied row by row with the image width as the scan length. Alpha is then
		// masked off so they compare equal to the alpha-less .pal colours.
		image.getNative().getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	private static int indexOf(int[] colours, int colour)
	{
		for (int i = 0; i < colours.length; i++)
		{
			if (colours[i] == colour)
			{
				return i;
			}
		}
		return -1;
	}
}
