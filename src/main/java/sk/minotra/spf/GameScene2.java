/*
 * Runs one football match as a screen whose integer `state` picks what `update`, `paint` and the
 * input handlers do. The first `update` (state 1) loads resources, creates the shared `GameScene`
 * in `match`, applies difficulty and opens the formation screen, or the cup table when `skipIntro`
 * is set. Formation then coin toss leads to the kick-off layout (12) and open play (2). During
 * play, `match` events raise a banner (state 10), and confirming it runs one of the set-piece
 * setups (8, 9, 11, 12), each of which hands back to state 2 once the ball is settled. A
 * wall-clock timer runs two periods, followed by a results page, cup bookkeeping and a return to
 * the main menu; `savedState` lets the pause menu resume whatever was interrupted.
 */
package sk.minotra.spf;

import engine.app.Player;
import engine.graphics.Canvas;
import engine.graphics.Sprite;
import engine.input.GameKey;
import engine.input.InputEvent;
import java.util.Vector;

/**
 * Most fields are static, so they outlive a single instance: a new scene reuses the previous
 * `match` unless `exitToMenu` has nulled it, and `state` is shared by every instance.
 */
public final class GameScene2 implements Scene {

	/**
	 * Read once at class load and used only as the width of the header bar fills in
	 * `updateScoreText`.
	 */
	private static int canvasWidth = Player.getInstance().getDisplay().getScreen().getWidth();

	static {
		// result unused
		Player.getInstance().getDisplay().getScreen().getHeight();
	}

	/**
	 * Current screen or phase, dispatched on by `update`, `paint` and every input handler: 1
	 * loading, 2 play, `PAUSED` (3) pause menu, 8/9/11/12 set-piece setups, 10 stoppage banner, 13
	 * results, 14 coin toss, 16 formation picker, 17 attribute screen, 18 scrolling text box, 19
	 * quit question, 20 win picture, 21/23 end screens, 22 short delay, 0 after leaving to the
	 * menu.
	 */
	static int state;

	/**
	 * Phase that the pause menu's first item restores; written only by `pushPausedState`.
	 */
	private static int savedState;

	private MyApplication app;

	/**
	 * Set in state 9 once both teams stand in position, or in state 8 once an opponent receiver
	 * has been chosen; `preparePass` and `prepareFormation` clear it so the setup waits again.
	 */
	static boolean placementDone = false;

	/**
	 * The live match shared by all instances; created lazily in state 1 and nulled by
	 * `exitToMenu`, so the next scene starts with a fresh one.
	 */
	private static GameScene match;

	/**
	 * Spent one at a time in state 17; each spend raises one attribute by one, up to a cap of 5.
	 */
	private static int upgradePoints = 1;

	/**
	 * Chooses both the banner text in state 10 and the setup that confirming it runs: 0
	 * `prepareFormation`, 1 `preparePass`, 2 `prepareFreeKick`, 3 `layoutPlayers`, 4
	 * `showFormationScreen(false)`, 5 `resetRound`.
	 */
	private static int menuChoice = 0;

	/**
	 * Set by `updateAttackSide`: 1 means player 10 of the attacking side walks to the ball, 0
	 * means ten players are placed on fixed slots near a corner.
	 */
	private static int attackMode = 0;

	/**
	 * Cleared by the set-piece setups and `prepareFreeKick`; set on key release in play and on
	 * suspend.
	 */
	public static boolean needsRepaint = false;

	/**
	 * State 11 first waits for both teams to reach their positions; only after this flips to true
	 * does the ball move and the release of a key kick it.
	 */
	private static boolean teamsInPlace = false;

	private StringBuffer timeText = new StringBuffer();

	/**
	 * Whole seconds of wall-clock time, so the match clock in state 2 advances once per real
	 * second whatever the frame rate.
	 */
	private long lastSecond = System.currentTimeMillis() / 1000L;

	private long currentSecond;

	private int seconds;

	private int minutes;

	/**
	 * Counts down each time the clock reaches 0:00; at 1 a half-time banner is shown, and at 0 or
	 * below the match ends or goes to an extra round.
	 */
	private int periodsLeft = 2;

	private static String labelText;

	/**
	 * Null until the toss is made; while null, `paint` in state 14 draws no result lines.
	 */
	private static String tossText = null;

	private static boolean tossStarted = false;

	private static boolean isCup = false;

	/**
	 * Highlighted pause-menu item, clamped to 0..3 by the key handler.
	 */
	private static int menuIndex = 0;

	/**
	 * Frame counter for the blinking pause item, wrapped back to 0 after 200.
	 */
	private static int animFrame = 0;

	/**
	 * Index of the formation shown in state 16, clamped to 0..`Settings.formationCount`-1 by both
	 * key and pointer input.
	 */
	private static int selectedIndex;

	/**
	 * Shared text slots: [0] screen title or prompt, [1] second line of the toss prompt, [2] and
	 * [3] the one or two lines of the toss result.
	 */
	private String[] labels = new String[5];

	private int[] labelX = new int[5];

	private boolean skipIntro = false;

	private int spareX = 0;

	private int spareY = 0;

	private int tableX;

	private int tableY;

	private boolean paused = false;

	private Vector items = new Vector();

	private int[] itemX = new int[5];

	// vertical positions of the flag and the text in the header bar
	private static int flagTop;

	private static int textTop;

	public static int strengthA = 0;

	public static int strengthB = 0;

	public static int spacingX;

	public static int spacingY;

	/**
	 * Set by `resetRound`; during the extra round, the first event reported by `wasHitThisFrame`
	 * ends the match with the results page instead of a new kick-off.
	 */
	private static boolean goldenGoal = false;

	/**
	 * Player holding the ball in a state 9 setup, or the randomly chosen receiver of the opponent
	 * team in state 8.
	 */
	private Actor selectedTarget;

	/**
	 * Ten cell indices, one per player index 0..9, turned into pixels by `getColumn`*60 and
	 * `getRow`*88 in `prepareFormation` when `attackMode` is 0; `leftSlots` serves direction 2 and
	 * `rightSlots` the other direction.
	 */
	private static int[] leftSlots = { 94, 100, 50, 54, 20, 24, 33, 41, 37,
			40 };

	private static int[] rightSlots = { 124, 130, 170, 174, 200, 204, 183, 191,
			187, 184 };

	/**
	 * Kick-off taker and partner in `layoutPlayers`; in `prepareFreeKick`, `activePlayer` is the
	 * attacker placed beside the ball and aimed at by the kick.
	 */
	private static Actor activePlayer, partnerPlayer;

	// true when the formation screen is followed by the coin toss
	private boolean tossFollows = false;

	/**
	 * Team that does not have the ball at a set piece; `layoutPlayers` and `prepareFormation`
	 * recompute it each time.
	 */
	private Image defenseTeam;

	/**
	 * Team taking a corner-style restart in states 8 and `prepareFormation`; `preparePass`
	 * declares a local of the same name, so it leaves this field untouched.
	 */
	private Image attackTeam;

	/**
	 * Vertical shift of -15, 0 or 15 pixels from `updateAttackSide`, added to player 10's y in
	 * `attackMode` 1.
	 */
	private int offsetY;

	private static int scoreLeft = 0;

	private static int scoreRight = 0;

	/**
	 * Result of the last cup match, read by `showEndOfMatch` to choose the win screen after the
	 * final.
	 */
	private boolean playerWon = false;

	/**
	 * True only while the win picture (state 20) waits for its confirm, so the progress is saved
	 * once.
	 */
	private boolean winPending = false;

	/**
	 * Two-slot output buffer for `Util.aimAt`: [0] x and [1] y of the point the ball is kicked
	 * towards.
	 */
	private int[] target = new int[2];

	private static int cellWidth = 20;

	private static int cellHeight = 20;

	/**
	 * Row labels of the results page, parallel to `resultRows`; filled at class load and refreshed
	 * from `MyApplication.texts` by every constructor.
	 */
	private static String[] menuLabels = new String[] {
			MyApplication.texts.get("COUNTRY"), MyApplication.texts.get("OVER_1"),
			MyApplication.texts.get("OVER_2"), MyApplication.texts.get("OVER_4") };

	/**
	 * Results table cells: row i matches `menuLabels[i]`, column 0 is the left team and column 1
	 * the right.
	 */
	private static String[][] resultRows = new String[menuLabels.length][2];

	/**
	 * Top of the results block; also reused for the formation name in state 16 and the text box in
	 * state 18.
	 */
	private static int resultTop;

	private static int resultLeft;

	private static int titleBoxWidth;

	private static int cursorY;

	private static String titleText;

	private static String verdictText;

	/**
	 * Coin animation frame: while spinning it runs 1, 2 … 6, then wraps to 2, and after the toss
	 * it is pinned to `tossResult` (0 or 1).
	 */
	private static int tossFrame;

	private static int tossResult;

	/**
	 * Phase of the cup screen (state 23): 0 shows the table, 1 the table after qualification has
	 * been decided, 2 game over; `handleMatchMenu` steps through these phases.
	 */
	private static int afterMatchState;

	static private final int PAUSED = 3;

	/**
	 * Horizontal slide of the toss arrow, moved by `offsetStep` (±5) on each update in state 14
	 * until its size reaches `Display.tossSlide`.
	 */
	private int offsetX = 0;

	private int offsetStep = 0;

	/**
	 * Pixel pitch of one cell in the formation preview: `stepX` = 2*`formationWidth`/15 spans the
	 * two mirrored halves, and `stepY` = `formationHeight`/15.
	 */
	private int stepX;

	private int stepY;

	private int listY;

	/**
	 * Attribute highlighted in state 17, clamped to 0..4.
	 */
	private int selectedAttribute;

	/**
	 * Header text "home a - b away", rebuilt by `updateHeader`; `infoX` centres it.
	 */
	private StringBuffer infoBuffer = new StringBuffer();

	private static int infoX;

	private int lastSelected = -1;

	private int listHeight;

	/**
	 * Elapsed time of the delay state 22, raised by 50 on each update; it reaches 600 after 12
	 * updates, after which `setMenuChoice(nextStateOnDone)` runs.
	 */
	private static int transitionTime = 0;

	private static int nextStateOnDone = 0;

