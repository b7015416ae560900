/*
 * Runs one football match, and in cup mode the cup screens around it, as a state machine keyed on
 * the static `state` field. `updateState` advances the current state each tick, `handleKey` and
 * `handleKeyRelease` react to input, and `render` draws whatever the state needs. A match goes
 * from loading (1) to formation choice (16), the coin toss (14), the kick-off (12) and play (2).
 * Stoppages seen during play lead through a short wait (22) or a turn message (10), whose OK key
 * calls one of the set-piece preparers; each preparer places the pieces and sets the next state.
 * The board, the selected pieces and the state are static and shared with `Board`, `Input` and
 * `ScreenUtil`, so `exitToMenu` clears `board` to force a fresh one on the next match.
 */
package sk.minotra.spf;

import java.util.Vector;
import platform.app.GameView;
import platform.graphics.Canvas;
import platform.graphics.Image;
import platform.input.KeyCodes;
import platform.input.KeyEvent;

/**
 * Per-match clock, labels and sides live on the instance, while `state`, `board` and the selected
 * pieces are static so that static helpers such as `prepareMove`, `showResults` and `pause` can
 * change them directly.
 */
public final class GameScreen implements GameListener {

    /**
     * Read once, when the class loads, from the display that is current at that moment;
     * `updateTopBar` uses it as the width of the bar it fills.
     */
    private static int screenWidth = GameView.getInstance().getDisplay().getCurrent().getWidth();

    static {
        GameView.getInstance().getDisplay().getCurrent().getHeight();
    }

    /**
     * Every repaint request casts this to `GameView`, so the application object must also be a
     * `GameView` at runtime or each refresh throws `ClassCastException`.
     */
    private MyApplication app;

    // State: 1=loading 2=playing 3=pause menu 8/9/11/12=restarts after a stoppage
    // 10=turn message 13=results 14=toss 16=formation choice 18=scrolling text
    // 19=quit confirm 20=cup won 22=short wait 23=cup table
    static int state;
    /**
     * Holds the state that was active when `pause()` ran; pause-menu item 0 copies it back into
     * `state`.
     */
    private static int savedState;

    /**
     * Created lazily by the loading state and kept across `GameScreen` instances because it is
     * static; it is set to null only in `exitToMenu`.
     */
    private static Board board;
    /**
     * Restart states 8 and 9 return to play only once this is true, the ball has stopped and
     * `Input` is inactive; the preparers reset it to false.
     */
    static boolean moveFinished = false;

    // which restart the turn message in state 10 leads to
    private static int subState = 0;
    /**
     * Clock text in m:ss form; it is rebuilt on each whole-second tick in state 2 and drawn onto
     * the top bar.
     */
    private StringBuffer timeText = new StringBuffer();
    /**
     * Epoch second of the last clock tick; comparing whole seconds makes the clock fall by one per
     * change of second, whatever the frame rate, and a gap of several seconds between updates
     * still counts as one.
     */
    private long lastSecond = System.currentTimeMillis() / 1000L;
    private long currentSecond;
    /**
     * Together with `minutes`, this is the time left in the current period; it is loaded from the
     * match or cup settings according to `multiplayer`.
     */
    private int seconds;
    private int minutes;
    /**
     * Starts at 2. The first time the clock reaches 0:00 it drops to 1, which resets the clock and
     * opens the half-time formation screen; at 0 or below the match ends or, in a later cup round,
     * goes to an extra period.
     */
    private int periodsLeft = 2;
    /**
     * Shared text slots: index 0 holds the formation title, the quit question or the first
     * toss-prompt line; index 1 holds a second toss-prompt line; indices 2 and 3 hold the wrapped
     * toss result.
     */
    private String[] labels = new String[5];
    /**
     * Index 0 holds the x that centres `labels[0]`; it is computed when that label is set rather
     * than on every frame.
     */
    private int[] labelX = new int[5];
    /**
     * Only matters in cup mode, where a true value sends loading straight to the cup table instead
     * of the formation screen.
     */
    private boolean resumeSaved = false;
    private boolean pending = false;

    /**
     * Set by `computeZone`. With value 1 the restart places piece 10 centrally and, in state 8,
     * the piece follows the input point; with value 0 both sides line up from the slot tables.
     */
    private static int gameMode = 0;
    /**
     * Set true when certain keys are released during play, and reset to false by `prepareMove`,
     * `prepareAiTurn` and kick-off key releases.
     */
    public static boolean keyPressed = false;
    /**
     * In state 11 this stays false while both sides walk to their cells; once both report settled,
     * aiming at the input point and kicking on key release become active.
     */
    private static boolean placementReady = false;
    private static String message;
    /**
     * Stays null until the coin is tossed; the toss screen draws the result lines only when this
     * is non-null.
     */
    private static String tossResultText = null;
    /**
     * The first OK on the toss screen sets this and flips the coin; the second OK applies the
     * result and starts the kick-off.
     */
    private static boolean tossStarted = false;
    /**
     * When true, the match uses the cup clock settings, records its result in
     * `MyApplication.league` and continues to the cup screens instead of the menu.
     */
    private static boolean multiplayer = false;
    /**
     * Pause-menu row, clamped to 0 to 3: resume, quit confirmation, sound toggle and help text.
     */
    private static int menuIndex = 0;
    /**
     * Incremented on each pause-menu render and wrapped after 200. The selected row is drawn when
     * `blinkTimer % 20 <= 10`, which is 11 frames out of every 20.
     */
    private static int blinkTimer = 0;
    /**
     * Kept within 0 to `Settings.formationCount - 1` by the left and right keys on the formation
     * screen.
     */
    private static int formationIndex;
    /**
     * With `posY`, the anchor for the help-text scroll arrows; both are computed when the help
     * text is opened from the pause menu.
     */
    private int posX;
    private int posY;
    /**
     * Despite its name, this is passed as the y of the clock icon; `infoY` is the y of the bar
     * text. Each value is half the free height, e.g. `(20 - 12) >> 1 = 4` for a bar of 20 and an
     * icon of 12.
     */
    private static int infoX;
    private static int infoY;
    /**
     * Set when a drawn later cup round goes to an extra period, so that the next goal shows the
     * results instead of another kick-off.
     */
    private static boolean transitionPending = false;
    /**
     * The piece a restart revolves around: the random away piece that receives the pass in state
     * 8, or piece 9 of the side that did not touch last, which approaches in state 9.
     */
    private Piece focusedPiece;
    /**
     * The kicker in the kick-off (state 12) and the piece that walks to receive in the set piece
     * of state 11; it is cleared when state 11 returns to play.
     */
    private static Piece selectedPiece;
    private static Piece targetPiece;
    /**
     * True when the formation screen opens at the start of a match, so OK leads to the toss; false
     * at half time, so OK applies both formations and goes straight to the kick-off.
     */
    private boolean formationShown = false;
    private Side enemySide;
    private Side mySide;
    /**
     * A vertical shift of +15 or -15 that `startTurn` adds to piece 10 in `gameMode` 1; it is 0
     * otherwise.
     */
    private int zoneOffset;
    private static int tempX = 0;
    private static int tempY = 0;
    // cells used to line up both sides in startTurn()
    static private int[] leftSlots = {94, 100, 50, 54, 20, 24, 33, 41, 37, 40};
    /**
     * Used instead of `leftSlots` when the direction is not 2 and the restart is in the lower
     * half.
     */
    static private int[] rightSlots = {124, 130, 170, 174, 200, 204, 183, 191, 187, 184};
    /**
     * Set from the final score in cup mode, true only when the home score is higher; in round 7 it
     * decides between the cup-won screen and the game-over table.
     */
    private boolean playerLeads = false;
    /**
     * Set when the cup-won screen opens; OK on that screen acts only while it is true, then resets
     * the cup and leaves to the menu.
     */
    private boolean exitPending = false;
    /**
     * Output array that `Dice.direction` fills before each `Ball.kick` on key release.
     */
    private int[] targetCoords = new int[2];
    /**
     * Both AI values are set by the loading state from `Settings.difficulty` (0, 1 or 2); any
     * other difficulty leaves the previous values in place.
     */
    public static int aiAggression = 0;
    public static int aiRiskLimit = 0;
    /**
     * Set together with `tileHeight` in the same difficulty table as the AI values.
     */
    public static int tileWidth;
    public static int tileHeight;
    static private int spacingX = 20, spacingY = 20;
    /**
     * Four captions for the results table; `infoRows` has one row per caption, with a home column
     * and an away column.
     */
    private static String[] resultLabels = {MyApplication.texts.get("COUNTRY"),
        MyApplication.texts.get("OVER_1"), MyApplication.texts.get("OVER_2"), MyApplication.texts.get("OVER_4")};
    /**
     * Sized from `resultLabels.length`, so both arrays must keep the same length for the results
     * render loop and for `showResults`.
     */
    private static String[][] infoRows = new String[resultLabels.length][2];
    /**
     * `boxX`, `boxY` and `boxWidth` lay out the results title and underline; the formation and
     * help screens reuse `boxX` and `boxY` for their own text positions.
     */
    private static int boxY;
    private static int boxX;
    private static int boxWidth;
    private static int drawY;
    private static String titleText;
    private static String resultText;

