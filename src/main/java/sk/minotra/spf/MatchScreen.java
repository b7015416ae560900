/*
 * Runs one match as a state machine kept in the static field state: update does the per-frame work
 * of the current state, paint draws it, and the key and pointer handlers move between states. The
 * constructor only sets state 1, so the first update loads assets, creates the shared GameScene if
 * it is missing, applies the difficulty values, and opens the formation picker or the result menu.
 * In live play (state 2) update steps the board, turns each board event into a message banner
 * (state 10), and runs a clock over two periods before the summary (13). Confirming a banner calls
 * the matching restart routine, which sets state 8, 9, 11 or 12; each of these hands back to state
 * 2 when its own end condition is met. After the summary, finishMatch records cup results and may
 * open the attribute panel (17), the result menu (15) or a banner page (20). pause() stores the
 * interrupted state in savedState, so the pause menu (3) can resume it.
 */
package sk.minotra.spf;

import engine.app.GameCanvas;
import engine.graphics.DrawContext;
import engine.graphics.Image;
import engine.input.KeyCode;
import engine.input.KeyEvent;
import java.util.Vector;
import sk.minotra.game.CupMenuScreen;
import sk.minotra.game.GameScene;
import sk.minotra.game.GameScreen;

public final class MatchScreen implements Screen {
    /**
     * Read once at class load from the current display. In this class only drawHeader uses it, for
     * the width of its two fills; all other drawing uses GameScreen.screenWidth.
     */
    private static int screenWidth = GameCanvas.getInstance().getDisplay().getCurrent().getWidth();

    static {
        GameCanvas.getInstance().getDisplay().getCurrent().getHeight();
    }

    /**
     * Current mode, shared by every instance and public: 1 setup, 2 live play, 3 pause menu, 8
     * startBallOut, 9 startThrowIn, 10 banner, 11 startFreeKick, 12 startKickOff, 13 summary, 14
     * toss, 15 result menu, 16 formation, 17 attributes, 18 help, 19 quit question, 20 banner
     * page, 0 after exitToMenu. A new value does nothing until update, paint and the input
     * handlers each get a case for it.
     */
    public static int state;
    /**
     * State that was active when pause() ran; pause item 0 restores it. onExit and onPause keep it
     * unchanged when the screen is already in 3, 18 or 19, so resuming never lands back in a menu.
     */
    private static int savedState;
    private MyApplication app;

    /**
     * Cleared by startThrowIn and startBallOut. In state 8 or 9 it is set once the restart has
     * been played. Only then, with the ball back inside both bounds, does the restart hand over to
     * live play.
     */
    static boolean roundDone = false;
    /**
     * One scene shared through getBoard. State 1 builds it only when it is null, and exitToMenu
     * nulls it, so the first match after leaving the menu gets a fresh scene.
     */
    private static GameScene board;
    /**
     * Points the player can spend in the attribute panel. It starts at 1, finishMatch adds one
     * each time it opens the panel, and each spent point takes one away. Because it is static,
     * unspent points carry over to later matches.
     */
    private static int attributePoints = 1;
    /**
     * Selects the banner text in paint and the routine that confirming the banner starts. 0 comes
     * from a right-held event, 1 from a left-held event, 2 from firing, 3 from touching, 4 from
     * the end of the first period, and 5 from a tie after the last period in a late cup stage.
     */
    private static int messageIndex = 0;
    /**
     * Set by placeBallOut. It is 1 when the ball goes to a centre spot (placeBall 1 or 4) and 0
     * when it goes to a corner. It selects the team layout in startBallOut, the branch state 8
     * runs, and which text banner 0 shows.
     */
    private static int turnMode = 0;

    /**
     * Set when the action key is released in states 2, 8 or 9. startFreeKick, startThrowIn and a
     * key release in state 12 clear it.
     */
    public static boolean touchPending = false;
    /**
     * Phase flag for state 11. While false, both teams walk to their slots. Once every slot is
     * done it becomes true, and from then on the runner waits for the ball and a key release
     * launches it.
     */
    private static boolean ready = false;

    private StringBuffer timerText = new StringBuffer();
    /**
     * Whole wall-clock seconds at the last clock tick. Update compares it with the current second,
     * so the clock advances once per real second whatever the frame rate.
     */
    private long lastSecond = System.currentTimeMillis() / 1000L;
    private long currentSecond;

    private int seconds;
    private int minutes;
    /**
     * Periods still to play. Each time the clock reaches 0:00 it drops by one; at 1 the clock is
     * reloaded, and at 0 or below the match ends.
     */
    private int periodsLeft = 2;

    private static String message;
    private static String tossResult = null;
    private static boolean tossStarted = false;

    /**
     * Taken from the constructor's gameMode. When true, the clock uses the cup durations and
     * finishMatch records cup results; when false, the match returns straight to the menu.
     */
    private static boolean isTimed = false;
    /**
     * Cup index of the current opponent, from CupManager.getOpponent. finishMatch passes it to
     * cup.getTeam to record the result and compares it against the last opponent of each round.
     */
    private static int currentTeam = 1;
    /**
     * Highlighted row of the result menu, clamped to 0 or 1. 0 starts the next match or round and
     * 1 leaves for the menu.
     */
    private static int menuOffset = 0;
    /**
     * Highlighted pause row, clamped to 0..3: resume, quit question, sound toggle, help.
     */
    private static int menuIndex = 0;

    /**
     * Counts pause-menu paints and wraps back to 0 after 200. The highlighted row is drawn only
     * while blinkTimer % 20 is 10 or less, that is on 11 of every 20 paints.
     */
    private static int blinkTimer = 0;

    /**
     * Index into GameData's formations, kept between 0 and formationCount - 1. It is static, so
     * the next match opens the picker on the last choice.
     */
    private static int formationIndex;
    /**
     * Short text lines reused by several states: 0 holds the formation title, the first toss line
     * or the quit question, 1 the second toss line, and 2 and 3 the toss result. lineX[0] is the
     * centred x of lines[0].
     */
    private String[] lines = new String[5];
    private int[] lineX = new int[5];

    private boolean skipIntro = false;
    private int offset = 0;

    private int labelX;
    private int labelY;
    private boolean paused = false;
    /**
     * Header text of the attribute panel, wrapped to panelSize. lineOffsets has five slots, so the
     * header can use at most five lines.
     */
    private Vector attLines = new Vector();
    private int[] lineOffsets = new int[5];
    private String nextMatchLabel, mainMenuLabel, continueLabel;

    /**
     * Set from GameData.difficulty in state 1 and public. This class only writes these four
     * values.
     */
    public static int cpuStealChance = 0;
    public static int playerStealChance = 0;
    public static int homeSpeedBonus;
    public static int awaySpeedBonus;

    /**
     * Set when the extra two minutes after a late tie start. The next touching event in play then
     * opens the summary instead of a banner, and clears the flag.
     */
    private static boolean restartPending = false;

    /**
     * Player that takes the current throw (state 9) or receives in state 8. The throw's end
     * releases its spin pose.
     */
    private Car selectedPlayer;

    // pitch slots used when the ball leaves over the upper or lower line
    private static int[] homeSlots = new int[] { 94, 100, 50, 54, 20, 24, 33,
            41, 37, 40 };
    /**
     * Cell indices for the same corner layout in the other half. startBallOut uses them when the
     * team mode is not 2 and the ball lies in the lower half.
     */
    private static int[] awaySlots = new int[] { 124, 130, 170, 174, 200, 204,
            183, 191, 187, 184 };

    /**
     * Kicker in state 12 and runner in state 11. It is static because the static startFreeKick
     * sets it.
     */
    private static Car activePlayer;
    /**
     * Receiver in state 12. Kick-off play starts when this player holds the ball, and each launch
     * aims at it.
     */
    private static Car targetPlayer;
    /**
     * True when the formation picker was opened before the toss, so confirming it starts the toss;
     * false for the second half, so confirming it calls startMatch.
     */
    private boolean formationIsToss = false;
    /**
     * In startKickOff, the team that kicks off. In startBallOut, the team that keeps the ball's
     * own team out.
     */
    private Ring otherTeam;
    private Ring myTeam;

    /**
     * Vertical shift for slot 10 in a centre-spot restart: +15 for the bottom spot, -15 for the
     * top spot, 0 otherwise.
     */
    private int kickOffset;

    private static int savedX = 0;
    private static int savedY = 0;

    /**
     * When true, confirming the result menu prepares the next cup round and shows a banner page
     * instead of the next match. It comes from CupManager.isRoundOver at construction and is set
     * by finishMatch when a round advances.
     */
    private static boolean showingWin = false;
    /**
     * Set by finishMatch only for a home win in the cup. That decides whether the attribute panel
     * opens before the result menu.
     */
    private boolean showAttributes;
    /**
     * True while the state 20 page shown after winning at stage 8 is up. Confirming it then resets
     * the cup and exits.
     */
    private boolean winScreenActive = false;
    /**
     * Output buffer for Geometry.unitVectorTo. Index 0 and 1 hold the direction each launch passes
     * to the ball; the same array is reused for every launch.
     */
    private int[] hitPoint = new int[2];

    private static int pitchStepX = 20;
    private static int pitchStepY = 20;

    /**
     * Filled once at class load and again in every constructor, so the labels follow the texts
     * current when a match starts.
     */
    private static String[] summaryLabels = new String[] { MyApplication.texts.get("COUNTRY"),
            MyApplication.texts.get("OVER_1"), MyApplication.texts.get("OVER_2"),
            MyApplication.texts.get("OVER_4") };
    /**
     * One row per summary label. Column 0 holds the home value and column 1 the away value.
     */
    private static String[][] summaryValues = new String[summaryLabels.length][2];

    /**
     * Top y of whichever table is on screen. It is reused by the summary, the formation picker
     * (which writes it during paint) and the help list.
     */
    private static int tableTop;
    private static int summaryLabelX;
    private static int summaryWidth;
    private static int drawY;
    /**
     * Top of the result menu rows. paint sets it and onPointerPressed uses it to hit-test the two
     * 20-pixel rows.
     */
    private static int barY;
    private static String summaryTitle;
    private static String summaryResult;
    private static int flashFrame;
    /**
     * 0 or 1 from the toss. It picks the starting team, the slide direction of the arrow, the coin
     * frame shown and, in startMatch, the opposite starter for the second half.
     */
    private static int tossOutcome;

    /**
     * Horizontal shift of the toss arrow. Update adds slideStep (±5) each frame until its size
     * reaches GameScreen.slideLimit; with a limit of 40 that takes eight frames.
     */
    private int slideOffset = 0;
    private int slideStep = 0;

    /**
     * One cell of the formation preview, which is two ground frames wide and one frame high, split
     * into 15 by 15. A 60 by 150 frame gives 120 / 15 = 8 by 10 pixels.
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * Layout of the attribute panel: listY is the running y during paint, and panelSize,
     * rowHeight, rowGap, rowTextOffset and rowX come from finishMatch. listStartY is where the
     * header starts.
     */
    private int listY;
    private int panelSize;
    private int rowHeight;
    private int rowGap;
    private int rowTextOffset;
    private int selectedRow;
    private int rowX;
    private int listStartY;

