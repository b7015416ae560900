/*
 * Drives computer-controlled units on a 15 by 15 grid of 30 x 44 pixel cells. planMove steers the
 * unit in slot 10 of one team toward a point on a circle beyond its own end, or makes it pass when
 * it is a controlled away unit. computeTarget and chooseApproach write that point into
 * outAimX/outAimY from the circle bounds that initBounds must have set first. planUnit clears
 * outCellScore, adds bonuses and penalties from the unit's home area, teammates, the ball and
 * opponents, keeps the three best allowed cells in outTarget through assignCell and chooseCell,
 * then walks, passes or shoots based on them. The static fields are scratch state shared by all
 * calls, so each result holds only until the next call overwrites it.
 */
package sk.minotra.spf;

import sk.minotra.game.GameScene;
import sk.minotra.game.GameScreen;

/**
 * Computer control for units: target points on circles beyond each end, pass and shot choices, and
 * a 15 x 15 scoring grid (outCellScore, indexed [column][row]) from which each unit picks a cell. All
 * state is static and shared between calls.
 */
public final class AiController {
    private static Car outReceiver;
    private static Wanderer outProjectile;
    private static Paddle outShotGoal;
    /**
     * Per-cell OR of the side values of every unit except the one being planned; rebuilt in
     * planUnit just before cells are chosen.
     */
    private static byte[][] outOccupancy = new byte[15][15];
    /**
     * Cleared at the start of each planUnit call; cells can go negative, and scoreReachable only
     * raises cells at zero or below.
     */
    private static int[][] outCellScore = new int[15][15];
    /**
     * The three best cells as {score, cellIndex}, best first, where cellIndex is row * 15 +
     * column; filled by assignCell and read back by planUnit.
     */
    private static int[][] outTarget = new int[3][2];
    private static int outDistance;
    private static int outBallDistance;
    private static Car outMover;
    private static int outCentreY;
    private static int outTrackerDx;
    private static int outTrackerDy;
    private static int outAimAngle;
    private static int outRefAngle;
    private static int outAimX;
    private static int outAimY;
    private static int outCentreX;
    /**
     * Circle-centre y values: outFrontLow lies at or below 0 and outFrontHigh at or above 664,
     * both pushed out by screenWidth * 100 / 240.
     */
    private static int outFrontLow;
    private static int outFrontHigh;
    private static int outFrontRadius;
    private static int outCircleX;
    private static int outCircleY;
    private static int outBallX;
    private static int outBallY;
    /**
     * Ray parameters of the two circle crossings, in sixteenths of one velocity step.
     */
    private static long outLerpHigh;
    private static long outLerpLow;
    private static int outLaneX1;
    private static int outLaneY1;
    private static int outLaneHitX;
    private static int outLaneHitY;
    private static int outVelX;
    private static int outVelY;
    private static int outCircleRadius;
    private static long outRouteDist2;
    private static long outRouteCross2;
    private static long outRouteCross;
    private static long outRouteDot;
    private static long outRouteDiscrim;
    private static long outRouteDot2;
    private static int outAimOffsetX;
    private static int outAimOffsetY;
    private static int outChosenIndex;
    /**
     * Which outTarget slot chooseCell compares next; assignCell resets it to 0 and each chooseCell
     * call advances it by one.
     */
    private static int outSlot = 0;
    /**
     * The entry pushed out of the current slot, handed on to the next chooseCell call.
     */
    private static int outCarriedIndex;
    private static int outCarriedScore;
    /**
     * Receives the unit vector from Geometry.unitVectorTo when a shot is taken.
     */
    private static int[] outOutPoint = new int[2];
    private static int outPassPower;
    private static int outPassDistance;
    /**
     * Kept across calls; sendNearestDefender replaces it only when some player is nearer than 999.
     */
    private static Car nearestDefender;
    private static Car candidate;
    private static int bestDistance;
    private static int candidateDistance;

    /**
     * Sets the radius and centres read by computeTarget and chooseApproach, so it must run before
     * planMove. With screenWidth 240 the centres sit at y -100 and 764, and a top bar 100 px wide
     * gives a radius of 100.
     */
    static void initBounds() {
        outFrontRadius = (MatchScreen.getBoard().getTopBar().width >> 1) + 50;
        outCentreX = 226;
        outFrontLow = -(GameScreen.screenWidth * 100 / 240);
        outFrontHigh = 664 + GameScreen.screenWidth * 100 / 240;
    }

    /**
     * Places outAimX/outAimY on the circle of radius outFrontRadius around (outCentreX,
     * outCentreY), in the direction of the ball tile (mode 0) or of its holder (mode 1). Side 4
     * uses the centre at outFrontHigh, any other side the one at outFrontLow. In mode 1 with no
     * holder the direction reuses the previous call's deltas.
     */
    private static void computeTarget(Car u, int mode) {
        outCentreY = u.getTeam().getMode() == 4 ? outFrontHigh : outFrontLow;
        if (mode == 1) {
            if (Wanderer.getGrabbed() != null) {
                outTrackerDx = outCentreX - Wanderer.getGrabbed().getPosX();
                outTrackerDy = outCentreY - Wanderer.getGrabbed().getPosY();
            }
        } else {
            outTrackerDx = outCentreX - Wanderer.getTileX();
            outTrackerDy = outCentreY - Wanderer.getTileY();
        }
        // The delta runs from the ball to the centre, so adding 180 degrees turns the angle to
        // point from the centre back toward the ball; the modulo folds it below 360 for cos and
        // sin.
        outAimAngle = Geometry.angleOf(outTrackerDy, outTrackerDx) + 180;
        outRefAngle = outAimAngle % 360;
        // The >> 8 drops the 8 fractional bits of the cos and sin values, leaving a pixel offset
        // of about outFrontRadius from the centre.
        outAimX = outCentreX + (Geometry.cos(outRefAngle) * outFrontRadius >> 8);
        outAimY = outCentreY + (Geometry.sin(outRefAngle) * outFrontRadius >> 8);
        // Clamp the aim into the field: with centre y 764 and radius 100, a point at y 700 becomes
        // 664 for side 4, while for side 2 any negative y becomes 0.
        if (u.getTeam().getMode() == 4) {
            outAimY = outAimY > 664 ? 664 : outAimY;
        } else {
            outAimY = outAimY < 0 ? 0 : outAimY;
        }
    }