	/**
	 * Only records settings and puts `state` at 1; the heavy loading and match creation happen in
	 * the first `update`, which ends with `finishLoading` to pair with the `startLoading` here.
	 */
	public GameScene2(int strengthA, boolean cup, boolean skipByBluetooth) {
		app = MyApplication.getInstance();
		app.startLoading();
		skipIntro = skipByBluetooth;
		isCup = cup;

		timeText.setLength(0);
		timeText.append(minutes).append(":00");

		tossStarted = false;
		tossText = null;

		// A friendly match and a cup match take their period length from different `Settings`
		// fields; the same choice is repeated at half time, in `restartMatch` and in
		// `showTossScreen`.
		if (!isCup) {
			seconds = Settings.friendlySeconds;
			minutes = Settings.friendlyMinutes;
		} else {
			seconds = Settings.cupSeconds;
			minutes = Settings.cupMinutes;
		}
		// Re-read so the results labels follow the texts currently loaded in
		// `MyApplication.texts`.
		menuLabels[0] = MyApplication.texts.get("COUNTRY");
		menuLabels[1] = MyApplication.texts.get("OVER_1");
		menuLabels[2] = MyApplication.texts.get("OVER_2");
		menuLabels[3] = MyApplication.texts.get("OVER_4");
		state = 1;
	}

	/**
	 * Extra round of a drawn cup match: a 2:00 clock in golden-goal mode, then the kick-off layout
	 * (state 12). `periodsLeft` is not reset, so it is already at or below 0, and reaching 0:00
	 * again takes it further down and re-runs the end-of-match check in `update`.
	 */
	private void resetRound() {
		goldenGoal = true;
		seconds = 0;
		minutes = 2;
		layoutPlayers();
	}

	public static GameScene getGame() {
		return match;
	}

	/**
	 * Per-frame step. Screens that only wait for input just repaint; states 10, 19, 0 and any
	 * unlisted value return without repainting; the set-piece states move players until their exit
	 * condition switches back to 2.
	 */
	public final void update(long frame) {
		switch (state) {

		case 1:
			// Runs once per constructor because the cases below move `state` away from 1.
			Display.loadGameResources();

			if (match == null) {
				match = new GameScene();
				// A newly created match starts with the ball attached to player 9 of the left
				// team.
				match.getHero().attachTo(match.getLeftGrid().getPlayer(9));
			}

			// Difficulty presets for the public strength and spacing fields; a difficulty outside
			// 0..2 leaves the values from the previous scene.
			if (Settings.difficulty == 0) {
				spacingX = 10;
				spacingY = 8;
				strengthA = 25;
				strengthB = 75;
			} else if (Settings.difficulty == 1) {
				strengthA = 60;
				strengthB = 65;
				spacingX = 8;
				spacingY = 8;
			} else if (Settings.difficulty == 2) {
				spacingX = 8;
				spacingY = 8;
				strengthA = 95;
				strengthB = 50;
			}

			stepX = (2 * Display.formationWidth) / 15;
			stepY = Display.formationHeight / 15;
			updateHeader();
			Pathfinder.initSizes();
			Sound.play(0L);
			// Centres the flag in the header, e.g. a header of 20 and a flag of 12 give a top of
			// (20-12)>>1 = 4.
			flagTop = (Display.headerHeight - Display.flagHeight) >> 1;
			textTop = (Display.headerHeight - TextDraw.getHeight()) >> 1;
			updateScoreText();
			// A cup scene created with `skipIntro` goes straight to the cup table (state 23)
			// without playing; every other start opens the formation picker, which is followed by
			// the toss.
			if (isCup) {
				if (skipIntro) {
					showEndOfMatch();
				} else {
					showFormationScreen(true);
				}
			} else {
				showFormationScreen(true);
			}

			// Centres the view, then pushes the same camera position to `Display` and to both
			// camera setters of `match`; the other setups repeat this trio after moving the view.
			GameScene.viewCenter();
			Display.setCamera(GameScene.cameraX,
					GameScene.cameraY);
			match.moveCamera(GameScene.cameraX,
					GameScene.cameraY);
			match.moveCameraX(GameScene.cameraX);
			MyApplication.finishLoading();
			return;

		case 2:
			match.tick();

			// A hit during the extra round ends the match; any other hit leads to the kick-off
			// banner (choice 3).
			if (GameScene.wasHitThisFrame()) {
				updateHeader();
				boolean needsTactics = goldenGoal;
				if (needsTactics) {
					goldenGoal = false;

					showResults();
				}

				if (!needsTactics)
					setMenuChoice(3);

			}

			// These checks run in order and each one overwrites `state`: with both blocks set, the
			// delay ends in choice 1 rather than 0, and a pending `match` sends the banner (choice
			// 2) at once, skipping the delay.
			if (GameScene.isBlockedY()) {
				enterDelayState(0);
			}
			if (GameScene.isBlockedX()) {
				GameScene.releaseBlockedY(false);
				enterDelayState(1);
			}
			if (match.isPending()) {
				setMenuChoice(2);
			}
			// Counts down once per change of the wall-clock second: from 1:00 a tick gives seconds
			// -1, which becomes 0:59; from 0:01 it reaches 0:00, which ends the period.
			currentSecond = System.currentTimeMillis() / 1000L;
			if (lastSecond != currentSecond) {
				lastSecond = currentSecond;
				if (--seconds < 0) {
					seconds = 59;
					minutes--;
				}
				if (minutes == 0 && seconds == 0) {
					periodsLeft--;

					// Half time: the clock is reloaded and banner 4 leads to the formation picker
					// with `tossFollows` false, so `switchSide` follows instead of a toss.
					if (periodsLeft == 1) {
						if (!isCup) {
							seconds = Settings.friendlySeconds;
							minutes = Settings.friendlyMinutes;
						} else {
							seconds = Settings.cupSeconds;
							minutes = Settings.cupMinutes;
						}

						setMenuChoice(4);
					}

					// Second period over, or the end of an extra round; only a cup match after
					// round 2 that is level goes to another extra round, and every other match
					// shows the results.
					if (periodsLeft <= 0) {
						// a drawn cup match past the group stage goes on
						if (isCup && MyApplication.cup.round > 2
								&& match.getLeftGrid().getScore() == match
										.getRightGrid().getScore()) {
							setMenuChoice(5);
							((Player) app).repaint();
							return;

						}
						showResults();
					}

				}

				// Formats the clock as m:ss, e.g. 3 minutes 7 seconds → "3:07", then redraws the
				// header bar.
				timeText.setLength(0);
				timeText.append(minutes);
				timeText.append(":");
				if (seconds < 10) {
					timeText.append("0").append(seconds);
				} else {
					timeText.append(seconds);
				}
				updateScoreText();
			}
			((Player) app).repaint();
			return;

		case 10:
			return;

		// Static screens: all their changes come from input, so each update only repaints.
		case 4:
		case PAUSED:
		case 20:
		case 21:
		case 5:
		case 6:
		case 13:
		case 15:
		case 16:
		case 23:
		case 17:
		case 18:
			((Player) app).repaint();
			return;

		// Short pause before a banner; while it runs only the ball moves. For a pending choice of
		// 0, the X block is cleared and the attack side computed first, so the banner can pick its
		// text from `attackMode`.
		case 22:
			transitionTime += 50;
			if (transitionTime >= 600) {
				if (nextStateOnDone == 0) {
					GameScene.setBlockedX(false);
					updateAttackSide();
				}
				setMenuChoice(nextStateOnDone);
			} else {
				match.getHero().update();
			}

			break;

		// Free kick set up by `prepareFreeKick`: the teams walk until both are in position, then
		// the receiver faces the ball, and once `activePlayer` owns the ball the marker is hidden
		// and play resumes.
		case 11:
			if (!teamsInPlace) {

				match.getLeftGrid().moveToPositions(true, false);
				match.getRightGrid().moveToPositions(true, false);
				if (match.getLeftGrid().isInPosition()
						&& match.getRightGrid().isInPosition()) {
					teamsInPlace = true;
				}
			} else {
				activePlayer.lookAt(match.getHero().getX(), match
						.getHero().getY());

				match.getHero().update();
				// Whoever holds the ball is kept still so the receiver does not carry it off
				// during the setup.
				if (match.getHero().getOwner() != null)
					match.getHero().getOwner().stopMoving();
				if (activePlayer == match.getHero().getOwner()) {
					activePlayer = null;
					match.showMarker(false, null, null);
					state = 2;
				}
			}
			((Player) app).repaint();
			return;

		// A ball at rest outside the 0..900 by 0..1320 pitch is handed back to the thrower and the
		// rest of the frame is skipped.
		case 9:
			// ball left the pitch: give it back to the thrower
			if (match.getHero().getState() == 0
					&& match.getHero().getOwner() == null) {

				if (match.getHero().getY() < 0) {
					match.getHero().attachTo(selectedTarget);
					return;
				}
				if (match.getHero().getY() > 1320) {
					match.getHero().attachTo(selectedTarget);
					return;
				}

				if (match.getHero().getX() < 0) {
					match.getHero().attachTo(selectedTarget);
					return;
				}
				if (match.getHero().getX() > 900) {
					match.getHero().attachTo(selectedTarget);
					return;
				}
			}
			match.getLeftGrid().moveToPositions(true, false);
			match.getRightGrid().moveToPositions(true, false);
			if (match.getLeftGrid().isInPosition()
					&& match.getRightGrid().isInPosition())
				placementDone = true;

			// When the opponent team has the ball, it picks a receiver with `Util.random(10)`,
			// makes it the owner and passes to it at strength 45.
			if (placementDone && match.getHero().hasOwner()) {
				if (match.getHero().getOwner().getTeam() == match
						.getRightGrid()) {
					Actor receiver = match.getRightGrid().getPlayer(
							Util.random(10));
					receiver.setSelected(true);
					match.getHero().setOwner(receiver);
					match.getHero().passTo(receiver, 45);
				}

			}

			match.getHero().update();
			// no unit is moving, placing complete
			if (!match.getHero().isFlying() && placementDone) {
				if (!match.getHero().isMoving()) {
					state = 2;
					selectedTarget.endAction();
				}
			}
			// Keeps a left-team owner still until play resumes.
			if (match.getHero().hasOwner()) {

				if (match.getHero().getOwner().getTeam() == match
						.getLeftGrid()) {
					match.getHero().getOwner().stopMoving();
				}
			}

			((Player) app).repaint();
			return;

		// Same bounds check as state 9, but the ball returns to player 9 of the attacking team.
		case 8:
			if (match.getHero().getState() == 0
					&& match.getHero().getOwner() == null) {

				if (match.getHero().getY() < 0) {
					match.getHero().attachTo(attackTeam.getPlayer(9));
					return;
				}
				if (match.getHero().getY() > 1320) {
					match.getHero().attachTo(attackTeam.getPlayer(9));
					return;
				}

				if (match.getHero().getX() < 0) {
					match.getHero().attachTo(attackTeam.getPlayer(9));
					return;
				}
				if (match.getHero().getX() > 900) {
					match.getHero().attachTo(attackTeam.getPlayer(9));
					return;
				}
			}
			// In `attackMode` 1, player 10 walks to the ball while `match.tick` runs, and play
			// starts when it arrives.
			if (attackMode == 1) {

				if (!attackTeam.getPlayer(10).isArrived()) {
					attackTeam.getPlayer(10).moveTo(
							match.getHero().getX(),
							match.getHero().getY(), false);
					match.tick();
				} else {
					state = 2;
				}

				match.getHero().update();
			} else {
				match.getHero().update();
				// The opponent plays the ball to a random receiver, with strength 150 on screens
				// at least 360 wide and 200 on narrower ones.
				if (attackTeam == match.getRightGrid()) {
					selectedTarget = match.getRightGrid().getPlayer(
							Util.random(9));
					selectedTarget.setSelected(true);
					match.getHero().setOwner(selectedTarget);
					if (Display.screenWidth >= 360) {
						match.getHero().passTo(selectedTarget, 150);
					} else {
						match.getHero().passTo(selectedTarget, 200);
					}

					placementDone = true;
				} else {

					// The player's own side: any active selection is released and both teams walk
					// to their positions.
					if (match.getSelected() != null) {
						match.getSelected().release();
					}
					match.getLeftGrid().moveToPositions(false, true);
					match.getRightGrid().moveToPositions(false, true);
				}

				// Once the ball has come to rest after placement, the selection is reactivated and
				// play resumes.
				if (!match.getHero().isFlying()
						&& placementDone) {
					if (!match.getHero().isMoving()) {
						match.getSelected().activate();
						state = 2;
					}

				}
			}
			((Player) app).repaint();
			return;

		case 14:
			// The toss arrow stops once it has slid `Display.tossSlide` pixels; from then on this
			// state returns without repainting.
			if (Math.abs(offsetX) >= Display.tossSlide) {
				return;
			}
			offsetX += offsetStep;
			break;

		// Kick-off: play resumes as soon as the partner receives the ball kicked by the release of
		// a key or by a tap.
		case 12:
			if (match.getHero().getOwner() != null) {
				if (match.getHero().getOwner() == partnerPlayer) {
					state = 2;
				}
			}
			match.getHero().update();
			break;

		case 19:
			return;

		default:
			return;
		}
		((Player) app).repaint();
	}