    /**
     * Cached header score text. updateScore rebuilds it, so a change in goals shows only after
     * that method runs.
     */
    private StringBuffer scoreText = new StringBuffer();
    private static int scoreX;
    /**
     * Package-visible flag. A key with code 48 clears it in any state.
     */
    static boolean touching = false;
    private int listBottom;
    /**
     * Last attribute row tapped. A tap on the same row again spends a point; it starts at -1 so
     * the first tap only selects.
     */
    private int lastRow = -1;

    /**
     * Only records the mode and resets the toss and clock; the heavy setup waits for the first
     * update in state 1, which hides the loading indicator this call shows.
     */
    public MatchScreen(int opponentID, boolean gameMode, boolean skipToResults) {
        app = MyApplication.getInstance();
        app.showLoading();
        skipIntro = skipToResults;
        isTimed = gameMode;
        // The cup opponent index is read even outside cup mode, so currentTeam always holds the
        // current CupManager value.
        currentTeam = CupManager.getOpponent();
        showingWin = CupManager.isRoundOver();
        tossStarted = false;
        tossResult = null;
        // Plain matches take the match duration and cup matches the cup duration. The same choice
        // is repeated when the second period starts and when confirmResult starts the next match.
        if (!isTimed) {
            seconds = GameData.matchSeconds;
            minutes = GameData.matchMinutes;
        } else {
            seconds = GameData.cupSeconds;
            minutes = GameData.cupMinutes;
        }
        updateTimerText();

        // Re-reading the labels picks up text changes made since class load.
        summaryLabels[0] = MyApplication.texts.get("COUNTRY");
        summaryLabels[1] = MyApplication.texts.get("OVER_1");
        summaryLabels[2] = MyApplication.texts.get("OVER_2");
        summaryLabels[3] = MyApplication.texts.get("OVER_4");

        state = 1;
    }

    /**
     * Returns the shared scene. It is null before state 1 first runs and after exitToMenu.
     */
    public static GameScene getBoard() {

        return board;
    }

    /**
     * Advances the current state by one frame. The setup and active-play states change objects
     * here; the menu and text states only request a repaint, and state 10 waits silently for
     * input.
     */
    public final void update(long timeMillis) {
        switch (state) {
        case 1:
            // Runs on every entry to state 1, including a match whose board already exists.
            GameScreen.loadIngameAssets();
            if (board == null) {
                // A new scene starts with the ball held by home slot 9.
                board = new GameScene();
                GameScene
                        .getBall()
                        .grab(
                                board.getHomeTeam().getSlot(9));
            }
            // Difficulty 0, 1 and 2 set the speed bonuses and steal chances that other classes
            // read. Any other level keeps the values from the previous match.
            if (GameData.difficulty == 0) {
                homeSpeedBonus = 10;
                awaySpeedBonus = 8;
                cpuStealChance = 25;
                playerStealChance = 75;
            } else if (GameData.difficulty == 1) {
                cpuStealChance = 50;
                playerStealChance = 65;
                homeSpeedBonus = 8;
                awaySpeedBonus = 8;
            } else if (GameData.difficulty == 2) {
                homeSpeedBonus = 8;
                awaySpeedBonus = 8;
                cpuStealChance = 95;
                playerStealChance = 50;
            }
            // Cell size of the formation preview, shifted left once because the preview is two
            // ground frames wide.
            cellWidth = (GameScreen.grndFrameWidth << 1) / 15;
            cellHeight = GameScreen.grndFrameHeight / 15;
            updateScore();
            AiController.initBounds();
            SoundPlayer.play(SongConfig.defaultSong, -1);
            // A cup match built with skipToResults saves the cup and opens the result menu
            // straight away. Every other case opens the formation picker before the toss.
            if (isTimed) {
                if (skipIntro) {
                    CupManager.save();
                    showResultMenu();
                } else {
                    showFormation(true);
                }
            } else {
                showFormation(true);
            }
            // The grid offset is synced to the camera after centring so the first frame draws the
            // board where the camera is.
            GameScene.centerCamera();
            board
                    .setGridOffset(GameScene
                            .camX, GameScene.camY);
            MyApplication.hideLoading();
            break;

        case 2:
            board.update();
            // Goals are known only after board.update, so the score text is rebuilt before the
            // banner or summary that shows it.
            if (GameScene.isTouching()) {
                updateScore();
                if (restartPending) {
                    restartPending = false;
                    showSummary();
                } else {
                    showMessage(3);
                }
            }

            // The ball's restart spot is chosen before the banner, because banner 0's text depends
            // on the turnMode that placeBallOut sets.
            if (GameScene.isRightHeld()) {
                GameScene.resetSkip(false);
                placeBallOut();
                showMessage(0);
            }

            if (GameScene.isLeftHeld()) {
                GameScene.resetSkipAlt(false);
                showMessage(1);
            }

            // Several events in one frame each call showMessage, and the last one wins: firing
            // overrides left-held, which overrides right-held, which overrides touching.
            if (board.isFiring()) {
                showMessage(2);
            }

            // The clock moves at most one second per frame. If frames stall for several seconds,
            // the lost seconds are not caught up.
            currentSecond = System.currentTimeMillis() / 1000L;
            if (lastSecond != currentSecond) {
                lastSecond = currentSecond;
                // Going below zero borrows a minute: 3:00 becomes 2:59.
                if (--seconds < 0) {
                    seconds = 59;
                    minutes--;
                }
                // At 0:00 the first expiry reloads the clock and shows banner 4. The second expiry
                // ends the match; after the extra time for a tie, periodsLeft only falls further
                // below zero.
                if (minutes == 0 && seconds == 0) {
                    periodsLeft--;
                    if (periodsLeft == 1) {
                        if (!isTimed) {
                            seconds = GameData.matchSeconds;
                            minutes = GameData.matchMinutes;
                        } else {
                            seconds = GameData.cupSeconds;
                            minutes = GameData.cupMinutes;
                        }
                        showMessage(4);
                    }
                    if (periodsLeft <= 0) {
                        if (isTimed) {
                            // Only stages above 4 break a tie. Banner 5 gives two more minutes;
                            // the early return skips the timer text rebuild for this tick.
                            if (CupManager.getStage() > 4
                                    && board.getHomeTeam().getGoals() == board.getAwayTeam()
                                            .getGoals()) {

                                showMessage(5);
                                app.repaint();
                                return;

                            } else {
                                showSummary();

                            }
                        } else {
                            showSummary();
                        }
                    }
                }
                // The timer text is rebuilt only when a second passes.
                updateTimerText();

            }
            app.repaint();
            return;

        case 12:
            // The kick-off lasts until the chosen receiver holds the ball. The launch itself comes
            // from the key and pointer handlers.
            if (Wanderer.getGrabbed() != null
                    && Wanderer.getGrabbed() == targetPlayer) {
                System.gc();
                state = 2;
            }
            GameScene.getBall().update();
            app.repaint();
            return;

        case 11:
            // First both teams walk until every slot reports done. Only then is the ball in play
            // for the runner.
            if (!ready) {
                board.getHomeTeam().update(true, false);
                board.getAwayTeam().update(true, false);
                if (board.getHomeTeam().allSlotsDone()
                        && board.getAwayTeam().allSlotsDone()) {
                    ready = true;
                }
            } else {
                activePlayer.faceTarget(Wanderer.getTileX(), Wanderer
                        .getTileY());
                GameScene.getBall().update();
                if (Wanderer.getGrabbed() != null) {
                    // Whoever holds the ball stops steering, so a player who picks it up does not
                    // run off before the hand-over.
                    Wanderer.getGrabbed().stopSteering();
                }
                // When the runner holds the ball, onRelease runs with no players and live play
                // resumes.
                if (activePlayer == Wanderer.getGrabbed()) {
                    activePlayer = null;
                    board.onRelease(false, null, null);
                    System.gc();
                    state = 2;
                }
            }
            app.repaint();
            return;

        case 8:
            // A free ball on the ground outside x 0..453 or y 0..664, the same bounds placeBall
            // uses, goes back to slot 9 of myTeam. The frame ends there without a repaint.
            if (Wanderer.getHeight() == 0 && Wanderer.getGrabbed() == null) {
                if (Wanderer.getTileY() < 0
                        || Wanderer.getTileY() > 647 + 17) {
                    GameScene
                            .getBall()
                            .grab(
                                    myTeam.getSlot(9));
                    return;
                }
                if (Wanderer.getTileX() < 0
                        || Wanderer.getTileX() > 436 + 17) {
                    GameScene
                            .getBall()
                            .grab(
                                    myTeam.getSlot(9));

                    return;
                }
            }

            // For turnMode 1, the restart ends once player 10 has reached the ball and holds it.
            // Until then it keeps steering toward the ball while the board steps.
            if (turnMode == 1) {

                if (!myTeam.getSlot(10).isControlled()) {
                    myTeam.getSlot(10).setTarget(Wanderer.getTileX(), Wanderer
                            .getTileY());
                    board.update();
                } else {

                    System.gc();
                    state = 2;
                }
                GameScene.getBall().update();
            } else {
                GameScene.getBall().update();
                // When the away side restarts, a slot chosen by Geometry.random(9) is paused, set
                // as the pending receiver and sent the ball at speed 80. roundDone is then set, so
                // the restart can end once the ball is inside.
                if (myTeam == board.getAwayTeam()) {
                    selectedPlayer = board.getAwayTeam().getSlot(
                            Geometry.random(9));
                    selectedPlayer.setPaused(true);
                    Wanderer.setPending(selectedPlayer);
                    GameScene
                            .getBall()
                            .moveTowards(
                                    selectedPlayer, 80);
                    roundDone = true;
                } else {
                    // When the home side restarts, the target player's steering stops and both
                    // teams update in their other mode while the player takes the kick.
                    if (board.getTarget() != null) {
                        board.getTarget().stopSteering();
                    }
                    board.getHomeTeam().update(false, true);
                    board.getAwayTeam().update(false, true);
                }
                // The set piece ends once it is played and the ball is inside the pitch.
                // finishSetPiece relies on the AI created by ensureAi in startBallOut.
                if (!Wanderer.isOutOfBounds()
                        && roundDone && !Wanderer.isOutOfBoundsX()) {
                    // attach is called on the target player chosen by ensureAi before state 8
                    // began.
                    board.getTarget().attach();
                    System.gc();
                    state = 2;
                }
            }
            app.repaint();
            return;

        case 9:
            // The same out-of-bounds rule as state 8, except the ball goes back to the thrower.
            if (Wanderer.getHeight() == 0 && Wanderer.getGrabbed() == null) {
                if (Wanderer.getTileY() < 0
                        || Wanderer.getTileY() > 647 + 17) {
                    GameScene.getBall().grab(
                            selectedPlayer);
                    return;
                }
                if (Wanderer.getTileX() < 0
                        || Wanderer.getTileX() > 436 + 17) {
                    GameScene.getBall().grab(
                            selectedPlayer);
                    return;
                }
            }
            board.getHomeTeam().update(true, false);
            board.getAwayTeam().update(true, false);

            // The throw counts as played only when both teams have reached their slots.
            if (board.getHomeTeam().allSlotsDone()
                    && board.getAwayTeam().allSlotsDone()) {
                roundDone = true;
            }

            // If the away side holds the ball after that, it passes at speed 45 to a paused away
            // slot chosen by Geometry.random(10).
            if (roundDone && Wanderer.isGrabbed()
                    && Wanderer.getGrabbed()
                            .getTeam() == board.getAwayTeam()) {
                Car selectedAI = board.getAwayTeam().getSlot(Geometry.random(10));
                selectedAI.setPaused(true);
                Wanderer.setPending(selectedAI);
                GameScene.getBall().moveTowards(selectedAI, 45);
            }
            GameScene.getBall().update();
            // The throw ends when the round is done and the ball is inside the pitch. Only then
            // does the thrower's throw pose end.
            if (!Wanderer.isOutOfBounds()
                    && roundDone && !Wanderer.isOutOfBoundsX()) {
                System.gc();
                state = 2;
                selectedPlayer.exitSpin();
            }

            // A home player holding the ball stops steering, so it waits for input.
            if (Wanderer.isGrabbed()
                    && Wanderer.getGrabbed()
                            .getTeam() == board.getHomeTeam()) {
                Wanderer.getGrabbed().stopSteering();
            }
            app.repaint();
            return;
        case 13:
            app.repaint();
            return;
        case 16:
            app.repaint();
            return;
        case 17:
            app.repaint();
            return;
        case 18:
            app.repaint();
            return;
        // The banner state does no per-frame work. Its repaints come from showMessage and the
        // input handlers.
        case 10:
            return;
        case 6:
            app.repaint();
            return;
        case 3:
        case 4:
        case 5:
            app.repaint();
            return;
        case 15:
            app.repaint();
            return;
        case 20:
            app.repaint();
            return;
        case 14:
            // The toss arrow slides until it reaches the slide limit. After that update stops
            // repainting, so the arrow stays where it ended. The repaint falls through to default,
            // which only returns.
            if (Math.abs(slideOffset) >= GameScreen.slideLimit) {
                return;
            } else {
                slideOffset += slideStep;
            }
            app.repaint();
        default:
            return;
        }
    }