    /**
     * Coin sprite frame. Before the toss, each render steps it up and wraps 7 back to 2, so from 0
     * it runs 1 to 6 and then cycles 2, 3, 4, 5, 6; after the toss it is fixed at `tossResult`.
     */
    private static int tossFrame;
    /**
     * Compared against 0 and 1: it chooses the toss text, the slide direction of the bar and the
     * starting side in each half.
     */
    private static int tossResult;
    /**
     * Mode of the cup table: 0 shows the standings, 1 shows the standings with a true last
     * argument and leads to the next match, and 2 shows game over and resets the cup.
     */
    private static int endState;
    /**
     * Horizontal offset of the toss bar; state 14 adds `dragStep` (+5 or -5) on each tick until
     * the offset reaches `ScreenUtil.tossRange` in size.
     */
    private int dragX = 0;
    private int dragStep = 0;
    /**
     * Scale used to draw the formation dots: two sprite widths are divided into 15 columns and one
     * sprite height into 15 rows.
     */
    private int cellWidth, cellHeight;
    /**
     * Score line such as "A 1 - 0 B", built by `updateScoreText` and drawn on the top bar at
     * `clockX`.
     */
    private StringBuffer infoBuffer = new StringBuffer();
    private static int clockX;
    /**
     * `waitTicks` sums `deltaTime` during state 22 until it reaches 600; `waitNext` is the
     * turn-message choice that then follows.
     */
    private static int waitTicks = 0;
    private static int waitNext = 0;

    /**
     * Builds a match screen but loads nothing yet: it records the mode and resume flag, loads the
     * clock from the match or cup settings and sets state 1, so the first `updateState` call does
     * the loading. `app.prepareGame()` runs first, before any other field is read.
     */
    public GameScreen(int difficulty, boolean mp, boolean resume) {
    	super();
        new Vector<>();
        app = MyApplication.getInstance();
        app.prepareGame();
        resumeSaved = resume;

        multiplayer = mp;
        timeText.setLength(0);
        timeText.append(minutes).append(":").append("00");

        tossStarted = false;
        tossResultText = null;
        if (!multiplayer) {
            seconds = Settings.matchSeconds;
            minutes = Settings.matchMinutes;
        } else {
            seconds = Settings.cupSeconds;
            minutes = Settings.cupMinutes;
        }

        // Reassigned on each construction, even though the static initializer has already filled
        // these, so each new screen takes whatever `MyApplication.texts` returns at that moment.
        resultLabels[0] = MyApplication.texts.get("COUNTRY");
        resultLabels[1] = MyApplication.texts.get("OVER_1");
        resultLabels[2] = MyApplication.texts.get("OVER_2");
        resultLabels[3] = MyApplication.texts.get("OVER_4");

        state = 1; // loading
    }

    /**
     * Returns null before the first loading tick and after `exitToMenu`.
     */
    public static Board getBoard() {
        return board;
    }

    /**
     * Called once per tick: it advances the current state and, unless a case returns first, asks
     * the view to repaint. The cases that `break` (kick-off, toss and wait) fall through to the
     * refresh at the end.
     */
    public final void updateState(long deltaTime) {
        switch (state) {
            case 1: { // loading
                // Graphics load on every loading tick, but the board is built only if none exists;
                // the ball starts attached to the home side's piece 9.
                ScreenUtil.loadGraphics();
                if (board == null) {
                    board = new Board();
                    Board.getBall().attachTo(board.getHomeSide().getPiece(9));
                }
                if (Settings.difficulty == 0) {
                    aiAggression = 25;
                    aiRiskLimit = 75;
                    tileWidth = 10;
                    tileHeight = 8;
                } else if (Settings.difficulty == 1) {
                    aiAggression = 60;
                    aiRiskLimit = 65;
                    tileWidth = 8;
                    tileHeight = 8;
                } else if (Settings.difficulty == 2) {
                    aiAggression = 95;
                    aiRiskLimit = 50;
                    tileWidth = 8;
                    tileHeight = 8;
                }
                // For example, a `formationWidth` of 60 gives `120 / 15 = 8` and a
                // `formationHeight` of 90 gives 6.
                cellWidth = ScreenUtil.formationWidth * 2 / 15;
                cellHeight = ScreenUtil.formationHeight / 15;
                updateScoreText();
                Loader.load();
                MyApplication.sound.stop();
                playMusic();
                // `-` binds tighter than `>>`, so this is `(barHeight - clockIconHeight) >> 1`.
                // While state is still 1, `updateTopBar` returns at once, so the bar is not drawn
                // during loading.
                infoX = ScreenUtil.barHeight - ScreenUtil.clockIconHeight >> 1;
                infoY = ScreenUtil.barHeight - TextUtil.getHeight() >> 1;
                updateTopBar();
                // a resumed cup match goes straight to the cup screens
                if (!multiplayer) {
                    showFormation(true);
                } else if (resumeSaved) {
                    showCupProgress();
                } else {
                    showFormation(true);
                }
                // The view origin is always copied to `ScreenUtil` and to the board together after
                // the view changes, so that the board drawing and the overlays share the same
                // offset.
                Board.centerView();
                ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
                board.setView(Board.viewX, Board.viewY);
                board.setViewX(Board.viewX);
                // Runs last, after the board, the timings and the next state are all in place.
                MyApplication.markLoaded();
                return;
            }
            case 2: // playing
                // `board.update()` raises the flags that the four checks below read. Each check
                // sets `state`, so if several fire in one tick, the last one decides what happens
                // next.
                board.update();
                if (Board.isGoal()) {
                    updateScoreText();
                    // A goal normally leads to a turn message for the kick-off (choice 3); during
                    // an extra period it ends the match at once.
                    if (!transitionPending) {
                        startAction(3);
                    } else {
                        transitionPending = false;
                        showResults();
                    }
                }
                // Out of play and a foul each freeze the board for the short wait first, leading
                // to choice 0 (`startTurn`) and choice 1 (`prepareAiTurn`) respectively; a
                // throw-in goes straight to choice 2 (`prepareMove`).
                if (Board.isOutOfPlay()) {
                    startWait(0);
                }
                if (Board.isFoul()) {
                    Board.setFoul(false);
                    startWait(1);
                }
                if (board.isThrowIn()) {
                    startAction(2);
                }

                currentSecond = System.currentTimeMillis() / 1000L;

                if (lastSecond != currentSecond) {
                    lastSecond = currentSecond;

                    // Borrowing a minute: at 3:00 the seconds go to -1, become 59 and the minutes
                    // fall to 2, giving 2:59.
                    seconds--;
                    if (seconds < 0) {
                        seconds = 59;
                        minutes--;
                    }

                    // Checked only on the exact value 0:00, which the decrement above reaches from
                    // 0:01.
                    if (minutes == 0 && seconds == 0) {
                        periodsLeft--;

                        // half time
                        if (periodsLeft == 1) {
                            if (!multiplayer) {
                                seconds = Settings.matchSeconds;
                                minutes = Settings.matchMinutes;
                            } else {
                                seconds = Settings.cupSeconds;
                                minutes = Settings.cupMinutes;
                            }
                            startAction(4);
                        }

                        if (periodsLeft <= 0) {
                            // a draw in a later cup round has to be decided
                            if (multiplayer && MyApplication.league.stage > 2 &&
                                (board.getHomeSide().getScore() == board.getAwaySide().getScore())) {
                                startAction(5);
                                ((GameView) app).refresh();
                                return;
                            }
                            showResults();
                        }
                    }

                    // Seconds are zero-padded, e.g. 2 minutes and 5 seconds become "2:05".
                    timeText.setLength(0);
                    timeText.append(minutes);
                    timeText.append(":");
                    if (seconds < 10) {
                        timeText.append("0").append(seconds);
                    } else {
                        timeText.append(seconds);
                    }
                    updateTopBar();
                }
                ((GameView) app).refresh();
                return;

            case 3: // pause menu
            case 4:
            case 5:
                ((GameView) app).refresh();
                return;

            case 6:
                ((GameView) app).refresh();
                return;

            // Set piece taken by `mySide` after the ball went out. While nothing is selected, an
            // input point outside 0 to 624 by 0 to 915 puts the ball back on `mySide` piece 9 and
            // ends the tick without a repaint; 312 and 457 are the midpoints the code uses for
            // that range.
            case 8:
                if (Input.getState() == 0 && Input.getSelected() == null) {
                    if (Input.getY() < 0 || Input.getY() > 915) {
                        Board.getBall().attachTo(mySide.getPiece(9));
                        return;
                    }
                    if (Input.getX() < 0 || Input.getX() > 624) {
                        Board.getBall().attachTo(mySide.getPiece(9));
                        return;
                    }
                }

                // In `gameMode` 1 the player walks piece 10 to the input point; once it reports
                // placed, play resumes.
                if (gameMode == 1) {
                    if (!mySide.getPiece(10).isPlaced()) {
                        mySide.getPiece(10).moveTo(Input.getX(), Input.getY(), false);
                        board.update();
                    } else {
                        state = 2;
                    }
                    Board.getBall().update();
                } else {
                    Board.getBall().update();
                    // When the away side takes the set piece, a random away piece is selected and
                    // receives a pass at once, with speed 150 on screens at least 360 wide and 200
                    // otherwise; when the home side takes it, the cursor is hidden and both sides
                    // keep moving.
                    if (mySide == board.getAwaySide()) {
                        focusedPiece = board.getAwaySide().getPiece(Dice.random(9));
                        focusedPiece.setActive(true);
                        Input.select(focusedPiece);

                        if (ScreenUtil.width >= 360) {
                            Board.getBall().passTo(focusedPiece, 150);
                        } else {
                            Board.getBall().passTo(focusedPiece, 200);
                        }
                        moveFinished = true;
                    } else {
                        if (board.getCursor() != null) board.getCursor().hide();
                        board.getHomeSide().move(false, true);
                        board.getAwaySide().move(false, true);
                    }

                    // Play resumes only when all three conditions hold, and the cursor becomes
                    // visible again at that moment.
                    if (!Board.getBall().isMoving() && moveFinished && !Input.isActive()) {
                        board.getCursor().show();
                        state = 2;
                    }
                }
                ((GameView) app).refresh();
                return;

            // Free kick set up by `prepareAiTurn`: the same range check as state 8 puts the ball
            // back on `focusedPiece`, and both sides walk until each reports settled.
            case 9:
                if (Input.getState() == 0 && Input.getSelected() == null) {
                    if (Input.getY() < 0 || Input.getY() > 915) {
                        Board.getBall().attachTo(focusedPiece);
                        return;
                    }
                    if (Input.getX() < 0 || Input.getX() > 624) {
                        Board.getBall().attachTo(focusedPiece);
                        return;
                    }
                }
                board.getHomeSide().move(true, false);
                board.getAwaySide().move(true, false);
                if (board.getHomeSide().isSettled() && board.getAwaySide().isSettled()) {
                    moveFinished = true;
                }
                if (moveFinished) {
                    // Once positions are settled, if the selection belongs to the away side, a
                    // random away kicker is selected and the ball is passed to it with speed 45.
                    if (Input.hasSelection() && Input.getSelected().getSide() == board.getAwaySide()) {
                        Piece kicker = board.getAwaySide().getPiece(Dice.random(10));
                        kicker.setActive(true);
                        Input.select(kicker);
                        Board.getBall().passTo(kicker, 45);
                    }
                }
                Board.getBall().update();
                if (!Board.getBall().isMoving() && moveFinished && !Input.isActive()) {
                    state = 2;
                    // Ends the approach that `prepareAiTurn` started on the taker.
                    focusedPiece.endApproach();
                }
                // A home piece that is selected is released on every tick of this state.
                if (Input.hasSelection() && Input.getSelected().getSide() == board.getHomeSide()) {
                    Input.getSelected().release();
                }
                ((GameView) app).refresh();
                return;

            case 10: // turn message, waits for a key
                return;

            // Set piece from `prepareMove`, in two phases: first both sides walk until each
            // reports settled, then the kicker faces the input point and the ball updates until
            // the selected piece is `selectedPiece`.
            case 11:
                if (!placementReady) {
                    board.getHomeSide().move(true, false);
                    board.getAwaySide().move(true, false);

                    if (board.getHomeSide().isSettled() && board.getAwaySide().isSettled()) {
                        placementReady = true;
                    }
                } else {
                    selectedPiece.lookAt(Input.getX(), Input.getY());
                    Board.getBall().update();

                    if (Input.getSelected() != null) {
                        Input.getSelected().release();
                    }

                    if (selectedPiece == Input.getSelected()) {
                        selectedPiece = null;
                        // Clearing the placement on the board and setting `selectedPiece` to null
                        // ends the set piece before play resumes.
                        board.setPlacement(false, null, null);
                        state = 2;
                    }
                }
                ((GameView) app).refresh();
                return;

            case 12: // kick-off
                // The kick-off ends once the receiver `targetPiece` becomes the selected piece;
                // the kick itself comes from `handleKeyRelease`.
                if (Input.getSelected() != null && Input.getSelected() == targetPiece) {
                    state = 2;
                }
                Board.getBall().update();
                break;

            case 13: // results
                ((GameView) app).refresh();
                return;

            case 14: // toss
                // The bar stops once it has moved `tossRange` in either direction, e.g. 8 ticks
                // for steps of 5 and a range of 40; from then on this tick returns without a
                // repaint.
                if (Math.abs(dragX) >= ScreenUtil.tossRange) {
                    return;
                }

                dragX += dragStep;
                break;

            case 15:
                ((GameView) app).refresh();
                return;

            case 16: // formation choice
                ((GameView) app).refresh();
                return;

            case 17:
                ((GameView) app).refresh();
                return;

            case 18: // scrolling text
                ((GameView) app).refresh();
                return;
            case 19: // quit confirm
                // No refresh is requested from this tick in state 19 or state 10; their screens
                // change only through the key handlers.
                return;
            case 20: // cup won
                ((GameView) app).refresh();
                return;
            case 21:
                ((GameView) app).refresh();
                return;
            case 22: // short wait
                // With a `deltaTime` of 50 per tick, the wait lasts 12 ticks (600 / 50); meanwhile
                // the ball keeps moving while the players stand still.
                waitTicks += deltaTime;
                if (waitTicks >= 600) {
                    // For choice 0 the out-of-play flag is cleared and the zone is computed before
                    // the message appears, so the message text can depend on `gameMode`.
                    if (waitNext == 0) {
                        Board.setOutOfPlay(false);
                        computeZone();
                    }
                    startAction(waitNext);
                } else {
                    Board.getBall().update();
                }
                break;
            case 23: // cup table
                ((GameView) app).refresh();
                return;
            default:
                return;
        }
        ((GameView) app).refresh();
    }