	/**
	 * Freezes the scene on the banner: `update` does nothing in state 10, and the next confirm
	 * runs the setup chosen by `choice`.
	 */
	private void setMenuChoice(int choice) {
		Display.setCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCameraX(GameScene.cameraX);
		menuChoice = choice;
		state = 10;

		((Player) app).repaint();
	}

	/**
	 * `fullReset` is remembered so that the confirm in state 16 goes to the toss (true) or to
	 * `switchSide` (false). The title is centred, e.g. a 240-wide screen and a 100-wide text give
	 * x = 70.
	 */
	private void showFormationScreen(boolean fullReset) {
		tossFollows = fullReset;
		match.clearState();

		labels[0] = MyApplication.texts.get("FORMATION");
		labelX[0] = (Display.screenWidth - TextDraw.getWidth(labels[0]))
				>> 1;

		GameScene.resetView();

		state = 16;
	}

	/**
	 * Kick-off layout: the ball is placed at (450, 660), the centre of the 900×1320 pitch, and the
	 * two players of the team that is not `match.getTarget()` nearest to it take the kick. The
	 * method ends in state 12.
	 */
	private void layoutPlayers() {
		match.getHero().stop();
		match.getHero().setPosition(450, 660);
		Display.setCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCameraX(GameScene.cameraX);
		match.getLeftGrid().getPlayer(10).stop();
		match.getRightGrid().getPlayer(10).stop();

		defenseTeam = (match.getTarget() == match
				.getLeftGrid()) ? match.getRightGrid()
				: match.getLeftGrid();

		// the two defenders nearest to the ball take the kick-off
		int nearest = -1, secondNearest = -1, bestDist = 15;
		// Only a distance under 15 can win, and the strict `<` keeps the lower index on ties; e.g.
		// distances 3, 5, 3 give `nearest` 0.
		for (int i = 0; i < 10; i++) {
			int col = defenseTeam.getPlayer(i).getCellX(), row = defenseTeam
					.getPlayer(i).getCellY();
			int dist = Util.distance(col, row, match.getHero()
					.getCellX(), match.getHero().getCellY());

			if (dist < bestDist) {
				bestDist = dist;
				nearest = i;
			}
		}

		bestDist = 15;
		// Same search with `nearest` excluded, so with distances 3, 5, 3 `secondNearest` is 2.
		for (int i = 0; i < 10; i++) {
			int col = defenseTeam.getPlayer(i).getCellX(), row = defenseTeam
					.getPlayer(i).getCellY();

			int dist = Util.distance(col, row, match.getHero()
					.getCellX(), match.getHero().getCellY());
			if (i != nearest)
				if (dist < bestDist) {
					bestDist = dist;
					secondNearest = i;
				}
		}

		for (int i = 0; i < 10; i++) {
			match.getLeftGrid().getPlayer(i).idle();
			match.getRightGrid().getPlayer(i).idle();
		}
		activePlayer = defenseTeam.getPlayer(nearest);
		partnerPlayer = defenseTeam.getPlayer(secondNearest);
		activePlayer.setPosition(450, 660);

		// The partner stands on the centre row, 120 pixels plus `Display.partnerOffset` to the
		// left of the ball.
		partnerPlayer.setPosition(330 + Display.partnerOffset, 660);

		match.getHero().attachTo(activePlayer);
		activePlayer.lookAt(partnerPlayer.getX(), partnerPlayer.getY());
		partnerPlayer.lookAt(activePlayer.getX(), activePlayer.getY());

		activePlayer.kickoff();
		Actor.clearFlags();
		match.resetState();
		GameScene.resetView();
		// A defending team with controller type 1 gets a selection marker if none exists.
		if (defenseTeam.getControllerType() == 1) {
			if (match.getSelected() == null) {

				showHintIfNeeded();

			}
		}
		Display.setCamera(GameScene.cameraX,
				GameScene.cameraY);
		state = 12;
	}

	/**
	 * Free-kick setup: attackers go to their attack cells and defenders to their defence cells
	 * (column*60, row*88, so column 3 row 5 is (180, 440)). The ball goes on the spot, the kicker
	 * onto the ball, and the nearest other attacker stands beside it. Ends in state 11.
	 */
	private static void prepareFreeKick() {
		match.getHero().stop();
		// A live selection is handed back to the left team as its active player before it is
		// removed.
		if (match.getSelected() != null) {
			match.getLeftGrid().setActive(
					match.getSelected().getActor());
			match.removeSelected();
		}

		if (match.getAttackers().getDirection() == 4) {
			if (GameScene.getSpotY() >= 440) {
			}
		} else {
			GameScene.getSpotY();
		}

		activePlayer = null;
		for (int i = 0; i < 10; i++) {

			// `setPosition` snaps each player and `moveTo` sets the same point as target, so
			// nobody walks there.
			int x = GameScene.getColumn(match.getAttackers().getPlayer(i)
							.getAttackCell())
					* 60, y = GameScene.getRow(match.getAttackers().getPlayer(i)
							.getAttackCell())
					* 88;
			match.getAttackers().getPlayer(i).setPosition(x, y);
			match.getAttackers().getPlayer(i).moveTo(x, y, false);

			x = GameScene.getColumn(match.getDefenders().getPlayer(i)
					.getDefenceCell())
					* 60;
			y = GameScene.getRow(match.getDefenders().getPlayer(i)
					.getDefenceCell())
					* 88;
			match.getDefenders().getPlayer(i).setPosition(x, y);
			match.getDefenders().getPlayer(i).moveTo(x, y, false);
		}

		match.getHero().setPosition(GameScene.getSpotX(), GameScene.getSpotY());

		match.getKicker().moveTo(
				match.getHero().getX(),
				match.getHero().getY(), false);
		match.getKicker().setPosition(
				match.getHero().getX(),
				match.getHero().getY());

		int kickerCol = match.getKicker().getCellX(), kickerRow = match.getKicker().getCellY();

		// the attacker nearest to the kicker stands beside the ball
		int bestDist = 15;
		// Finds the attacker other than the kicker closest to the kicker's cell; as in
		// `layoutPlayers`, only a distance under 15 can win.
		int nearest = -1;
		for (int i = 0; i < 10; i++) {
			int dist;
			if (match.getAttackers().getPlayer(i) != match.getKicker()
					&& (dist = Util.distance(kickerCol, kickerRow,
							match.getAttackers().getPlayer(i).getCellX(),
							match.getAttackers().getPlayer(i).getCellY())) < bestDist) {
				bestDist = dist;
				nearest = i;
			}
		}

		activePlayer = match.getAttackers().getPlayer(nearest);
		// The helper is put 120 pixels towards the middle of the pitch, e.g. a ball at x 100 puts
		// it at 220 and a ball at x 800 at 680.
		int side = match.getHero().getX() <= 450 ? 1 : -1;
		activePlayer.moveTo(match.getHero().getX() + side * 120,
				match.getHero().getY(), false);

		// Reset so the kick waits for the teams to arrive in state 11.
		match.getKicker().getTeam().setupFreeKick();
		needsRepaint = false;
		teamsInPlace = false;
		state = 11;
	}

	/**
	 * Set-piece setup from a touchline: the side that did not touch the ball last restarts with
	 * player 9 standing just outside the pitch. Ends in state 9.
	 */
	private void preparePass() {
		Image attackTeam;
		match.getLeftGrid().getPlayer(10).stop();
		match.getRightGrid().getPlayer(10).stop();
		// The attacking team here is a local variable; the field of the same name keeps its
		// earlier value.
		attackTeam =
				(match.getHero().getLastTouchTeam() == match
						.getLeftGrid()) ? match.getRightGrid()
						: match.getLeftGrid();

		int x, y;

		placementDone = false;
		match.getHero().stop();

		if (match.getSelected() != null) {
			match.getLeftGrid().setActive(
					match.getSelected().getActor());
			match.removeSelected();
		}

		for (int i = 0; i < 10; i++) {

			x = GameScene.getColumn(attackTeam.getPlayer(i).getAttackCell())
					* 60;
			y = GameScene.getRow(attackTeam.getPlayer(i).getAttackCell())
					* 88;

			attackTeam.getPlayer(i).setPosition(x, y);

			attackTeam.getPlayer(i).moveTo(x, y, false);

			x = GameScene.getColumn(match.getHero().getLastTouchTeam()
					.getPlayer(i).getDefenceCell())
					* 60;
			y = GameScene.getRow(match.getHero().getLastTouchTeam()
					.getPlayer(i).getDefenceCell())
					* 88;
			match.getHero().getLastTouchTeam().getPlayer(i).setPosition(x, y);

			match.getHero().getLastTouchTeam().getPlayer(i).moveTo(x, y, false);
		}

		// the thrower starts just outside the touchline
		selectedTarget = attackTeam.getPlayer(9);

		// Placed at x -20 on the left half or 920 on the right, 20 pixels outside the 0..900
		// pitch, on the ball's row.
		selectedTarget.setPosition(match.getHero().getX() < 450 ? -20 : 920,
				match.getHero().getY());

		selectedTarget.moveTo(match.getHero().getX() < 450 ? -20 : 920,
				match.getHero().getY(), false);

		selectedTarget.lookAt(450, 660);
		match.getHero().attachTo(selectedTarget);
		selectedTarget.beginAction();
		if (match.getHero().getX() < 450)
			GameScene.viewLeft();
		else
			GameScene.viewRight();
		Display.setCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCameraX(GameScene.cameraX);

		// When the opponent restarts, a selection is created for the player's side if none exists.
		if (match.getSelected() == null
				&& attackTeam == match.getRightGrid()) {
			match.createSelected();

		}

		needsRepaint = false;
		state = 9;
	}