    /**
     * Intersects the ball's path with the circle around the goal point and aims at the matching hit point.
     */
    private static void chooseApproach(Car u) {
        outVelX = Wanderer.getDirX();
        outVelY = Wanderer.getDirY();
        outCircleRadius = outFrontRadius;
        outBallX = Wanderer.getTileX();
        outBallY = Wanderer.getTileY();
        outCircleX = outCentreX;
        // Moving toward smaller y tests the circle at outFrontLow; zero or positive y velocity
        // tests the one at outFrontHigh.
        if (outVelY < 0) {
            outCircleY = outFrontLow;
        } else {
            outCircleY = outFrontHigh;
        }
        // outRouteCross is the 2D cross product of the velocity and the ball's offset from the
        // centre; its square equals |v|^2 times the squared distance from the centre to the ball's
        // line, so comparing it with |v|^2 * r^2 tells whether the line meets the circle.
        outRouteCross = outVelX * (outBallY - outCircleY) - outVelY * (outBallX - outCircleX);
        outRouteDist2 = (outVelX * outVelX + outVelY * outVelY) * (outCircleRadius * outCircleRadius);
        outRouteCross2 = outRouteCross * outRouteCross;
        // When the path misses the circle, or the ball stands still and there is no path, the lane
        // points keep the values from the previous call, and the choice below runs on those.
        if (outRouteDist2 >= outRouteCross2 && (outVelX != 0 || outVelY != 0)) {
            // Solving |ball + t*v - centre| = r gives t = (dot ± sqrt(|v|^2 r^2 - cross^2)) /
            // |v|^2. Example: ball (226,100), v (0,-4), centre (226,-100), r 100: cross 0, dist2
            // 160000, dot 800, root 400, so after the << 4 scaling the t values are 1200 and 400
            // sixteenths.
            outRouteDot = outVelX * (outCircleX - outBallX) + outVelY * (outCircleY - outBallY);
            outRouteDiscrim = Geometry.sqrt((int) (outRouteDist2 - outRouteCross2));
            outRouteDot2 = outVelX * outVelX + outVelY * outVelY;
            // Shifting by 4 keeps four fractional bits in t, which the >> 4 below removes after
            // multiplying by the velocity.
            outRouteDot <<= 4;
            outRouteDiscrim <<= 4;
            outLerpHigh = (outRouteDot + outRouteDiscrim) / outRouteDot2;
            outLerpLow = (outRouteDot - outRouteDiscrim) / outRouteDot2;
            outAimOffsetX = (int) (outVelX * outLerpHigh);
            outAimOffsetY = (int) (outVelY * outLerpHigh);
            // Continuing the example: offsets -4800 and -1600 give crossings at y -200 (outLaneY1,
            // larger t) and y 0 (outLaneHitY, smaller t).
            outLaneX1 = outBallX + (outAimOffsetX >> 4);
            outLaneY1 = outBallY + (outAimOffsetY >> 4);
            outAimOffsetX = (int) (outVelX * outLerpLow);
            outAimOffsetY = (int) (outVelY * outLerpLow);
            outLaneHitX = outBallX + (outAimOffsetX >> 4);
            outLaneHitY = outBallY + (outAimOffsetY >> 4);
        }
        // Only one side retargets here: side 4 when velY > 0, side 2 otherwise. For any other case
        // outAimX/outAimY keep what they held.
        if (outVelY > 0) {
            if (u.getTeam().getMode() == 4) {
                // When both crossings lie inside the field, the one whose x is nearer the ball is
                // taken, but only if the ball's x lies beyond both of them; with the ball's x
                // between them no branch matches. When only one crossing is inside, that one is
                // taken.
                if (outLaneY1 < 664 && outLaneHitY < 664) {
                    if (outLaneX1 < outLaneHitX && outBallX < outLaneX1) {
                        outAimX = outLaneX1;
                        outAimY = outLaneY1;
                    } else if (outLaneHitX < outLaneX1 && outBallX < outLaneHitX) {
                        outAimX = outLaneHitX;
                        outAimY = outLaneHitY;
                    } else if (outLaneHitX > outLaneX1 && outBallX > outLaneHitX) {
                        outAimX = outLaneHitX;
                        outAimY = outLaneHitY;
                    } else if (outLaneX1 > outLaneHitX && outBallX > outLaneX1) {
                        outAimX = outLaneX1;
                        outAimY = outLaneY1;
                    }
                } else {
                    if (outLaneY1 < 664) {
                        outAimX = outLaneX1;
                        outAimY = outLaneY1;
                    }
                    if (outLaneHitY < 664) {
                        outAimX = outLaneHitX;
                        outAimY = outLaneHitY;
                    }
                }
            }
        } else if (u.getTeam().getMode() == 2) {
            // Mirror of the side-4 choice, with the field edge at 0 instead of 664.
            if (outLaneY1 > 0 && outLaneHitY > 0) {
                if (outLaneX1 < outLaneHitX && outBallX < outLaneX1) {
                    outAimX = outLaneX1;
                    outAimY = outLaneY1;
                } else if (outLaneHitX < outLaneX1 && outBallX < outLaneHitX) {
                    outAimX = outLaneHitX;
                    outAimY = outLaneHitY;
                } else if (outLaneHitX > outLaneX1 && outBallX > outLaneHitX) {
                    outAimX = outLaneHitX;
                    outAimY = outLaneHitY;
                } else if (outLaneX1 > outLaneHitX && outBallX > outLaneX1) {
                    outAimX = outLaneX1;
                    outAimY = outLaneY1;
                }
            } else {
                if (outLaneY1 > 0) {
                    outAimX = outLaneX1;
                    outAimY = outLaneY1;
                }
                if (outLaneHitY > 0) {
                    outAimX = outLaneHitX;
                    outAimY = outLaneHitY;
                }
            }
        }
        // The ball-tracking point from computeTarget replaces the interception point on a random
        // draw, and whenever the aim lies past half of the 664 px height on the wrong side for the
        // unit's side.
        if (Geometry.random(100) < 10) {
            computeTarget(u, 0);
        }
        if (outAimY > 332 && u.getTeam().getMode() == 2) {
            computeTarget(u, 0);
        }
        if (outAimY < 332 && u.getTeam().getMode() == 4) {
            computeTarget(u, 0);
        }
        // planMove calls this only while isTargeted holds, so clearing it stops further
        // retargeting until the flag is set again.
        u.clearTargeted();
    }