    // shows a turn message; the key handler then starts the chosen restart
    private void startAction(int newState) {
        // Syncs the view before the turn message so the banner is drawn over the board as it
        // currently scrolls; `subState` is then read by both `handleKey` and `render`.
        ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
        board.setView(Board.viewX, Board.viewY);
        board.setViewX(Board.viewX);
        subState = newState;
        state = 10;
        ((GameView) app).refresh();
    }

    /**
     * `reset` decides what OK on the formation screen leads to: the toss when true, a direct
     * kick-off when false. It also resets the piece positions and centres the title, e.g. `(240 -
     * 100) >> 1 = 70`.
     */
    private void showFormation(boolean reset) {
        formationShown = reset;
        
        board.resetPositions();
        labels[0] = MyApplication.texts.get("FORMATION");

        labelX[0] = ScreenUtil.width - TextUtil.stringWidth(labels[0]) >> 1;
        Board.resetState();
        state = 16;
    }

    // kick-off: takes the two pieces of one side that are nearest to the centre spot
    private void prepareSelection() {
        // The input point is placed at the centre spot (312, 457) so that the grid distances below
        // are measured from there.
        Input.reset();
        Input.setPosition(312, 457);

        ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
        board.setView(Board.viewX, Board.viewY);
        board.setViewX(Board.viewX);

        // The kick-off pair comes from the side other than `board.getStartingSide()`.
        enemySide = board.getStartingSide() == board.getHomeSide() ? board.getAwaySide() : board.getHomeSide();
        // Only pieces closer than 15 grid units count. The first pass keeps the first piece at the
        // smallest distance, and the second pass skips that index and takes the next nearest; with
        // distances 3, 5, 3 it picks indices 0 and 2.
        int nearestDist = 15;
        int nearIdx = -1;
        for (int i = 0; i < 10; i++) {
            int dist = Dice.distance(enemySide.getPiece(i).getGridX(), enemySide.getPiece(i).getGridY(),
                    Input.getGridX(), Input.getGridY());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearIdx = i;
            }
        }
        int nearestDist2 = 15;
        int nearIdx2 = -1;
        for (int i = 0; i < 10; i++) {
            int dist = Dice.distance(enemySide.getPiece(i).getGridX(), enemySide.getPiece(i).getGridY(),
                    Input.getGridX(), Input.getGridY());
            if (i != nearIdx && dist < nearestDist2) {
                nearestDist2 = dist;
                nearIdx2 = i;
            }
        }
        // Piece state on both sides is reset before the two chosen pieces are placed, so nothing
        // carries over from the previous play.
        for (int i = 0; i < 10; i++) {
            board.getHomeSide().getPiece(i).resetState();
            board.getAwaySide().getPiece(i).resetState();
        }

        selectedPiece = enemySide.getPiece(nearIdx);
        targetPiece = enemySide.getPiece(nearIdx2);
        // The kicker stands on the spot; the receiver stands 82 units to the left, plus
        // `ScreenUtil.kickOffOffset`, and the two face each other.
        selectedPiece.setPosition(312, 457);
        targetPiece.setPosition(230 + ScreenUtil.kickOffOffset, 457);
        Board.getBall().attachTo(selectedPiece);
        selectedPiece.lookAt(targetPiece.getX(), targetPiece.getY());
        targetPiece.lookAt(selectedPiece.getX(), selectedPiece.getY());
        selectedPiece.prepareKick();
        board.resetPieces();
        Board.resetState();
        // A cursor is created for this side only when its control type is 1 and no cursor exists
        // yet.
        if(enemySide.getControlType()==1){
            if (board.getCursor()==null)
                ensureCursor();
        }
        ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
        