    /**
     * Freezes play on a banner. Because update's state 10 does nothing, the board stays still
     * until a key or tap runs the routine that messageIndex selects.
     */
    private void showMessage(int index) {
        board
                .setGridOffset(GameScene
                        .camX, GameScene.camY);
        messageIndex = index;
        state = 10;
        app.repaint();
    }

    /**
     * isToss picks what confirming the picker does: startToss before the first half, startMatch
     * before the second.
     */
    private void showFormation(boolean isToss) {
        formationIsToss = isToss;
        board.resetPlayers();
        lines[0] = MyApplication.texts.get("FORMATION");
        // The subtraction binds before >> 1, so this centres the text: on a 240-pixel screen, a
        // 100-pixel title starts at 70. The same pattern centres text throughout this class.
        lineX[0] = GameScreen.screenWidth
                - TextUtil.stringWidth(lines[0]) >> 1;
        GameScene.centerOnPlayer();
        state = 16;
    }

    /**
     * Puts the ball at 226,332, half of the 453 by 664 bounds. The two players of the starting
     * team nearest to it become kicker and receiver, and the screen moves to state 12.
     */
    private void startKickOff() {
        Wanderer.reset();
        Wanderer.resetPosition(226, 332);
        board
                .setGridOffset(GameScene
                        .camX, GameScene.camY);

        if (board.getStartingTeam() == board.getHomeTeam()) {
            otherTeam = board.getAwayTeam();
        } else {
            otherTeam = board.getHomeTeam();
        }

        // the two players of the kicking team closest to the ball
        int kickerIndex = -1;
        int receiverIndex = -1;
        int distance = 0;
        int min1 = 15;
        for (int i = 0; i < 10; i++) {
            distance = Geometry.distance(otherTeam.getSlot(i).getCellX(),
                    otherTeam.getSlot(i).getCellY(), Wanderer.getColumn(), Wanderer
                            .getRow());
            if (distance < min1) {
                min1 = distance;
                kickerIndex = i;
            }
        }

        // Second pass: the nearest other player within 15 becomes the receiver. Skipping
        // kickerIndex keeps the two distinct.
        int min2 = 15;
        for (int i = 0; i < 10; i++) {
            distance = Geometry.distance(otherTeam.getSlot(i).getCellX(),
                    otherTeam.getSlot(i).getCellY(), Wanderer.getColumn(), Wanderer
                            .getRow());
            if (i != kickerIndex && distance < min2) {
                min2 = distance;
                receiverIndex = i;
            }
        }

        // Every slot on both teams resumes, undoing any pause left from the previous restart.
        for (int i = 0; i < 10; i++) {
            board.getHomeTeam().getSlot(i).resume();
            board.getAwayTeam().getSlot(i).resume();
        }

        activePlayer = otherTeam.getSlot(kickerIndex);
        targetPlayer = otherTeam.getSlot(receiverIndex);

        activePlayer.setPosition(226, 332);
        // The receiver stands on the kicker's row, 60 pixels left plus freeKickGap, and the two
        // face each other.
        targetPlayer.setPosition(166 + GameScreen.freeKickGap, 332);
        GameScene.getBall().grab(activePlayer);
        activePlayer.faceTarget(targetPlayer.getPosX(), targetPlayer
                .getPosY());
        targetPlayer.faceTarget(activePlayer.getPosX(),
                activePlayer.getPosY());
        activePlayer.attach();
        board.stopPlayers();

        GameScene.centerOnPlayer();
        // Only when the starting team's number is 1 and no target exists is one picked, so an
        // existing target is kept.
        if (otherTeam.getNumber() == 1 && board.getTarget() == null) {
            ensureAi();
        }
        state = 12;
    }

    /**
     * Places the lane players, puts the ball at the scroll position with the focus player on it,
     * and sends the nearest team-mate toward it. Ends in state 11, with ready false so the walk-in
     * phase runs first.
     */
    private static void startFreeKick() {
        Wanderer.reset();
        // The previous target slot is handed back to the home team before the target is cleared.
        if (board.getTarget() != null) {
            board.getHomeTeam().activateSlot(board.getTarget().getIndex());
            board.clearTarget();
        }
        activePlayer = null;
        for (int i = 0; i < 10; i++) {
            // The laneX team takes its lane-column cells and the laneW team its lane-row cells.
            // Each cell becomes pixels at 30 by 44, and position and target are the same, so
            // nobody walks.
            int x = GameScene.cellColumn(board.getLaneX().getSlot(i).getLaneCol()) * 30;
            int y = GameScene.cellRow(board.getLaneX().getSlot(i).getLaneCol()) * 44;
            board.getLaneX().getSlot(i).setPosition(x, y);
            board.getLaneX().getSlot(i).setTarget(x, y);

            x = GameScene.cellColumn(board.getLaneW().getSlot(i).getLaneRow()) * 30;
            y = GameScene.cellRow(board.getLaneW().getSlot(i).getLaneRow()) * 44;
            board.getLaneW().getSlot(i).setPosition(x, y);
            board.getLaneW().getSlot(i).setTarget(x, y);
        }
        Wanderer.resetPosition(GameScene.getScrollX(),
                GameScene.getScrollY());
        board
                .getFocus()
                .setTarget(Wanderer.getTileX(),
                        Wanderer.getTileY());
        board.getFocus().setPosition(Wanderer.getTileX(),
                Wanderer.getTileY());
        // The nearest team-mate of the fouled player (within 15, excluding the fouled player)
        // becomes the runner. If none qualifies, runnerIndex stays -1.
        int runnerIndex = -1, rX = 0, rY = 0, distance;
        int min = 15;
        rX = board.getFocus().getCellX();
        rY = board.getFocus().getCellY();
        for (int i = 0; i < 10; i++) {
            if (board.getLaneX()
                    .getSlot(i) != board.getFocus()) {
                distance = Geometry.distance(rX, rY, board
                        .getLaneX().getSlot(i)
                        .getCellX(), board.getLaneX()
                        .getSlot(i).getCellY());
                if (distance < min) {
                    min = distance;
                    runnerIndex = i;
                }
            }
        }
        activePlayer = board.getLaneX().getSlot(runnerIndex);
        // The runner's target is 60 pixels beyond the ball toward the middle of x 226. A ball at x
        // 100 gives dirX 1 and a target at 160; a ball at 300 gives 240.
        int dirX = -1;
        if (Wanderer.getTileX() <= 226) {
            dirX = 1;
        }
        else {
            dirX = -1;
        }

        activePlayer
                .setTarget(Wanderer.getTileX()
                        + (dirX * 60),
                        Wanderer.getTileY());
        // The focus player's team gains possession. Those counts become the summary's percentage
        // row.
        board
                .getFocus()
                .getTeam()
                .incrementPossession();
        touchPending = false;
        ready = false;
        state = 11;
    }

    /**
     * Rebuilds the layout for a throw by the team that does not own the ball's team. That team's
     * slot 9 stands 20 pixels outside the nearer side line holding the ball, and the screen moves
     * to state 9.
     */
    private void startThrowIn() {
        Ring other;
        if (Wanderer.getTeam() == board
                .getHomeTeam()) {
            other = board.getAwayTeam();
        } else {
            other = board.getHomeTeam();
        }

        roundDone = false;
        Wanderer.reset();
        if (board.getTarget() != null) {
            board.getHomeTeam().activateSlot(board.getTarget().getIndex());
            board.clearTarget();
        }
        int x = 0;
        int y = 0;
        for (int i = 0; i < 10; i++) {
            // The throwing team takes lane-column cells and the ball's team takes lane-row cells,
            // both converted at 30 by 44 pixels.
            x = GameScene.cellColumn(other.getSlot(i).getLaneCol()) * 30;
            y = GameScene.cellRow(other.getSlot(i).getLaneCol()) * 44;
            other.getSlot(i).setPosition(x, y);
            other.getSlot(i).setTarget(x, y);
            x = GameScene.cellColumn(Wanderer.getTeam().getSlot(i).getLaneRow()) * 30;
            y = GameScene.cellRow(Wanderer.getTeam().getSlot(i).getLaneRow()) * 44;
            Wanderer.getTeam().getSlot(i).setPosition(x, y);
            Wanderer.getTeam().getSlot(i).setTarget(x, y);
        }
        selectedPlayer = other.getSlot(9);
        // The thrower stands at x -20 when the ball is left of 226, otherwise at 473 (453 plus
        // 20). Its target is the same, so it stays put.
        selectedPlayer
                .setPosition(
                        Wanderer.getTileX()
                                < 226 ? -20 : 17 + 436 + 20,
                        Wanderer.getTileY());
        selectedPlayer
                .setTarget(
                        Wanderer.getTileX()
                                < 226 ? -20 : 17 + 436 + 20,
                        Wanderer.getTileY());
        selectedPlayer.faceTarget(226, 332);
        GameScene.getBall().grab(selectedPlayer);
        // The spin pose begins here and ends in state 9 once the throw is done.
        selectedPlayer.enterSpin();
        if (Wanderer.getTileX() < 226) {
            GameScene.alignRightEdge();
        } else {
            GameScene.alignLeftEdge();
        }
        board.setGridOffset(GameScene.camX, GameScene.camY);

        // A target is picked only for an away throw, and only when none exists yet.
        if (board.getTarget() == null) {
            if (other == board.getAwayTeam()) {
                board.pickTarget();
            }
        }
        touchPending = false;
        state = 9;
    }

