package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import sk.minotra.game.CupMenuScreen;

/**
 * The cup: its stages, the teams left and the opponent, and the saved cup in a later run. Cup
 * matches are played with a short cup clock; the user only moves the messages on.
 */
public class CupTest
{
	private static void toMenu() throws Exception
	{
		if (MyApplication.currentScreen == null)
		{
			Emulator.startAtMenu(Emulator.RIGHT_SOFT);
		}
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
		Thread.sleep(800);
		GameData.cupMinutes = 0;
		GameData.cupSeconds = 2;
		GameData.saveSettings();
	}

	/** From the main menu to the cup: play, then cup. */
	private static void openCup() throws Exception
	{
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(700);
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Thread.sleep(700);
	}

	/** From the menu to the intro of a new cup; over a saved one, continue-or-new chooses new. */
	private static void openNewCup() throws Exception
	{
		toMenu();
		openCup();
		if (GameData.hasSavedCup())
		{
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.FIRE);
			Thread.sleep(700);
		}
	}

	/** From the main menu to the cup, where continue-or-new chooses continue: the result menu. */
	private static void continueCup() throws Exception
	{
		openCup();
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		Thread.sleep(500);
	}

	/** Moves the match on with the soft key until it reaches the state. */
	private static void playUntil(int state) throws Exception
	{
		for (int i = 0; i < 150 && MatchScreen.state != state; i++)
		{
			int s = MatchScreen.state;
			if (s == 16 || s == 14 || s == 10 || s == 13 || s == 17)
				Emulator.key(Emulator.LEFT_SOFT);
			else if (s == 12)
				Emulator.key(Emulator.FIRE);
			else
				Thread.sleep(100);
		}
		assertEquals(state, MatchScreen.state);
	}

	/** A later run: the cup in memory is gone (the classes start afresh), only the record store holds it. */
	private static void forgetCupInMemory() throws Exception
	{
		MyApplication.cup = new Cup();
		MyApplication.cupTable = new CupTable();
		setStatic("stage", 0);
		setStatic("opponent", 1);
		CupManager.roundOver = false;
		GameData.cupData = null;
		Field f = MatchScreen.class.getDeclaredField("showingWin");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	private static void setStatic(String name, int value) throws Exception
	{
		Field f = CupManager.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@Test
	public void theGroupCupSendsTheTopTwoOfEveryGroupToTheKnockoutRounds()
	{
		CupTournament cup = new CupTournament();
		cup.reset();
		int[] points = new int[32];
		for (int round = 0; round < 3; round++)
		{
			cup.playRound();
			if (round == 2)
			{
				for (int team = 0; team < 32; team++)
					points[team] = cup.standings[team][1] * 2 + cup.standings[team][3];
			}
			cup.advanceRound();
		}
		// rows 0-15: two teams of each group, none behind a team of its group that stayed out
		int[] perGroup = new int[8];
		boolean[] in = new boolean[32];
		for (int row = 0; row < 16; row++)
		{
			perGroup[cup.standings[row][0] >> 2]++;
			in[cup.standings[row][0]] = true;
		}
		for (int team = 0; team < 32; team++)
		{
			assertEquals(2, perGroup[team >> 2]);
			for (int other = team & ~3; other < (team & ~3) + 4; other++)
				assertTrue(!in[team] || in[other] || points[team] >= points[other]);
		}
	}

	@Test
	public void aSavedCupLoadsAgainWithItsStageAndOpponent() throws Exception
	{
		openNewCup();
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		playUntil(15);
		assertEquals(1, CupManager.getStage());
		assertEquals(2, CupManager.getOpponent());
		int played = MyApplication.cup.getTeam(0).wins + MyApplication.cup.getTeam(0).draws + MyApplication.cup.getTeam(0).losses;
		assertEquals(1, played);
		int points = MyApplication.cup.getTeam(0).points;
		int secondOpponent = MyApplication.cup.getTeam(2).getIndex();
		// main menu
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
		Thread.sleep(500);
		assertTrue(GameData.hasSavedCup());

		forgetCupInMemory();
		continueCup();
		assertEquals(15, MatchScreen.state);
		assertEquals(1, CupManager.getStage());
		assertEquals(2, CupManager.getOpponent());
		assertEquals(6, CupManager.getTeamsLeft());
		assertEquals(points, MyApplication.cup.getTeam(0).points);
		// next match: against the second opponent of the draw
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		assertEquals(16, MatchScreen.state);
		assertEquals(secondOpponent, GameData.opponentTeam);
		quitMatch();
	}

	@Test
	public void theLastGroupMatchTakesTheCupToTheQuarterFinalEvenInALaterRun() throws Exception
	{
		openNewCup();
		// four group matches won, the last one against slot 5 to play
		setStatic("stage", 4);
		setStatic("opponent", 5);
		MyApplication.cup.getTeam(0).wins = 4;
		MyApplication.cup.getTeam(0).points = 12;
		GameData.opponentTeam = MyApplication.cup.getTeam(5).getIndex();
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		playUntil(15);
		assertEquals(5, CupManager.getStage());
		assertEquals(6, CupManager.getTeamsLeft());

		// the program is closed here and started again: the stored cup is continued
		forgetCupInMemory();
		GameData.loadCup();
		GameData.storeCup();
		MyApplication.currentScreen = MyApplication.matchView = new MatchScreen(0, true, true);
		Thread.sleep(800);
		assertEquals(15, MatchScreen.state);
		assertEquals(5, CupManager.getStage());

		// continue: the best four go on, the player meets the team drawn on row 1
		Emulator.key(Emulator.FIRE);
		assertEquals(20, MatchScreen.state);
		assertEquals(4, CupManager.getTeamsLeft());
		assertTrue(CupManager.isWon());
		assertEquals(0, CupManager.getTeam(0));
		assertEquals(1, CupManager.getOpponent());
		int opponent = MyApplication.cup.getTeam(1).getIndex();
		assertEquals(opponent, GameData.opponentTeam);
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(15, MatchScreen.state);
		Emulator.key(Emulator.FIRE);
		assertEquals(16, MatchScreen.state);
		assertEquals(5, CupManager.getStage());
		assertEquals(4, CupManager.getTeamsLeft());
		assertEquals(opponent, GameData.opponentTeam);
		quitMatch();
	}

	@Test
	public void aPointSpentAfterACupWinHoldsForTheCupAndTheChosenFormationStays() throws Exception
	{
		openNewCup();
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(MatchScreen.class, 2000));
		playUntil(16);
		// the formation card: the next formation
		Emulator.key(Emulator.RIGHT);
		playUntil(2);
		MatchScreen.getBoard().getHomeTeam().incrementGoals(3);
		// the win gives a point to spend: on the first row
		playUntil(17);
		int speed = GameData.attributes[0];
		Emulator.key(Emulator.FIRE);
		assertEquals(speed + 1, GameData.attributes[0]);
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(15, MatchScreen.state);
		// main menu, then the cup goes on: the card shows the formation that is played, and the
		// point counts
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
		Thread.sleep(500);
		continueCup();
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		assertEquals(16, MatchScreen.state);
		Field card = MatchScreen.class.getDeclaredField("formationIndex");
		card.setAccessible(true);
		assertEquals(1, card.getInt(null));
		assertTrue(GameData.formations[1] == GameData.formation);
		assertEquals(speed + 1, GameData.attributes[0]);
		quitMatch();

		// a later run reads the settings and the cup from the record store
		forgetCupInMemory();
		GameData.attributes = new int[5];
		GameData.settingsLoaded = false;
		GameData.loadSettings();
		continueCup();
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		assertEquals(16, MatchScreen.state);
		assertEquals(speed + 1, GameData.attributes[0]);
		quitMatch();

		// a new cup starts without the points
		openNewCup();
		for (int i = 0; i < 5; i++)
			assertEquals(0, GameData.attributes[i]);
	}

	/** Formation, toss, pause menu, quit. */
	private static void quitMatch() throws Exception
	{
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(14, MatchScreen.state);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(3, MatchScreen.state);
		for (int i = 0; i < 3; i++)
			Emulator.key(Emulator.UP);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertEquals(19, MatchScreen.state);
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitForScreen(CupMenuScreen.class, 2000));
	}
}