        state = 12;
    }

    /**
     * Throw-in style restart. The cursor's selection is written to the home side before the cursor
     * is removed. Attackers go to their attack cells and defenders to their defence cells using
     * column times 41 and row times 61; position and move target are set to the same point, so
     * nobody walks there.
     */
    private static void prepareMove() {
        Input.reset();
        if (board.getCursor() != null) {
            board.getHomeSide().applySelection(
                    board.getCursor().getSelection());
            board.removeCursor();
        }
        selectedPiece = null;
        for (int i = 0; i < 10; i++) {
            int ox = Board.columnOf(board.getAttackers().getPiece(i).getAttackCell())*41;
            int oy = Board.rowOf(board.getAttackers().getPiece(i).getAttackCell())*61;
            board.getAttackers().getPiece(i).setPosition(ox,oy);
            board.getAttackers().getPiece(i).moveTo(ox,oy,false);
            int nx = Board.columnOf(board.getDefenders().getPiece(i).getDefenceCell())*41;
            int ny = Board.rowOf(board.getDefenders().getPiece(i).getDefenceCell())*61;
            board.getDefenders().getPiece(i).setPosition(nx,ny);
            board.getDefenders().getPiece(i).moveTo(nx,ny,false);
        }
        // The ball carrier is placed at the board's restart point, and its grid cell becomes the
        // origin for the search below.
        Input.setPosition(Board.getRestartX(), Board.getRestartY());
        board.getBallCarrier().moveTo(Input.getX(),Input.getY(),false);
        board.getBallCarrier().setPosition(Input.getX(),Input.getY());
        int bx = board.getBallCarrier().getGridX();
        int by = board.getBallCarrier().getGridY();
        // The nearest attacker closer than 15 grid units, other than the carrier itself, becomes
        // the receiver.
        int nearestDist = 15;
        int nearIdx = -1;
        for (int i = 0; i < 10; i++) {
            if (board.getAttackers().getPiece(i) != board.getBallCarrier()) {
                int dist = Dice.distance(bx,by,
                        board.getAttackers().getPiece(i).getGridX(),board.getAttackers().getPiece(i).getGridY());
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearIdx = i;
                }
            }
        }
        selectedPiece = board.getAttackers().getPiece(nearIdx);
        // The receiver walks 82 units towards the middle: a restart at x 0 sends it to 82, and one
        // at x 624 sends it to 542.
        int side = (Input.getX() <= 312) ? 1 : -1;
        selectedPiece.moveTo(Input.getX()+(side*82),Input.getY(),false);
        board.getBallCarrier().getSide().takePossession();
        keyPressed = false;
        // Setting `placementReady` to false makes state 11 wait for both sides to settle before
        // aiming is allowed.
        placementReady = false;
        state = 11;
    }

    /**
     * Free-kick restart: the side that did not touch the ball last attacks, from its attack cells,
     * and the last side defends from its defence cells. Its piece 9 gets the ball just outside the
     * side edge, at x -20 or 644 depending on which half the input point is in, faces the centre
     * and starts its approach.
     */
    private void prepareAiTurn() {
        Side otherSide = Input.getLastSide() == board.getHomeSide() ? board.getAwaySide() : board.getHomeSide();
        moveFinished = false;
        Input.reset();
        if (board.getCursor() != null) {
            board.getHomeSide().applySelection(board.getCursor().getSelection());
            board.removeCursor();
        }
        for (int i = 0; i < 10; i++) {
            int ox = Board.columnOf(otherSide.getPiece(i).getAttackCell())*41;
            int oy = Board.rowOf(otherSide.getPiece(i).getAttackCell())*61;
            otherSide.getPiece(i).setPosition(ox,oy);
            otherSide.getPiece(i).moveTo(ox,oy,false);
            int px = Board.columnOf(Input.getLastSide().getPiece(i).getDefenceCell())*41;
            int py = Board.rowOf(Input.getLastSide().getPiece(i).getDefenceCell())*61;
            Input.getLastSide().getPiece(i).setPosition(px,py);
            Input.getLastSide().getPiece(i).moveTo(px,py,false);
        }
        focusedPiece = otherSide.getPiece(9);
        focusedPiece.setPosition(Input.getX()<312?-20:644,Input.getY());
        focusedPiece.moveTo(Input.getX()<312?-20:644,Input.getY(),false);
        focusedPiece.lookAt(312,457);
        Board.getBall().attachTo(focusedPiece);
        focusedPiece.beginApproach();
        // The view jumps to the same side as the taker, and then the shared origin is synced.
        if(Input.getX() < 312){
            Board.viewLeft();
        } else {
            Board.viewRight();
        }
        ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
        board.setView(Board.viewX, Board.viewY);
        board.setViewX(Board.viewX);
        // A cursor is created here only when the attacking side is the away side.
        if (board.getCursor() == null && otherSide == board.getAwaySide()) {
            board.createCursor();
        }
        keyPressed = false;
        state = 9;
    }

    private static void selectZone(int zone) {
        Input.reset();
        // Each zone sets an anchor for `Input` and a matching view; any other value leaves the
        // input reset and the view unchanged.
        switch (zone) {
            case 0: // top-left
                Input.setPosition(0,0);
                Board.viewTopLeft();
                break;
            case 1: // top-center
                Input.setPosition(312,61);
                Board.centerView();
                break;
            case 2: // top-right
                Input.setPosition(624,0);
                Board.viewTopRight();
                break;
            case 3: // bottom-left
                Input.setPosition(0,915);
                Board.viewBottomLeft();
                break;
            case 4: // bottom-center
                Input.setPosition(312,854);
                Board.centerView();
                break;
            case 5: // bottom-right
                Input.setPosition(624,915);
                Board.viewBottomRight();
                break;
        }
    }

    /**
     * Chooses the restart zone from the last side's direction and the input point. `x` and `y` are
     * read before `selectZone` resets the input. For example, direction 2 with y 300 and x 500
     * gives zone 2 and `gameMode` 0, while direction 4 with y 100 gives zone 1, `gameMode` 1 and
     * an offset of -15.
     */
    private void computeZone() {
        int x = Input.getX();
        int y = Input.getY();
        zoneOffset = 0;
        // Directions other than 2 and 4 leave `gameMode` unchanged and `zoneOffset` at 0.
        if (Input.getLastSide().getDirection() == 2) {
            if (y < 457) {
                // upper half, top-left or top-right
                selectZone(x < 312 ? 0 : 2);
                gameMode = 0;
            } else {
                // lower half, bottom-center
                selectZone(4);
                gameMode = 1;
                zoneOffset = 15;
            }
        }
        if (Input.getLastSide().getDirection() == 4) {
            if (y < 457) {
                // upper half, top-center
                selectZone(1);
                gameMode = 1;
                zoneOffset = -15;
            } else {
                // lower half, bottom-left or bottom-right
                selectZone(x < 312 ? 3 : 5);
                gameMode = 0;
            }
        }
    }

    /**
     * Restart after the ball went out of play: `mySide` is the side that did not touch it last.
     * The cursor's selection is written to the home side, then `computeZone` runs again on the
     * current input point to pick between the central placement and the lineup.
     */
    private void startTurn() {
        moveFinished = false;
        mySide = Input.getLastSide() == board.getHomeSide() ? board.getAwaySide() : board.getHomeSide();
        enemySide = mySide == board.getHomeSide() ? board.getAwaySide() : board.getHomeSide();
        moveFinished = false;

        mySide.prepareTurn();

        if (board.getCursor() != null) {
            board.getHomeSide().applySelection(board.getCursor().getSelection());
            board.removeCursor();
        }

        computeZone();
        int fx = 0;
        int fy = 0;
        // Central placement: piece 10 moves to x 312, shifted vertically by `zoneOffset`, the ball
        // is put at height 0 and both sides take their attack and defence cells.
        if (gameMode == 1) {
            mySide.getPiece(10).setPosition(312,mySide.getPiece(10).getY()+zoneOffset);
            mySide.getPiece(10).moveTo(312,mySide.getPiece(10).getY(),false);
            Board.getBall().setHeight(0);
            Board.centerView();

            for (int i = 0; i < 10; i++) {
                int ox = Board.columnOf(mySide.getPiece(i).getAttackCell())*41;
                int oy = Board.rowOf(mySide.getPiece(i).getAttackCell())*61;
                mySide.getPiece(i).moveTo(ox,oy,false);
                mySide.getPiece(i).setPosition(ox,oy);

                int nx = Board.columnOf(enemySide.getPiece(i).getDefenceCell())*41;
                int ny = Board.rowOf(enemySide.getPiece(i).getDefenceCell())*61;
                enemySide.getPiece(i).moveTo(nx,ny,false);
                enemySide.getPiece(i).setPosition(nx,ny);
            }
        } else if(gameMode == 0) {
            for (int i = 0; i < 10; i++) {
                // Lineup from the slot tables, with each enemy piece 20 units to the right of its
                // counterpart and every piece facing the input point. When the half check fails,
                // `fx` and `fy` keep their previous values, which start at 0.
                if (Input.getLastSide().getDirection() == 2) {
                    if (Input.getY() < ScreenUtil.height >> 1) {
                        fx = Board.columnOf(leftSlots[i]) * 41;
                        fy = Board.rowOf(leftSlots[i]) * 61;
                    }
                } else {
                    if (Input.getY() > ScreenUtil.height >> 1) {
                        fx = Board.columnOf(rightSlots[i]) * 41;
                        fy = Board.rowOf(rightSlots[i]) * 61;
                    }
                }
                mySide.getPiece(i).setPosition(fx,fy);
                mySide.getPiece(i).moveTo(fx,fy,false);
                mySide.getPiece(i).lookAt(Input.getX(),Input.getY());
                enemySide.getPiece(i).setPosition(fx+20,fy);
                enemySide.getPiece(i).moveTo(fx+20,fy,false);
                enemySide.getPiece(i).lookAt(Input.getX(),Input.getY());
            }

            // Piece 9 of the restarting side takes the restart point itself.
            mySide.getPiece(9).setPosition(Input.getX(),Input.getY());
            mySide.getPiece(9).moveTo(Input.getX(),Input.getY(),false);

        }
        ScreenUtil.setViewOrigin(Board.viewX, Board.viewY);
        board.setView(Board.viewX, Board.viewY);
        board.setViewX(Board.viewX);

        // A cursor is needed in state 8, which hides and shows it; `ensureCursor` creates one only
        // if none exists.
        ensureCursor();

        state = 8;
        ((GameView) app).refresh();
    }

    /**
     * Keeps at most one cursor on the board.
     */
    private static void ensureCursor() {
        if (board.getCursor() != null) {
            return;
        }
        board.createCursor();
    }

    /**
     * Fills the results table and switches to state 13. Row 0 holds the team names and row 1 the
     * scores. Row 2 holds possession as whole percentages, where home is rounded down and away
     * takes the rest: 30 and 20 give 60 and 40, and 1 and 2 give 33 and 67. Row 3 adds the
     * opponent's own goals to each score.
     */
    private static void showResults() {
        infoRows[0][0] = Settings.teamNames[Settings.playerTeam];
        infoRows[0][1] = Settings.teamNames[Settings.opponentTeam];

        infoRows[1][0] = "" + board.getHomeSide().getScore();
        infoRows[1][1] = "" + board.getAwaySide().getScore();

        int totalPossession = board.getHomeSide().getPossession() + board.getAwaySide().getPossession();
        infoRows[2][0] = "" + board.getHomeSide().getPossession() * 100 / totalPossession;
        infoRows[2][1] = "" + (100 - board.getHomeSide().getPossession() * 100 / totalPossession);

        infoRows[3][0] = "" + (board.getHomeSide().getScore() + board.getAwaySide().getOwnGoals());
        infoRows[3][1] = "" + (board.getAwaySide().getScore() + board.getHomeSide().getOwnGoals());

        boxWidth = TextUtil.stringWidth(titleText = MyApplication.texts.get("36")) + 20;
        boxX = ScreenUtil.width - TextUtil.stringWidth(titleText) >> 1;
        // `boxY` centres the title, the result line and the rows as a block of `infoRows.length +
        // 5` text heights.
        boxY = ScreenUtil.height - TextUtil.getHeight() * (infoRows.length + 5) + 2 >> 1;

        // The result text comes from one of three text keys, for a draw, a home win or a home
        // loss.
        resultText = board.getHomeSide().getScore() == board.getAwaySide().getScore() ? MyApplication.texts.get("65")
                : (board.getHomeSide().getScore() > board.getAwaySide().getScore() ? MyApplication.texts.get("63")
                : MyApplication.texts.get("64"));

        state = 13;
    }

    // pause - saves current state and shows the pause menu
    private static void pause() {
        // A call made while already in state 3 would save 3 itself; `resumeFromPause` avoids that
        // by checking the state first.
        savedState = state;
        state = 3;
    }

    /**
     * Handles a key press for the current state. After the state switch, key 48 adds a goal to
     * each side in any state.
     */
    public final void handleKey(KeyEvent event) {
        // The first key press after launch marks the application as started, vibrates for 100 and
        // starts the match music.
        if (!MyApplication.isStarted()) {
            MyApplication.setStarted(true);
            MyApplication.sound.vibrate(100);
            playMusic();
        }
        switch (state) {
            case 2: // playing
            case 8:
            case 9:
                // During play and the two restart states, keys 49 and 51 move the cursor's
                // selection back and keys 55 and 57 move it forward. Key 53 or game action 8 is
                // checked separately and also moves it forward.
                if (event.keyCode == 49 || 
                        event.keyCode == 51 ) {
                    if (board.getCursor() != null) {
                        board.getCursor().selectPrevious();
                    }
                } else if(
                    event.keyCode == 55 || 
                    event.keyCode == 57 ){
                    if (board.getCursor() != null) {
                        board.getCursor().selectNext();
                    }
                }
                if (event.keyCode == 53 || event.gameAction == 8) {
                    if(board.getCursor() != null){
                        board.getCursor().selectNext();
                    }
                }
                break;

            case 3: // pause menu
                // OK on the pause menu acts on `menuIndex`. The sound toggle saves the settings at
                // once; the help item lays out a text block 9 units wide and 11 high, with its
                // arrows on its right edge.
                if (event.keyCode == 53 || event.gameAction == 8) {
                    if (menuIndex == 0) {
                        state = savedState;
                        ((GameView) app).refresh();
                    } else if (menuIndex == 1) {
                        labels[0] = MyApplication.texts.get("QUESTION");
                        labelX[0] = ScreenUtil.width - TextUtil.stringWidth(labels[0]) >> 1;
                        state = 19;
                        ((GameView) app).refresh();
                    } else if (menuIndex == 2) {
                        Settings.soundOn = !Settings.soundOn;
                        if (Settings.soundOn) {
                            playMusic();
                        } else {
                            MyApplication.sound.stop();
                        }
                        Settings.save();
                    } else if (menuIndex == 3) {
                        boxY = ScreenUtil.height - 11 * ScreenUtil.unitHeight >> 1;
                        MenuScreen.layoutHelp(9 * ScreenUtil.unitWidth, 11 * ScreenUtil.unitHeight);
                        posX = (ScreenUtil.width - 9 * ScreenUtil.unitWidth >> 1) + 9 * ScreenUtil.unitWidth - ScreenUtil.arrowWidth;
                        posY = ScreenUtil.height - 11 * ScreenUtil.unitHeight >> 1;
                        state = 18;
                    }
                } else if (event.keyCode == 50 || event.gameAction == 1) {
                    // Menu movement is clamped to 0 and 3 rather than wrapping round.
                    if (--menuIndex < 0) {
                        menuIndex = 0;
                    }
                } else if (event.keyCode == 56 || event.gameAction == 6) {
                    if (++menuIndex > 3) {
                        menuIndex = 3;
                    }
                }
                break;

            case 10: // turn message
                // OK carries out the restart chosen by the last `startAction`; BACK opens the
                // pause menu and leaves `subState` intact for the return.
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) { //key OK
                    if(subState==0){
                        startTurn();
                    }
                     else if(subState==1){
                        prepareAiTurn();
                    }
                    else if (subState==2){
                        prepareMove();
                    }
                     else if(subState==3){
                        prepareSelection();
                    }
                    else if(subState==4){
                        showFormation(false);
                    }
                    else if (subState==5) {
                        // The extra period runs for 2:00 with `transitionPending` set, so the next
                        // goal ends the match; `periodsLeft` is not reset.
                        transitionPending = true;
                        seconds=0;
                        minutes=2;
                        prepareSelection();
                    }
                } 
                else if(event.keyCode == KeyCodes.BACK || event.gameAction == KeyCodes.BACK){
                    pause();
                }
                break;

            case 13: // results
                if (event.keyCode == KeyCodes.BACK) {
                    pause();
                } else if (event.keyCode == KeyCodes.OK) { //key OK
                    // In a cup match, OK records the result through `league.addResult` with one
                    // pair of arguments for each outcome (the home score is the player's), adds
                    // the home score under code 5, sorts the table, advances the round while it is
                    // below 3 and plays the remaining 32 fixtures before showing the cup screens.
                    if (multiplayer) {
                        playerLeads = false;
                        if (board.getHomeSide().getScore() == board.getAwaySide().getScore()) {
                            MyApplication.league.addResult(MyApplication.league.getPlayerTeam(), 3, 1);
                            MyApplication.league.addResult(MyApplication.league.getOpponentTeam(), 3, 1);
                        } else if (board.getHomeSide().getScore() < board.getAwaySide().getScore()) {
                            MyApplication.league.addResult(MyApplication.league.getPlayerTeam(), 2, 1);
                            MyApplication.league.addResult(MyApplication.league.getOpponentTeam(), 1, 1);
                        } else if (board.getHomeSide().getScore() > board.getAwaySide().getScore()) {
                            playerLeads = true;
                            MyApplication.league.addResult(MyApplication.league.getPlayerTeam(), 1, 1);
                            MyApplication.league.addResult(MyApplication.league.getOpponentTeam(), 2, 1);
                        }
                        MyApplication.league.addResult(MyApplication.league.getPlayerTeam(), 5, board.getHomeSide().getScore());
                        MyApplication.league.sort();
                        if (MyApplication.league.getRound() < 3) {
                            MyApplication.league.nextRound();
                            MyApplication.league.save();
                        }
                        MyApplication.league.playRemaining(32);
                        showCupProgress();
                        // Statistics are cleared only after `showResults` has already read them.
                        board.getHomeSide().clearStats();
                        board.getAwaySide().clearStats();
                    } else {
                        board.getHomeSide().clearStats();
                        board.getAwaySide().clearStats();
                        exitToMenu(); // quit to menu
                    }
                }
                break;
            case 14: // toss
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) { //key OK
                    // Two OKs are needed: the first flips the coin and wraps the result text into
                    // `labels[2]` and, if there is a second line, `labels[3]`; the second sets the
                    // starting side (home when the result is 0) and starts the kick-off.
                    if (tossStarted) {
                        tossResultText = null;
                        board.setStartingSide(tossResult==0?board.getHomeSide():board.getAwaySide());
                        prepareSelection();
                        return;
                    } else {
                        tossStarted = true;
                        tossResult = Dice.random(2);
                        dragStep = tossResult == 1 ? -5 : 5;
                        tossResultText = tossResult==1?MyApplication.texts.get("TOSS_WIN"):MyApplication.texts.get("TOSS_LOST");
                        System.out.println("str2: "+tossResultText);
                        ScreenUtil.lines = TextUtil.wrap(tossResultText, 11 * ScreenUtil.unitWidth);
                        labels[2] = ScreenUtil.lines.elementAt(0).toString();
                        if(ScreenUtil.lines.size()!=1){
                            labels[3] = ScreenUtil.lines.elementAt(1).toString();
                        }
                        return;
                    }
                } else if (event.keyCode == KeyCodes.BACK || event.gameAction == KeyCodes.BACK) {
                    pause();
                }
                break;            
            case 15:
                // OK takes the league's next opponent, updates the team graphics and starts a new
                // match.
                if (event.keyCode == KeyCodes.OK) {
                    Settings.opponentTeam = MyApplication.league.getNextOpponent();
                    ScreenUtil.setTeams(Settings.playerTeam + 1, Settings.opponentTeam + 1);
                    restartMatch();
                }
                break;

            case 16: // formation choice
                // Keys 52 and 54 (or game actions 2 and 5) step through the formations, clamped at
                // both ends, and apply each choice to `Settings` at once.
                if (event.keyCode == 52 || event.gameAction == 2) {
                    formationIndex--;
                    if (formationIndex <= 0) {
                        formationIndex = 0;
                    }
                    Settings.selectFormation(formationIndex);
                } else if (event.keyCode == 54 || event.gameAction == 5) {
                    formationIndex++;
                    if (formationIndex > Settings.formationCount - 1) {
                        formationIndex = Settings.formationCount - 1;
                    }
                    Settings.selectFormation(formationIndex);
                }
                // OK sets the home formation. At match start it prepares the toss: the labels and
                // the bar are cleared, the toss prompt wraps into up to two lines and the clock is
                // reloaded. At half time it applies both formations instead and gives the kick-off
                // to the other side, e.g. with a toss result of 0 home starts the first half and
                // away the second.
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) { //key OK
                    board.getHomeSide().setFormation(Settings.formation);
                    if(formationShown){
                        tossStarted = false;
                        formationShown = false;
                        dragX = 0;
                        dragStep = 0;
                        board.resetPieces();
                        board.resetPositions();
                        Board.resetState();
                        labels[0] = null;
                        labels[1] = null;
                        labels[2] = null;
                        labels[3] = null;
                        ScreenUtil.lines = TextUtil.wrap(MyApplication.texts.get("TOSS"), 11 * ScreenUtil.unitWidth);
                        if(ScreenUtil.lines.size()!=1){
                            labels[0] = ScreenUtil.lines.elementAt(0).toString();
                            labels[1] = ScreenUtil.lines.elementAt(1).toString();
                        } else {
                            labels[0] = ScreenUtil.lines.elementAt(0).toString();
                        }
                        if (!multiplayer) {
                            seconds = Settings.matchSeconds;
                            minutes = Settings.matchMinutes;
                        } else {
                            seconds = Settings.cupSeconds;
                            minutes = Settings.cupMinutes;
                        }
                        timeText.setLength(0);
                        timeText.append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds);
                        updateTopBar();
                        state = 14; // go to toss
                    } else {
                        board.getHomeSide().applyFormation();
                        board.getAwaySide().applyFormation();
                        board.setStartingSide(tossResult==0?board.getAwaySide():board.getHomeSide());
                        board.removeCursor();
                        prepareSelection();
                    }
                }
                ((GameView) app).refresh();
                break;
            case 18: // scrolling text
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) {
                    state = 3; // back to pause menu
                } else if (event.keyCode == 50 || event.gameAction == 1) {
                    ScreenUtil.scrollUp();
                } else if (event.keyCode == 56 || event.gameAction == 6) {
                    ScreenUtil.scrollDown();
                }
                break;
            case 19: // quit confirm
                // OK leaves for the menu; BACK returns to the pause menu.
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) {
                    exitToMenu();
                } else if (event.keyCode == KeyCodes.BACK || event.gameAction == KeyCodes.BACK) {
                    state = 3; // back to pause menu
                }
                break;

            case 20: // cup won
                // The cup-won screen acts only while `exitPending` is set, and the cup settings
                // are reset before leaving.
                if (event.keyCode == KeyCodes.OK || event.gameAction == KeyCodes.OK) {
                    if (exitPending) {
                        exitPending = false;
                        Settings.resetCup();
                        exitToMenu();
                        return;
                    }
                }
                break;

            case 21:
                if (event.keyCode == KeyCodes.OK) {
                    MyApplication.league.reset();
                    exitToMenu();
                }
                break;

            case 23: // cup table
                // OK on the cup table first moves `endState` from 0 to 1 or 2 according to
                // `league.isQualified()`, advancing a round of 3 or more first. The next OK then
                // starts the next match (1) or resets the cup and league and leaves (2).
                if (event.keyCode == KeyCodes.OK) { //key OK
                    if(endState==0){
                        if (MyApplication.league.getRound() >= 3) {
                            MyApplication.league.nextRound();
                            MyApplication.league.save();
                        }
                        if(!MyApplication.league.isQualified()){
                            endState=2;
                        }
                        if(MyApplication.league.isQualified()){
                            endState=1;
                        }
                    } else if (endState==1) {
                        Settings.opponentTeam = MyApplication.league.getNextOpponent();
                        ScreenUtil.setTeams(Settings.playerTeam + 1, Settings.opponentTeam + 1);
                        restartMatch();
                    } else if (endState==2) {
                        Settings.resetCup();
                        MyApplication.league.reset();
                        exitToMenu();
                    }
                }
                break;

        }
        // key 0
        if (event.keyCode == 48) {
            board.getHomeSide().addGoal();
            board.getAwaySide().addGoal();
            board.refreshScore();
        }
    }

    /**
     * Handles key releases: during play, releasing 49, 55, 53 or game action 8 sets `keyPressed`,
     * and BACK pauses. In the set-piece and kick-off states a release triggers the kick.
     */
    public final void handleKeyRelease(KeyEvent event) {
        switch (state) {
            case 2: // playing
            case 8:
            case 9: {
                if (event.keyCode == 55 || event.keyCode == 49) {
                    keyPressed = true;
                }
                if (event.keyCode == 53 || event.gameAction == 8) {
                    keyPressed = true;
                    return;
                }
                if (event.keyCode == KeyCodes.BACK || event.gameAction == KeyCodes.BACK) { //key back
                    pause();
                    return;
                }
                break;
            }
            case 11:
                if (placementReady) {
                    int dx = Input.getX();
                    int dy = Input.getY();
                    // `Dice.direction` fills `targetCoords` from the input point and the kicker's
                    // position; the ball is then kicked with 80 as its third argument.
                    Dice.direction(targetCoords,dx,dy,selectedPiece.getX(),selectedPiece.getY());
                    Board.getBall().kick(targetCoords[0],targetCoords[1],80);
                    return;
                }
                break;
            case 12: // kick-off
                // The kick-off pass goes towards the receiver with 30 as the third argument,
                // unless the receiver is already selected.
                if (targetPiece != null) {
                    if (Input.getSelected() != null && Input.getSelected() == targetPiece) {
                        return;
                    }
                    int dx = Input.getX();
                    int dy = Input.getY();
                    Dice.direction(targetCoords,dx,dy,targetPiece.getX(),targetPiece.getY());
                    Board.getBall().kick(targetCoords[0],targetCoords[1],30);
                }
                keyPressed = false;
                break;
            case 16:
                return;
            case 17:
                return;
        }
    }

    /**
     * Starts the next cup match on the same screen: it resets the clock and both periods, redraws
     * the score and reopens the formation screen with a toss to follow.
     */
    private void restartMatch() {
        if (!multiplayer) {
            seconds = Settings.matchSeconds;
            minutes = Settings.matchMinutes;
        } else {
            seconds = Settings.cupSeconds;
            minutes = Settings.cupMinutes;
        }
        periodsLeft = 2;
        timeText.setLength(0);
        timeText.append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds);
        updateScoreText();
        showFormation(true);
        updateTopBar();
    }

    /**
     * Restarts track 0 with argument -1 if sound is on and stops all sound otherwise. A new
     * `MenuScreen` becomes the active screen, and `board` is cleared so that the next match builds
     * a fresh one. State 0 has no case in `updateState`, so this screen does nothing more.
     */
    private void exitToMenu() {
        if (Settings.soundOn) {
            if (Settings.soundOn) {
                MyApplication.sound.stop();
                MyApplication.sound.play(0, -1);
            }
        } else {
            MyApplication.sound.stop();
        }
        MyApplication.activeScreen = MyApplication.menuScreen = new MenuScreen();
        MyApplication.gameScreen = null;
        board = null;
        state = 0;
    }

    private void showCupProgress() {
        // The cup is saved before any screen is chosen. In round 7 the outcome leads either to the
        // cup-won splash or to the game-over table (`endState` 2); every other round shows the
        // standings (`endState` 0).
        Settings.saveCup();

        if (MyApplication.league.getRound() == 7) {
            if (playerLeads) {
                ScreenUtil.splashImage = new Image("/win.png");
                ScreenUtil.prepareText("62", 9*ScreenUtil.unitWidth, 9*ScreenUtil.unitWidth);
                exitPending = true;
                state = 20; // cup won
                ((GameView) app).refresh();
            }
            if (!playerLeads) {
                endState = 2;
                state = 23;
                return;
            }
        } else {
            endState = 0;
            state = 23;
        }
    }

    /**
     * Draws the current state. Most screens paint the board, draw the overlay image and then their
     * own panel, and the clip is reset to the full screen before each panel.
     */
    public final void render(Canvas g) {
        switch (state) {
            case 2: // playing
                renderBoard(g);
                return;
            case 3: { // pause menu
                // The four menu items are centred as one block: with a height of 320, items 30
                // high, a spacing of 4 and a gap of 12, the top is `(320 - 120 - 12) >> 1 = 94`
                // and the rows start at 94, 128, 162 and 196. The sound icon sits on row 2, in
                // frame 0 when sound is on and frame 1 when it is off.
                int gap = 3 * ScreenUtil.spacing;
                board.paint(g);
                clearScreen(g);
                g.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                ScreenUtil.drawFrame(g, 10, 10);
                blinkTimer++;
                int cursorBlinkWindow = 200;
                if (blinkTimer > cursorBlinkWindow) {
                    blinkTimer = 0;
                }
                for (int row = 0; row < 4; row++) {
                    ScreenUtil.menuItems.setFrame(row);
                    ScreenUtil.menuItems.setPosition((ScreenUtil.width - ScreenUtil.menuItemWidth) >> 1, (((ScreenUtil.height - 4 * ScreenUtil.menuItemHeight) - gap) >> 1) + row * (ScreenUtil.menuItemHeight + ScreenUtil.spacing));
                    ScreenUtil.soundIcon.setFrame(Settings.soundOn?0:1);
                    ScreenUtil.soundIcon.setPosition(((ScreenUtil.width - ScreenUtil.menuItemWidth) >> 1) + ScreenUtil.soundIconX, (((ScreenUtil.height - 4 * ScreenUtil.menuItemHeight) - gap) >> 1) + 2 * (ScreenUtil.menuItemHeight + ScreenUtil.spacing) + ScreenUtil.soundIconY);
                    if (menuIndex != row) {
                        ScreenUtil.menuItems.paint(g);
                        if (row == 2) {
                            ScreenUtil.soundIcon.paint(g);
                        }
                    } else {
                        int blinkPeriod = 20;
                        if (blinkTimer % blinkPeriod <= 10) {
                            ScreenUtil.menuItems.paint(g);
                            ScreenUtil.soundIcon.paint(g);
                        }
                    }
                }
                return;
            }
            case 4:
                return;
            case 5:
                return;
            case 8:
                // The restart states fill the whole screen before painting the board, then draw
                // the score bar on top.
                g.setColor(16777215);
                g.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                board.paint(g);
                clearScreen(g);
                ScreenUtil.drawScoreBar(g, 0, 0);

                break;
            case 9:
                g.setColor(16777215);
                g.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                board.paint(g);
                clearScreen(g);
                ScreenUtil.drawScoreBar(g, 0, 0);
                drawCorner(g);
                break;
            case 10: { // turn message
                board.paint(g);
                clearScreen(g);
                g.setClip(0,0,ScreenUtil.width,ScreenUtil.height);
                // A banner 40 high across the screen's middle carries the message for `subState`;
                // for choice 0 the text depends on the `gameMode` that `computeZone` set before
                // the message appeared.
                g.setColor(16448769);
                g.fillRect(0,(ScreenUtil.height>>1)-20,ScreenUtil.width, 40);
                g.setColor(197123);
                g.drawRect(-1,(ScreenUtil.height>>1)-20,ScreenUtil.width+2, 40);

                message = "";
                if(subState==0){
                    if(gameMode == 1){
                        message = MyApplication.texts.get("INGAME_6");
                    } else {
                        message = MyApplication.texts.get("INGAME_5");
                    }
                }else if(subState==1){
                    message = MyApplication.texts.get("INGAME_4");
                } else if (subState==2){
                    message = MyApplication.texts.get("INGAME_1");
                } else if(subState==3){
                    message = MyApplication.texts.get("INGAME_2");
                } else if(subState==4){
                    message = MyApplication.texts.get("INGAME_3");
                } else if (subState==5) {
                    message = MyApplication.texts.get("67");
                }
                TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(message))>>1, (ScreenUtil.height>>1)-10, message);

                drawCorner(g);
                ScreenUtil.drawSoftKeys(g, 2);
                break;
            }
            case 11:
                g.setColor(16777215);
                g.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                board.paint(g);
                clearScreen(g);
                break;
            case 12: // kick-off
                g.setColor(16777215);
                g.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                board.paint(g);
                clearScreen(g);
                drawCorner(g);
                break;
            case 13: // results
                renderBoard(g);
                // Draws the title with an underline that starts 10 left of `boxX` and is
                // `boxWidth` long, then the result text and a gap, then each row with its caption
                // centred, the home value at the left margin and the away value right-aligned.
                ScreenUtil.drawFrame(g, 11, 12);
                drawY = boxY;
                TextUtil.drawString(g, boxX, drawY, titleText);
                drawY = drawY + TextUtil.getHeight();
                g.setColor(0);
                g.drawLine(boxX-10,drawY,(boxX-10)+boxWidth,drawY);
                drawY = drawY + 2;
                TextUtil.drawString(g, ScreenUtil.width - TextUtil.stringWidth(resultText) >> 1, drawY, resultText);
                drawY = drawY + TextUtil.getHeight()*3;
                for (int i = 0; i < resultLabels.length; i++) {
                    TextUtil.drawString(g, ScreenUtil.width - TextUtil.stringWidth(resultLabels[i]) >> 1, drawY, resultLabels[i]);
                    TextUtil.drawString(g, ScreenUtil.margin, drawY, infoRows[i][0]);
                    TextUtil.drawString(g, ScreenUtil.width - ScreenUtil.margin - TextUtil.stringWidth(infoRows[i][1]), drawY, infoRows[i][1]);
                    drawY = drawY + TextUtil.getHeight();
                }

                drawCorner(g);
                ScreenUtil.drawSoftKeys(g,2);
                break;

            case 14: { // toss
                    final int frameColumns = 12;
                    int frameRows = 10;
                    board.paint(g);
                    clearScreen(g);
                    ScreenUtil.drawFrame(g,frameColumns,frameRows);
                    // The coin is centred, the prompt lines sit one and two text heights above it,
                    // and the toss bar (shifted by `dragX`) sits just below it between the two
                    // team names.
                    int coinX = ScreenUtil.width - ScreenUtil.coinWidth >> 1;
                    int coinY = ScreenUtil.height - ScreenUtil.coinHeight >> 1;
                    if(!tossStarted){
                        // spin the coin until it is tossed
                        if (++tossFrame > 6) {
                            tossFrame = 2;
                        }
                    } else {
                        tossFrame = tossResult;
                    }
                    ScreenUtil.coin.setFrame(tossFrame);
                    ScreenUtil.coin.setPosition(coinX, coinY);
                    ScreenUtil.coin.paint(g);
                    ScreenUtil.drawSoftKeys(g,2);
                    
                    if(labels[0] != null)
                        TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(labels[0]))>>1,(coinY - (TextUtil.getHeight()<<1)), labels[0]);
                    if(labels[1] != null)
                        TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(labels[1]))>>1,(coinY - TextUtil.getHeight()),labels[1]);

                    int tableY = coinY + ScreenUtil.coinHeight;
                    
                    ScreenUtil.tossBar.setFrame(0);
                    ScreenUtil.tossBar.setPosition(((ScreenUtil.width - ScreenUtil.tossBarWidth) >> 1) + dragX, tableY);
                    ScreenUtil.tossBar.paint(g);
                    TextUtil.drawString(g,ScreenUtil.margin,tableY,Settings.teamNames[Settings.playerTeam]);
                    TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(Settings.teamNames[Settings.opponentTeam])) - ScreenUtil.margin,tableY, Settings.teamNames[Settings.opponentTeam]);


                    // This local `infoY` hides the static field of the same name inside this
                    // block; the result text sits two text heights below the bar, and a two-line
                    // result starts one height higher.
                    int infoY = tableY + (TextUtil.getHeight()<<1);
                    if(tossResultText!=null){
                        if(labels[3] == null){
                            if(labels[2] != null)
                                TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(labels[2]))>>1,infoY,labels[2]);
                        } else {
                            if(labels[2] != null)
                                TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(labels[2]))>>1,infoY-TextUtil.getHeight(),labels[2]);
                            if(labels[3] != null)
                                TextUtil.drawString(g,(ScreenUtil.width - TextUtil.stringWidth(labels[3]))>>1,infoY,labels[3]);
                        }
                    }
                    drawCorner(g);
                }
                break;

            case 15:
                board.paint(g);
                clearScreen(g);
                g.setClip(0,0,ScreenUtil.width,ScreenUtil.height);
                ScreenUtil.drawFrame(g, 11, 14);
                ScreenUtil.drawSoftKeys(g,2);
                break;

            case 16: { // formation choice
                    final int frameRows = 12;
                    // Two copies of the formation sprite, the second mirrored, stand side by side
                    // and centred; an arrow appears on each side where there is another formation
                    // in that direction.
                    board.paintAt(g,0,0);
                    ScreenUtil.drawFrame(g,10,frameRows);
                    int formationY = ScreenUtil.height-ScreenUtil.formationHeight >> 1;
                    int leftHandX = ScreenUtil.width - (ScreenUtil.formationWidth<<1) >> 1;
                    int arrowY = ScreenUtil.height - ScreenUtil.arrowHeight >> 1;

                    TextUtil.drawString(g,labelX[0],formationY - (TextUtil.getHeight()<<1), labels[0]);

                    ScreenUtil.formationSprite.setMirror(false);
                    ScreenUtil.formationSprite.setFrame(0);
                    ScreenUtil.formationSprite.setPosition(leftHandX, formationY);
                    ScreenUtil.formationSprite.paint(g);
                    ScreenUtil.formationSprite.setMirror(true);
                    ScreenUtil.formationSprite.setFrame(0);
                    ScreenUtil.formationSprite.setPosition(leftHandX + ScreenUtil.formationWidth, formationY);
                    ScreenUtil.formationSprite.paint(g);
                    boxX = ScreenUtil.width - TextUtil.stringWidth(Settings.formationNames[formationIndex]) >> 1;
                    boxY = formationY + ScreenUtil.formationHeight + TextUtil.getHeight();
                    TextUtil.drawString(g,boxX,boxY,Settings.formationNames[formationIndex]);
                    if(formationIndex != 0){
                        ScreenUtil.arrows.setFrame(0);
                        ScreenUtil.arrows.setPosition(leftHandX-ScreenUtil.arrowWidth-2, arrowY);
                        ScreenUtil.arrows.paint(g);
                    }
                    if(formationIndex != Settings.formationCount-1){
                        ScreenUtil.arrows.setFrame(1);
                        ScreenUtil.arrows.setPosition(leftHandX+(ScreenUtil.formationWidth<<1)+2, arrowY);
                        ScreenUtil.arrows.paint(g);
                    }

                    g.setColor(0);

                    // Each of the ten formation cells is mirrored as 224 minus `Board.toCell(...)`
                    // and drawn as a 5×5 dot scaled by `cellWidth` and `cellHeight`, 20 below the
                    // sprite top; the extra dot after the loop sits at the bottom centre.
                    for (int i = 0; i < 10; i++) {
                        int dx = 224 - Board.toCell(Settings.formation[i]);
                        int dy = 224 - Board.toCell(Settings.formation[i]);
                        int px = leftHandX + (Board.columnOf(dx) * cellWidth);
                        int py = formationY + 20 + (Board.rowOf(dy) * cellHeight);
                        g.fillRect(px, py, 5, 5);
                    }

                    g.fillRect((ScreenUtil.width >> 1) - 2, formationY + ScreenUtil.formationHeight - 15, 5, 5);
                    ScreenUtil.drawSoftKeys(g,2);

                }
                break;

            case 17:
                return;

            case 18: { // scrolling text
                    final int frameRows = 12;
                    ScreenUtil.drawFrame(g,10,frameRows);
                    ScreenUtil.drawSoftKeys(g,2);
                    ScreenUtil.drawText(g,0,boxY);
                    // The up arrow shows once the text has scrolled, and the down arrow shows
                    // until it reaches `textScrollMax`; they are `10 * unitWidth + 10` apart
                    // vertically.
                    if(ScreenUtil.textScroll != 0){
                        ScreenUtil.arrows.setFrame(2);
                        ScreenUtil.arrows.setPosition(posX, posY);
                        ScreenUtil.arrows.paint(g);
                    }
                    if(ScreenUtil.textScroll != ScreenUtil.textScrollMax){
                        ScreenUtil.arrows.setFrame(3);
                        ScreenUtil.arrows.setPosition(posX, posY+(10*ScreenUtil.unitWidth+10));
                        ScreenUtil.arrows.paint(g);
                    }
                }
                break;

            case 19: // quit confirm
                g.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                ScreenUtil.drawDialog(g);
                ScreenUtil.drawSoftKeys(g,2);
                ScreenUtil.drawDialogButtons(g,3);
                TextUtil.drawString(g,labelX[0], ScreenUtil.height-TextUtil.getHeight() >> 1, labels[0]);
                break;

            case 20: // cup won
                board.paint(g);
                clearScreen(g);
                g.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                ScreenUtil.drawFrame(g, 10, 10);
                ScreenUtil.drawSoftKeys(g,2);
                // Without a splash image a placeholder is drawn; otherwise the image is centred
                // and the prepared text starts right below it.
                if (ScreenUtil.splashImage == null) {
                    ScreenUtil.drawPlaceholder(g);
                } else {
                    ScreenUtil.splashImage.draw(g, ScreenUtil.width-ScreenUtil.splashImage.getWidth() >> 1, ScreenUtil.height-ScreenUtil.splashImage.getHeight() >> 1);
                    ScreenUtil.drawText(g,0,(ScreenUtil.height-ScreenUtil.splashImage.getHeight() >> 1)+ScreenUtil.splashImage.getHeight());
                }
                break;

            case 21:
                board.paint(g);
                clearScreen(g);
                g.setClip(0,0,ScreenUtil.width,ScreenUtil.height);
                ScreenUtil.drawFrame(g, 11, 13);

                ScreenUtil.drawSoftKeys(g,2);
                message = "GAME OVER";
                TextUtil.drawString(g, (ScreenUtil.width-TextUtil.stringWidth(message))>>1, (ScreenUtil.height>>1)-10, message);

                break;

            case 22: // short wait, the board stays frozen
                renderBoard(g);
                break;
            case 23: // cup table
                board.paint(g);
                clearScreen(g);
                g.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                ScreenUtil.drawFrame(g, 11, 14);

                // `endState` 0 and 1 both paint the league table and differ only in its last
                // argument; 2 shows "GAME OVER" in place of the table.
                if (endState==0) {
                    MyApplication.league.paintTable(g,0,ScreenUtil.getTableTop(),ScreenUtil.tableHeight,false);
                } else if (endState==1) {
                    MyApplication.league.paintTable(g,0,ScreenUtil.getTableTop(),ScreenUtil.tableHeight,true);
                } else if (endState==2) {
                    message = "GAME OVER";
                    TextUtil.drawString(g, (ScreenUtil.width-TextUtil.stringWidth(message))>>1, (ScreenUtil.height>>1)-10, message); 

                }
                
                ScreenUtil.drawSoftKeys(g,2);
                break;
        }
    }

    /**
     * Used during play, the wait and the results screen; the score bar is left out on the results
     * screen, which has its own panel.
     */
    private void renderBoard(Canvas g) {
        board.paint(g);
        clearScreen(g);
        drawCorner(g);
        if(state!=13){
            ScreenUtil.drawScoreBar(g,0,0);
        }
    }

    /**
     * Rebuilds the score line, centres it on the bar (e.g. `(240 - 120) >> 1 = 60`) and redraws
     * the bar.
     */
    private void updateScoreText() {
        infoBuffer.setLength(0);
        infoBuffer.append(Settings.teamNames[Settings.playerTeam])
                .append(" ")
                .append(board.getHomeSide().getScore())
                .append(" - ")
                .append(board.getAwaySide().getScore())
                .append(" ")
                .append(Settings.teamNames[Settings.opponentTeam]);
        clockX = (ScreenUtil.width-TextUtil.stringWidth(infoBuffer.toString()) >> 1);
        updateTopBar();
    }

    /**
     * The clip is reset before the overlay so that it is not cut by a clip left from earlier
     * drawing.
     */
    private static void clearScreen(Canvas g) {
        g.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
        ScreenUtil.overlay.draw(g, 0, 0);
    }

    /**
     * Draws into the off-screen bar graphics and does nothing during loading. It fills the whole
     * bar in one colour and then all but its last row in a second colour, leaving a one-pixel
     * bottom line, then draws the clock icon at x 2, the time just to its right and the centred
     * score line.
     */
    private void updateTopBar() {
        if(state==1)
            return;
        ScreenUtil.barGraphics.setColor(197123);
        ScreenUtil.barGraphics.fillRect(0,0, screenWidth, ScreenUtil.barHeight);
        ScreenUtil.barGraphics.setColor(16448769);
        ScreenUtil.barGraphics.fillRect(0,0, screenWidth, ScreenUtil.barHeight-1);

        ScreenUtil.clockIcon.draw(ScreenUtil.barGraphics, 2, infoX);
        TextUtil.drawString(ScreenUtil.barGraphics,clockX,infoY,infoBuffer.toString());
        TextUtil.drawString(ScreenUtil.barGraphics,ScreenUtil.clockIconWidth+5,infoY, timeText.toString());
    }

    /**
     * Puts the corner logo 5 pixels in from the bottom-right edge.
     */
    private static void drawCorner(Canvas g) {
        g.setClip(0,0,ScreenUtil.width,ScreenUtil.height);
        ScreenUtil.cornerLogo.draw(g, (ScreenUtil.width - ScreenUtil.cornerLogoWidth)-5, (ScreenUtil.height - ScreenUtil.cornerLogoHeight)-5);
    }

    /**
     * Stops the sound and opens the pause menu unless it is already open; it never returns to the
     * saved state itself.
     */
    public final void resumeFromPause() {
        MyApplication.sound.stop();
        if (state != 3) {
            pause();
            return;
        }
        state = 3;
    }

    public final void onPause() {
    }

    /**
     * Freezes play for the short wait, after which state 22 calls `startAction` with `nextState`;
     * the counter starts again from 0 on every call.
     */
    private static void startWait(int nextState) {
        waitTicks = 0;
        waitNext = nextState;
        state = 22;
    }

    /**
     * Does nothing when sound is off; otherwise it stops the current sound and plays
     * `Sounds.matchMusic` with -1 as the second argument, as `exitToMenu` does for the menu track.
     */
    private static void playMusic() {
        if (!Settings.soundOn) {
            return;
        }
        MyApplication.sound.stop();
        MyApplication.sound.play(Sounds.matchMusic, -1);
    }
}