    /**
     * Moves the ball to one of six restart spots and aligns the camera. 0, 2, 3 and 5 are the
     * corners of the 453 by 664 bounds; 1 and 4 sit at x 226, 44 pixels inside the top or bottom
     * line. Any other index only resets the ball.
     */
    private static void placeBall(int kickIndex) {
        Wanderer.reset();
        switch (kickIndex) {
        case 0:
            Wanderer.resetPosition(0, 0);
            GameScene.alignLeftSide();
            break;
        case 1:
            Wanderer.resetPosition(226, 44);
            GameScene.centerCamera();
            break;
        case 2:
            Wanderer.resetPosition(453, 0);
            GameScene.alignRightSide();
            break;
        case 3:
            Wanderer.resetPosition(0, 647 + 17);
            GameScene.alignBottomLeft();
            break;
        case 4:
            Wanderer.resetPosition(226, 647 + 17 - 44);
            GameScene.centerCamera();
            break;
        case 5:
            Wanderer.resetPosition(436 + 17, 647 + 17);
            GameScene.alignBottomRight();
            break;
        }
    }

    /** Seconds below 10 get a leading zero, so 3:07 rather than 3:7. */
    private void updateTimerText() {
        // The buffer is reused, so drawHeader reads the latest text with no new string per frame.
        timerText.setLength(0);
        timerText.append(minutes);
        timerText.append(":");
        if (seconds < 10) {
            timerText.append("0").append(seconds);
        } else {
            timerText.append(seconds);
        }
    }

    /**
     * Sets up the second half. toggleMode changes the team mode that placeBallOut reads, then play
     * restarts from the centre.
     */
    private void startMatch() {
        board.getHomeTeam().toggleMode();
        board.getAwayTeam().toggleMode();
        // the side that did not kick off the first half kicks off the second
        board
                .setStartingTeam(tossOutcome == 0 ? board
                        .getAwayTeam() : board.getHomeTeam());
        board.clearTarget();
        startKickOff();
    }

    /**
     * Chooses the restart spot from the ball's team mode and half. Mode 2 with the ball above y
     * 332 gives a corner (ball at 400,50 gives spot 2), and below it the bottom centre with
     * turnMode 1. Mode 4 mirrors this with the top centre. Any other mode leaves the ball and
     * turnMode unchanged.
     */
    private void placeBallOut() {
        int px = Wanderer.getTileX();
        int py = Wanderer.getTileY();
        kickOffset = 0;
        if (Wanderer.getTeam().getMode() == 2) {
            if (py < 332) {
                placeBall(px < 226 ? 0 : 2);
                turnMode = 0;
            } else {
                placeBall(4);
                turnMode = 1;
                kickOffset = 15;
            }
        }

        if (Wanderer.getTeam().getMode() == 4) {
            if (py < 332) {
                placeBall(1);
                turnMode = 1;
                kickOffset = -15;
            } else {
                placeBall(px < 226 ? 3 : 5);
                turnMode = 0;
            }
        }
    }

    /**
     * Builds the restart after the ball leaves over an end line. myTeam, the side opposite the
     * ball's team, is charged a miss; the players are laid out by turnMode; a target is ensured;
     * and the screen moves to state 8.
     */
    private void startBallOut() {
        roundDone = false;
        myTeam = Wanderer.getTeam() == board
                .getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
        otherTeam = myTeam == board
                .getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
        roundDone = false;
        // Misses feed the summary's last row, where each side's figure adds its own goals to the
        // other side's misses.
        myTeam.incrementMisses();
        if (board.getTarget() != null) {
            board.getHomeTeam().activateSlot(board.getTarget().getIndex());
            board.clearTarget();
        }
        placeBallOut();
        int x = 0;
        int y = 0;

        if (turnMode == 1) {
            // Slot 10 goes to x 226 shifted by kickOffset, with its target mirrored back by
            // kickOffset, so it walks toward the ball before state 8 ends.
            myTeam.getSlot(10).setPosition(226,
                    myTeam.getSlot(10).getPosY() + kickOffset);
            myTeam.getSlot(10).setTarget(226,
                    myTeam.getSlot(10).getPosY() - kickOffset);
            GameScene.getBall().setSpeed(0);
            GameScene.centerCamera();
            for (int i = 0; i < 10; i++) {
                x = GameScene.cellColumn(myTeam.getSlot(i).getLaneCol()) * 30;
                y = GameScene.cellRow(myTeam.getSlot(i).getLaneCol()) * 44;
                myTeam.getSlot(i).setTarget(x, y);
                myTeam.getSlot(i).setPosition(x, y);

                x = GameScene.cellColumn(otherTeam.getSlot(i).getLaneRow()) * 30;
                y = GameScene.cellRow(otherTeam.getSlot(i).getLaneRow()) * 44;
                otherTeam.getSlot(i).setTarget(x, y);
                otherTeam.getSlot(i).setPosition(x, y);
            }
        } else if (turnMode == 0) {
            for (int i = 0; i < 10; i++) {
                if (Wanderer.getTeam().getMode()
                        == 2) {
                    if (Wanderer.getTileY()
                            < GameScreen.screenHeight >> 1) {
                        x = GameScene.cellColumn(homeSlots[i]) * 30;
                        y = GameScene
                                .cellRow(homeSlots[i]) * 44;
                    }
                } else {
                    if (Wanderer.getTileY()
                            > GameScreen.screenHeight >> 1) {
                        x = GameScene.cellColumn(awaySlots[i]) * 30;
                        y = GameScene
                                .cellRow(awaySlots[i]) * 44;
                    }
                }
                myTeam.getSlot(i).setPosition(x, y);
                myTeam.getSlot(i).setTarget(x, y);
                myTeam.getSlot(i).faceTarget(Wanderer.getTileX(),
                        Wanderer.getTileY());
                // Each opponent stands 20 pixels to the right of its counterpart, and everyone
                // faces the ball.
                otherTeam.getSlot(i).setPosition(x + 20, y);
                otherTeam.getSlot(i).setTarget(x + 20, y);
                otherTeam.getSlot(i).faceTarget(Wanderer.getTileX(),
                        Wanderer.getTileY());
            }
            // myTeam's slot 9 stands on the ball.
            myTeam.getSlot(9).setPosition(Wanderer.getTileX(),
                    Wanderer.getTileY());
            myTeam.getSlot(9).setTarget(Wanderer.getTileX(),
                    Wanderer.getTileY());
        }
        board
                .setGridOffset(GameScene
                        .camX, GameScene.camY);

        ensureAi();
        state = 8;
        app.repaint();
    }

    /**
     * Picks a target only when none is set, so repeated calls keep the first pick.
     */
    private static void ensureAi() {
        if (board.getTarget() != null) {
            return;
        }
        board.pickTarget();
    }

    /**
     * Fills the summary table and its layout from the board's counters, then switches to state 13.
     */
    private static void showSummary() {
        summaryValues[0][0] = GameData.teamNames[GameData.playerTeam];
        summaryValues[0][1] = GameData.teamNames[GameData.opponentTeam];
        summaryValues[1][0] = "" + board.getHomeTeam().getGoals();
        summaryValues[1][1] = "" + board.getAwayTeam().getGoals();
        // Possession is shown as percentages that add up to 100. Home 30 and away 45 give 3000 /
        // 75 = 40 and 100 - 40 = 60.
        int totalPossession = board.getHomeTeam().getPossession()
                + board.getAwayTeam().getPossession();
        summaryValues[2][0] = "" + (board.getHomeTeam().getPossession()
                * 100 / totalPossession);
        summaryValues[2][1] = "" + (100 - board.getHomeTeam().getPossession()
                * 100 / totalPossession);
        summaryValues[3][0] = "" + (board.getHomeTeam().getGoals()
                + board.getAwayTeam().getMisses());
        summaryValues[3][1] = "" + (board.getAwayTeam().getGoals()
                + board.getHomeTeam().getMisses());
        summaryTitle = MyApplication.texts.get("36");
        summaryWidth = TextUtil.stringWidth(summaryTitle) + 20;
        summaryLabelX = GameScreen.screenWidth
                - TextUtil.stringWidth(summaryTitle) >> 1;
        // Centres a block of rows + 5 font lines plus 2 pixels. With four rows, font height 12 and
        // a 320-pixel screen: (320 - 108 + 2) >> 1 = 107.
        tableTop = GameScreen.screenHeight
                - TextUtil.fontHeight()
                * (summaryValues.length + 5) + 2 >> 1;
        // A tie, a home win and an away win each pick their own text key.
        summaryResult = board.getHomeTeam()
                .getGoals() == board.getAwayTeam()
                .getGoals() ? MyApplication.texts.get("65")
                : (board.getHomeTeam()
                        .getGoals() > board
                        .getAwayTeam().getGoals() ? MyApplication.texts.get("63")
                        : MyApplication.texts.get("64"));
        state = 13;
    }

    /**
     * Calling it while already paused would store 3 in savedState, so onExit and onPause avoid it
     * from 3, 18 and 19.
     */
    private static void pause() {
        savedState = state;
        state = 3;
    }

    /**
     * Plain matches reset the counters and go to the menu. Cup matches update the results and
     * table, then end on the stage-8 win page, the attribute panel after a home win, or the result
     * menu.
     */
    private void finishMatch() {
        if (isTimed) {
            winScreenActive = false;
            showAttributes = false;
            CupManager.updateResults();
            CupManager.updateTable();
            // A home win at stage 8 returns straight after showing the win page. The draw, win and
            // loss tallies, the round advance and the save below do not run on this path.
            if (board
                    .getHomeTeam()
                    .getGoals() > board
                    .getAwayTeam().getGoals()
                    && CupManager.getStage() == 8) {
                GameScreen.bannerImage = new Image("/win.png");
                GameScreen.loadLocalizedList("62", 9 * GameScreen.tableCellWidth,
                        9 * GameScreen.tableCellWidth);
                winScreenActive = true;
                state = 20;
                app.repaint();
                return;
            } else {
                // Cup entry 0 is the player's team and currentTeam is the opponent. Each draw, win
                // or loss is recorded on both entries.
                if (board
                        .getHomeTeam()
                        .getGoals() == board
                        .getAwayTeam().getGoals()) {
                    MyApplication.cup.getTeam(0).addDraw();
                    MyApplication.cup.getTeam(currentTeam).addDraw();
                } else if (board
                        .getHomeTeam()
                        .getGoals() < board
                        .getAwayTeam().getGoals()) {
                    MyApplication.cup.getTeam(0).addLoss();
                    MyApplication.cup.getTeam(currentTeam).addWin();
                } else if (board
                        .getHomeTeam()
                        .getGoals() > board
                        .getAwayTeam().getGoals()) {
                    MyApplication.cup.getTeam(0).addWin();
                    MyApplication.cup.getTeam(currentTeam).addLoss();
                    showAttributes = true;

                }
            }

            if (CupManager.getTeamsLeft() == 6) {
                MyApplication.cup
                        .addPoints(
                                currentTeam,
                                3);
            }

            // The round advances after its last opponent is played: opponent 5 when six teams
            // remain, opponent 1 when four or two remain. showingWin then makes the result menu
            // prepare the next round.
            if (CupManager.getTeamsLeft() == 6 && currentTeam == 5) {
                currentTeam = 1;

                CupManager.nextRound();
                showingWin = true;
            }

            if (CupManager.getTeamsLeft() == 4 && currentTeam == 1) {
                currentTeam = 1;
                CupManager.nextRound();
                showingWin = true;
            }

            if (CupManager.getTeamsLeft() == 2 && currentTeam == 1) {
                currentTeam = 1;
                CupManager.nextRound();
                showingWin = true;
            }

            CupManager.save();
            board.getHomeTeam()
                    .resetCount();
            board.getAwayTeam()
                    .resetCount();
            // The next opponent is read after the save, so a new round starts with its first
            // opponent.
            currentTeam = CupManager.getOpponent();
            if (showAttributes) {
                // Panel layout: rows 50 pixels narrower than the screen, centred. A 240-pixel
                // screen gives panelSize 190 and rowX 25. Each label sits centred vertically
                // inside its row.
                panelSize = GameScreen.screenWidth - 50;
                rowHeight = GameScreen.rowBase - 20;
                rowGap = 10;
                rowTextOffset = rowHeight
                        - TextUtil.fontHeight() >> 1;
                rowX = GameScreen.screenWidth - panelSize >> 1;
                attributePoints++;
                selectedRow = 0;
                listStartY = (GameScreen.screenHeight
                        - 14 * GameScreen.tableCellHeight >> 1)
                        + TextUtil.fontHeight();
                attLines.setSize(0);

                // Header lines are centred one by one, so each wrapped line gets its own offset.
                attLines = TextUtil.wrapText(MyApplication.texts.get("ATT_HEADER"),
                        panelSize);
                for (int i = 0; i < attLines.size(); i++) {
                    lineOffsets[i] = GameScreen.screenWidth
                            - TextUtil.stringWidth(attLines.elementAt(i).toString()) >> 1;
                }
                listStartY = 10;
                lastRow = -1;
                describeAttribute(selectedRow);
                state = 17;
                return;
            }
            showResultMenu();
        } else {
            board.getHomeTeam().resetCount();
            board.getAwayTeam().resetCount();
            exitToMenu();
        }
    }

