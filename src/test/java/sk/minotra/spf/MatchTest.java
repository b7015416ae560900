package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.game.CupMenuScreen;

public class MatchTest
{
	private static void toMenu() throws Exception
	{
		Emulator.start();
		assertTrue(Emulator.waitForScreen(StageScreen.class, 3000));
		Thread.sleep(300);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(2500);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
		Thread.sleep(800);
	}

	static void dump(String w, Car g) throws Exception {
		StringBuffer b = new StringBuffer("  " + w + " state " + MatchScreen.state + " tp " + MatchScreen.touchPending + " rd " + MatchScreen.roundDone + " grabbed " + (Wanderer.getGrabbed() == g) + " target " + (MatchScreen.getBoard().getTarget() == g));
		String[] f = {"controlled", "attached", "pendingAction", "progress", "steering", "leader", "paused"};
		for (int i = 0; i < f.length; i++) { java.lang.reflect.Field x = Car.class.getDeclaredField(f[i]); x.setAccessible(true); b.append(" " + f[i] + "=" + x.get(g)); }
		System.out.println(b);
	}

	@Test
	public void explore() throws Exception
	{
		toMenu();
		GameData.matchMinutes = 0;
		GameData.matchSeconds = 40;
		GameData.saveSettings();
		Emulator.shot("/tmp/match2/a0.png");
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(800);
		Emulator.shot("/tmp/match2/a1.png");
		Emulator.key(Emulator.FIRE);
		Thread.sleep(800);
		Emulator.shot("/tmp/match2/a2.png");
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		int last = -1;
		java.lang.reflect.Field sp = MatchScreen.class.getDeclaredField("subPhase");
		sp.setAccessible(true);
		for (int i = 0; i < 900; i++)
		{
			Thread.sleep(200);
			if (MatchScreen.state != last) {
				last = MatchScreen.state;
				System.out.println("STATE " + i + " " + MatchScreen.state + " sub " + sp.get(null) + " score " + (MatchScreen.getBoard() == null ? "" : MatchScreen.getBoard().getLeftLane().getCount() + "-" + MatchScreen.getBoard().getRightLane().getCount())
				+ " ball " + Wanderer.getTileX() + "," + Wanderer.getTileY());
				Emulator.shot("/tmp/match2/m" + i + ".png");
			}
			Car g = Wanderer.getGrabbed();
			if ((MatchScreen.state == 9 || MatchScreen.state == 8 || MatchScreen.state == 2) && g != null && g.getTeam() == MatchScreen.getBoard().getLeftLane()) {
				if (MatchScreen.state == 2 && g.getPosY() > 200) { Emulator.key(Emulator.UP); System.out.println("  run " + g.getPosX() + "," + g.getPosY()); }
				else if (MatchScreen.state != 2) { System.out.println("  throw " + MatchScreen.state + " " + g.getPosX() + "," + g.getPosY()); Emulator.hold(Emulator.FIRE, 700); }
				else { System.out.println("  fire " + g.getPosX() + "," + g.getPosY()); Emulator.key(Emulator.FIRE); }
			}
			if (MatchScreen.state == 16 || MatchScreen.state == 14 || MatchScreen.state == 10 || MatchScreen.state == 13)
				Emulator.key(Emulator.LEFT_SOFT);
			else if (MatchScreen.state == 12)
				Emulator.key(Emulator.FIRE);
			if (!(MyApplication.currentScreen instanceof MatchScreen)) break;
		}
	}
}