	/**
	 * Puts the ball on one of six restart spots and matches the view: the four corners (0,0),
	 * (900,0), (0,1320), (900,1320), and (450,88) and (450,1232), which are one row (88) inside
	 * each end. Any other value only stops the ball.
	 */
	private static void setFormationPreset(int preset) {
		match.getHero().stop();
		switch (preset) {
		case 0:
			match.getHero().setPosition(0, 0);
			GameScene.viewTopLeft();
			break;
		case 1:
			match.getHero().setPosition(450, 88);
			GameScene.viewCenter();
			break;
		case 2:
			match.getHero().setPosition(900, 0);
			GameScene.viewTopRight();
			break;
		case 3:
			match.getHero().setPosition(0, 1320);
			GameScene.viewBottomLeft();
			break;

		case 4:
			match.getHero().setPosition(450, 1232);
			GameScene.viewCenter();
			break;

		case 5:
			match.getHero().setPosition(900, 1320);
			GameScene.viewBottomRight();
			break;
		}
	}

	/**
	 * Change of ends after half time: both teams are reset, the team that did not touch the ball
	 * last kicks off, and `layoutPlayers` sets up the kick.
	 */
	private void switchSide() {

		match.getLeftGrid().reset();
		match.getRightGrid().reset();
		match
				.setKickoffTeam((match
						.getLeftGrid() == match.getHero()
						.getLastTouchTeam()) ? match
						.getRightGrid() : match
						.getLeftGrid());

		match.removeSelected();
		layoutPlayers();

	}

	/**
	 * Picks the restart spot and style from the last-touching team's direction (2 or 4) and the
	 * half the ball is in (y below 660). The ball position is read before `setFormationPreset`
	 * moves it, so each decision uses the original spot. Any other direction leaves `attackMode`
	 * unchanged and `offsetY` at 0.
	 */
	private void updateAttackSide() {
		int targetX = match.getHero().getX();
		int targetY = match.getHero().getY();

		offsetY = 0;

		// Direction 2 in the top half gives a corner by side (preset 0 or 2, `attackMode` 0); in
		// the bottom half it gives the centre spot at y 1232 with player 10 shifted down 15.
		if (match.getHero().getLastTouchTeam().getDirection() == 2) {
			if (targetY < 660) {

				if (targetX < 450) {
					setFormationPreset(0);
				} else {
					setFormationPreset(2);
				}

				attackMode = 0;

			} else {
				setFormationPreset(4);

				attackMode = 1;
				offsetY = 15;

			}
		}

		// Direction 4 mirrors this: the top half gives the spot at y 88 with player 10 shifted up
		// 15, and the bottom half gives a corner (preset 3 or 5).
		if (match.getHero().getLastTouchTeam().getDirection() == 4) {
			if (targetY < 660) {
				setFormationPreset(1);
				attackMode = 1;
				offsetY = -15;
				return;
			}

			if (targetX < 450) {
				setFormationPreset(3);
			} else {
				setFormationPreset(5);
			}
			attackMode = 0;

		}

	}

	/**
	 * Corner-style restart: sets both team fields, lets the attacking team prepare, chooses the
	 * spot with `updateAttackSide` and places both teams for the chosen `attackMode`. It then puts
	 * player 9 on the ball (mode 0) and ends in state 8.
	 */
	private void prepareFormation() {
		placementDone = false;
		attackTeam = (match.getHero().getLastTouchTeam() == match
				.getLeftGrid()) ? match.getRightGrid()
				: match.getLeftGrid();
		defenseTeam = attackTeam == match
				.getLeftGrid() ? match.getRightGrid()
				: match.getLeftGrid();
		placementDone = false;
		attackTeam.prepareAttack();

		if (match.getSelected() != null) {
			match.getLeftGrid().setActive(
					match.getSelected().getActor());
			match.removeSelected();
		}

		updateAttackSide();
		int slotX = 0;
		int slotY = 0;
		int x = 0, y = 0;

		// Mode 1: player 10 is shifted by `offsetY` and the ball is held with speed 0, while the
		// others take their attack and defence cells.
		if (attackMode == 1) {
			attackTeam.getPlayer(10).setPosition(450,
					attackTeam.getPlayer(10).getY() + offsetY);

			attackTeam.getPlayer(10).moveTo(450,
					attackTeam.getPlayer(10).getY(), false);
			match.getHero().setSpeed(0);

			GameScene.viewCenter();

			for (int i = 0; i < 10; i++) {
				x = GameScene.getColumn(attackTeam.getPlayer(i).getAttackCell())
						* 60;
				y = GameScene.getRow(attackTeam.getPlayer(i).getAttackCell())
						* 88;
				attackTeam.getPlayer(i).moveTo(x, y, false);
				attackTeam.getPlayer(i).setPosition(x, y);

				x = GameScene.getColumn(defenseTeam.getPlayer(i).getDefenceCell())
						* 60;
				y = GameScene.getRow(defenseTeam.getPlayer(i).getDefenceCell())
						* 88;
				defenseTeam.getPlayer(i).moveTo(x, y, false);
				defenseTeam.getPlayer(i).setPosition(x, y);

			}

		} else if (attackMode == 0) {

			for (int i = 0; i < 10; i++) {

				// The ball's y is compared with half the screen height. When the test fails,
				// slotX and slotY keep the previous player's values, starting at 0.
				if (match.getHero().getLastTouchTeam().getDirection() == 2) {
					if (match.getHero().getY() < (Display.screenHeight >> 1)) {
						slotX = GameScene.getColumn(leftSlots[i])
								* 60;
						slotY = GameScene.getRow(leftSlots[i])
								* 88;
					}
				} else {
					if (match.getHero().getY() > (Display.screenHeight >> 1)) {
						slotX = GameScene.getColumn(rightSlots[i])
								* 60;
						slotY = GameScene.getRow(rightSlots[i])
								* 88;
					}
				}

				attackTeam.getPlayer(i).setPosition(slotX, slotY);
				attackTeam.getPlayer(i).moveTo(slotX, slotY, false);

				attackTeam.getPlayer(i).lookAt(
						match.getHero().getX(),
						match.getHero().getY());
				// Each defender stands 20 pixels to the right of the attacker with the same index,
				// and both face the ball.
				defenseTeam.getPlayer(i).setPosition(slotX + 20, slotY);
				defenseTeam.getPlayer(i).moveTo(slotX + 20, slotY, false);
				defenseTeam.getPlayer(i).lookAt(
						match.getHero().getX(),
						match.getHero().getY());
			}
			// Player 9 takes the ball in mode 0; the slot loop has already placed it, so this
			// overrides that slot.
			attackTeam.getPlayer(9).setPosition(
					match.getHero().getX(),
					match.getHero().getY());
			attackTeam.getPlayer(9).moveTo(
					match.getHero().getX(),
					match.getHero().getY(), false);
		}

		Display.setCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCamera(GameScene.cameraX,
				GameScene.cameraY);
		match.moveCameraX(GameScene.cameraX);

		showHintIfNeeded();
		state = 8;
		((Player) app).repaint();
		return;

	}

	/**
	 * Ensures a selection exists, creating one only when `match` has none.
	 */
	static private void showHintIfNeeded() {
		if (match.getSelected() != null)
			return;
		match.createSelected();
	}

	/**
	 * Fills the results table and switches to state 13. Possession is shown in percent, with the
	 * right value as 100 minus the left so they add up to 100, e.g. 1 and 2 give 33 and 67. The
	 * last row adds each side's score to the opponent's `getExtraGoals`.
	 */
	private static void showResults() {
		resultRows[0][0] = Settings.teamNames[Settings.playerTeam];
		resultRows[0][1] = Settings.teamNames[Settings.opponentTeam];

		resultRows[1][0] = "" + match.getLeftGrid().getScore();
		resultRows[1][1] = "" + match.getRightGrid().getScore();
		int possessionTotal = match.getLeftGrid().getPossession()
				+ match.getRightGrid().getPossession();
		resultRows[2][0] = ""
				+ (match.getLeftGrid().getPossession() * 100)
				/ possessionTotal;
		resultRows[2][1] = ""
				+ (100 - (match.getLeftGrid().getPossession()
						* 100 / possessionTotal));

		resultRows[3][0] = ""
				+ (match.getLeftGrid().getScore() + match
						.getRightGrid().getExtraGoals());
		resultRows[3][1] = ""
				+ (match.getRightGrid().getScore() + match
						.getLeftGrid().getExtraGoals());

		// The rule under the title is 20 pixels wider than the title text, starting 10 to its left
		// (see `paint`, state 13).
		titleBoxWidth = TextDraw.getWidth(titleText = MyApplication.texts.get("36"));
		titleBoxWidth += 20;

		resultLeft = (Display.screenWidth - TextDraw
				.getWidth(titleText)) >> 1;

		// Centres a block of `resultRows.length` + 5 text lines, e.g. 4 rows with a text height of
		// 12 on a 320 screen give (320 - 108 + 2)>>1 = 107.
		resultTop = (Display.screenHeight - (resultRows.length + 5)
				* TextDraw.getHeight() + 2) >> 1;

		// A draw picks text "65", a left win "63" and a left loss "64".
		verdictText = (match.getLeftGrid().getScore() == match
				.getRightGrid().getScore()) ? MyApplication.texts
				.get("65")
				: (match.getLeftGrid().getScore() > match
						.getRightGrid().getScore()) ? MyApplication.texts.get("63")
						: MyApplication.texts.get("64");
		state = 13;
	}

