package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

import sk.minotra.game.CupMenuScreen;
import sk.minotra.game.GameScene;

/**
 * A friendly match from the menu through the loading frame, formation, toss, kick-off, play, half
 * time and the results table back to the menu; in each half a home player shoots at the goal, and
 * set pieces are taken with a held fire key.
 */
public class MatchTest
{
	@Test
	public void aFriendlyMatchRunsFromKickOffToTheResultsTable() throws Exception
	{
		Emulator.startAtMenu(Emulator.RIGHT_SOFT);
		Thread.sleep(800);
		// a short match: the menu reads the clock from the settings
		GameData.matchMinutes = 0;
		GameData.matchSeconds = 10;
		GameData.saveSettings();
		// play, friendly, start; formation; toss: two confirms flip the coin and kick off
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(700);
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(700);
		// the loading frame is painted while the match is built
		final boolean[] loadingPainted = new boolean[1];
		DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener()
		{
			public void repaintInvoked(MutableImage image)
			{
				loadingPainted[0] |= MyApplication.loading;
			}
		});
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		Thread.sleep(300);
		assertTrue(loadingPainted[0]);

		int goals = 0;
		int halfTimes = 0;
		int last = -1;
		long end = System.currentTimeMillis() + 60000;
		while (MatchScreen.state != 13 && System.currentTimeMillis() < end)
		{
			int s = MatchScreen.state;
			GameScene board = MatchScreen.getBoard();
			if (s == 10 && last == 2)
			{
				if (board.getHomeTeam().getGoals() + board.getAwayTeam().getGoals() > goals)
					goals++;
			}
			if (s == 16 && last == 10)
				halfTimes++;
			last = s;
			if (s == 16 || s == 14 || s == 10)
				Emulator.key(Emulator.LEFT_SOFT);
			else if (s == 12 || s == 8 || s == 9)
				Emulator.hold(Emulator.FIRE, 700);
			else if (s == 2 && goals == halfTimes)
			{
				// a home player shoots from the penalty spot at the goal his team attacks, the keeper aside
				Car striker = board.getHomeTeam().getSlot(9);
				int goalY = board.getHomeTeam().getMode() == 4 ? 0 : 664;
				board.getAwayTeam().getSlot(10).setPosition(40, goalY == 0 ? 22 : 642);
				striker.setPosition(226, goalY == 0 ? 120 : 544);
				GameScene.getBall().grab(striker);
				GameScene.getBall().launch(0, goalY == 0 ? -256 : 256, 50);
				Thread.sleep(1500);
			}
			else
				Thread.sleep(50);
		}
		assertEquals(13, MatchScreen.state);
		assertEquals(1, halfTimes);

		// the results table shows the goals scored
		GameScene board = MatchScreen.getBoard();
		int home = board.getHomeTeam().getGoals();
		int away = board.getAwayTeam().getGoals();
		assertTrue("no goal was scored", goals >= 2);
		assertEquals(goals, home + away);
		Field f = MatchScreen.class.getDeclaredField("summaryValues");
		f.setAccessible(true);
		String[][] table = (String[][]) f.get(null);
		assertEquals(String.valueOf(home), table[1][0]);
		assertEquals(String.valueOf(away), table[1][1]);
		assertEquals(GameData.teamNames[GameData.playerTeam], table[0][0]);

		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
	}
}
