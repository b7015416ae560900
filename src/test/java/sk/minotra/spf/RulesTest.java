package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engine.input.KeyCode;
import engine.input.KeyEvent;
import engine.input.KeyState;
import sk.minotra.game.GameScene;
import sk.minotra.game.GameScreen;

/**
 * The rules the match rests on, run on the pitch scene that a friendly match builds (MatchScreen's
 * first update), ticked here in open play (state 2) while the start screen stays current.
 */
public class RulesTest
{
	private static GameScene board;
	private static MatchScreen screen;

	private static synchronized GameScene board() throws Exception
	{
		if (board == null)
		{
			Emulator.start();
			assertTrue(Emulator.waitForScreen(StageScreen.class, 3000));
			GameData.matchMinutes = 9;
			screen = new MatchScreen(0, false, false);
			screen.update(50);
			board = MatchScreen.getBoard();
		}
		Wanderer.reset();
		board.resetPlayers();
		AiController.unfreezeAway();
		KeyState.getInstance().clear();
		MatchScreen.state = 2;
		return board;
	}

	/** The user presses (type 1) or releases (type 2) a key, as the loop hands it on. */
	private static void key(int type, int keyCode, int gameAction)
	{
		KeyEvent key = new KeyEvent(type, keyCode, gameAction);
		KeyState.getInstance().set(key);
		if (type == 1)
			screen.onKey(key);
		else
			screen.onKeyReleased(key);
	}

	/** Runs the match screen's updates, as the loop does, while the match is in the given state. */
	private static void updateWhile(int state, int ticks)
	{
		for (int i = 0; i < ticks && MatchScreen.state == state; i++)
		{
			screen.update(50);
		}
	}

	/** A player of the given side plays the ball out over an end line; the user confirms the message. */
	private static void outOverEndLine(Ring last, int x, int y, int dy)
	{
		kick(last.getSlot(3), x, y, 0, dy, 20);
		updateWhile(2, 60);
		assertEquals(10, MatchScreen.state);
		key(1, KeyCode.SELECT, 0);
		key(2, KeyCode.SELECT, 0);
		assertEquals(8, MatchScreen.state);
	}

	private static void tick(int n)
	{
		for (int i = 0; i < n; i++)
		{
			board.update();
		}
	}

	/** The holder stands at x, y and kicks the ball along (dx, dy) with the given power. */
	private static void kick(Car holder, int x, int y, int dx, int dy, int power)
	{
		holder.setPosition(x, y);
		GameScene.getBall().grab(holder);
		GameScene.getBall().launch(dx, dy, power);
	}

	@Test
	public void aBallIntoTheGoalMouthScoresAndOneAgainstAPostBouncesBack() throws Exception
	{
		GameScene b = board();
		// the home team plays up the pitch, at the top goal; the away keeper stands aside
		b.getAwayTeam().getSlot(10).setPosition(40, 22);
		Car striker = b.getHomeTeam().getSlot(9);
		int before = b.getHomeTeam().getGoals();
		kick(striker, 226, 120, 0, -256, 33);
		boolean goal = false;
		for (int i = 0; i < 40 && !goal; i++)
		{
			tick(1);
			goal = GameScene.isTouching();
		}
		assertTrue(goal);
		assertEquals(before + 1, b.getHomeTeam().getGoals());
		// the scorer is the starting team, so the other side kicks off
		assertEquals(b.getHomeTeam(), b.getStartingTeam());

		// a hard shot against a post: inside the goal's outer span, outside its mouth
		board();
		b.getAwayTeam().getSlot(10).setPosition(40, 22);
		kick(striker, (453 - b.getTopBar().width >> 1) + 1, 8, 0, -256, 100);
		boolean out = false;
		goal = false;
		for (int i = 0; i < 10 && !goal && !out && Wanderer.getDirY() < 0; i++)
		{
			tick(1);
			goal = GameScene.isTouching();
			out = GameScene.isRightHeld();
		}
		assertFalse(goal);
		assertFalse(out);
		assertTrue(Wanderer.getDirY() > 0);
		assertEquals(before + 1, b.getHomeTeam().getGoals());

		// the home keeper holding the ball on his own goal line concedes nothing
		board();
		Car keeper = b.getHomeTeam().getSlot(10);
		int conceded = b.getAwayTeam().getGoals();
		keeper.setPosition(226, 664);
		GameScene.getBall().grab(keeper);
		tick(2);
		assertFalse(GameScene.isTouching());
		assertEquals(conceded, b.getAwayTeam().getGoals());
	}

