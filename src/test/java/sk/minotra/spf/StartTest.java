package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.game.CupMenuScreen;

public class StartTest
{
	@Test
	public void goesFromTheLanguageGridThroughHelpAndMusicToTheMenu() throws Exception
	{
		Emulator.start();
		assertTrue(Emulator.waitForScreen(StageScreen.class, 3000));
		Thread.sleep(300);
		// the fourth language: right column, second row
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertEquals(3, GameData.languageIndex);
		assertEquals("¿ACTIVAR LA MÚSICA?", MyApplication.texts.get("ENABLE_MUSIC"));
		// the help page moves on by itself, then the music question: the left soft key turns sound on
		Thread.sleep(2500);
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(GameData.soundEnabled);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
	}
}