    /**
     * At stage 5 the menu has a single row, so moving is blocked. Otherwise the row is clamped to
     * 0.
     */
    private static void selectPrevious() {

        if (CupManager.getStage() == 5) {
            return;
        }
        if (--menuOffset <= 0) {
            menuOffset = 0;
        }

    }

    private static void selectNext() {

        if (CupManager.getStage() == 5) {
            return;
        }
        // The row is clamped to 1, the last of the two rows.
        if (++menuOffset >= 1) {
            menuOffset = 1;
        }
    }

    /**
     * Leaves the match: the menu music plays or stops by the sound setting, the cup menu becomes
     * both current and next screen, and the scene is dropped so the next match builds a new one.
     */
    private static void exitToMenu() {

        if (GameData.soundEnabled) {
            SoundPlayer.play(SongConfig.songIndex, -1);
        } else {
            SoundPlayer.stop();
        }
        MyApplication.currentScreen = MyApplication.nextScreen = new CupMenuScreen();
        MyApplication.matchView = null;
        board = null;
        state = 0;
    }

    /**
     * Acts on the result menu row. Row 0 starts the next match, or with showingWin sets up the
     * next round and shows its banner page. Row 1 exits. Settings are saved in every case.
     */
    private void confirmResult() {

        if (menuOffset == 0) {
            if (!showingWin) {
                // Only opponent indices below 6 change the opponent team and palettes; otherwise
                // the previous opponent stays.
                if (CupManager.getOpponent() < 6) {
                    GameData.opponentTeam = MyApplication.cup.getTeam(
                            CupManager.getOpponent()).getIndex();
                    GameScreen.loadTeamPalettes(GameData.playerTeam + 1,
                            GameData.opponentTeam + 1);
                }

                if (!isTimed) {
                    seconds = GameData.matchSeconds;
                    minutes = GameData.matchMinutes;
                } else {
                    seconds = GameData.cupSeconds;
                    minutes = GameData.cupMinutes;
                }
                // Both periods are restored here, since update only lowers periodsLeft.
                periodsLeft = 2;
                updateTimerText();
                updateScore();
                showFormation(true);
            } else {
                // The teams left pick which round is set up, and the new opponent is the cup's
                // team 1, or for six teams the team that CupManager.getTeam(1) names.
                if (CupManager.getTeamsLeft() == 6) {
                    MyApplication.cup.setupQuarterFinals();
                    GameData.opponentTeam = MyApplication.cup.getTeam(
                            CupManager.getTeam(1)).getIndex();
                    MyApplication.cup.shuffleQuarterFinals();

                } else if (CupManager.getTeamsLeft() == 4) {
                    MyApplication.cup.setupSemiFinals();
                    GameData.opponentTeam = MyApplication.cup.getTeam(1).getIndex();
                    MyApplication.cup.shuffleSemiFinals();

                } else if (CupManager.getTeamsLeft() == 2) {
                    MyApplication.cup.setupFinal();
                    GameData.opponentTeam = MyApplication.cup.getTeam(1).getIndex();
                }
                GameScreen.loadTeamPalettes(GameData.playerTeam + 1,
                        GameData.opponentTeam + 1);
                CupManager.save();
                showingWin = false;
                GameScreen.bannerImage = null;
                panelSize = GameScreen.screenWidth - 50;

                // A won cup at stage 5, 6 or 7 picks its own text list; any other case uses the
                // fallback key.
                if (CupManager.isWon()
                        && CupManager.getStage() == 5) {
                    GameScreen.loadLocalizedList("WIN1", panelSize,
                            panelSize);
                } else if (CupManager.isWon()
                        && CupManager.getStage() == 6) {

                    GameScreen.loadLocalizedList("WIN2", panelSize,
                            panelSize);
                } else if (CupManager.isWon()
                        && CupManager.getStage() == 7) {

                    GameScreen.loadLocalizedList("WIN3", panelSize,
                            panelSize);
                } else {
                    System.out.println("toten tu");
                    GameScreen.loadLocalizedList("64", panelSize,
                            panelSize);
                }
                state = 20;
                app.repaint();
            }
        } else if (menuOffset == 1) {
            exitToMenu();
        }
        GameData.saveSettings();
    }

    private void startToss() {
        tossStarted = false;
        formationIsToss = false;
        slideOffset = 0;
        slideStep = 0;
        board.stopPlayers();
        board.resetPlayers();
        GameScene
                .centerOnPlayer();
        lines[0] = null;
        lines[1] = null;
        lines[2] = null;
        lines[3] = null;
        GameScreen.itemTexts = TextUtil.wrapText(MyApplication.texts.get("TOSS"),
                11 * GameScreen.tableCellWidth);
        if (GameScreen.itemTexts.size() != 1) {
            lines[0] = GameScreen.itemTexts.elementAt(0).toString();
            lines[1] = GameScreen.itemTexts.elementAt(1).toString();
        } else {
            lines[0] = GameScreen.itemTexts.elementAt(0).toString();
        }
        state = 14;
    }

    /**
     * Key input per state. After the switch, a key with code 48 in any state also resets both
     * teams' counts and the board's pending flag, unless a case returned early.
     */
    public final void onKey(KeyEvent key) {
        switch (state) {

        case 3:
            // In the pause menu, the action key runs the highlighted item, and the other two keys
            // move the highlight up or down, clamped to 0..3.
            if (key.keyCode == 53
                    || key.gameAction == 8) {
                selectPauseItem();

            } else if (key.keyCode == 50
                    || key.gameAction == 1) {
                if (--menuIndex < 0) {
                    menuIndex = 0;
                }
            } else if (key.keyCode == 56
                    || key.gameAction == 6) {
                if (++menuIndex > 3) {
                    menuIndex = 3;
                }
            }
            break;

        case 10:
            // Confirming a banner starts the routine for its index. Banner 5 adds two minutes and
            // sets restartPending, so the next touching event ends the match.
            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                if (messageIndex == 0) {
                    startBallOut();
                } else if (messageIndex == 1) {
                    startThrowIn();
                } else if (messageIndex == 2) {
                    startFreeKick();
                } else if (messageIndex == 3) {
                    startKickOff();
                } else if (messageIndex == 4) {
                    showFormation(false);
                } else if (messageIndex == 5) {
                    restartPending = true;
                    seconds = 0;
                    minutes = 2;
                    startKickOff();
                }
            } else if (key.keyCode == KeyCode.BACK
                    || key.gameAction == KeyCode.BACK) {
                pause();
            }
            break;

        case 2:
        case 8:
        case 9:
            // During play and both set pieces the action key is passed on to the target player,
            // when there is one.
            if (key.keyCode == 53
                    || key.gameAction == 8) {
                if (board.getTarget() != null) {
                    board.getTarget()
                            .handleTap();
                }
            }
            break;

        case 13:
            if (key.keyCode == KeyCode.BACK) {
                pause();
            } else if (key.keyCode == KeyCode.SELECT) {
                finishMatch();
            }
            break;

        case 18:
            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                state = 3;
            } else if (key.keyCode == 50
                    || key.gameAction == 1) {

                GameScreen.scrollListUp();
            } else if (key.keyCode == 56
                    || key.gameAction == 6) {
                GameScreen.scrollListDown();
            }
            break;