	@Test
	public void aTeamLinesUpOnItsFormationCellsAndMirrorsForTheOtherHalf() throws Exception
	{
		GameScene b = board();
		int[] codes = GameData.formations[1];
		Ring top = new Ring(1, 2, b, codes);
		Ring bottom = new Ring(0, 4, b, codes);
		// the keeper on the middle of the goal line, defenders (codes 2..6) on the second row
		assertEquals(7, top.getSlot(10).getCellIndex());
		assertEquals(217, bottom.getSlot(10).getCellIndex());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(1, top.getSlot(i).getCellY());
			assertEquals(13, bottom.getSlot(i).getCellY());
		}
		for (int i = 0; i < 11; i++)
		{
			Car p = top.getSlot(i);
			assertEquals(224 - p.getCellIndex(), bottom.getSlot(i).getCellIndex());
			// on the cell centre
			assertEquals(GameScene.cellCenterX(p.getCellIndex()), p.getPosX());
			assertEquals(GameScene.cellCenterY(p.getCellIndex()), p.getPosY());
		}
		// a new formation moves the outfield players; the second half swaps the ends
		top.setValues(GameData.formations[3]);
		assertEquals(1, top.getSlot(4).getCellY());
		int[] cells = new int[11];
		for (int i = 0; i < 11; i++)
		{
			cells[i] = top.getSlot(i).getCellIndex();
		}
		top.toggleMode();
		assertEquals(4, top.getMode());
		for (int i = 0; i < 11; i++)
		{
			assertEquals(224 - cells[i], top.getSlot(i).getCellIndex());
		}
	}

	@Test
	public void aPlayerTakesTheBallWithinReachAndATackleCanTakeIt() throws Exception
	{
		GameScene b = board();
		Car home = b.getHomeTeam().getSlot(5);
		Wanderer.resetPosition(home.getPosX() + (GameScreen.captureSize >> 2), home.getPosY());
		tick(1);
		assertEquals(home, Wanderer.getGrabbed());
		assertEquals(b.getHomeTeam(), Wanderer.getTeam());

		// the user's slide tackle on an opposing holder two sprite widths away
		Car away = b.getAwayTeam().getSlot(5);
		away.setPosition(200, 300);
		Wanderer.reset();
		GameScene.getBall().grab(away);
		GameScene.getBall().update();
		home.setPosition(200 + 2 * GameScreen.teamFrameWidth, 300);
		home.tryGrabBall();
		for (int i = 0; i < 20 && Wanderer.getGrabbed() == away; i++)
		{
			home.update();
			GameScene.getBall().update();
		}
		assertEquals(home, Wanderer.getGrabbed());

		// the computer's keeper on the ball's spot takes it outright (the scene looks every 20 ticks)
		Car keeper = b.getAwayTeam().getSlot(10);
		home.stopSteering();
		for (int i = 0; i < 40 && Wanderer.getGrabbed() == home; i++)
		{
			keeper.setPosition(Wanderer.getTileX(), Wanderer.getTileY());
			tick(1);
		}
		assertEquals(keeper, Wanderer.getGrabbed());
	}

	@Test
	public void theComputerPlayersChooseReachableCellsAndPassOrShoot() throws Exception
	{
		GameScene b = board();
		// the away side (playing down the pitch) holds the ball in front of the home goal: it shoots
		Car striker = b.getAwayTeam().getSlot(8);
		striker.setPosition(225, 570);
		GameScene.getBall().grab(striker);
		for (int i = 0; i < 11 && Wanderer.isGrabbed(); i++)
		{
			AiController.planUnit(striker, true, false);
		}
		assertFalse(Wanderer.isGrabbed());
		assertTrue(Wanderer.getDirY() > 0);
		assertTrue(Wanderer.getRemaining() > 0);

		// crowded by an opponent just ahead, the holder passes to a teammate
		board();
		Car holder = b.getAwayTeam().getSlot(5);
		holder.setPosition(GameScene.cellCenterX(holder.getLaneCol()), GameScene.cellCenterY(holder.getLaneCol()));
		GameScene.getBall().grab(holder);
		b.getHomeTeam().getSlot(5).setPosition(holder.getPosX(), holder.getPosY() + 44);
		for (int i = 0; i < 11 && Wanderer.isGrabbed(); i++)
		{
			AiController.planUnit(holder, true, false);
		}
		assertFalse(Wanderer.isGrabbed());
		assertNotNull(Wanderer.getPending());
		assertEquals(b.getAwayTeam(), Wanderer.getPending().getTeam());
		assertTrue(Wanderer.getPending().isPaused());

		// on a higher difficulty the waiting away keeper plans against a loose ball that lies still
		board();
		int difficulty = GameData.difficulty;
		GameData.difficulty = 1;
		Wanderer.resetPosition(226, 332);
		b.getAwayTeam().getSlot(10).markTargeted();
		try
		{
			AiController.planMove(1);
		}
		finally
		{
			GameData.difficulty = difficulty;
		}
		assertFalse(b.getAwayTeam().getSlot(10).isTargeted());

		// while the home keeper holds the ball, every away outfield player keeps within two cells
		// of its defence cell
		board();
		GameScene.getBall().grab(b.getHomeTeam().getSlot(10));
		tick(150);
		for (int i = 0; i < 10; i++)
		{
			Car p = b.getAwayTeam().getSlot(i);
			assertTrue(Math.abs(p.getCellX() - GameScene.cellColumn(p.getLaneRow())) <= 2);
			assertTrue(Math.abs(p.getCellY() - GameScene.cellRow(p.getLaneRow())) <= 2);
		}
	}

	@Test
	public void fireAwayFromTheBallPassesControlToAPlayerNearerIt() throws Exception
	{
		GameScene b = board();
		Car holder = b.getAwayTeam().getSlot(5);
		holder.setPosition(100, 200);
		GameScene.getBall().grab(holder);
		int farthest = 0;
		for (int i = 0; i < 10; i++)
		{
			if (distanceToBall(b.getHomeTeam().getSlot(i)) > distanceToBall(b.getHomeTeam().getSlot(farthest)))
				farthest = i;
		}
		b.selectActor(0, farthest);
		Car before = b.getTarget();
		key(1, '5', 0);
		key(2, '5', 0);
		assertTrue(distanceToBall(b.getTarget()) < distanceToBall(before));
		assertTrue(b.getTarget().isAttached());
		assertFalse(before.isAttached());
	}

	@Test
	public void theMatchHiddenAtThePauseMenusQuitQuestionResumesAfterwards() throws Exception
	{
		board();
		screen.onExit();
		assertEquals(3, MatchScreen.state);
		// the quit question (second item), then the program is hidden and shown again
		key(1, '8', 0);
		key(1, '5', 0);
		assertEquals(19, MatchScreen.state);
		screen.onExit();
		screen.onPause();
		assertEquals(3, MatchScreen.state);
		key(1, '2', 0);
		key(1, '5', 0);
		assertEquals(2, MatchScreen.state);
	}

	private static int distanceToBall(Car p)
	{
		return Geometry.distance(p.getPosX(), p.getPosY(), Wanderer.getTileX(), Wanderer.getTileY());
	}

	@Test
	public void aGoalKickEndsWithTheKeeperOnTheBallAndCornersEndWithTheBallInPlay() throws Exception
	{
		// the home side (up the pitch) plays the ball out over the top line: the away keeper walks
		// to the ball and play goes on once he holds it
		GameScene b = board();
		outOverEndLine(b.getHomeTeam(), 120, 8, -256);
		updateWhile(8, 200);
		assertEquals(2, MatchScreen.state);
		assertEquals(b.getAwayTeam().getSlot(10), Wanderer.getGrabbed());

		// the away side plays it out there: the user aims the home corner into the pitch and kicks
		board();
		outOverEndLine(b.getAwayTeam(), 40, 8, -256);
		updateWhile(8, 3);
		key(1, '6', 5);
		updateWhile(8, 5);
		key(2, '6', 5);
		key(1, '5', 8);
		updateWhile(8, 10);
		key(2, '5', 8);
		updateWhile(8, 150);
		assertEquals(2, MatchScreen.state);
		assertFalse(Wanderer.isOutOfBounds() || Wanderer.isOutOfBoundsX());

		// the home side plays it out over the bottom line: the computer passes the away corner
		board();
		outOverEndLine(b.getHomeTeam(), 400, 655, 256);
		updateWhile(8, 150);
		assertEquals(2, MatchScreen.state);
		assertFalse(Wanderer.isOutOfBounds() || Wanderer.isOutOfBoundsX());
	}
}