    /**
     * Moves the unit in slot 10 of the given team; how it follows the ball depends on GameData.difficulty.
     */
    static void planMove(int mode) {
        outReceiver = null;
        Car mover;
        // Mode 0 plans the home team, any other value the away team.
        if (mode == 0) {
            mover = MatchScreen.getBoard().getHomeTeam().getSlot(10);
        } else {
            mover = MatchScreen.getBoard().getAwayTeam().getSlot(10);
        }
        outMover = mover;
        boolean handled = mover.isControlled();
        // Only the away side (mode 1) passes here; a controlled home unit falls through to the
        // movement code below.
        if (handled && mode == 1) {
            if (mode != 0) {
                // pass to a random teammate, the farther the row the stronger the pass
                Car receiver = (outMover.getTeam() == MatchScreen.getBoard().getHomeTeam() ? MatchScreen.getBoard().getHomeTeam() : MatchScreen.getBoard().getAwayTeam()).getSlot(Geometry.random(10));
                outReceiver = receiver;
                outDistance = Math.abs(receiver.getCellY() - mover.getCellY());
                // The receiver is paused and registered as pending before the ball moves, the same
                // order as the pass in planUnit.
                outReceiver.setPaused(true);
                Wanderer.setPending(outReceiver);
                // Power by row distance: 3 rows gives 60, 5 gives 70, 6 gives 80, and 7 or more
                // gives 90.
                if (outDistance < 4) {
                    GameScene.getBall().moveTowards(outReceiver, 60);
                } else if (outDistance < 6) {
                    GameScene.getBall().moveTowards(outReceiver, 70);
                } else if (outDistance < 7) {
                    GameScene.getBall().moveTowards(outReceiver, 80);
                } else {
                    GameScene.getBall().moveTowards(outReceiver, 90);
                }
                handled = true;
            }
            if (handled) {
                return;
            }
        }
        // True when a side-4 unit is past row 12 or a side-2 unit is before row 4.
        boolean lateRow = outMover.getTeam().getMode() == 4 && outMover.getCellY() > 12
                || outMover.getTeam().getMode() == 2 && outMover.getCellY() < 4;
        // With the ball free and Wanderer.getRemaining() at zero, a unit in such a row within 2
        // cells of the ball goes straight for the ball tile and skips the circle logic.
        if (Wanderer.getGrabbed() == null && Wanderer.getRemaining() == 0 && lateRow) {
            outBallDistance = Geometry.distance(outMover.getCellX(), outMover.getCellY(), Wanderer.getColumn(), Wanderer.getRow());
            if (outBallDistance <= 2) {
                outMover.setTarget(Wanderer.getTileX(), Wanderer.getTileY(), false);
                return;
            }
        }
        // While someone holds the ball, difficulty 0 tracks the holder and higher difficulties
        // track the ball tile, both at boost 10.
        if (Wanderer.getGrabbed() != null) {
            if (GameData.difficulty == 0) {
                computeTarget(outMover, 1);
            } else {
                computeTarget(outMover, 0);
            }
            outMover.setBoostSpeed(10);
            // The goal is reset only when x or y is more than 10 px off, so small target movements
            // do not restart the move.
            if (Math.abs(outMover.getPosX() - outAimX) > 10 || Math.abs(outMover.getPosY() - outAimY) > 10) {
                outMover.setTarget(outAimX, outAimY, false);
            }
            return;
        }
        // Free ball: difficulty 0 re-aims on every call at boost 8, while difficulties 1 and 2
        // re-aim through chooseApproach only while the unit is targeted, at boost 10 and 20. Any
        // other difficulty leaves the unit's current target alone.
        if (GameData.difficulty == 0) {
            computeTarget(outMover, 0);
            outMover.setTarget(outAimX, outAimY, false);
            outMover.setBoostSpeed(8);
            return;
        }
        if (GameData.difficulty == 1) {
            if (outMover.isTargeted()) {
                chooseApproach(outMover);
                outMover.setTarget(outAimX, outAimY, false);
                outMover.setBoostSpeed(10);
            }
        } else if (GameData.difficulty == 2 && outMover.isTargeted()) {
            chooseApproach(outMover);
            outMover.setTarget(outAimX, outAimY, false);
            outMover.setBoostSpeed(20);
        }
    }

    private static void addInfluence(int col, int row, int a, int decay, int range) {
        applyInfluence(col, row, a, decay, range, false);
    }

    private static void subtractInfluence(int col, int row, int a, int decay, int range) {
        applyInfluence(col, row, a, decay, range, true);
    }

    /**
     * Adds or subtracts a score that falls off by ring distance in the square around (col,row).
     */
    private static void applyInfluence(int col, int row, int a, int decay, int range, boolean subtract) {
        // A range of 0 means derive it from where the falloff reaches zero. Example: a 60, decay
        // 55, range 1 adds 60 to the centre and 5 to its 8 neighbours; a 5, decay 5, range 0
        // yields range 0 again and touches only the centre cell.
        if (range == 0) {
            range = a / decay - 1;
        }
        // Clamping keeps the square inside the grid; for a centre off the grid, such as column -1
        // with range 0, the start exceeds the end and nothing changes.
        int startCol = Math.max(0, col - range);
        int endCol = Math.min(14, col + range);
        int startRow = Math.max(0, row - range);
        int endRow = Math.min(14, row + range);
        for (int c = startCol; c <= endCol; c++) {
            for (int r = startRow; r <= endRow; r++) {
                // ring is the Chebyshev distance, so all 8 neighbours count as ring 1.
                int ring = Math.max(Math.abs(col - c), Math.abs(row - r));
                if (subtract) {
                    outCellScore[c][r] -= a - decay * ring;
                } else {
                    outCellScore[c][r] += a - decay * ring;
                }
            }
        }
    }