	/**
	 * Each confirm on the cup screen (state 23) advances one phase. Phase 0 simulates the other
	 * matches once three have been played and decides qualification; phase 1 loads the next
	 * opponent's flags and restarts; phase 2 saves, resets the cup and leaves.
	 */
	private void handleMatchMenu() {
		if (afterMatchState == 0) {
			if (MyApplication.cup.getMatchesPlayed() >= 3) {
				MyApplication.cup.sortGroups();
				MyApplication.cup.playOtherMatches();
			}

			// Both tests read `isQualified` afterwards, so phase 0 ends at 1 or 2; `state` stays
			// 23 and the next paint shows the table for that phase.
			if (!MyApplication.cup.isQualified()) {
				afterMatchState = 2;
			}
			if (MyApplication.cup.isQualified()) {
				afterMatchState = 1;
			}

		} else if (afterMatchState == 1) {
			Settings.opponentTeam = MyApplication.cup.getNextOpponent();
			Display
					.loadFlags(Settings.playerTeam + 1,
							Settings.opponentTeam + 1);
			restartMatch();
		} else if (afterMatchState == 2) {
			Settings.saveProgress();
			MyApplication.cup.reset();
			exitToMenu();
		}
	}

	/**
	 * Remembers the interrupted state for resume; `onHide` avoids calling it from the pause menu
	 * or its sub-screens, so `savedState` is not overwritten with `PAUSED`.
	 */
	private static void pushPausedState() {
		savedState = state;
		state = PAUSED;
	}

	/**
	 * A cup match records the result on both teams with `addResult` (draw: (3,1) each; loss: (2,1)
	 * player, (1,1) opponent; win: the reverse) and the player's goals under 5. It then advances
	 * the round, stores the cup and opens the cup screen; a friendly clears the teams and leaves.
	 */
	private void finishMatch() {
		if (isCup) {
			boolean won = false;
			if (match.getLeftGrid().getScore() == match
					.getRightGrid().getScore()) {
				MyApplication.cup.addResult(
						MyApplication.cup.getPlayerTeam(), 3, 1);
				MyApplication.cup.addResult(
						MyApplication.cup.getOpponentTeam(), 3, 1);

			} else if (match.getLeftGrid().getScore() < match
					.getRightGrid().getScore()) {
				MyApplication.cup.addResult(
						MyApplication.cup.getPlayerTeam(), 2, 1);
				MyApplication.cup.addResult(
						MyApplication.cup.getOpponentTeam(), 1, 1);
			} else if (match.getLeftGrid().getScore() > match
					.getRightGrid().getScore()) {
				won = true;
				MyApplication.cup.addResult(
						MyApplication.cup.getPlayerTeam(), 1, 1);
				MyApplication.cup.addResult(
						MyApplication.cup.getOpponentTeam(), 2, 1);
			}

			MyApplication.cup.addResult(
					MyApplication.cup.getPlayerTeam(), 5,
					match.getLeftGrid().getScore());
			MyApplication.cup.nextRound();

			// Before the fourth match the other group games are simulated here; from then on
			// `handleMatchMenu` does it.
			if (MyApplication.cup.getMatchesPlayed() < 3) {
				MyApplication.cup.sortGroups();
				MyApplication.cup.playOtherMatches();
			}

			MyApplication.cup.store(32);

			playerWon = won;
			showEndOfMatch();

			match.getLeftGrid().clear();
			match.getRightGrid().clear();
		} else {
			match.getLeftGrid().clear();
			match.getRightGrid().clear();
			exitToMenu();
		}
	}

	/**
	 * Leaves the match: restarts menu music or silences sound, installs a new `MainMenu`, and
	 * drops `match` and `state` so the next scene starts with a fresh match in state 1.
	 */
	private static void exitToMenu() {
		if (Settings.soundEnabled) {
			Sound.playMenuMusic();
		} else
			Sound.stop();
		MyApplication.currentScene = MyApplication.menuScene = new MainMenu();

		MyApplication.gameScene = null;

		match = null;
		state = 0;
	}

	/**
	 * Starts the next cup match with the same teams objects: full clock, two periods, a new
	 * header, and the formation picker followed by a toss.
	 */
	private void restartMatch() {

		if (!isCup) {
			seconds = Settings.friendlySeconds;
			minutes = Settings.friendlyMinutes;
		} else {
			seconds = Settings.cupSeconds;
			minutes = Settings.cupMinutes;
		}
		periodsLeft = 2;
		timeText.setLength(0);
		timeText.append(minutes).append(":00");
		updateHeader();
		showFormationScreen(true);

		// Header drawing is skipped while `state` is 1; after `showFormationScreen` it is 16, so
		// this call draws the header bar.
		updateScoreText();
	}

	private void showTossScreen() {
		tossStarted = false;
		tossFollows = false;

		offsetX = 0;
		offsetStep = 0;

		match.resetState();

		match.clearState();

		GameScene.resetView();
		labels[0] = null;
		labels[1] = null;
		labels[2] = null;
		labels[3] = null;

		if ((Display.lines = TextDraw.split(MyApplication.texts
						.get("TOSS"), 11 * Display.unitWidth)).size() != 1) {
			labels[0] = Display.lines.elementAt(0).toString();
			labels[1] = Display.lines.elementAt(1).toString();
		} else {
			labels[0] = Display.lines.elementAt(0).toString();
		}

		if (!isCup) {
			seconds = Settings.friendlySeconds;
			minutes = Settings.friendlyMinutes;
		} else {
			seconds = Settings.cupSeconds;
			minutes = Settings.cupMinutes;
		}

		timeText.setLength(0);
		// Pads seconds under 10, e.g. 4 minutes 5 seconds → "4:05".
		timeText.append(minutes).append(seconds < 10 ? ":0" : ":").append(seconds);
		updateScoreText();
		state = 14;
	}

	/**
	 * Key input for the current state. After the switch, key code 48 resets both teams' positions
	 * and restarts the match in any state.
	 */
	public final void onKeyPressed(InputEvent e) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			// In play and the set-piece setups, code 49 passes, and 55, 53 or game action 8
			// shoots; 55 is in the else branch, so a single press shoots once.
			if (e.keyCode == 49)

			{
				if (match.getSelected() != null)
					match.getSelected().pass();

			} else if (e.keyCode == 55) {
				if (match.getSelected() != null)
					match.getSelected().shoot();

			}
			if (e.keyCode == 53 || e.gameAction == 8) {
				if (match.getSelected() != null)
					match.getSelected().shoot();
			}
			break;
		case 17:

