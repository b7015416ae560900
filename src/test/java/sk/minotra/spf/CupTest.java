package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.game.CupMenuScreen;

public class CupTest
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

	static void log(String w) throws Exception {
		System.out.println("CUP " + w + " state " + MatchScreen.state + " stage " + CupManager.getStage() + " opp " + CupManager.getOpponent() + " left " + CupManager.getTeamsLeft() + " won " + CupManager.isWon()
			+ " oppTeam " + GameData.opponentTeam + " score " + (MatchScreen.getBoard() == null ? "" : MatchScreen.getBoard().getLeftLane().getCount() + "-" + MatchScreen.getBoard().getRightLane().getCount()));
		StringBuffer b = new StringBuffer("   table");
		for (int r = 0; r < 6; r++) { Cup.Record t = MyApplication.cup.teams.length > 0 ? MyApplication.cup.teams[MyApplication.cup.order[r]] : null; if (t != null) b.append(" [" + MyApplication.cup.order[r] + ":" + t.index + " " + t.wins + "/" + t.draws + "/" + t.losses + " " + t.points + "]"); }
		System.out.println(b);
	}

	/** Plays the match (driving the user's player toward the goal) until the state is reached. */
	static void play(int until, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		int last = -1;
		while (MatchScreen.state != until && System.currentTimeMillis() < end)
		{
			int s = MatchScreen.state;
			Car g = Wanderer.getGrabbed();
			if (s != last) { last = s; System.out.println("  S " + s + " holder " + (g == null ? "-" : (g.getTeam() == MatchScreen.getBoard().getLeftLane() ? "L" : "R") + g.getIndex() + " " + g.getPosX() + "," + g.getPosY() + " mode " + g.getTeam().getMode())); }
			if (s == 2 && g != null && System.currentTimeMillis() % 5 == 0) System.out.println("    holder " + (g.getTeam() == MatchScreen.getBoard().getLeftLane() ? "L" : "R") + g.getIndex() + " " + g.getPosX() + "," + g.getPosY() + " mode " + g.getTeam().getMode());
			boolean mine = g != null && MatchScreen.getBoard() != null && g.getTeam() == MatchScreen.getBoard().getLeftLane();
			if (s == 16 || s == 14 || s == 10 || s == 13 || s == 17 || s == 20) Emulator.key(Emulator.LEFT_SOFT);
			else if (s == 15) Emulator.key(Emulator.FIRE);
			else if (s == 12) Emulator.key(Emulator.FIRE);
			else if (mine && (s == 8 || s == 9)) Emulator.hold(Emulator.FIRE, 700);
			else if (mine && s == 2) {
				int goalY = g.getTeam().getMode() == 4 ? 0 : 664;
				if (Math.abs(g.getPosY() - goalY) > 150) Emulator.key(Emulator.UP); else Emulator.key(Emulator.FIRE);
			}
			else if (s == 2 && g != null) Emulator.key(Emulator.FIRE);
			else Thread.sleep(100);
		}
	}

	@Test
	public void explore() throws Exception
	{
		toMenu();
		GameData.cupMinutes = 0;
		GameData.cupSeconds = 10;
		GameData.saveSettings();
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(800);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(800);
		Emulator.shot("/tmp/match2/c0.png");
		log("intro");
		java.lang.reflect.Field st = CupManager.class.getDeclaredField("stage"); st.setAccessible(true); st.set(null, new Integer(4));
		java.lang.reflect.Field op = CupManager.class.getDeclaredField("opponent"); op.setAccessible(true); op.set(null, new Integer(5));
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		for (int k = 0; k < 1; k++) {
			play(13, 60000);
			log("summary " + k);
			Emulator.shot("/tmp/match2/c" + k + "a.png");
			Emulator.key(Emulator.LEFT_SOFT);
			Thread.sleep(300);
			log("after summary " + k);
			Emulator.shot("/tmp/match2/c" + k + "b.png");
			if (MatchScreen.state == 17) { Emulator.key(Emulator.LEFT_SOFT); log("after att"); }
			Emulator.shot("/tmp/match2/c" + k + "c.png");
			Emulator.key(Emulator.FIRE);
			log("after result menu " + k);
			Emulator.shot("/tmp/match2/c" + k + "d.png");
			if (MatchScreen.state == 20) { Emulator.key(Emulator.LEFT_SOFT); log("after 20"); Emulator.shot("/tmp/match2/c" + k + "e.png"); if (MatchScreen.state == 15) { Emulator.key(Emulator.FIRE); log("after result menu 2"); } }
			if (!(MyApplication.currentScreen instanceof MatchScreen)) break;
		}
	}
}