    /**
     * Scores the cells around the unit's home position.
     */
    private static void scoreReachable(Car u, int cap, int preferredHalf, int flee, int tier, int peekBack, boolean commit) {
        // A tier (the unit's kind) of 0 is treated as 9 rows of reach.
        if (tier == 0) {
            tier = 9;
        }
        int homeCol;
        int homeRow;
        // The home cell comes from the lane column code when the unit's side has the ball and from
        // the lane row code otherwise; the divisions by 30 and 44 turn pixels into cells, the same
        // sizes planUnit uses for cell centres.
        if (Wanderer.getTeam() == u.getTeam()) {
            int spawnCode = u.getLaneCol();
            homeCol = GameScene.cellColumn(spawnCode);
            homeRow = GameScene.cellRow(spawnCode);
        } else {
            int widthCode = u.getLaneRow();
            homeCol = GameScene.cellLeft(widthCode) / 30;
            homeRow = GameScene.cellTop(widthCode) / 44;
        }
        int unitCellY = u.getCellY();
        int firstCol = Math.max(0, homeCol - 2);
        int lastCol = Math.min(14, homeCol + 2);
        // The box is 5 columns wide and reaches tier rows in one direction but at most 2 in the
        // other. Example: home row 7 and tier 9 give rows 0..9 for side 4 and rows 5..14 for other
        // sides.
        int backRows = Math.min(2, tier);
        int firstRow = Math.max(0, homeRow - (u.getTeam().getMode() == 4 ? tier : backRows));
        int lastRow = Math.min(14, homeRow + (u.getTeam().getMode() == 4 ? backRows : tier));
        int nudgeRow;
        if (u.getTeam().getMode() == 2) {
            // nudgeRow is the row next to the unit: the larger row for side 2, the smaller for side
            // 4, kept inside the box.
            nudgeRow = Math.max(firstRow, unitCellY + 1);
        } else {
            nudgeRow = Math.min(lastRow, unitCellY - 1);
        }
        int ballRow = Wanderer.getRow();
        Ring opponents = u.getTeam() == MatchScreen.getBoard().getHomeTeam() ? MatchScreen.getBoard().getAwayTeam() : MatchScreen.getBoard().getHomeTeam();
        for (int col = firstCol; col <= lastCol; col++) {
            for (int row = firstRow; row <= lastRow; row++) {
                // Only cells at zero or below are raised, so a cell already made positive by an
                // earlier pass or a teammate lane keeps its value.
                if (outCellScore[col][row] <= 0) {
                    int bonus = 100;
                    // Uncontrolled units skip rows on the far side of the opposing team's extreme
                    // position: rows less than it when the opponents are side 2, greater than it
                    // when they are side 4.
                    if (u.isControlled() || (opponents.getMode() != 2 || row >= opponents.getExtremePos())
                            && (opponents.getMode() != 4 || row <= opponents.getExtremePos())) {
                        // With its side on the ball, side-4 rows greater than the unit's row and
                        // side-2 rows smaller take preferredHalf instead of 100; without the ball
                        // the directions flip.
                        if (u.getTeam() == Wanderer.getTeam() && (u.getTeam().getMode() == 4 && row > unitCellY
                                || u.getTeam().getMode() == 2 && row < unitCellY)) {
                            bonus = preferredHalf;
                        } else if (u.getTeam() != Wanderer.getTeam() && (u.getTeam().getMode() == 4 && row < unitCellY
                                || u.getTeam().getMode() == 2 && row > unitCellY)) {
                            bonus = preferredHalf;
                        }
                        outCellScore[col][row] += bonus;
                        // Each +5 nudge goes to nudgeRow or to the ball row and one
                        // neighbour, depending on possession, activity and defending.
                        if (Wanderer.isGrabbed() && Wanderer.getTeam() == u.getTeam()) {
                            if (row == nudgeRow) {
                                outCellScore[col][row] += 5;
                            } else if (!u.isControlled() && u.getTeam().getMode() == 2 && (row == ballRow || row == ballRow + 1)) {
                                outCellScore[col][row] += 5;
                            } else if (!u.isControlled() && u.getTeam().getMode() == 4 && (row == ballRow || row == ballRow - 1)) {
                                outCellScore[col][row] += 5;
                            }
                        } else if (!u.getTeam().isCurrent()) {
                            if (u.getTeam().getMode() == 2 && (row == ballRow || row == ballRow - 1)) {
                                outCellScore[col][row] += 5;
                            } else if (u.getTeam().getMode() == 4 && (row == ballRow || row == ballRow + 1)) {
                                outCellScore[col][row] += 5;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plans one unit: scores the grid, keeps the three best cells in outTarget, then picks one and
     * walks, passes or shoots. Special-type and attached units are left untouched.
     */
    public static void planUnit(Car u, boolean commit, boolean idleMode) {
        if (u.isSpecialType()) {
            return;
        }
        if (u.isAttached()) {
            return;
        }
        // The grid is cleared for each call, so scores never carry over from one unit to the next.
        for (int i = outCellScore.length - 1; i >= 0; i--) {
            for (int j = outCellScore[i].length - 1; j >= 0; j--) {
                outCellScore[i][j] = 0;
            }
        }
        outProjectile = GameScene.getBall();
        Ring team = u.getTeam();
        Ring otherTeam;
        if (u.getTeam() == MatchScreen.getBoard().getHomeTeam()) {
            otherTeam = MatchScreen.getBoard().getAwayTeam();
        } else {
            otherTeam = MatchScreen.getBoard().getHomeTeam();
        }
        // Controlled units get 50 instead of 100 in the preferredHalf rows.
        if (u.isControlled()) {
            scoreReachable(u, 100, 50, 10, u.getKind(), 2, true);
        } else {
            scoreReachable(u, 100, 100, 10, u.getKind(), 2, true);
        }
        teammates:
        for (int m = 0; m < 11; m++) {
            Car ru = team.getSlot(m);
            if (ru != u) {
                int rx = ru.getCellX();
                int ry = ru.getCellY();
                // Teammates off the grid are skipped, since their cells would fall outside the
                // arrays.
                if (rx >= 0 && rx <= 14 && ry >= 0 && ry <= 14) {
                    if (Wanderer.getTeam() == team) {
                        if (u.isControlled()) {
                            // pass lane value, lowered for every opponent standing on the line
                            int laneScore = 100 + u.getInterceptScore(ru);
                            if (u.getTeam() == ru.getTeam()) {
                                int steps = Math.max(Math.abs(ru.getCellX() - u.getCellX()), Math.abs(ru.getCellY() - u.getCellY()));
                                if (steps > 0) {
                                    // Step per cell in 8.8 fixed point, dx * 256 / steps. Example:
                                    // from (2,3) to (6,5), steps 4, stepX 256 and stepY 128, so
                                    // the walk visits cells (3,3), (4,4), (5,4) and (6,5), ending
                                    // on the teammate's own cell.
                                    int stepX = (ru.getCellX() - u.getCellX() << 8 << 8) / (steps << 8);
                                    int stepY = (ru.getCellY() - u.getCellY() << 8 << 8) / (steps << 8);
                                    int lineX = u.getCellX() << 8;
                                    int lineY = u.getCellY() << 8;
                                    Ring enemyTrack = u.getTeam() == MatchScreen.getBoard().getHomeTeam() ? MatchScreen.getBoard().getAwayTeam() : MatchScreen.getBoard().getHomeTeam();
                                    // After the decrement the loop still runs steps times, one per
                                    // cell along the line.
                                    steps--;
                                    for (int k = steps; k >= 0; k--) {
                                        lineX += stepX;
                                        lineY += stepY;
                                        int cellX = lineX >> 8;
                                        int cellY = lineY >> 8;
                                        if (cellX >= 0 && cellX <= 14 && cellY >= 0 && cellY <= 14) {
                                            if (findUnitAt(GameScene.gridIndex(cellX, cellY), enemyTrack) != null) {
                                                laneScore -= 5;
                                            }
                                            if (laneScore <= 0) {
                                                // A lane worn down to zero leaves the teammate's
                                                // cell unscored and moves on to the next teammate.
                                                continue teammates;
                                            }
                                        }
                                    }
                                }
                                outCellScore[ru.getCellX()][ru.getCellY()] += laneScore;
                            }
                        } else {
                            // Out of possession, or for an uncontrolled unit, each teammate's cell
                            // loses 5, which pushes the choice away from teammates.
                            outCellScore[rx][ry] -= 5;
                        }
                    } else {
                        outCellScore[rx][ry] -= 5;
                    }
                }
            }
        }
        // Second pass with the possession-based preferredHalf; it only raises cells still at zero
        // or below after the teammate scoring.
        if (Wanderer.getTeam() == team) {
            scoreReachable(u, 100, 50, 10, u.getKind(), 2, true);
        } else {
            scoreReachable(u, 100, 100, 10, u.getKind(), 2, true);
        }
        // Same home cell as scoreReachable; it bounds the search box for uncontrolled units below.
        int homeCol;
        int homeRow;
        if (Wanderer.getTeam() == team) {
            int spawnCode = u.getLaneCol();
            homeCol = GameScene.cellColumn(spawnCode);
            homeRow = GameScene.cellRow(spawnCode);
        } else {
            int widthCode = u.getLaneRow();
            homeCol = GameScene.cellLeft(widthCode) / 30;
            homeRow = GameScene.cellTop(widthCode) / 44;
        }
        if (!idleMode) {
            // A free ball draws ready units: its cell and the 8 around it gain 60 and 5 when the
            // ball's team is the unit's team, 50 and 5 otherwise.
            if (!Wanderer.isGrabbed() && u.isReady()) {
                int ballCol = Wanderer.getColumn();
                int ballRow = Wanderer.getRow();
                if (Wanderer.getTeam() == team) {
                    addInfluence(ballCol, ballRow, 60, 55, 1);
                } else {
                    addInfluence(ballCol, ballRow, 50, 45, 1);
                }
                // When the ball's cell and its target cell differ, the target cell also gets +5.
                if (ballCol != Wanderer.getCellX() || ballRow != Wanderer.getCellY()) {
                    int cellX = Wanderer.getCellX();
                    int cellY = Wanderer.getCellY();
                    if (team == Wanderer.getTeam()) {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    } else {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    }
                }
            }
        } else {
            // In idle mode the ball area is pushed away instead: -80 on its cell and -20 on each
            // neighbour.
            subtractInfluence(Wanderer.getColumn(), Wanderer.getRow(), 80, 60, 1);
        }
        for (int m = 0; m < 11; m++) {
            Car opponent = otherTeam.getSlot(m);
            int rx = opponent.getCellX();
            int ry = opponent.getCellY();
            // When the unit's team is current, every opponent's cell loses 5; otherwise only a
            // controlled opponent's cell gains 5. Opponents off the grid change nothing because
            // applyInfluence clamps the square away.
            if (team.isCurrent()) {
                subtractInfluence(rx, ry, 5, 5, 0);
            } else if (opponent.isControlled()) {
                addInfluence(rx, ry, 5, 5, 0);
            }
        }
        // Units in the goal area favour columns 6 to 8 of row 14 for side 2, or row 0 for other
        // sides.
        if (u.isInGoalArea()) {
            int goalRow;
            if (u.getTeam().getMode() == 2) {
                goalRow = 14;
            } else {
                goalRow = 0;
            }
            outCellScore[6][goalRow] += 10;
            outCellScore[7][goalRow] += 10;
            outCellScore[8][goalRow] += 10;
        }
        if (!u.isPaused()) {
            // collect the three best cells into outTarget
            for (int i = 2; i >= 0; i--) {
                for (int j = 1; j >= 0; j--) {
                    // Slots restart at score 0 and cell 0, so a candidate with a negative score
                    // never displaces an untouched slot, which then still names cell 0.
                    outTarget[i][j] = 0;
                }
            }
            Ring firstTeam = MatchScreen.getBoard().getHomeTeam();
            Ring secondTeam = MatchScreen.getBoard().getAwayTeam();
            for (int i = 14; i >= 0; i--) {
                for (int j = 14; j >= 0; j--) {
                    outOccupancy[i][j] = 0;
                }
            }
            // outOccupancy holds, per cell, the OR of the side values (2 or 4) of the units standing
            // there. hasTeammateAt and hasOpponentAt read these bits.
            for (int i = 10; i >= 0; i--) {
                if (firstTeam.getSlot(i) != u) {
                    int firstX = firstTeam.getSlot(i).getCellX();
                    int firstY = firstTeam.getSlot(i).getCellY();
                    if (firstX <= 14 && firstX >= 0 && firstY <= 14 && firstY >= 0) {
                        outOccupancy[firstX][firstY] |= firstTeam.getMode();
                    }
                }
                if (secondTeam.getSlot(i) != u) {
                    int secondX = secondTeam.getSlot(i).getCellX();
                    int secondY = secondTeam.getSlot(i).getCellY();
                    if (secondX <= 14 && secondX >= 0 && secondY <= 14 && secondY >= 0) {
                        outOccupancy[secondX][secondY] |= secondTeam.getMode();
                    }
                }
            }
            // isCrowded lets a controlled unit consider cells where a teammate stands, which the
            // pass code below relies on.
            boolean canUseSharedCells = u.isCrowded();
            int minCol;
            int maxCol;
            int minRow;
            int maxRow;
            // Uncontrolled units search only the 5 x 5 cells around home; controlled ones search
            // the whole grid.
            if (!u.isControlled()) {
                minCol = homeCol - 2;
                maxCol = homeCol + 2;
                minRow = homeRow - 2;
                maxRow = homeRow + 2;
            } else {
                minCol = 0;
                maxCol = 14;
                minRow = 0;
                maxRow = 14;
            }
            for (int anchorX = 14; anchorX >= 0; anchorX--) {
                for (int anchorY = 14; anchorY >= 0; anchorY--) {
                    if (!u.isSpecialType()) {
                        // Cell index is anchorY * 15 + anchorX, the layout that the % 15 and / 15
                        // below decode.
                        if (anchorX >= minCol && anchorX <= maxCol && anchorY >= minRow && anchorY <= maxRow
                                && (canUseSharedCells && u.isControlled() || findOtherUnitAt(anchorY * 15 + anchorX, u) == null)) {
                            assignCell(outCellScore[anchorX][anchorY], anchorY * 15 + anchorX, u);
                        }
                    } else if (u.getTeam().getMode() == 2) {
                        if (anchorY <= 1 && anchorX >= 4 && anchorX <= 10) {
                            assignCell(outCellScore[anchorX][anchorY], anchorY * 15 + anchorX, u);
                        }
                    } else if (anchorY >= 12 && anchorX >= 4 && anchorX <= 10) {
                        assignCell(outCellScore[anchorX][anchorY], anchorY * 15 + anchorX, u);
                    }
                }
            }
        }
        // From here one cell is picked from outTarget; -1 means none yet.
        int targetCell = -1;
        Ring enemyTeam;
        if (u.getTeam() == MatchScreen.getBoard().getHomeTeam()) {
            enemyTeam = MatchScreen.getBoard().getAwayTeam();
        } else {
            enemyTeam = MatchScreen.getBoard().getHomeTeam();
        }
        boolean canUseSharedCells = u.isCrowded();
        outProjectile = GameScene.getBall();
        boolean chasingBall = false;
        boolean chasingHolder = false;
        u.setParked(false);
        // Paused units, such as pass receivers set in planMove and below, head for the ball's
        // anchor cell.
        if (u.isPaused()) {
            targetCell = GameScene.gridCell(Wanderer.getAnchorX(), Wanderer.getAnchorY());
            if (Math.abs(Wanderer.getCellX() - u.getCellX()) > 5 || Math.abs(Wanderer.getCellY() - u.getCellY()) > 5) {
            }
        } else if (!Wanderer.isGrabbed()) {
            chasingBall = true;
            // The ball's cell is chased only if it made the top three and the unit is within 2
            // cells of the ball; all three checks compare against the same value.
            if (outTarget[0][1] == Wanderer.getTerrain()) {
                targetCell = outTarget[0][1];
            }
            if (outTarget[1][1] == Wanderer.getTerrain()) {
                targetCell = outTarget[1][1];
            }
            if (outTarget[2][1] == Wanderer.getTerrain()) {
                targetCell = outTarget[2][1];
            }
            if (targetCell != -1 && Geometry.distance(u.getCellX(), u.getCellY(), Wanderer.getColumn(), Wanderer.getRow()) > 2) {
                targetCell = -1;
            }
            if (targetCell == -1) {
                chasingBall = false;
            }
        } else if (u.getTeam() != Wanderer.getTeam()) {
            chasingHolder = true;
            if (outTarget[0][1] == Wanderer.getGrabbed().getCellIndex()) {
                targetCell = outTarget[0][1];
            }
            if (outTarget[1][1] == Wanderer.getGrabbed().getCellIndex()) {
                targetCell = outTarget[1][1];
            }
            if (outTarget[2][1] == Wanderer.getGrabbed().getCellIndex()) {
                targetCell = outTarget[2][1];
            }
            if (targetCell != -1 && Geometry.distance(u.getCellX(), u.getCellY(), Wanderer.getColumn(), Wanderer.getRow()) > 2) {
                targetCell = -1;
            }
            if (targetCell == -1) {
                chasingHolder = false;
                // Failing that, the first top cell holding an opponent is taken, so the unit heads
                // for that opponent.
                if (findUnitAt(outTarget[0][1], enemyTeam) != null) {
                    targetCell = outTarget[0][1];
                } else if (findUnitAt(outTarget[1][1], enemyTeam) != null) {
                    targetCell = outTarget[1][1];
                } else if (findUnitAt(outTarget[2][1], enemyTeam) != null) {
                    targetCell = outTarget[2][1];
                }
            }
        } else if (u.isControlled() && u.getTeam() == Wanderer.getTeam()) {
            // In possession, a best cell in the opposing goal mouth makes the active unit shoot via
            // the parked flag. Failing that, a best cell with a teammate becomes a pass target when a
            // rival is near.
            if (u.isInGoalArea()) {
                u.setParked(true);
                if (enemyTeam.isBonusValue(outTarget[0][1])) {
                    targetCell = outTarget[0][1];
                } else if (enemyTeam.isBonusValue(outTarget[1][1])) {
                    targetCell = outTarget[1][1];
                } else if (enemyTeam.isBonusValue(outTarget[2][1])) {
                    targetCell = outTarget[2][1];
                }
                if (targetCell == -1) {
                    u.setParked(false);
                }
            }
            if (targetCell == -1 && canUseSharedCells) {
                if (findOtherUnitAt(outTarget[0][1], u) != null) {
                    targetCell = outTarget[0][1];
                } else if (findOtherUnitAt(outTarget[1][1], u) != null) {
                    targetCell = outTarget[1][1];
                } else if (findOtherUnitAt(outTarget[2][1], u) != null) {
                    targetCell = outTarget[2][1];
                }
            }
        }
        if (targetCell == -1) {
            // When no rule matched, one of the three best cells is taken at random.
            targetCell = outTarget[Geometry.random(3)][1];
        }

        if (u.isPaused()) {
            if (u.getMarkX() != -1 && u.getMarkY() != -1) {
                // A paused unit with a mark set walks to the top-left pixel of its cell; without
                // one it goes to the ball tile.
                u.setTarget(targetCell % 15 * 30, targetCell / 15 * 44, false);
                return;
            }
            u.setTarget(Wanderer.getTileX(), Wanderer.getTileY(), false);
            return;
        }

        if (u.isParked()) {
            // shoot at a random point of the opposing goal
            if (u.getTeam().getMode() == 2) {
                outShotGoal = MatchScreen.getBoard().getBottomBar();
            } else {
                outShotGoal = MatchScreen.getBoard().getTopBar();
            }
            // aimX is a random draw of up to sideOffset + 20 px, moved 10 px back and offset by
            // the bar's centre offset; aim y is 664 for side 2 and 0 otherwise.
            int aimX = Geometry.random(outShotGoal.getSideOffset() + 20) - 10 + outShotGoal.getCenterOffset();
            int aimY = u.getTeam().getMode() == 2 ? 664 : 0;
            Geometry.unitVectorTo(outOutPoint, u.getPosX(), u.getPosY(), aimX, aimY);
            // The ball is launched along the unit vector at power 90, and the unit is not moved on
            // this call.
            outProjectile.launch(outOutPoint[0], outOutPoint[1], 90);
            return;
        }
        // Acts only when the unit is not yet on its cell or is chasing the ball or its holder.
        if (!u.isPaused() && (u.getCellX() != targetCell % 15
                || u.getCellY() != targetCell / 15 || chasingBall || chasingHolder)) {
            Car rival = null;
            if (u.isControlled()) {
                // Only a controlled unit passes, and only to a teammate standing on the chosen
                // cell.
                rival = findOtherUnitAt(targetCell, u);
            }
            if (rival != null && !rival.isSpecialType() && canUseSharedCells) {
                // Pass power follows pixel distance: under 132 gives 40, under 166 50, under 221
                // 60, under 332 70, and from 332 on 80.
                if ((outPassDistance = Geometry.distance(rival.getPosX(), rival.getPosY(), u.getPosX(), u.getPosY())) < 132) {
                    outPassPower = 40;
                } else if (outPassDistance < 166) {
                    outPassPower = 50;
                } else if (outPassDistance < 221) {
                    outPassPower = 60;
                } else if (outPassDistance < 332) {
                    outPassPower = 70;
                } else {
                    outPassPower = 80;
                }
                GameScene.getBall().moveTowards(rival, outPassPower);
                // As in planMove, the receiver is paused and marked pending; the passer's busy
                // flag is then cleared.
                rival.setPaused(true);
                Wanderer.setPending(rival);
                u.setBusy(false);
                return;
            }
            int goalX;
            int goalY;
            // When chasing a holder, the ball tile replaces the holder's position as long as a
            // holder exists.
            if (chasingBall) {
                goalX = Wanderer.getTileX();
                goalY = Wanderer.getTileY();
            } else if (chasingHolder) {
                goalX = Wanderer.getGrabbed().getPosX();
                goalY = Wanderer.getGrabbed().getPosY();
                if (Wanderer.getGrabbed() != null) {
                    goalX = Wanderer.getTileX();
                    goalY = Wanderer.getTileY();
                }
            } else {
                // Otherwise walk to the cell centre, half of 30 and 44 added. Example: cell 37 is
                // column 7, row 2, giving (225, 110).
                goalX = targetCell % 15 * 30 + 15;
                goalY = targetCell / 15 * 44 + 22;
            }
            u.setTarget(goalX, goalY, false);
        }
    }

    /**
     * Returns the lowest of the 11 slots in r whose cell index equals t, or null when none does.
     */
    public static Car findUnitAt(int t, Ring r) {
        for (int i = 0; i < 11; i++) {
            Car u = r.getSlot(i);
            if (u.getCellIndex() == t) {
                return u;
            }
        }
        return null;
    }

    /**
     * Same search over u's own team, skipping u itself.
     */
    private static Car findOtherUnitAt(int t, Car u) {
        for (int i = 0; i < 11; i++) {
            Car ru = u.getTeam().getSlot(i);
            if (ru != u && ru.getCellIndex() == t) {
                return ru;
            }
        }
        return null;
    }

    /**
     * Compares a candidate cell with the entry stored in slot outSlot and keeps the better one there;
     * the other one is left in outCarriedScore/outCarriedIndex for the next slot.
     */
    private static void chooseCell(int[][] dest, int score, int index, Car u) {
        // Runs three times per assignCell; a fourth call would find outSlot past the last slot and
        // do nothing.
        if (outSlot > 2) {
            return;
        }
        int storedIndex = dest[outSlot][1];
        int storedScore = dest[outSlot][0];
        int winner;
        pick:
        {
            // Unequal scores: the higher one wins outright. Equal scores go through the tie-breaks
            // below.
            if (score != storedScore) {
                winner = score > storedScore ? index : storedIndex;
            } else {
                int newCol = index % 15;
                int newRow = index / 15;
                int oldCol = storedIndex % 15;
                int oldRow = storedIndex / 15;
                outProjectile = GameScene.getBall();
                // With the ball loose, a cell on the ball's cell wins the tie, the new candidate
                // being checked first.
                if (!Wanderer.isGrabbed()) {
                    if (newCol == Wanderer.getColumn() && newRow == Wanderer.getRow()) {
                        winner = index;
                        break pick;
                    }
                    if (oldCol == Wanderer.getColumn() && oldRow == Wanderer.getRow()) {
                        winner = storedIndex;
                        break pick;
                    }
                }
                int newDist = Geometry.distance(u.getCellX(), u.getCellY(), newCol, newRow);
                int oldDist = Geometry.distance(u.getCellX(), u.getCellY(), oldCol, oldRow);
                // Occupancy code per cell: 0 empty, 1 teammate, 2 opponent, 3 both, read from
                // outOccupancy, which leaves out the unit itself.
                int ownNew = hasTeammateAt(newCol, newRow, u) ? 1 : 0;
                int ownOld = hasTeammateAt(oldCol, oldRow, u) ? 1 : 0;
                int occupancyNew = ownNew + (hasOpponentAt(newCol, newRow, u) ? 2 : 0);
                int occupancyOld = ownOld + (hasOpponentAt(oldCol, oldRow, u) ? 2 : 0);
                // Both empty: the nearer cell wins, and an equal distance goes to the new
                // candidate.
                if (occupancyNew == 0 && occupancyOld == 0) {
                    winner = newDist <= oldDist ? index : storedIndex;
                } else if (occupancyNew != 0 && occupancyOld != 0) {
                    if (u.getCellX() == newCol && u.getCellY() == newRow) {
                        if (u.isControlled() && occupancyOld > 1) {
                            winner = index;
                        } else if (!u.isControlled() || occupancyOld != 1) {
                            if (!u.isControlled() && u.getTeam().isCurrent()) {
                                winner = index;
                            } else if (!u.isControlled() && !u.getTeam().isCurrent() && occupancyOld <= 1) {
                                winner = index;
                            } else {
                                winner = storedIndex;
                            }
                        } else {
                            winner = storedIndex;
                        }
                    } else if (u.getCellX() == oldCol && u.getCellY() == oldRow) {
                        if (!u.isControlled() || occupancyNew <= 1) {
                            if (u.isControlled() && occupancyNew == 1) {
                                winner = index;
                            } else if ((u.isControlled() || !u.getTeam().isCurrent()) && !u.isControlled() && !u.getTeam().isCurrent()) {
                                winner = occupancyNew > 1 ? index : storedIndex;
                            } else {
                                winner = storedIndex;
                            }
                        } else {
                            winner = storedIndex;
                        }
                    } else if (occupancyNew > 1 && occupancyOld > 1) {
                        winner = u.getTeam().isCurrent() ? newDist > oldDist ? index : storedIndex : newDist < oldDist ? index : storedIndex;
                    } else if (occupancyNew == 1 && occupancyOld == 1) {
                        winner = u.getTeam().isCurrent() ? newDist < oldDist ? index : storedIndex : newDist > oldDist ? index : storedIndex;
                    } else if (occupancyNew == 1) {
                        winner = u.getTeam().isCurrent() ? index : storedIndex;
                    } else if (occupancyOld == 1 && !u.getTeam().isCurrent() && !u.getTeam().isCurrent()) {
                        winner = index;
                    } else {
                        winner = storedIndex;
                    }
                } else if (occupancyNew != 0 || occupancyOld != 0) {
                    if (u.getCellX() == newCol && u.getCellY() == newRow) {
                        winner = index;
                    } else if (u.getCellX() != oldCol || u.getCellY() != oldRow) {
                        if (u.getTeam().isCurrent()) {
                            if (u.isControlled()) {
                                if (occupancyNew == 1) {
                                    winner = index;
                                } else if (occupancyOld != 1 && occupancyNew <= 1 && occupancyOld > 1) {
                                    winner = index;
                                } else {
                                    winner = storedIndex;
                                }
                            } else if (occupancyNew != 1) {
                                if (occupancyOld == 1) {
                                    winner = index;
                                } else if (occupancyNew <= 1 && occupancyOld > 1) {
                                    winner = index;
                                } else {
                                    winner = storedIndex;
                                }
                            } else {
                                winner = storedIndex;
                            }
                        } else if (occupancyNew != 1) {
                            if (occupancyOld == 1) {
                                winner = index;
                            } else if (occupancyNew > 1) {
                                winner = index;
                            } else {
                                winner = storedIndex;
                            }
                        } else {
                            winner = storedIndex;
                        }
                    } else {
                        winner = storedIndex;
                    }
                } else {
                    winner = storedIndex;
                }
            }
        }
        // The loser is carried onward in outCarriedIndex/outCarriedScore. When the new candidate
        // wins, it takes the slot and the old entry moves on.
        outChosenIndex = winner;
        if (dest[outSlot][1] == outChosenIndex) {
            outCarriedIndex = index;
            outCarriedScore = score;
        } else {
            outCarriedIndex = dest[outSlot][1];
            outCarriedScore = dest[outSlot][0];
            dest[outSlot][1] = index;
            dest[outSlot][0] = score;
        }
        outSlot++;
    }

    /**
     * Inserts one candidate into the sorted top three. Example: slots scored 100, 60, 0 and a new
     * 80: slot 0 keeps 100 and carries 80; slot 1 takes 80 and carries 60; slot 2 takes 60 and the
     * 0 drops out, giving 100, 80, 60.
     */
    private static void assignCell(int score, int cellIndex, Car u) {
        outSlot = 0;
        chooseCell(outTarget, score, cellIndex, u);
        chooseCell(outTarget, outCarriedScore, outCarriedIndex, u);
        chooseCell(outTarget, outCarriedScore, outCarriedIndex, u);
    }

    /**
     * Side values are 2 or 4, so any set bit of the own side makes the masked value > 1. This is
     * true when another unit of the own side stands on the cell; outOccupancy leaves out the unit
     * itself.
     */
    private static boolean hasTeammateAt(int col, int row, Car u) {
        if (outOccupancy[col][row] != 0 && (outOccupancy[col][row] & u.getTeam().getMode()) > 1) {
            return true;
        }
        return false;
    }

    /**
     * Masks with the other side's value: 4 for side 2, 2 for any other side.
     */
    private static boolean hasOpponentAt(int col, int row, Car u) {
        int otherSide = u.getTeam().getMode();
        otherSide = otherSide == 2 ? 4 : 2;
        if (outOccupancy[col][row] != 0 && (outOccupancy[col][row] & otherSide) > 1) {
            return true;
        }
        return false;
    }

    public static void unfreezeAway() {
        // Players 0-9 are unfrozen, and player 10 is left as it is.
        for (int i = 9; i >= 0; i--) {
            MatchScreen.getBoard().getAwayTeam().getSlot(i).setFrozen(false);
        }
    }

    /**
     * True only when a holder exists and belongs to the away team.
     */
    public static boolean isAwayInPossession() {
        if (Wanderer.getGrabbed() != null) {
            if (Wanderer.getGrabbed().getTeam() == MatchScreen.getBoard().getAwayTeam()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only while the home team holds the ball with a non-special holder; returns true when a
     * defender was sent.
     */
    public static boolean sendNearestDefender() {
        if (!Wanderer.isGrabbed()) {
            return false;
        }
        if (Wanderer.getGrabbed().getTeam() != MatchScreen.getBoard().getHomeTeam()) {
            return false;
        }
        if (Wanderer.getGrabbed().isSpecialType()) {
            return false;
        }
        // 999 acts as "no candidate yet". nearestDefender is static, so if no player is closer it keeps
        // the player picked by an earlier call.
        bestDistance = 999;
        // This picks the away outfield player (0-9) nearest the ball cell, with ties going to the
        // lower index. It unfreezes each one on the way, then sends the nearest one to the ball
        // and freezes it.
        for (int i = 0; i < 10; i++) {
            (candidate = MatchScreen.getBoard().getAwayTeam().getSlot(i)).setFrozen(false);
            candidateDistance = Geometry.distance(candidate.getCellX(), candidate.getCellY(), Wanderer.getColumn(), Wanderer.getRow());
            if (bestDistance > candidateDistance) {
                bestDistance = candidateDistance;
                nearestDefender = candidate;
            }
        }
        if (nearestDefender != null) {
            nearestDefender.setTarget(Wanderer.getTileX(), Wanderer.getTileY(), false);
            nearestDefender.setFrozen(true);
            return true;
        }
        return false;
    }
}