        case 14:
            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                // The first confirm flips the coin; the second hands the kick-off to home on
                // outcome 0 or to away on outcome 1, then starts it.
                if (tossStarted) {
                    tossResult = null;
                    board
                            .setStartingTeam(tossOutcome == 0 ? board
                                    .getHomeTeam() : board.getAwayTeam());
                    startKickOff();
                    return;
                } else {
                    tossStarted = true;
                    tossOutcome = Geometry
                            .random(2);
                    slideStep = tossOutcome == 1 ? -5 : 5;
                    tossResult = tossOutcome == 1 ? MyApplication.texts.get("TOSS_WIN")
                            : MyApplication.texts.get("TOSS_LOST");
                    GameScreen.itemTexts = TextUtil.wrapText(
                            tossResult, 11 * GameScreen.tableCellWidth);
                    lines[2] = GameScreen.itemTexts.elementAt(0).toString();
                    if (GameScreen.itemTexts.size() != 1) {
                        lines[3] = GameScreen.itemTexts.elementAt(1).toString();
                    }
                    return;
                }

            } else if (key.keyCode == KeyCode.BACK
                    || key.gameAction == KeyCode.BACK) {
                pause();
            }
            break;

        case 15:

            if (key.keyCode == 50
                    || key.gameAction == 1) {
                selectPrevious();
            } else if (key.keyCode == 56
                    || key.gameAction == 6) {
                selectNext();
            } else if (key.keyCode == 53
                    || key.gameAction == 8) {
                confirmResult();
            }

            break;

        case 17:
            // Attribute rows are clamped to 0..4. Confirm applies the formation and opens the
            // result menu with row 0. The action key raises the row's value when it is below 5 and
            // a point is left. Any key reloads the row's description.
            if (key.keyCode == 50
                    || key.gameAction == 1) {
                if (--selectedRow <= 0) {
                    selectedRow = 0;
                }

            } else if (key.keyCode == 56
                    || key.gameAction == 6) {
                if (++selectedRow >= 4) {
                    selectedRow = 4;
                }
            } else if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                board.getHomeTeam().setValues(
                        GameData.formation);
                showResultMenu();
                menuOffset = 0;
            } else if (key.keyCode == 53
                    || key.gameAction == 8) {
                if (GameData.attributes[selectedRow] < 5 && attributePoints > 0) {
                    ++GameData.attributes[selectedRow];
                    --attributePoints;
                }
            }
            describeAttribute(selectedRow);
            break;

        case 16:
            // Left and right step through formations within range, and each step loads the chosen
            // one. Confirm applies it to the home team and goes on to the toss or the second half.
            if (key.keyCode == 52
                    || key.gameAction == 2) {
                if (--formationIndex <= 0) {
                    formationIndex = 0;
                }
                GameData.selectFormation(formationIndex);
            } else if (key.keyCode == 54
                    || key.gameAction == 5) {
                if (++formationIndex > GameData.formationCount - 1) {
                    formationIndex = GameData.formationCount - 1;
                }
                GameData.selectFormation(formationIndex);
            }

            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                board.getHomeTeam().setValues(
                        GameData.formation);
                if (formationIsToss) {
                    startToss();
                } else {
                    startMatch();
                }
            }
            app.repaint();
            break;

        case 19:
            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                exitToMenu();
            } else if (key.keyCode == KeyCode.BACK
                    || key.gameAction == KeyCode.BACK) {
                state = 3;
            }
            break;

        case 20:

            // On the stage-8 win page, confirm resets the cup and exits. Otherwise a won cup
            // returns to the result menu, and a lost cup resets the cup and its data before
            // exiting.
            if (key.keyCode == KeyCode.SELECT
                    || key.gameAction == KeyCode.SELECT) {
                if (winScreenActive) {
                    MyApplication.cup.reset();
                    winScreenActive = false;
                    exitToMenu();
                    return;
                } else {
                    if (CupManager.isWon()) {
                        showResultMenu();
                        app.repaint();
                    } else {
                        MyApplication.cup.reset();
                        exitToMenu();
                        GameData.resetCup();
                    }
                }
            }
            break;
        }
        if (key.keyCode == 48) {
            board.getHomeTeam().resetCount();
            board.getAwayTeam().resetCount();
            touching = false;
            board.resetPending();
        }
    }

    /**
     * Runs the highlighted pause item: resume, quit question, sound toggle or help.
     */
    private void selectPauseItem() {
        if (menuIndex == 0) {
            state = savedState;
            app.repaint();
        } else if (menuIndex == 1) {
            lines[0] = MyApplication.texts.get("QUESTION");
            lineX[0] = GameScreen.screenWidth
                    - TextUtil.stringWidth(lines[0]) >> 1;
            state = 19;
            app.repaint();
        } else if (menuIndex == 2) {
            // The assignment flips the setting, and the new value picks between playing and
            // stopping the music. The setting is then saved.
            if (GameData.soundEnabled = !GameData.soundEnabled) {
                SoundPlayer.play(SongConfig.defaultSong, -1);
            } else {
                SoundPlayer.stop();
            }
            GameData.saveSettings();
            System.gc();
        } else if (menuIndex == 3) {
            // Help layout: a table 9 cells wide and 11 high, centred, with the scroll arrows at
            // its right edge, one arrow width inside.
            tableTop = (GameScreen.screenHeight - 11 * GameScreen.tableCellHeight >> 1);
            CupMenuScreen
                    .showInstructions(9 * GameScreen.tableCellWidth,
                            11 * GameScreen.tableCellHeight);
            labelX = (GameScreen.screenWidth - (9 * GameScreen.tableCellWidth) >> 1)
                    + 9 * GameScreen.tableCellWidth - GameScreen.smallArrowsFrameWidth;
            labelY = (GameScreen.screenHeight - 11 * GameScreen.tableCellHeight >> 1);
            state = 18;
        }
    }

    /**
     * Key release launches the ball in the set pieces. In state 12 it goes toward the receiver at
     * 30, unless the receiver already holds it. In state 11, once the walk-in is over, it goes
     * toward the runner at 80.
     */
    public final void onKeyReleased(KeyEvent key) {
        switch (state) {
        case 12:
            if (targetPlayer != null) {
                if (Wanderer.getGrabbed() != null
                        && Wanderer.getGrabbed() == targetPlayer) {
                    return;
                }

                Geometry
                        .unitVectorTo(hitPoint, Wanderer
                                .getTileX(), Wanderer.getTileY(),
                                targetPlayer.getPosX(), targetPlayer.getPosY());
                GameScene.getBall().launch(hitPoint[0],
                        hitPoint[1], 30);
            }
            touchPending = false;
            break;

        case 11:
            if (ready) {
                Geometry
                        .unitVectorTo(hitPoint, Wanderer
                                .getTileX(), Wanderer.getTileY(),
                                activePlayer.getPosX(), activePlayer.getPosY());

                GameScene.getBall().launch(hitPoint[0],
                        hitPoint[1], 80);
                return;
            }
            break;

        case 16:
        case 17:
            return;

        case 9:
        case 8:
        case 2:
            // In play, releasing the action key only records touchPending; releasing back opens
            // the pause menu.
            if (key.keyCode == 53
                    || key.gameAction == 8) {
                touchPending = true;
                return;
            }

            if (key.keyCode == KeyCode.BACK
                    || key.gameAction == KeyCode.BACK) {
                pause();
                return;
            }
            break;
        }
    }

    /**
     * Loads the three menu labels and shows the result menu. menuOffset is kept, so the
     * attribute-panel callers reset it to 0 afterwards.
     */
    private void showResultMenu() {
        nextMatchLabel = MyApplication.texts.get("NEXT_MATCH");
        mainMenuLabel = MyApplication.texts.get("MAIN_MENU");
        continueLabel = MyApplication.texts.get("CONTINUE");
        state = 15;
    }

    /**
     * Draws the current state. Most states draw the board and header first, then an overlay; every
     * overlay state sets the clip back to the full screen before drawing.
     */
    public final void paint(DrawContext ctx) {
        switch (state) {

        case 3: {
            // Four items are stacked around the vertical centre. With height 320, item height 40
            // and spacing 10, the top is (320 - 160 - 30) >> 1 = 65, and the items sit at 65, 115,
            // 165 and 215.
            int spacing = 3 * GameScreen.itemSpacing;
            board.draw(ctx);
            drawHeader(ctx);

            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            GameScreen.drawFieldTable(ctx, 10, 10);

            if (++blinkTimer > 200) {
                blinkTimer = 0;
            }
            for (int i = 0; i < 4; i++) {
                GameScreen.ingameSprite.setFrame(i);
                GameScreen.ingameSprite.setPosition(
                        GameScreen.screenWidth
                                - GameScreen.ingameFrameWidth >> 1,
                        (GameScreen.screenHeight
                                - (GameScreen.ingameFrameHeight << 2)
                                - spacing >> 1)
                                + i *
                                (GameScreen.ingameFrameHeight + GameScreen.itemSpacing));
                // The on/off sprite sits over item 2 and shows frame 0 while sound is on.
                GameScreen.onOffSprite
                        .setFrame(GameData.soundEnabled ? 0 : 1);
                GameScreen.onOffSprite
                        .setPosition(
                                (GameScreen.screenWidth
                                        - GameScreen.ingameFrameWidth >> 1)
                                        +
                                        GameScreen.onOffX,
                                (GameScreen.screenHeight
                                        - (GameScreen.ingameFrameHeight << 2)
                                        - spacing >> 1)
                                        + 2 *
                                        (GameScreen.ingameFrameHeight + GameScreen.itemSpacing) +
                                        GameScreen.onOffOffset);
                if (menuIndex != i) {
                    GameScreen.ingameSprite.paint(ctx);
                    if (i == 2) {
                        GameScreen.onOffSprite
                                .paint(ctx);
                    }
                } else {
                    // Flash selection
                    if (blinkTimer % 20 <= 10) {
                        GameScreen.ingameSprite.paint(ctx);
                        GameScreen.onOffSprite
                                .paint(ctx);
                    }

                }
            }
            break;
        }

        case 4:
            break;

        case 5:
            break;

        case 14: {
            board.draw(ctx);
            drawHeader(ctx);

            GameScreen.drawFieldTable(ctx, 13, 12);
            int coinX = (GameScreen.screenWidth
                    - GameScreen.coinFrameWidth >> 1);
            int lineY = (GameScreen.screenHeight
                    - GameScreen.coinFrameHeight >> 1);

            // Before the flip, the coin cycles frames 2..6 on each paint. After it, the frame
            // equals tossOutcome.
            if (!tossStarted) {
                if (++flashFrame > 6) {
                    flashFrame = 2;
                }
            } else {
                flashFrame = tossOutcome;
            }
            GameScreen.coinSprite.setFrame(flashFrame);
            GameScreen.coinSprite.setPosition(coinX, lineY);
            GameScreen.coinSprite.paint(ctx);
            GameScreen.drawLeftButton(ctx, 2);
            // The toss text sits one or two font lines above the coin. The arrow, moved by
            // slideOffset, sits under the coin, with the player's team name at the left edge and
            // the opponent's at the right.
            if (lines[0] != null) {
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(lines[0]) >> 1, lineY - (TextUtil.fontHeight() << 1),
                        lines[0]);
            }
            if (lines[1] != null) {
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(lines[1]) >> 1, lineY - TextUtil.fontHeight(),
                        lines[1]);
            }
            lineY += GameScreen.coinFrameHeight;
            GameScreen.bigArrowsSprite.setFrame(0);
            GameScreen.bigArrowsSprite
                    .setPosition(
                            (GameScreen.screenWidth
                                    - GameScreen.bigArrowsFrameWidth >> 1) +
                                    slideOffset,
                            lineY);
            GameScreen.bigArrowsSprite
                    .paint(ctx);
            TextUtil.drawString(ctx, GameScreen.itemSpacing,
                    lineY, GameData.teamNames[GameData.playerTeam]);
            TextUtil.drawString(
                    ctx,
                    GameScreen.screenWidth
                            - TextUtil.stringWidth(GameData.teamNames[GameData.opponentTeam])
                            - GameScreen.itemSpacing, lineY, GameData.teamNames[GameData.opponentTeam]);
            lineY += (TextUtil.fontHeight() << 1);
            // A one-line result is drawn two font lines below the arrow. A two-line result starts
            // one line higher.
            if (tossResult != null) {
                if (lines[3] == null) {
                    if (lines[2] != null) {
                        TextUtil.drawString(ctx, GameScreen.screenWidth
                                - TextUtil.stringWidth(lines[2]) >> 1, lineY, lines[2]);
                    }
                } else {
                    if (lines[2] != null) {
                        TextUtil.drawString(ctx, GameScreen.screenWidth
                                - TextUtil.stringWidth(lines[2]) >> 1, lineY - TextUtil.fontHeight(),
                                lines[2]);
                    }
                    TextUtil.drawString(ctx, GameScreen.screenWidth
                            - TextUtil.stringWidth(lines[3]) >> 1, lineY, lines[3]);
                }
            }
            drawCornerIcon(ctx);
            break;
        }

        case 15: {
            board.draw(ctx);
            drawHeader(ctx);
            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            ctx.setColor(16776960);
            ctx.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // The highlight bar marks row menuOffset below the cup table. barY stores the rows'
            // top for the touch handler.
            CupManager.drawTable(ctx, 0, 2);

            barY = drawY = CupManager.tableY;
            int textOffsetY = (GameScreen.menuRowHeight
                    - TextUtil.fontHeight() >> 1);
            int menuX = (GameScreen.screenWidth - GameScreen.menuRowWidth >> 1);
            ctx.setColor(13426688);
            ctx
                    .fillRect(menuX, drawY + menuOffset
                            * GameScreen.menuRowHeight, GameScreen.menuRowWidth, GameScreen.menuRowHeight);
            ctx.setColor(0);
            ctx
                    .drawRect(menuX, drawY + menuOffset
                            * GameScreen.menuRowHeight, GameScreen.menuRowWidth, GameScreen.menuRowHeight);

            // At stage 5 only the continue label is drawn, which matches selectPrevious and
            // selectNext blocking movement there.
            if (CupManager.getStage() == 5) {
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(continueLabel) >> 1, drawY + textOffsetY,
                        continueLabel);
            } else {
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(nextMatchLabel) >> 1, drawY + textOffsetY,
                        nextMatchLabel);

                drawY += GameScreen.menuRowHeight;
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(mainMenuLabel) >> 1, drawY + textOffsetY,
                        mainMenuLabel);
            }
            break;
        }

        case 2:
            board.draw(ctx);
            drawHeader(ctx);
            drawCornerIcon(ctx);
            GameScreen.drawPlaceholder(ctx, 0);
            break;

        case 8:
            // The set-piece states clear the screen before drawing the board.
            ctx.setColor(0x00FFFFFF);
            ctx.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            board.draw(ctx);
            drawHeader(ctx);
            GameScreen.drawPlaceholder(ctx, 0);
            break;

        case 9:
            ctx.setColor(0x00FFFFFF);
            ctx.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            board.draw(ctx);
            drawHeader(ctx);
            GameScreen.drawPlaceholder(ctx, 0);
            drawCornerIcon(ctx);
            break;

        case 11:
            ctx.setColor(0x00FFFFFF);
            ctx.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            board.draw(ctx);
            drawHeader(ctx);
            break;

        case 12:
            ctx.setColor(0x00FFFFFF);
            ctx.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            board.draw(ctx);
            drawHeader(ctx);
            drawCornerIcon(ctx);
            break;

        case 10:
            board.draw(ctx);
            drawHeader(ctx);
            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            // A 40-pixel band across the vertical centre holds the banner text. Its border starts
            // one pixel off each side, so only the top and bottom edges show.
            ctx.setColor(0x00FAFD01);
            ctx.fillRect(0,
                    (GameScreen.screenHeight >> 1)
                            - 20,
                    GameScreen.screenWidth, 40);
            ctx.setColor(0x00030203);
            ctx.drawRect(-1,
                    (GameScreen.screenHeight >> 1)
                            - 20,
                    GameScreen.screenWidth + 2, 40);
            message = "";
            // Banner 0's text depends on turnMode: a centre-spot restart and a corner restart have
            // different texts.
            if (messageIndex == 0) {
                if (turnMode == 1) {
                    message = MyApplication.texts.get("INGAME_6");
                } else {
                    message = MyApplication.texts.get("INGAME_5");
                }
            } else if (messageIndex == 1) {
                message = MyApplication.texts.get("INGAME_4");
            } else if (messageIndex == 2) {
                message = MyApplication.texts.get("INGAME_1");
            } else if (messageIndex == 3) {
                message = MyApplication.texts.get("INGAME_2");
            } else if (messageIndex == 4) {
                message = MyApplication.texts.get("INGAME_3");
            } else if (messageIndex == 5) {
                message = MyApplication.texts.get("67");
            }
            TextUtil.drawString(ctx, GameScreen.screenWidth
                    - TextUtil.stringWidth(message) >> 1,
                    (GameScreen.screenHeight >> 1) - 10, message);
            drawCornerIcon(ctx);
            GameScreen.drawLeftButton(ctx, 2);
            break;

        case 13:
            // The summary draws no board, only the table: title, an underline 10 pixels wider on
            // each side, the result, then after three line heights one row per label with the home
            // value left and the away value right.
            GameScreen.drawFieldTable(ctx, 13, 12);
            drawY = tableTop;
            TextUtil.drawString(ctx, summaryLabelX, drawY, summaryTitle);
            drawY += TextUtil.fontHeight();
            ctx.setColor(0);
            ctx
                    .drawLine(summaryLabelX - 10, drawY, summaryLabelX
                            - 10 + summaryWidth, drawY);
            drawY += 2;
            TextUtil.drawString(ctx, GameScreen.screenWidth
                    - TextUtil.stringWidth(summaryResult) >> 1, drawY, summaryResult);
            drawY += (TextUtil.fontHeight() * 3);

            for (int i = 0; i < summaryLabels.length; i++) {
                TextUtil.drawString(ctx, GameScreen.screenWidth
                        - TextUtil.stringWidth(summaryLabels[i]) >> 1, drawY, summaryLabels[i]);
                TextUtil.drawString(ctx, GameScreen.itemSpacing, drawY,
                        summaryValues[i][0]);
                TextUtil.drawString(
                        ctx,
                        GameScreen.screenWidth - GameScreen.itemSpacing
                                - TextUtil.stringWidth(summaryValues[i][1]), drawY,
                        summaryValues[i][1]);
                drawY += TextUtil.fontHeight();
            }
            drawCornerIcon(ctx);
            GameScreen.drawLeftButton(ctx, 2);
            break;

        case 16: {
            // The preview pitch is two ground frames side by side, the second mirrored, centred on
            // screen, with the formation name under it.
            board.drawFrame(ctx, 0, 0);
            GameScreen.drawFieldTable(ctx, 12, 12);
            int pitchX = (GameScreen.screenWidth - (GameScreen.grndFrameWidth << 1) >> 1);
            int pitchY = (GameScreen.screenHeight
                    - GameScreen.grndFrameHeight >> 1);
            int arrowY = (GameScreen.screenHeight
                    - GameScreen.smallArrowsFrameHeight
                    >> 1);

            TextUtil.drawString(
                    ctx,
                    lineX[0],
                    pitchY - TextUtil.fontHeight(), lines[0]);

            GameScreen.grndSprite.setMirrored(false);
            GameScreen.grndSprite.setFrame(0);
            GameScreen.grndSprite.setPosition(pitchX, pitchY);
            GameScreen.grndSprite.paint(ctx);
            GameScreen.grndSprite.setMirrored(true);
            GameScreen.grndSprite.setFrame(0);
            GameScreen.grndSprite.setPosition(pitchX
                    + GameScreen.grndFrameWidth, pitchY);
            GameScreen.grndSprite.paint(ctx);
            summaryLabelX = GameScreen.screenWidth
                    - TextUtil.stringWidth(GameData.formationNames[formationIndex]) >> 1;
            tableTop = pitchY
                    + GameScreen.grndFrameHeight;
            TextUtil.drawString(ctx, summaryLabelX,
                    tableTop, GameData.formationNames[formationIndex]);

            // The side arrows show only when the index can still move that way.
            if (formationIndex != 0) {
                GameScreen.smallArrowsSprite.setFrame(0);
                GameScreen.smallArrowsSprite.setPosition(
                        (pitchX - GameScreen.smallArrowsFrameWidth)
                                - 2, arrowY);
                GameScreen.smallArrowsSprite.paint(ctx);
            }
            if (formationIndex != GameData.formationCount - 1) {
                GameScreen.smallArrowsSprite.setFrame(1);
                GameScreen.smallArrowsSprite
                        .setPosition(
                                pitchX + (GameScreen.grndFrameWidth << 1)
                                        + 2, arrowY);
                GameScreen.smallArrowsSprite.paint(ctx);
            }

            // one dot per player of the chosen formation
            ctx.setColor(0x00);
            int dotCol = 0;
            int dotRow = 0;
            for (int i = 0; i < 10; i++) {
                // Each formation entry is turned into a cell by subtracting its lane offset from
                // 0xe0. The cell is scaled by the preview cell size and drawn 20 pixels below the
                // pitch top as a 5-pixel dot.
                dotCol = (GameScene
                        .cellColumn(0xe0
                                - GameScene.laneOffset(GameData.formation[i])));
                dotRow = (GameScene
                        .cellRow(0xe0
                                - GameScene.laneOffset(GameData.formation[i])));
                ctx
                        .fillRect(pitchX + dotCol * cellWidth, pitchY
                                + 20 + dotRow * cellHeight, 5, 5);
            }
            // One more dot marks the bottom centre, 15 pixels above the pitch's lower edge.
            ctx
                    .fillRect((GameScreen.screenWidth >> 1)
                            - 2, pitchY + GameScreen.grndFrameHeight
                            - 15, 5, 5);
            GameScreen.drawLeftButton(ctx, 2);

            break;
        }

        case 17:

            board.draw(ctx);
            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            ctx.setColor(16776960);
            ctx.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            // The header lines come first. The five rows start 5 pixels below them, the same y
            // that onPointerPressed computes as listBottom.
            listY = listStartY;
            for (int i = 0; i < attLines.size(); i++) {
                TextUtil.drawString(ctx, lineOffsets[i], listY,
                        attLines.elementAt(i).toString());
                listY += TextUtil.fontHeight();
            }
            listY += 5;
            for (int i = 0; i < 5; i++) {
                if (i == selectedRow) {
                    ctx.setColor(13426688);
                } else {
                    ctx.setColor(14479872);
                }
                ctx.fillRect(rowX, listY, panelSize, rowHeight);
                TextUtil.drawString(ctx, rowX + 5, listY
                        + rowTextOffset, GameData.attributeNames[i]);
                // The value is right-aligned inside the row as n/5 followed by a space.
                TextUtil.drawString(
                        ctx,
                        rowX
                                + panelSize
                                - TextUtil
                                        .stringWidth(GameData.attributes[i] + "/5 "),
                        listY + rowTextOffset,
                        GameData.attributes[i] + "/5 ");
                listY += rowHeight + rowGap;
            }
            GameScreen.drawTextList(ctx, 0, listY);
            GameScreen.drawLeftButton(ctx, 2);
            break;

        case 18:
            GameScreen.drawFieldTable(ctx, 10, 12);
            GameScreen.drawLeftButton(ctx, 2);
            GameScreen.drawTextList(ctx, 0, tableTop);
            // The up arrow shows once the help list has scrolled; the down arrow shows until the
            // last scroll position.
            if (GameScreen.scrollIndex != 0) {
                GameScreen.smallArrowsSprite.setFrame(2);
                GameScreen.smallArrowsSprite.setPosition(labelX, labelY);
                GameScreen.smallArrowsSprite.paint(ctx);
            }

            if (GameScreen.scrollIndex != GameScreen.maxScrollIndex) {
                GameScreen.smallArrowsSprite.setFrame(3);
                GameScreen.smallArrowsSprite
                        .setPosition(
                                labelX,
                                labelY
                                        + (10 * GameScreen.tableCellWidth)
                                        + 10);
                GameScreen.smallArrowsSprite.paint(ctx);
            }
            break;

        case 19:
            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            GameScreen.drawShade(ctx);
            GameScreen.drawLeftButton(ctx, 2);
            GameScreen.drawRightButton(ctx, 3);
            TextUtil.drawString(ctx, lineX[0], GameScreen.screenHeight
                    - TextUtil.fontHeight() >> 1, lines[0]);
            break;

        case 20:
            board.draw(ctx);
            drawHeader(ctx);
            ctx.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
            GameScreen.drawFieldTable(ctx, 10, 10);
            GameScreen.drawLeftButton(ctx, 2);

            // A page with no banner image draws the HUD hook; a page with one centres it and
            // places the text list right below.
            if (GameScreen.bannerImage == null) {
                System.out.println("jujcek");
                GameScreen.drawHudHook(ctx);
            } else {
                GameScreen.bannerImage.draw(
                        ctx,
                        (GameScreen.screenWidth
                                - GameScreen.bannerImage.getWidth() >> 1),
                        (GameScreen.screenHeight
                                - GameScreen.bannerImage.getHeight() >> 1));
                GameScreen.drawTextList(
                        ctx,
                        0,
                        ((GameScreen.screenHeight
                                - GameScreen.bannerImage.getHeight() >> 1) + GameScreen.bannerImage.getHeight()));
            }

            break;

        default:
            break;
        }
    }

    /**
     * Loads the description for rows 0..4 at the panel width. Any other row keeps the previous
     * text.
     */
    private void describeAttribute(int selectedRow) {
        if (selectedRow == 0) {
            GameScreen.loadLocalizedList("ATT_DES_1", panelSize,
                    panelSize);
        } else if (selectedRow == 1) {
            GameScreen.loadLocalizedList("ATT_DES_2", panelSize,
                    panelSize);
        } else if (selectedRow == 2) {
            GameScreen.loadLocalizedList("ATT_DES_3", panelSize,
                    panelSize);
        } else if (selectedRow == 3) {
            GameScreen.loadLocalizedList("ATT_DES_4", panelSize,
                    panelSize);
        } else if (selectedRow == 4) {
            GameScreen.loadLocalizedList("ATT_DES_5", panelSize,
                    panelSize);
        }
    }

    /**
     * Builds "home goals - goals away" and centres it. Callers run it whenever goals or teams
     * change, since drawHeader only draws the cached text.
     */
    private void updateScore() {
        scoreText.setLength(0);
        scoreText.append(GameData.teamNames[GameData.playerTeam]).append(" ").append(
                board.getHomeTeam()
                        .getGoals()).append(" - ").append(
                board.getAwayTeam()
                        .getGoals()).append(" ").append(GameData.teamNames[GameData.opponentTeam]);
        scoreX = GameScreen.screenWidth
                - TextUtil.stringWidth(scoreText.toString()) >> 1;
    }

    /**
     * Draws the header band: a dark fill, then a lighter fill one pixel shorter that leaves a
     * bottom line, with the time icon, timer and score on top. The final clip reset keeps later
     * drawing in the same paint from being cut to the header.
     */
    private void drawHeader(DrawContext ctx) {
        ctx.setClip(0, 0, GameScreen.screenWidth,
                GameScreen.headerHeight);
        ctx.setColor(0x00030203);
        ctx.fillRect(0, 0, screenWidth,
                GameScreen.headerHeight);
        ctx.setColor(0x00FAFD01);
        ctx.fillRect(0, 0, screenWidth,
                GameScreen.headerHeight - 1);
        GameScreen.timeImage.draw(ctx, 2, 2);
        TextUtil.drawString(ctx, scoreX, 0, scoreText
                .toString());
        TextUtil.drawString(ctx, GameScreen.timeWidth + 5,
                -1,
                timerText.toString());
        ctx.setClip(0, 0, GameScreen.screenWidth,
                GameScreen.screenHeight);
    }

    /**
     * Draws the pause icon 5 pixels in from the bottom-right corner.
     */
    private static void drawCornerIcon(DrawContext ctx) {
        ctx.setClip(0, 0, GameScreen.screenWidth,
                GameScreen.screenHeight);
        GameScreen.pauseImage.draw(
                ctx,
                (GameScreen.screenWidth
                        - GameScreen.pauseWidth - 5),
                (GameScreen.screenHeight
                        - GameScreen.pauseHeight - 5));
    }

    /**
     * Only the help list reacts to release: the drag from dragAnchor to y scrolls it, and a
     * repaint follows only when the position changed.
     */
    public final void onPointerReleased(int x, int y) {
        switch (state) {
        case 18:
            if (GameScreen.dragListTo(y)) {
                GameCanvas.getInstance().repaint();
            }
            break;
        }
    }

    public final void onPointerPressed(int x, int y) {
        switch (state) {

        case 3: {
            // Maps a tap to a pause row. With height 320 and item height 40: top 65, bottom 225,
            // and a tap at y 130 gives (130 - 65) / 50 = 1.
            int top = GameScreen.screenHeight - 4 * GameScreen.ingameFrameHeight - 30 >> 1;
            int bottom = top + 4 * GameScreen.ingameFrameHeight + 30;
            if (y > top && y < bottom) {
                menuIndex = (y - top) / (GameScreen.ingameFrameHeight + 10);
                selectPauseItem();
                app.repaint();
                return;
            }
            break;
        }

        case 5:
            if (GameScreen.isRightTouchArea(x, y)) {
                pause();
            } else if (GameScreen.isLeftTouchArea(x, y)) {
                System.gc();
                state = 2;
            }
            break;

        case 12:
            // In the kick-off, a press launches toward the receiver at 30 without the receiver
            // check the key release makes.
            Geometry
                    .unitVectorTo(hitPoint, Wanderer
                            .getTileX(), Wanderer.getTileY(), targetPlayer.getPosX(),
                            targetPlayer.getPosY());

            GameScene.getBall().launch(hitPoint[0],
                    hitPoint[1], 30);
            break;

        case 10:
            // A tap in the left area confirms the banner, using the same mapping as the key
            // handler.
            if (GameScreen.isLeftTouchArea(x, y)) {
                if (messageIndex == 0) {
                    startBallOut();
                }
                if (messageIndex == 1) {
                    startThrowIn();
                }
                if (messageIndex == 2) {
                    startFreeKick();
                }
                if (messageIndex == 3) {
                    startKickOff();
                }
                if (messageIndex == 4) {
                    showFormation(false);
                } else if (messageIndex == 5) {
                    restartPending = true;
                    seconds = 0;
                    minutes = 2;
                    startKickOff();
                }
            } else if (GameScreen.isRightTouchArea(x, y)) {
                pause();
            }
            break;

        case 17:
            if (GameScreen.isLeftTouchArea(x, y)) {
                board.getHomeTeam().setValues(
                        GameData.formation);
                showResultMenu();
                menuOffset = 0;
            } else {
                // Rows are hit-tested from listBottom in steps of rowHeight + rowGap. With
                // listStartY 10, two header lines of 12 and rows of 20 with gap 10, listBottom is
                // 39 and a tap at y 75 selects (75 - 39) / 30 = 1.
                listBottom = (listStartY + (attLines
                        .size() * TextUtil.fontHeight()) + 5);
                if (y > listBottom
                        && y < listBottom + (5 * (rowHeight + rowGap))) {
                    selectedRow = ((y - listBottom) / (rowHeight + rowGap));
                    // a second tap on the same row spends a point
                    if (selectedRow == lastRow) {
                        if (GameData.attributes[selectedRow] < 5 && attributePoints > 0) {
                            ++GameData.attributes[selectedRow];
                            --attributePoints;
                        }
                    } else {
                        lastRow = selectedRow;
                    }
                    GameCanvas.getInstance().repaint();
                }
            }
            break;

        case 13:
            if (GameScreen.isLeftTouchArea(x, y)) {
                finishMatch();
            } else if (GameScreen.isRightTouchArea(x, y)) {
                pause();
            }
            break;

        case 14:
            if (GameScreen.isLeftTouchArea(x, y)) {
                if (tossStarted) {
                    board
                            .setStartingTeam(tossOutcome == 0 ? board
                                    .getHomeTeam() : board.getAwayTeam());

                    startKickOff();
                    tossResult = null;
                }
                tossStarted = true;
                // A touch flips the coin with a 50 percent draw: values below 50 of 100 give
                // outcome 1.
                tossOutcome = Geometry
                        .random(100) < 50 ? 1 : 0;
                slideStep = tossOutcome == 1 ? -5 : 5;
                tossResult = tossOutcome == 1 ? MyApplication.texts.get("TOSS_WIN")
                        : MyApplication.texts.get("TOSS_LOST");
                GameScreen.itemTexts = TextUtil.wrapText(
                        tossResult, 11 * GameScreen.tableCellWidth);
                lines[2] = GameScreen.itemTexts.elementAt(0).toString();
                if (GameScreen.itemTexts.size() != 1) {
                    lines[3] = GameScreen.itemTexts.elementAt(1).toString();
                }
            } else if (GameScreen.isRightTouchArea(x, y)) {
                pause();
            }
            break;

        case 16:
            if (GameScreen.isLeftTouchArea(x, y)) {
                board.getHomeTeam().setValues(
                        GameData.formation);
                if (formationIsToss) {
                    startToss();
                } else {
                    startMatch();
                }
            } else {
                // Outside the confirm area, the left half of the screen steps back a formation and
                // the right half steps forward.
                if (x < GameScreen.screenWidth >> 1) {
                    if (--formationIndex <= 0) {
                        formationIndex = 0;
                    }
                    GameData.selectFormation(formationIndex);
                } else {
                    if (++formationIndex > GameData.formationCount - 1) {
                        formationIndex = GameData.formationCount - 1;
                    }
                    GameData.selectFormation(formationIndex);
                }
            }
            break;

        case 15:
            if (GameScreen.isLeftTouchArea(x, y)) {
                confirmResult();
            } else if (y > barY && y < (barY + 2
                    * 20)) {
                if (y < barY + 20) {
                    selectPrevious();
                } else {
                    selectNext();
                }
                confirmResult();
            }
            break;

        case 2:
        case 8:
        case 9:
            // A placeholder hit pauses while the action is held, and otherwise acts like the
            // action key. A placeholder tap passes the position on as pointer movement.
            if (GameScreen.isPlaceholderHit(x, y)) {
                if (GameScreen.isActionHeld()) {
                    pause();
                } else {
                    if (board.getTarget() != null) {
                        board.getTarget()
                                .handleTap();
                    }
                }
            }

            if (GameScreen.isPlaceholderTap(x, y)) {
                GameScreen.onPointerMove(x, y);
            }
            break;

        case 18:
            if (GameScreen.isLeftTouchArea(x, y)) {
                state = 3;
            } else {
                // Any press outside the left area starts a drag that onPointerReleased completes.
                GameScreen.dragAnchor = y;
            }
            break;

        case 19:
            if (GameScreen.isLeftTouchArea(x, y)) {
                exitToMenu();
            } else if (GameScreen.isRightTouchArea(x, y)) {
                state = 3;
            }
            break;

        case 20:

            if (GameScreen.isLeftTouchArea(x, y)) {
                if (winScreenActive) {
                    MyApplication.cup.reset();
                    winScreenActive = false;
                    exitToMenu();
                    return;
                }
                if (CupManager.isWon()) {
                    showResultMenu();
                    app.repaint();
                } else {
                    MyApplication.cup.reset();
                    exitToMenu();
                    GameData.resetCup();
                }
            }
            break;

        case 4:
            break;

        }
    }

    /**
     * Each entry runs GameScreen's tick handler.
     */
    public final void onEnter() {
        GameScreen.onTick();
    }

    /**
     * Losing or regaining focus always ends in the pause menu. A screen that is already paused,
     * or in the pause menu's help (18) or quit question (19), goes to the pause menu without
     * overwriting savedState.
     */
    public final void onExit() {
        // Music stops before the screen falls back to the pause menu.
        SoundPlayer.stop();
        if (state != 3 && state != 18 && state != 19) {
            pause();
        } else {
            state = 3;
        }
    }

    public final void onPause() {
        // The match music restarts when sound is enabled, then the pause logic is the same as in
        // onExit.
        if (GameData.soundEnabled) {
            SoundPlayer.play(SongConfig.defaultSong, -1);
        }
        if (state != 3 && state != 18 && state != 19) {
            pause();
        } else {
            state = 3;
        }
    }

}