			if (e.keyCode == 50 || e.gameAction == 1) {
				// Clamped to 0..4, the five attribute rows drawn in state 17.
				if (--selectedAttribute <= 0) {
					selectedAttribute = 0;
				}

			} else if (e.keyCode == 56 || e.gameAction == 6) {
				if (++selectedAttribute >= 4) {
					selectedAttribute = 4;
				}

			} else if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				match.getLeftGrid().setFormation(Settings.formation);
				showEndOfMatch();
			} else if (e.keyCode == 53 || e.gameAction == 8) {
				// A point is spent only while the attribute is below 5 and points remain.
				if (Settings.attributes[selectedAttribute] < 5
						&& upgradePoints > 0) {
					Settings.attributes[selectedAttribute]++;
					upgradePoints--;
				}
			}

			// After any key, the description box is rebuilt for the highlighted attribute, keys
			// "ATT_DES_1" to "ATT_DES_5".
			int s = selectedAttribute;

			if (s == 0) {
				Display.createTextBox("ATT_DES_1", 0, 0);
			} else if (s == 1) {
				Display.createTextBox("ATT_DES_2", 0, 0);
			} else if (s == 2) {
				Display.createTextBox("ATT_DES_3", 0, 0);
			} else if (s == 3) {
				Display.createTextBox("ATT_DES_4", 0, 0);
			} else if (s == 4) {
				Display.createTextBox("ATT_DES_5", 0, 0);
			}

			break;
		case 18:

			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				state = PAUSED;
			} else {
				if (e.keyCode == 50 || e.gameAction == 1) {
					Display.scrollUp();
				} else if (e.keyCode == 56 || e.gameAction == 6) {
					Display.scrollDown();
				}
			}
			break;
		case 21:
			if (e.keyCode == GameKey.SELECT) {

				MyApplication.cup.reset();

				exitToMenu();
			}

			break;
		case 23:
			if (e.keyCode == GameKey.SELECT) {
				handleMatchMenu();

			}

			break;
		case 10:
			// Confirm runs the setup that belongs to the current banner; back opens the pause menu
			// with the banner as the state to resume.
			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				if (menuChoice == 0)
					prepareFormation();
				else if (menuChoice == 1)
					preparePass();
				else if (menuChoice == 2)
					prepareFreeKick();
				else if (menuChoice == 3)
					layoutPlayers();
				else if (menuChoice == 4)
					showFormationScreen(false);
				else if (menuChoice == 5) {
					resetRound();
				}

			} else if (e.keyCode == GameKey.BACK || e.gameAction == GameKey.BACK) {
				pushPausedState();
			}

			break;
		case 13:
			if (e.keyCode == GameKey.SELECT) {
				finishMatch();
			} else if (e.keyCode == GameKey.BACK) {
				pushPausedState();
			}
			break;
		case 16:
			// Left and right step through formations within 0..`formationCount`-1, and each step
			// applies the formation to `Settings` at once.
			if (e.keyCode == 52 || e.gameAction == 2) {
				if (--selectedIndex <= 0) {
					selectedIndex = 0;
				}
				Settings.setFormation(selectedIndex);
			} else if (e.keyCode == 54 || e.gameAction == 5) {
				if (++selectedIndex > (Settings.formationCount - 1)) {
					selectedIndex = Settings.formationCount - 1;
				}
				Settings.setFormation(selectedIndex);
			}
			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				match.getLeftGrid().setFormation(Settings.formation);
				// tossFollows was set by showFormationScreen: true leads to the toss, false to a
				// change of ends after half time.
				if (tossFollows)
					showTossScreen();
				else
					switchSide();
			}
			((Player) app).repaint();
			break;
		case 20:
			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				if (winPending) {
					winPending = false;
					Settings.saveProgress();
					exitToMenu();
					return;
				}
			}

			break;
		case 14:
			// The first confirm tosses with `Util.random(2)`: result 1 shows "TOSS_WIN" and slides
			// the arrow left (step -5), 0 shows "TOSS_LOST" and slides it right. A second confirm
			// gives the kick-off to the left team for 0 or to the right team for 1.
			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				if (tossStarted) {

					tossText = null;
					match
							.setKickoffTeam(tossResult == 0 ? match
									.getLeftGrid() : match
									.getRightGrid());
					layoutPlayers();
				} else {
					tossStarted = true;

					tossResult = Util.random(2);
					offsetStep = tossResult == 1 ? -5 : 5;

					tossText = tossResult == 1 ? MyApplication.texts.get("TOSS_WIN") : MyApplication.texts.get("TOSS_LOST");
					System.out.println("str2: " + tossText);
					Display.lines = TextDraw.split(tossText, 11 * Display.unitWidth);
					labels[2] = Display.lines.elementAt(0).toString();
					if (Display.lines.size() != 1) {
						labels[3] = Display.lines.elementAt(1).toString();
					}
				}
				return;
			} else if (e.keyCode == GameKey.BACK || e.gameAction == GameKey.BACK) {
				pushPausedState();

			}

			break;
		case 15:
			// Starts the next cup match against the opponent returned by `getNextOpponent`; flags
			// are loaded with 1-based team numbers.
			if (e.keyCode == GameKey.SELECT) {
				Settings.opponentTeam = MyApplication.cup.getNextOpponent();
				Display
						.loadFlags(Settings.playerTeam + 1,
								Settings.opponentTeam + 1);
				restartMatch();
			}

			break;
		case PAUSED:
			// Code 53 or game action 8 acts on the highlighted item; up and down move within 0..3.
			if (e.keyCode == 53 || e.gameAction == 8) {
				handleMenuSelection();
			} else if (e.keyCode == 50 || e.gameAction == 1) {
				if (--menuIndex < 0) {
					menuIndex = 0;
				}

			} else if (e.keyCode == 56 || e.gameAction == 6) {
				if (++menuIndex > 3) {
					menuIndex = 3;
				}

			}

			break;
		case 19:
			if (e.keyCode == GameKey.SELECT || e.gameAction == GameKey.SELECT) {
				exitToMenu();
			} else if (e.keyCode == GameKey.BACK || e.gameAction == GameKey.BACK) {
				state = PAUSED;
			}

			break;
		}

		if (e.keyCode == 48) {
			match.getLeftGrid().resetPositions();
			match.getRightGrid().resetPositions();
			match.restart();
		}
	}

	/**
	 * Acts on the pause-menu item: 0 resumes `savedState`, 1 asks before quitting (state 19), 2
	 * toggles and saves sound, 3 opens a scrolling box of 9×11 units (state 18).
	 */
	private void handleMenuSelection() {
		if (menuIndex == 0) {
			state = savedState;
			((Player) app).repaint();

		} else if (menuIndex == 1) {
			labels[0] = MyApplication.texts.get("QUESTION");
			labelX[0] = (Display.screenWidth - TextDraw
					.getWidth(labels[0])) >> 1;
			state = 19;
			((Player) app).repaint();
		} else if (menuIndex == 2) {
			// The assignment flips the setting and its new value picks play or stop.
			if (Settings.soundEnabled = !Settings.soundEnabled) {

				Sound.play(0L);
			} else
				Sound.stop();
			Settings.saveSettings();

		} else if (menuIndex == 3) {
			resultTop = (Display.screenHeight - 11
					* Display.unitHeight) >> 1;
			MainMenu.prepareScroll(9 * Display.unitWidth, 11
					* Display.unitHeight);
			// Arrow column at the box's right edge, e.g. screen 240 and unit 20 give a box from 30
			// to 210, so x = 210 - `arrowWidth`.
			tableX = ((Display.screenWidth - 9
					* Display.unitWidth) >> 1) + 9 * Display.unitWidth
					- Display.arrowWidth;
			tableY = (Display.screenHeight - 11
					* Display.unitHeight) >> 1;
			state = 18;

		}
	}

	/**
	 * Key release drives the kicks: in state 12 it kicks the ball towards the partner at strength
	 * 30, and in state 11 it kicks towards `activePlayer` at strength 80 once the teams are in
	 * place.
	 */
	public final void onKeyReleased(InputEvent e) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			if (e.keyCode == 55
					|| e.keyCode == 49) {
				needsRepaint = true;
			}
			if (e.keyCode == 53
					|| e.gameAction == 8) {

				needsRepaint = true;
				return;
			} else if (e.keyCode == GameKey.BACK
					|| e.gameAction == GameKey.BACK) {

				pushPausedState();
				return;
			}
			break;

		case 12:

			if (partnerPlayer != null) {
				// No second kick once the partner already holds the ball.
				if (match.getHero().getOwner() != null
						&& match.getHero().getOwner() == partnerPlayer)
					return;
				Util.aimAt(target, match.getHero().getX(),
						match.getHero().getY(), partnerPlayer
						.getX(), partnerPlayer.getY());

				match.getHero().kickTowards(
						target[0], target[1], 30);
			}
			needsRepaint = false;
			break;
		case 11:
			if (teamsInPlace) {
				Util.aimAt(target, match.getHero().getX(),
						match.getHero().getY(), activePlayer
						.getX(), activePlayer.getY());

				match.getHero().kickTowards(
						target[0], target[1], 80);
				return;
			}
			break;
		case 17:
		case 16:
			return;
		}
	}

	/**
	 * Updates records and picks the screen after a cup match. After the seventh match, a win shows
	 * the win picture (state 20) and a loss the game-over phase of state 23; otherwise the cup
	 * table in phase 0.
	 */
	private void showEndOfMatch() {
		Settings.updateRecords();

		if (MyApplication.cup.getMatchesPlayed() == 7) {
			if (playerWon) {
				// The win picture is loaded here; state 20 draws a loading screen until it is set.
				Display.winImage = new Sprite("/win.png");

				Display
						.createTextBox(
								"62",
								(Display.unitWidth) * 9,
								(Display.unitWidth) * 9);
				winPending = true;
				state = 20;
				((Player) app).repaint();
			}

			if (!playerWon) {

				afterMatchState = 2;
				state = 23;
			}

		} else {

			afterMatchState = 0;
			state = 23;
		}

	}

	/**
	 * Draws the screen for the current state; most screens paint the match first, then the
	 * background overlay, then their own text and soft keys.
	 */
	public final void paint(Canvas canvas) {
		switch (state) {
		case PAUSED:
			// Items are centred as a block of four heights and three gaps, e.g. screen 320, item
			// 40, gap 10: top = (320-160-30)>>1 = 65, with items at 65, 115, 165 and 215.
			final int gapsHeight = 3 * Display.menuGap;
			match.paint(canvas);
			drawBackground(canvas);

			canvas.setClip(0, 0, Display.screenWidth,
					Display.screenHeight);

			Display.drawTitle(canvas, 10, 10);

			if (++animFrame > 200) {
				animFrame = 0;
			}

			for (int i = 0; i < 4; i++) {
				Display.menuSprite.setFrame(i);
				Display.menuSprite
						.setPosition(
								(Display.screenWidth - Display.menuItemWidth) >> 1,
								((Display.screenHeight - (4 * Display.menuItemHeight) - gapsHeight) >> 1)
										+ i * (Display.menuItemHeight + Display.menuGap));

				// The sound on/off icon sits on item 2, offset by `soundOffsetX` and
				// `soundOffsetY`.
				Display.soundSprite
						.setFrame(Settings.soundEnabled ? 0 : 1);
				Display.soundSprite
						.setPosition(((Display.screenWidth - Display.menuItemWidth) >> 1)
								+ Display.soundOffsetX,
								((Display.screenHeight - (4 * Display.menuItemHeight) - gapsHeight) >> 1)
										+ (2 * (Display.menuItemHeight + Display.menuGap))
										+ Display.soundOffsetY);
				// The selected item is drawn while `animFrame % 20` is 0..10, i.e. 11 of every 20
				// frames, which makes it blink.
				if (menuIndex == i) {
					// blink the selected item
					if ((animFrame % 20) <= 10) {
						Display.menuSprite.paint(canvas);
						Display.soundSprite.paint(canvas);
					}

				} else {

					Display.menuSprite.paint(canvas);
					if (i == 2)
						Display.soundSprite.paint(canvas);
				}
			}
			return;

		case 22:
			drawHud(canvas);
			break;
		case 4:
			return;
		case 5:
			return;

		case 13:
			drawHud(canvas);

			Display.drawTitle(canvas, 11, 12);

			// Layout: title, a rule, the verdict, three blank lines, then one row per label with
			// the centred label, the left value at the margin and the right value right-aligned.
			cursorY = resultTop;
			TextDraw.draw(canvas, resultLeft, cursorY,
					titleText);
			cursorY += TextDraw.getHeight();
			canvas.setColor(0);
			canvas.drawLine(resultLeft - 10, cursorY, resultLeft
					- 10 + titleBoxWidth, cursorY);
			cursorY += 1 + 1;
			TextDraw.draw(canvas,
					(Display.screenWidth - TextDraw
							.getWidth(verdictText)) >> 1,
					cursorY, verdictText);

			cursorY += TextDraw.getHeight() * 3;

			for (int i = 0; i < menuLabels.length; i++) {
				TextDraw
						.draw(canvas,
								(Display.screenWidth - TextDraw
										.getWidth(menuLabels[i])) >> 1,
								cursorY, menuLabels[i]);
				TextDraw.draw(canvas,
						Display.margin, cursorY,
						resultRows[i][0]);
				TextDraw.draw(canvas,
						Display.screenWidth
								- Display.margin
								- TextDraw
										.getWidth(resultRows[i][1]),
						cursorY, resultRows[i][1]);

				cursorY += TextDraw.getHeight();
			}
			drawFooter(canvas);
			Display.drawSoftKeys(canvas, 2);
			return;

		case 23:
			match.paint(canvas);
			drawBackground(canvas);
			canvas.setClip(0, 0, Display.screenWidth,
					Display.screenHeight);

			Display.drawTitle(canvas, 11, 14);

			// The table is drawn with `false` in phase 0 and with `true` in phase 1, after
			// qualification is decided.
			if (afterMatchState == 0) {
				MyApplication.cup.drawTable(canvas, 0, Display
						.getTableTop(), Display.tableSize,
						false);
			} else if (afterMatchState == 1) {
				MyApplication.cup.drawTable(canvas, 0, Display
						.getTableTop(), Display.tableSize,
						true);
			} else if (afterMatchState == 2) {

				labelText = "GAME OVER";
				TextDraw
						.draw(canvas,
								(Display.screenWidth - TextDraw
										.getWidth(labelText)) >> 1,
								(Display.screenHeight >> 1) - 10, labelText);
			}

			Display.drawSoftKeys(canvas, 2);
			return;

		// Touchline restart: white base under the match, with the controls and pause icon over it.
		case 9:
			canvas.setColor(0xFFFFFF);
			canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

			match.paint(canvas);
			drawBackground(canvas);
			Display.drawControls(canvas, 0, 0);

			drawFooter(canvas);
			return;
		case 17:
			match.paint(canvas);

			canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			Display.drawTitle(canvas, 11, 14);

			listY = 0;
			for (int c = 0; c < items.size(); c++) {
				TextDraw
						.draw(canvas,
								itemX[c], listY, items.elementAt(c)
										.toString());
				listY += TextDraw.getHeight();
			}
			listY += 5;

			for (int i = 0; i < 5; i++) {

				if (i == selectedAttribute) {
					canvas.setColor(0xCCE000);
				} else {
					canvas.setColor(0xDCF200);
				}

				canvas.fillRect(0, listY, 0, 0);

				TextDraw.draw(canvas, 5,
						listY, Settings.attributeNames[i]);
				TextDraw
						.draw(
								canvas,
								0
										- TextDraw
												.getWidth(Settings.attributes[i]
														+ "/5 "),
								listY,
								Settings.attributes[i]
										+ "/5 ");
			}

			Display.drawTextBox(canvas, 0, listY);

			Display.drawSoftKeys(canvas, 2);
			return;

		case 15:
			match.paint(canvas);
			drawBackground(canvas);

			canvas.setClip(0, 0, Display.screenWidth,
					Display.screenHeight);

			Display.drawTitle(canvas, 11, 14);
			Display.drawSoftKeys(canvas, 2);
			return;

		case 16:
			match.paint(canvas, 0, 0);

			Display.drawTitle(canvas, 10, 12);

			// The preview is two mirrored halves, each `formationWidth` wide, centred together,
			// e.g. screen 240 and width 90 give a left edge of 30.
			final int pictureLeft = ((Display.screenWidth) - (Display.formationWidth << 1)) >> 1;
			final int pictureTop = ((Display.screenHeight - Display.formationHeight) >> 1);

			int arrowTop = (Display.screenHeight - Display.arrowHeight) >> 1;

			TextDraw
					.draw(canvas, labelX[0], pictureTop
							- (TextDraw.getHeight() << 1),
							labels[0]);

			// the pitch picture is drawn as two mirrored halves
			Display.formationSprite.setMirror(false);

			Display.formationSprite.setFrame(0);
			Display.formationSprite.setPosition(pictureLeft, pictureTop);
			Display.formationSprite.paint(canvas);

			Display.formationSprite.setMirror(true);
			Display.formationSprite.setFrame(0);
			Display.formationSprite.setPosition(pictureLeft + Display.formationWidth,
					pictureTop);
			Display.formationSprite.paint(canvas);

			resultLeft = (Display.screenWidth - TextDraw
					.getWidth(Settings.formationNames[selectedIndex])) >> 1;
			resultTop = pictureTop + Display.formationHeight + TextDraw.getHeight();
			TextDraw
					.draw(canvas, resultLeft, resultTop,
							Settings.formationNames[selectedIndex]);

			// Arrows appear only where another formation exists in that direction.
			if (selectedIndex != 0) {
				Display.arrows.setFrame(0);
				Display.arrows.setPosition(pictureLeft - Display.arrowWidth
						- 2, arrowTop);

				Display.arrows.paint(canvas);
			}

			if (selectedIndex != (Settings.formationCount - 1)) {
				Display.arrows.setFrame(1);

				Display.arrows
						.setPosition(pictureLeft + (Display.formationWidth << 1)
								+ 2, arrowTop);

				Display.arrows.paint(canvas);
			}

			canvas.setColor(0);

			int x, y;
			// Each player is drawn as a 5×5 dot; the cell is mirrored as 224 minus its index
			// before being split into column and row, then scaled by `stepX`/`stepY` and pushed 20
			// pixels down.
			for (int i = 0; i < 10; i++) {
				x = GameScene.getColumn(224 - GameScene
						.getCell(Settings.formation[i]));
				y = GameScene.getRow(224 - GameScene
						.getCell(Settings.formation[i]));

				canvas
						.fillRect(
								pictureLeft
										+ x * stepX,
								pictureTop + 20 + y
										* stepY, 5, 5);
			}

			canvas.fillRect((Display.screenWidth >> 1) - 2,
					(pictureTop + Display.formationHeight) - 15, 5, 5);
			Display.drawSoftKeys(canvas, 2);
			return;

		case 14:
			match.paint(canvas);
			drawBackground(canvas);

			Display.drawTitle(canvas, 12, 10);

			final int coinX = (Display.screenWidth - Display.coinWidth) >> 1;
			final int coinY = (Display.screenHeight - Display.coinHeight) >> 1;

			// spin the coin until the toss is made
			if (!tossStarted) {
				if (++tossFrame > 6)
					tossFrame = 2;
			} else {
				tossFrame = tossResult;
			}

			Display.coinSprite.setFrame(tossFrame);
			Display.coinSprite.setPosition(coinX, coinY);
			Display.coinSprite.paint(canvas);

			Display.drawSoftKeys(canvas, 2);

			if (labels[0] != null)
				TextDraw
						.draw(canvas,
								(Display.screenWidth - TextDraw
										.getWidth(labels[0])) >> 1,
								coinY - (TextDraw.getHeight() << 1),
								labels[0]);
			if (labels[1] != null)
				TextDraw
						.draw(canvas,
								(Display.screenWidth - TextDraw
										.getWidth(labels[1])) >> 1,
								coinY - TextDraw.getHeight(),
								labels[1]);

			// The team names and the sliding arrow share the row just below the coin.
			int teamRowY = coinY + Display.coinHeight;

			Display.tossArrow.setFrame(0);
			Display.tossArrow
					.setPosition(((Display.screenWidth - Display.tossArrowWidth) >> 1)
							+ offsetX, teamRowY);
			Display.tossArrow.paint(canvas);

			TextDraw.draw(canvas, Display.margin, teamRowY,
					Settings.teamNames[Settings.playerTeam]);

			TextDraw
					.draw(canvas,
							Display.screenWidth
									- TextDraw
											.getWidth(Settings.teamNames[Settings.opponentTeam])
									- Display.margin, teamRowY,
							Settings.teamNames[Settings.opponentTeam]);

			teamRowY += TextDraw.getHeight() << 1;
			if (tossText != null) {
				// A one-line result sits at teamRowY; a two-line one starts a line higher.
				if (labels[3] == null) {
					if (labels[2] != null)

						TextDraw
								.draw(canvas,
										(Display.screenWidth - TextDraw
												.getWidth(labels[2])) >> 1,
										teamRowY, labels[2]);

				} else {

					if (labels[2] != null)

						TextDraw
								.draw(canvas,
										(Display.screenWidth - TextDraw
												.getWidth(labels[2])) >> 1,
										teamRowY - TextDraw.getHeight(),
										labels[2]);
					if (labels[3] != null)

						TextDraw
								.draw(canvas,
										(Display.screenWidth - TextDraw
												.getWidth(labels[3])) >> 1,
										teamRowY, labels[3]);
				}
			}

			drawFooter(canvas);

			return;

		case 18:
			Display.drawTitle(canvas, 10, 12);
			Display.drawSoftKeys(canvas, 2);
			Display.drawTextBox(canvas, 0,
					resultTop);

			// Up and down arrows appear only while the box can scroll that way.
			if (Display.scrollPos != 0) {
				Display.arrows.setFrame(2);
				Display.arrows.setPosition(tableX, tableY);
				Display.arrows.paint(canvas);
			}
			if (Display.scrollPos != Display.scrollMax) {
				Display.arrows.setFrame(3);
				Display.arrows.setPosition(tableX, tableY + (Display.unitWidth)
						* 10 + 10);
				Display.arrows.paint(canvas);
				return;
			}
			break;
		case 19:

			canvas.setClip(0, 0, Display.screenWidth,
					Display.screenHeight);
			Display.drawDimmer(canvas);

			Display.drawSoftKeys(canvas, 2);
			Display.drawBackKey(canvas, 3);

			TextDraw
					.draw(canvas,
							labelX[0],
							(Display.screenHeight - TextDraw.getHeight()) >> 1,
							labels[0]);

			return;
		case 10:
			match.paint(canvas);

			drawBackground(canvas);
			canvas.setClip(0, 0, Display.screenWidth,
					Display.screenHeight);

			canvas.setColor(0xFAFD01);

			// Banner: a 40-pixel band across the middle, outlined from x -1 to width+1 so only its
			// top and bottom edges show.
			canvas
					.fillRect(0, (Display.screenHeight >> 1) - 20,
							Display.screenWidth, 40);

			canvas.setColor(0x030203);

			canvas
					.drawRect(-1, (Display.screenHeight >> 1) - 20,
							Display.screenWidth + 2, 40);
			labelText = "";
			// The text follows `menuChoice`; for the formation restart, `attackMode` (set during
			// the delay in state 22) picks "INGAME_6" or "INGAME_5".
			if (menuChoice == 0) {
				labelText = attackMode == 1 ? MyApplication.texts
						.get("INGAME_6") : MyApplication.texts
						.get("INGAME_5");
			} else if (menuChoice == 1) {
				labelText = MyApplication.texts.get("INGAME_4");
			} else if (menuChoice == 2) {
				labelText = MyApplication.texts.get("INGAME_1");
			} else if (menuChoice == 3) {
				labelText = MyApplication.texts.get("INGAME_2");
			} else if (menuChoice == 4) {
				labelText = MyApplication.texts.get("INGAME_3");
			} else if (menuChoice == 5) {

				labelText = MyApplication.texts.get("67");
			}
			TextDraw
					.draw(canvas,
							(Display.screenWidth - TextDraw
									.getWidth(labelText)) >> 1,
							(Display.screenHeight >> 1) - 10,
							labelText);

			drawFooter(canvas);
			Display
					.drawSoftKeys(canvas, 2);

			return;

		case 8:
			canvas.setColor(0xFFFFFF);
			canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

			match.paint(canvas);
			drawBackground(canvas);

			Display.drawControls(canvas, 0, 0);

			return;

		case 2:
			drawHud(canvas);
			return;

		case 11:
			canvas.setColor(0xFFFFFF);
			canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

			match.paint(canvas);
			drawBackground(canvas);
			return;

		case 12:

			canvas.setColor(0xFFFFFF);
			canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

			match.paint(canvas);
			drawBackground(canvas);

			drawFooter(canvas);
			return;

		case 20:
			match.paint(canvas);
			drawBackground(canvas);
			canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			Display.drawTitle(canvas, 10, 10);
			Display.drawSoftKeys(canvas, 2);
			// Until `showEndOfMatch` has loaded the win picture, a loading screen is drawn
			// instead.
			if (Display.winImage == null) {
				Display.drawLoading(canvas);
				break;
			}
			Display.winImage.draw(canvas,
					(Display.screenWidth - Display.winImage.getWidth()) >> 1,
					(Display.screenHeight - Display.winImage.getHeight()) >> 1);
			Display.drawTextBox(canvas, 0,
					((Display.screenHeight - Display.winImage.getHeight()) >> 1)
							+ Display.winImage.getHeight());
			return;

		case 21:
			match.paint(canvas);
			drawBackground(canvas);
			canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			Display.drawTitle(canvas, 11, 13);
			Display.drawSoftKeys(canvas, 2);
			labelText = "GAME OVER";
			TextDraw.draw(canvas,
					(Display.screenWidth - TextDraw.getWidth(labelText)) >> 1,
					(Display.screenHeight >> 1) - 10, labelText);
			return;

		default:
			break;
		}

	}

	/**
	 * Play view: match, background overlay and pause icon, plus the controls unless the results
	 * page (state 13) uses it.
	 */
	private void drawHud(Canvas canvas) {
		match.paint(canvas);
		drawBackground(canvas);
		drawFooter(canvas);
		if (state != 13)
			Display.drawControls(canvas, 0, 0);
	}

	/**
	 * Rebuilds the header text and its centred x, then redraws the header bar.
	 */
	private void updateHeader() {
		infoBuffer.setLength(0);
		infoBuffer.append(Settings.teamNames[Settings.playerTeam])
				.append(" ").append(match.getLeftGrid().getScore())
				.append(" - ").append(match.getRightGrid().getScore())
				.append(" ").append(Settings.teamNames[Settings.opponentTeam]);
		infoX = (Display.screenWidth - TextDraw.getWidth(infoBuffer
				.toString())) >> 1;
		updateScoreText();
	}

	private static void drawBackground(Canvas canvas) {
		canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);

		Display.background.draw(canvas, 0, 0);
	}

	// redraws the header bar with the score and the clock
	private void updateScoreText() {
		if (state == 1)
			return;
		Display.headerGraphics.setColor(0x030203);

		Display.headerGraphics.fillRect(0, 0, canvasWidth, Display.headerHeight);

		Display.headerGraphics.setColor(0xFAFD01);
		Display.headerGraphics.fillRect(0, 0, canvasWidth, Display.headerHeight - 1);

		Display.flagSprite.draw(Display.headerGraphics, 2, flagTop);

		TextDraw
				.draw(Display.headerGraphics, infoX, textTop, infoBuffer.toString());
		TextDraw
				.draw(Display.headerGraphics, Display.flagWidth + 5, textTop,
						timeText.toString());

	}

	/**
	 * Pause icon 5 pixels in from the bottom-right corner.
	 */
	static private void drawFooter(Canvas canvas) {
		canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		Display.pauseIcon.draw(canvas, Display.screenWidth
				- Display.pauseIconWidth - 5, Display.screenHeight
				- Display.pauseIconHeight - 5);
	}

	/**
	 * In the scrolling box, a release drags the text from the point saved on press, repainting
	 * only if `dragTo` reports a change.
	 */
	public final void onPointerReleased(int x, final int y) {
		switch (state) {
		case 18:
			if (Display.dragTo(y)) {
				Player.getInstance().repaint();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Touch input for the current state; most screens react to the confirm, back or pause areas
	 * reported by `Display`.
	 */
	public final void onPointerPressed(final int x, final int y) {

		switch (state) {
		case 2:
		case 8:
		case 9:
			if (Display.isPassHit(x, y)) {
				if (match.getSelected() != null)
					match.getSelected().pass();
			}
			if (Display.isShootHit(x, y)) {
				if (match.getSelected() != null)
					match.getSelected().shoot();
			}

			if (Display.isPauseHit(x, y)) {
				pushPausedState();
			}
			// A tap on the map scrolls the view and skips the rest.
			if (Display.isMapHit(x, y)) {
				Display.scrollMap(x, y);
				return;
			}

			break;

		case 18:
			if (Display.isConfirmHit(x, y)) {
				state = PAUSED;
				return;
			}

			Display.dragY = y;
			break;

		case PAUSED:
			// Tapping the pause menu: outside the block nothing happens; inside, the row is (y -
			// top) / (itemHeight + 10), e.g. top 65, height 40 and y 130 give item 1.
			int top = (Display.screenHeight - (4 * Display.menuItemHeight) - 30) >> 1;

			int bottom = top + (4 * Display.menuItemHeight)
					+ 30;

			final int width = Display.menuItemWidth;
			int left = (Display.screenWidth - width) >> 1;
			if (x <= left || x >= (left + width) || y <= top || y >= bottom)
				break;

			menuIndex = (y - top) / (Display.menuItemHeight + 10);
			handleMenuSelection();

			((Player) app).repaint();
			return;

		case 4:
			return;

		case 5:

			if (Display.isBackHit(x, y)) {
				pushPausedState();
				return;

			} else if (Display.isConfirmHit(x, y)) {

				state = 2;
				return;
			}

			break;

		case 10:
			if (Display.isConfirmHit(x, y)) {

				// Only the branch for the stored choice runs, because the setups do not change
				// `menuChoice`.
				if (menuChoice == 0)
					prepareFormation();

				if (menuChoice == 1)
					preparePass();
				if (menuChoice == 2)
					prepareFreeKick();

				if (menuChoice == 3)
					layoutPlayers();

				if (menuChoice == 4)
					showFormationScreen(false);

				if (menuChoice == 5) {
					resetRound();
					return;
				}

			} else if (Display.isBackHit(x, y)) {
				pushPausedState();
				return;
			}
			break;

		case 20:
			if (Display.isConfirmHit(x, y) && winPending) {
				winPending = false;
				Settings.saveProgress();
				exitToMenu();
				return;
			}

			break;
		case 15:
			if (Display.isConfirmHit(x, y)) {
				Settings.opponentTeam = MyApplication.cup.getNextOpponent();
				Display
						.loadFlags(Settings.playerTeam + 1,
								Settings.opponentTeam + 1);
				restartMatch();
				return;
			}
			break;

		case 13:
			if (Display.isConfirmHit(x, y)) {
				finishMatch();
				return;
			} else if (Display.isBackHit(x, y)) {
				pushPausedState();
				return;
			}
			break;

		case 14:
			if (Display.isConfirmHit(x, y)) {
				if (tossStarted) {
					match.setKickoffTeam(tossResult == 0 ? match
							.getLeftGrid() : match
							.getRightGrid());
					layoutPlayers();
					tossText = null;
				}
				tossStarted = true;

				// Tap version of the toss: under 50 out of 100 gives result 1, and the arrow
				// direction and texts follow as for the key. A tap after the toss also gives the
				// kick-off from the result already shown.
				tossResult = Util.random(100) < 50 ? 1
						: 0;
				offsetStep = tossResult == 1 ? -5 : 5;

				tossText = tossResult == 1 ? MyApplication.texts.get("TOSS_WIN") : MyApplication.texts.get("TOSS_LOST");
				System.out.println("str2: " + tossText);
				Display.lines = TextDraw.split(tossText, 11 * Display.unitWidth);
				System.out.println("vytvorilo pekne: " + Display.lines.size());
				System.out.println("1 "
						+ Display.lines.elementAt(0).toString());

				labels[2] = Display.lines.elementAt(0).toString();
				if (Display.lines.size() != 1) {
					labels[3] = Display.lines.elementAt(1).toString();
				}
				return;

			} else if (Display.isPauseHit(x, y)) {
				pushPausedState();
				return;
			}
			break;
		case 16:

			if (Display.isConfirmHit(x, y)) {
				match.getLeftGrid().setFormation(Settings.formation);
				if (tossFollows)
					showTossScreen();
				else
					switchSide();
				return;
			}

			// A tap on the left half selects the previous formation and one on the right half the
			// next, clamped to the valid range.
			if (x < (Display.screenWidth >> 1)) {
				if (--selectedIndex <= 0) {
					selectedIndex = 0;
				}
				Settings.setFormation(selectedIndex);
				return;
			}
			if (++selectedIndex > (Settings.formationCount - 1)) {
				selectedIndex = Settings.formationCount - 1;
			}
			Settings.setFormation(selectedIndex);
			return;

		case 17:
			if (Display.isConfirmHit(x, y)) {
				match.getLeftGrid().setFormation(Settings.formation);
				showEndOfMatch();
				return;
			}
			listHeight = 0 + items.size() * TextDraw.getHeight() + 5;

			if (y > listHeight && y < listHeight) {

				selectedAttribute = (y - listHeight) / 0;
				if (selectedAttribute == lastSelected) {
					if (Settings.attributes[selectedAttribute] < 5
							&& upgradePoints > 0) {
						Settings.attributes[selectedAttribute]++;
						upgradePoints--;
					}
				} else
					lastSelected = selectedAttribute;

				Player.getInstance().repaint();
				return;
			}
			break;

		case 19:
			if (Display.isConfirmHit(x, y)) {
				exitToMenu();
				return;
			} else if (Display.isBackHit(x, y)) {
				state = PAUSED;
				return;
			}
			break;
		case 23:
			if (Display.isConfirmHit(x, y)) {
				handleMatchMenu();
				return;
			}

			break;
		case 21:
			if (Display.isConfirmHit(x, y)) {

				MyApplication.cup.reset();

				exitToMenu();
				return;
			}

			break;
		case 12:
			if (Display.isPauseHit(x, y)) {
				pushPausedState();
				return;
			}

			// Any tap outside the pause icon kicks the ball towards the partner at strength 30, as
			// the release of a key does.
			Util.aimAt(target, match.getHero().getX(),
					match.getHero().getY(), partnerPlayer
					.getX(), partnerPlayer.getY());

			match.getHero().kickTowards(
					target[0], target[1], 30);
			return;

		default:
			break;
		}
	}

	/**
	 * Sets the repaint flag and frees images and sounds through `Display`.
	 */
	public final void onSuspend() {
		needsRepaint = true;
		Display.releaseImages();
		Display.releaseSounds();
	}

	public final void onHide() {
		Sound.stop();
		// Saves the state only outside the pause menu and its help (18) and quit (19) screens, so
		// savedState still points at the game.
		if (state != PAUSED && state != 18 && state != 19) {
			pushPausedState();
			return;
		}

		state = PAUSED;

	}

	/**
	 * Restarts the music only if sound is on and nothing is playing.
	 */
	public final void onShow() {
		if (Settings.soundEnabled && !Sound.isPlaying()) {
			Sound.play(0L);
		}

	}

	/**
	 * Starts the 12-update delay of state 22, which then raises the banner for `nextStateId`.
	 */
	private static void enterDelayState(int nextStateId) {
		transitionTime = 0;
		nextStateOnDone = nextStateId;
		state = 22;

	}

}
