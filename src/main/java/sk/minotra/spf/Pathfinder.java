/*
 * Chooses where actors move on a 15 by 15 grid of cells, where a cell index is row*15+col and a
 * cell maps to pixels as col*60, row*88. updateUnit fills cellScores from reachable space,
 * teammates, opponents and the ball, keeps the three best cells in candidateCells through
 * considerCell, then picks one and issues a move or a pass. updateKeeper and its two helpers place
 * the actor at team index 10 on a circle around a goal. All working values live in shared static
 * fields, and gameState is assigned only in updateUnit, so updateKeeper, isAwayInPossession and
 * sendNearestDefender read whatever updateUnit last stored. initGoalGeometry must run before the
 * keeper code, because the goal circle fields start at zero.
 */
package sk.minotra.spf;

public final class Pathfinder {

    /**
     * Set by sendNearestDefender and kept between its calls.
     */
    private static Actor bestTarget;
    private static Actor targetUnit;
    private static Arena gameState;
    private static Panel targetGoal;
    /**
     * For each cell, the OR of the side values of every actor on it except the unit being updated.
     * It is rebuilt for each non-stationary unit in updateUnit.
     */
    private static byte[][] occupancy = new byte[15][15];
    /**
     * Indexed [col][row]. updateUnit zeroes it on every call before any scoring.
     */
    private static int[][] cellScores = new int[15][15];
    /**
     * Three slots of {score, cell index}, best first. updateUnit resets them to {0, 0}, so a cell
     * needs a score of at least 0 to enter.
     */
    private static int[][] candidateCells = new int[3][2];
    private static int distanceGap;
    private static int keeperBallDistance;
    private static Actor currentUnit;
    private static int goalLineY;
    private static int deltaX;
    private static int deltaY;
    private static int angle;
    private static int deflectAngle;
    private static int interceptX;
    private static int interceptY;
    private static int goalCenterX;
    private static int topGoalY;
    private static int bottomGoalY;
    private static int goalRadius;
    private static int circleX;
    private static int circleY;
    private static int ballX;
    private static int ballY;
    private static long nearParam;
    private static long farParam;
    private static int hitX1;
    private static int hitY1;
    private static int hitX2;
    private static int hitY2;
    private static int speedX;
    private static int speedY;
    private static int radius;
    private static long pathRadiusSquared;
    private static long crossSquared;
    private static long crossTerm;
    private static int offsetX;
    private static int offsetY;
    private static int dotTerm;
    private static int rootTerm;
    private static int speedSquared;
    /**
     * Starts at 10 and is recomputed only for screens 360 or more pixels wide. Being static, the
     * last computed value stays for later calls.
     */
    private static int moveSpeedModifier = 10;
    private static Team unitTeam = null;
    private static Team enemyTeam = null;
    private static Actor candidateUnit = null;
    private static int ourInitialX;
    private static int ourInitialY;
    private static int unitCell;
    private static int cellX;
    private static int cellY;
    private static Actor lookupUnit;
    private static int bestIndex;
    /**
     * Which candidate slot insertCandidate compares against next. considerCell resets it to 0 for
     * each cell.
     */
    private static int insertCount = 0;
    /**
     * The loser of the last slot comparison, which considerCell feeds into the next slot.
     */
    private static int carriedCell;
    private static int carriedScore;
    /**
     * Output buffer that Util.projectPoint fills with the aim point.
     */
    private static int[] outPoint = new int[2];
    private static int passPower;
    private static int blockerDistance;
    private static boolean initialized = false;
    private static int bestDistance;
    private static int ballDistance;

    /**
     * Screen widths not listed here leave the three goal fields at their earlier values. For
     * widths 128, 176, 240 and 320 the radius is half the left spawn width plus 50, and for 360
     * and 480 it is a fixed 150. goalCenterX 450 equals the centre of column 7 under the col*60+30
     * mapping used in updateUnit.
     */
    static void initGoalGeometry() {
        goalCenterX = 450;
        if (Display.screenWidth == 128) {
            goalRadius = (GameScene2.getGame().getLeftSpawn().width >> 1) + 50;
            topGoalY = -80;
            bottomGoalY = 1400;
        }
        if (Display.screenWidth == 176) {
            goalRadius = (GameScene2.getGame().getLeftSpawn().width >> 1) + 50;
            topGoalY = -90;
            bottomGoalY = 1410;
        }
        if (Display.screenWidth == 320) {
            goalRadius = (GameScene2.getGame().getLeftSpawn().width >> 1) + 50;
            topGoalY = -130;
            bottomGoalY = 1450;
        }
        if (Display.screenWidth == 240) {
            goalRadius = (GameScene2.getGame().getLeftSpawn().width >> 1) + 50;
            topGoalY = -100;
            bottomGoalY = 1420;
            System.out.println("branka velkost: " + goalRadius);
        }
        if (Display.screenWidth == 360) {
            goalRadius = 150;
            topGoalY = -90;
            bottomGoalY = 1410;
        }
        if (Display.screenWidth == 480) {
            goalRadius = 150;
            topGoalY = -80;
            bottomGoalY = 1400;
        }
    }

    // Places the intercept point on the goal circle, on the line from the goal center to the ball (mode 0) or its owner (mode 1).
    private static void computeGoalIntercept(Actor act, int mode) {
        // For side 4 the circle is centred on bottomGoalY, and for any other side on topGoalY.
        goalLineY = act.getTeam().getSide() == 4 ? bottomGoalY : topGoalY;
        // In mode 1 with no ball owner, deltaX and deltaY keep the values from the previous call.
        if (mode == 1) {
            if (GameScene2.getGame().getHero().getBallOwner() != null) {
                deltaX = goalCenterX - GameScene2.getGame().getHero().getBallOwner().getX();
                deltaY = goalLineY - GameScene2.getGame().getHero().getBallOwner().getY();
            }
        } else {
            deltaX = goalCenterX - GameScene2.getGame().getHero().getBallX();
            deltaY = goalLineY - GameScene2.getGame().getHero().getBallY();
        }
        // The deltas point from the ball toward the goal centre, so adding 180 turns the angle to
        // point from the goal centre toward the ball. The % 360 wraps sums of 360 or more back
        // into range.
        deflectAngle = (angle = Util.atan2(deltaY, deltaX) + 180) % 360;
        // Util.cos and Util.sin results are shifted right by 8, so the code treats them as
        // fixed-point values scaled by 256. Example: with radius 150 and an angle where sin is 256
        // and cos is 0, the point is (450, goalLineY + 150).
        interceptX = goalCenterX + (Util.cos((long) deflectAngle) * goalRadius >> 8);
        interceptY = goalLineY + (Util.sin((long) deflectAngle) * goalRadius >> 8);
        // The point is clamped to y ≤ 1320 for side 4 and to y ≥ 0 for other sides.
        if (act.getTeam().getSide() == 4) {
            interceptY = interceptY > 1320 ? 1320 : interceptY;
            return;
        }
        interceptY = interceptY < 0 ? 0 : interceptY;
    }

    // Intersects the ball's path with the goal circle and picks the crossing point to move to.
    private static void predictBallIntercept(Actor act) {
        // The ball is treated as moving on a straight line from (ballX, ballY) in direction
        // (speedX, speedY).
        speedX = GameScene2.getGame().getHero().getSpeedX();
        speedY = GameScene2.getGame().getHero().getSpeedY();
        radius = goalRadius;
        ballX = GameScene2.getGame().getHero().getBallX();
        ballY = GameScene2.getGame().getHero().getBallY();
        circleX = goalCenterX;
        // The ball's vertical direction picks the circle: a negative speedY uses the top goal,
        // anything else the bottom goal.
        if (speedY < 0) {
            circleY = topGoalY;
        } else {
            circleY = bottomGoalY;
        }
        // crossTerm is the 2D cross product of the velocity and (ball − centre). crossSquared/|v|²
        // is the squared distance from the centre to the line, so the line meets the circle when
        // |v|²r² ≥ crossSquared.
        crossTerm = speedX * (ballY - circleY) - speedY * (ballX - circleX);
        pathRadiusSquared = (speedX * speedX + speedY * speedY) * (radius * radius);
        crossSquared = crossTerm * crossTerm;
        // When the path misses the circle or the ball is still (no path to divide by),
        // hitX1..hitY2 keep the values from the previous prediction. This is because they are
        // static fields.
        if (pathRadiusSquared >= crossSquared && (speedX != 0 || speedY != 0)) {
            // The crossings are at ball + t·v with t = (v·(c−b) ± √disc)/|v|². Example: v=(0,10),
            // ball (450,1000), centre (450,1410), r=150 gives dot 4100 and root 1500. After <<4
            // these are 65600 and 24000, so near=896 and far=416, which gives hitY1=1560 and
            // hitY2=1260.
            dotTerm = speedX * (circleX - ballX) + speedY * (circleY - ballY);
            rootTerm = Util.sqrt((int) (pathRadiusSquared - crossSquared));
            speedSquared = speedX * speedX + speedY * speedY;
            // Shifting left by 4 keeps four fractional bits in nearParam and farParam, in units of
            // 1/16. The >>4 when adding the offsets removes them.
            dotTerm <<= 4;
            rootTerm <<= 4;
            nearParam = (dotTerm + rootTerm) / speedSquared;
            farParam = (dotTerm - rootTerm) / speedSquared;
            offsetX = (int) (speedX * nearParam);
            offsetY = (int) (speedY * nearParam);
            hitX1 = ballX + (offsetX >> 4);
            hitY1 = ballY + (offsetY >> 4);
            offsetX = (int) (speedX * farParam);
            offsetY = (int) (speedY * farParam);
            hitX2 = ballX + (offsetX >> 4);
            hitY2 = ballY + (offsetY >> 4);
        }
        // A crossing is chosen only for side 4 when speedY > 0, or for side 2 when speedY ≤ 0.
        // Other combinations keep the previous interceptX and interceptY.
        if (speedY > 0) {
            if (act.getTeam().getSide() == 4) {
                if (hitY1 < 1320 && hitY2 < 1320) {
                    // When both crossings lie inside the y limit, the one whose x the ball reaches
                    // first is taken, for a ball left or right of both. If hitX1 equals hitX2, as
                    // in the vertical example above, or ballX lies between them, no branch matches
                    // and the previous intercept stays.
                    if (hitX1 < hitX2 && ballX < hitX1) {
                        interceptX = hitX1;
                        interceptY = hitY1;
                    } else if (hitX2 < hitX1 && ballX < hitX2) {
                        interceptX = hitX2;
                        interceptY = hitY2;
                    } else if (hitX2 > hitX1 && ballX > hitX2) {
                        interceptX = hitX2;
                        interceptY = hitY2;
                    } else if (hitX1 > hitX2 && ballX > hitX1) {
                        interceptX = hitX1;
                        interceptY = hitY1;
                    }
                } else {
                    // This is reached only when at least one crossing is at or past the limit, so
                    // at most one of these two tests passes. If neither passes, the previous
                    // intercept stays.
                    if (hitY1 < 1320) {
                        interceptX = hitX1;
                        interceptY = hitY1;
                    }
                    if (hitY2 < 1320) {
                        interceptX = hitX2;
                        interceptY = hitY2;
                    }
                }
            }
        } else if (act.getTeam().getSide() == 2) {
            if (hitY1 > 0 && hitY2 > 0) {
                if (hitX1 < hitX2 && ballX < hitX1) {
                    interceptX = hitX1;
                    interceptY = hitY1;
                } else if (hitX2 < hitX1 && ballX < hitX2) {
                    interceptX = hitX2;
                    interceptY = hitY2;
                } else if (hitX2 > hitX1 && ballX > hitX2) {
                    interceptX = hitX2;
                    interceptY = hitY2;
                } else if (hitX1 > hitX2 && ballX > hitX1) {
                    interceptX = hitX1;
                    interceptY = hitY1;
                }
            } else {
                if (hitY1 > 0) {
                    interceptX = hitX1;
                    interceptY = hitY1;
                }
                if (hitY2 > 0) {
                    interceptX = hitX2;
                    interceptY = hitY2;
                }
            }
        }
        // When Util.randomInt(100) is below 10, the prediction is replaced by the goal-circle
        // point toward the ball.
        if (Util.randomInt(100) < 10) {
            computeGoalIntercept(act, 0);
        }
        // An intercept past 660, half of 1320, on the wrong half for the unit's side also falls
        // back to the goal-circle point.
        if (interceptY > 660 && act.getTeam().getSide() == 2) {
            computeGoalIntercept(act, 0);
        }
        if (interceptY < 660 && act.getTeam().getSide() == 4) {
            computeGoalIntercept(act, 0);
        }
        // The move is committed here, and updateKeeper calls moveTo toward interceptX/interceptY
        // after this returns.
        act.commitMove();
    }

    static void reset() {
    }

    /**
     * teamIndex 0 selects the home team's actor 10, and any other value the away team's.
     */
    static void updateKeeper(int teamIndex) {
        targetUnit = null;
        (currentUnit = teamIndex == 0 ? GameScene2.getGame().getHomeTeam().getActor(10) : GameScene2.getGame().getAwayTeam().getActor(10)).refresh();
        // An away keeper passes at once and skips all positioning below.
        if (currentUnit.isKeeper() && teamIndex == 1) {
            Actor unit = currentUnit;
            // Both branches resolve to the keeper's own team.
            Team teamToPass = currentUnit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getHomeTeam() : GameScene2.getGame().getAwayTeam();
            // Util.randomIndex(10) picks the receiver. The receiver is never checked against
            // currentUnit.
            targetUnit = teamToPass.getActor(Util.randomIndex(10));
            distanceGap = Math.abs(targetUnit.getRow() - unit.getRow());
            targetUnit.isStationary();
            targetUnit.setMarked(true);
            gameState.assignTarget(targetUnit);
            // Power follows the row gap: 0–3 gives 60, 4–5 gives 70, 6 gives 80, and 7 or more
            // gives 90. Example: a gap of 5 passes at 70.
            if (distanceGap < 4) {
                GameScene2.getGame().getHero().passTo(targetUnit, 60);
            } else if (distanceGap < 6) {
                GameScene2.getGame().getHero().passTo(targetUnit, 70);
            } else if (distanceGap < 7) {
                GameScene2.getGame().getHero().passTo(targetUnit, 80);
            } else {
                GameScene2.getGame().getHero().passTo(targetUnit, 90);
            }
            return;
        }
        // A loose ball in play phase 0, with the keeper deep in its rows (side 4 row > 12, side 2
        // row < 4) and within 2 cells, sends the keeper straight at the ball's pixel position.
        if (GameScene2.getGame().getHero().getBallOwner() == null) {
            Actor keeper = currentUnit;
            if (GameScene2.getGame().getHero().getPlayPhase() == 0
                    && (keeper.getTeam().getSide() == 4 && keeper.getRow() > 12 || keeper.getTeam().getSide() == 2 && keeper.getRow() < 4)) {
                if ((keeperBallDistance = Util.distance(currentUnit.getCol(), currentUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ())) <= 2) {
                    currentUnit.moveTo(gameState.getBallX(), gameState.getBallY(), false);
                    return;
                }
            }
        }
        // Example: width 360 gives 15 and width 480 gives 20. Narrower screens keep the current
        // value.
        if (Display.screenWidth >= 360) {
            moveSpeedModifier = (Display.screenWidth * 10) / 240;
        }
        // With an owner, difficulty 0 tracks the owner's position and other difficulties track the
        // ball. The keeper moves only when its horizontal gap to the target exceeds 10 pixels, and
        // the vertical gap is not checked.
        if (GameScene2.getGame().getHero().getBallOwner() != null) {
            if (Settings.difficulty == 0) {
                computeGoalIntercept(currentUnit, 1);
            } else {
                computeGoalIntercept(currentUnit, 0);
            }
            currentUnit.setSpeed(moveSpeedModifier);
            if (Math.abs(currentUnit.getX() - interceptX) > 10) {
                currentUnit.moveTo(interceptX, interceptY, false);
            }
            return;
        }
        // ballDistance is the ball's distance from the keeper in cells. Every difficulty reacts
        // only below 4.
        ballDistance = Util.distance(currentUnit.getCol(), currentUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ());
        // For a loose ball, the keeper runs to the predicted crossing only when it can kick and is
        // under 4 cells away. Difficulty values other than 0, 1 and 2 do nothing here.
        if (Settings.difficulty == 0) {
            if (currentUnit.canKick() && ballDistance < 4) {
                predictBallIntercept(currentUnit);
                currentUnit.moveTo(interceptX, interceptY, false);
                currentUnit.setSpeed(moveSpeedModifier);
                return;
            }
        } else if (Settings.difficulty == 1 && ballDistance < 4) {
            if (currentUnit.canKick()) {
                predictBallIntercept(currentUnit);
                currentUnit.moveTo(interceptX, interceptY, false);
                currentUnit.setSpeed(moveSpeedModifier);
                return;
            }
        } else if (Settings.difficulty == 2 && ballDistance < 4 && currentUnit.canKick()) {
            predictBallIntercept(currentUnit);
            currentUnit.moveTo(interceptX, interceptY, false);
            // Difficulty 2 doubles the speed, so 10 becomes 20.
            currentUnit.setSpeed(moveSpeedModifier << 1);
        }
    }

    /**
     * Thin wrappers around applyInfluence that add or subtract the falloff.
     */
    private static void addInfluence(int wx, int wy, int score, int decay, int radius) {
        applyInfluence(wx, wy, score, decay, radius, false);
    }

    private static void subtractInfluence(int wx, int wy, int score, int decay, int radius) {
        applyInfluence(wx, wy, score, decay, radius, true);
    }

    // Spreads a score around a cell, falling off by decay per step of Chebyshev distance.
    private static void applyInfluence(int wx, int wy, int score, int decay, int radius, boolean decrement) {
        // A radius of 0 means the radius is derived as score/decay − 1. Example: score 5 with
        // decay 5 gives radius 0, so only the centre cell gains 5. Score 60, decay 55, radius 1
        // gives the centre +60 and its 8 neighbours +5. A decay of 0 with a radius of 0 throws
        // ArithmeticException.
        if (radius == 0) {
            radius = (score / decay) - 1;
        }
        // The window is clamped to the grid. A centre off the grid touches only in-grid cells
        // within the radius: a centre at column −1 with radius 0 gives an empty loop and changes
        // nothing.
        int minCol = Math.max(0, wx - radius);
        int maxCol = Math.min(14, wx + radius);
        int minRow = Math.max(0, wy - radius);
        int maxRow = Math.min(14, wy + radius);
        for (int col = minCol; col <= maxCol; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                // ring is the Chebyshev distance from the centre. Example: subtracting 80 with
                // decay 60 and radius 1 gives −80 at the centre and −20 on each of the 8
                // neighbours.
                int ring = Math.max(Math.abs(wx - col), Math.abs(wy - row));
                if (decrement) {
                    cellScores[col][row] -= score - decay * ring;
                } else {
                    cellScores[col][row] += score - decay * ring;
                }
            }
        }
    }

    /**
     * Adds a base score to cells in a window around the unit that lean toward its direction of
     * play. Only cells still at zero or below are scored, so repeated passes do not stack on cells
     * already scored.
     */
    private static void scoreReachableCells(Actor unit, int myScore, int tailScore, int decay, int range, int tailDist, boolean addScores) {
        // A range of 0 is treated as 9.
        if (range == 0) {
            range = 9;
        }
        int col;
        int row;
        // The unit's position comes from getIndex when its team has possession, and from
        // pixel-column conversion otherwise.
        if (gameState.getPossessionTeam() == unit.getTeam()) {
            int cellIndex = unit.getIndex();
            col = GameScene.cellColumn(cellIndex);
            row = GameScene.cellRow(cellIndex);
        } else {
            int pixelCol = unit.getPixelCol();
            col = GameScene.cellCenterX(pixelCol) / 60;
            row = GameScene.cellCenterY(pixelCol) / 88;
        }
        int cRow = unit.getRow();
        int minCol = Math.max(0, col - 2);
        int maxCol = Math.min(14, col + 2);
        // The row window reaches `range` rows one way and at most 2 rows the other. Side 4 extends
        // toward row 0 and side 2 toward row 14. Example: side 2 at row 5 with range 9 covers rows
        // 3 to 14, and columns are always ±2.
        int backRows = Math.min(2, range);
        int minRow = Math.max(0, row - (unit.getTeam().getSide() == 4 ? range : backRows));
        int maxRow = Math.min(14, row + (unit.getTeam().getSide() == 4 ? backRows : range));
        // startRow is one row past the unit's row, in the direction side 2 extends its window,
        // clamped into the window. It gets a +5 bonus below.
        int startRow;
        if (unit.getTeam().getSide() == 2) {
            startRow = Math.max(minRow, cRow + 1);
        } else {
            startRow = Math.min(maxRow, cRow - 1);
        }
        int ballRow = gameState.getBallCellZ();
        Team otherTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        for (int searchCol = minCol; searchCol <= maxCol; searchCol++) {
            for (int searchRow = minRow; searchRow <= maxRow; searchRow++) {
                if (cellScores[searchCol][searchRow] <= 0) {
                    int rowScore = 100;
                    // Non-keepers skip rows past the opponent's boundary: for an opponent on side
                    // 2 these are rows below the boundary, and for side 4 rows above it.
                    if (unit.isKeeper() || (otherTeam.getSide() != 2 || searchRow >= otherTeam.getBoundary()) && (otherTeam.getSide() != 4 || searchRow <= otherTeam.getBoundary())) {
                        // rowScore drops to tailScore for rows on one side of the unit's row. That
                        // side flips between the team holding possession and the team without it.
                        if (unit.getTeam() == gameState.getPossessionTeam() && (unit.getTeam().getSide() == 4 && searchRow > cRow || unit.getTeam().getSide() == 2 && searchRow < cRow)) {
                            rowScore = tailScore;
                        } else if (unit.getTeam() != gameState.getPossessionTeam() && (unit.getTeam().getSide() == 4 && searchRow < cRow || unit.getTeam().getSide() == 2 && searchRow > cRow)) {
                            rowScore = tailScore;
                        }
                        cellScores[searchCol][searchRow] += rowScore;
                        // When gameState has the ball and the possession team is the unit's team,
                        // +5 goes to startRow, or for non-keepers to the ball row and the adjacent
                        // row in the unit's direction. Otherwise a team that is not attacking gets
                        // +5 on the ball row and the row on the opposite side.
                        if (GameScene2.getGame().getHero().hasBall() && GameScene2.getGame().getHero().getPossessionTeam() == unit.getTeam()) {
                            if (searchRow == startRow) {
                                cellScores[searchCol][searchRow] += 5;
                            } else if (!unit.isKeeper() && unit.getTeam().getSide() == 2 && (searchRow == ballRow || searchRow == ballRow + 1)) {
                                cellScores[searchCol][searchRow] += 5;
                            } else if (!unit.isKeeper() && unit.getTeam().getSide() == 4 && (searchRow == ballRow || searchRow == ballRow - 1)) {
                                cellScores[searchCol][searchRow] += 5;
                            }
                        } else if (!unit.getTeam().isAttacking()) {
                            if (unit.getTeam().getSide() == 2 && (searchRow == ballRow || searchRow == ballRow - 1)) {
                                cellScores[searchCol][searchRow] += 5;
                            } else if (unit.getTeam().getSide() == 4 && (searchRow == ballRow || searchRow == ballRow + 1)) {
                                cellScores[searchCol][searchRow] += 5;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once for disabled or busy units. goalAggression true replaces the ball's
     * attraction with a penalty around the ball.
     */
    public static void updateUnit(Actor unit, boolean stationary, boolean goalAggression) {
        if (unit.isDisabled()) {
            return;
        }
        if (unit.isBusy()) {
            return;
        }
        // gameState is refreshed here. The keeper and possession helpers read this value later.
        gameState = GameScene2.getGame().getHero();
        unitTeam = unit.getTeam();
        enemyTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        for (int i = 14; i >= 0; i--) {
            for (int j = 14; j >= 0; j--) {
                cellScores[i][j] = 0;
            }
        }
        // In the first pass, keepers use a tailScore of 50 and other units 100.
        if (unit.isKeeper()) {
            scoreReachableCells(unit, 100, 50, 10, unit.getRange(), 2, true);
        } else {
            scoreReachableCells(unit, 100, 100, 10, unit.getRange(), 2, true);
        }
        // The origin is computed the same way scoreReachableCells does. It is kept in
        // ourInitialX/ourInitialY as the centre of the search window.
        if (gameState.getPossessionTeam() == unitTeam) {
            cellX = GameScene.cellColumn(unitCell = unit.getIndex());
            cellY = GameScene.cellRow(unitCell);
        } else {
            cellX = GameScene.cellCenterX(unitCell = unit.getPixelCol()) / 60;
            cellY = GameScene.cellCenterY(unitCell) / 88;
        }
        ourInitialX = cellX;
        ourInitialY = cellY;
        teammates:
        for (int i = 10; i >= 0; i--) {
            // Teammates are visited from index 10 down to 0, skipping the unit itself. Teammates
            // outside the 15 by 15 grid are ignored.
            if ((candidateUnit = unitTeam.getActor(i)) != unit) {
                cellX = candidateUnit.getCol();
                cellY = candidateUnit.getRow();
                if (cellX >= 0 && cellX <= 14 && cellY >= 0 && cellY <= 14) {
                    if (gameState.getPossessionTeam() == unitTeam) {
                        if (unit.isKeeper()) {
                            // Walk the passing lane to the teammate; every opponent on it lowers the score.
                            Actor teammate = candidateUnit;
                            // The lane score starts at 100 plus the pass bonus and loses 5 for
                            // each lane cell holding an opponent. Once it reaches 0 or less, the
                            // teammate gets nothing.
                            int score = 100 + unit.getPassBonus(candidateUnit);
                            int penalty = 5;
                            if (unit.getTeam() == teammate.getTeam()) {
                                int dist = Math.max(Math.abs(teammate.getCol() - unit.getCol()), Math.abs(teammate.getRow() - unit.getRow()));
                                if (dist > 0) {
                                    // The steps are in 8.8 fixed point: (delta<<16)/(dist<<8)
                                    // equals delta*256/dist. Example: a teammate 3 columns right
                                    // and 1 row down gives dist 3, stepX 256 and stepY 85. The
                                    // rows stay at offset 0 after truncation, so the lane cells
                                    // are (c+1,r), (c+2,r) and (c+3,r).
                                    int stepX = (teammate.getCol() - unit.getCol() << 8 << 8) / (dist << 8);
                                    int stepY = (teammate.getRow() - unit.getRow() << 8 << 8) / (dist << 8);
                                    int lineX = unit.getCol() << 8;
                                    int lineY = unit.getRow() << 8;
                                    Team opposingTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
                                    for (int step = dist - 1; step >= 0; step--) {
                                        lineX += stepX;
                                        lineY += stepY;
                                        int laneCol = lineX >> 8;
                                        int laneRow = lineY >> 8;
                                        if (laneCol >= 0 && laneCol <= 14 && laneRow >= 0 && laneRow <= 14) {
                                            if (findUnitAt(GameScene.toCellIndex(laneCol, laneRow), opposingTeam) != null) {
                                                score -= penalty;
                                            }
                                            if (score <= 0) {
                                                continue teammates;
                                            }
                                        }
                                    }
                                }
                                // The surviving lane score lands on the teammate's cell, so open
                                // teammates can enter the keeper's top three.
                                cellScores[teammate.getCol()][teammate.getRow()] += score;
                            }
                        } else {
                            // Outside the keeper case, each teammate's cell loses 5.
                            cellScores[cellX][cellY] -= 5;
                        }
                    } else {
                        cellScores[cellX][cellY] -= 5;
                    }
                }
            }
        }
        // This pass touches only window cells whose score is still zero or below.
        if (gameState.getPossessionTeam() == unitTeam) {
            scoreReachableCells(unit, 100, 50, 10, unit.getRange(), 2, true);
        } else {
            scoreReachableCells(unit, 100, 100, 10, unit.getRange(), 2, true);
        }
        if (gameState.getPossessionTeam() == unitTeam) {
            cellX = GameScene.cellColumn(unitCell = unit.getIndex());
            cellY = GameScene.cellRow(unitCell);
        } else {
            cellX = GameScene.cellCenterX(unitCell = unit.getPixelCol()) / 60;
            cellY = GameScene.cellCenterY(unitCell) / 88;
        }
        ourInitialX = cellX;
        ourInitialY = cellY;
        // A loose ball near an available unit adds +60 at the ball cell and +5 on its neighbours
        // for the possession team. For the other team it adds +50 and +5.
        if (!goalAggression) {
            if (!gameState.hasBall() && unit.isAvailable()) {
                cellX = gameState.getBallCellX();
                cellY = gameState.getBallCellZ();
                if (gameState.getPossessionTeam() == unitTeam) {
                    addInfluence(cellX, cellY, 60, 55, 1);
                } else {
                    addInfluence(cellX, cellY, 50, 45, 1);
                }
                // When the ball cell differs from the focus cell, the spot cell gains 5. With a
                // score/decay of 5/5 the derived radius is 0, so only that cell changes.
                if (cellX != gameState.getFocusX() || cellY != gameState.getFocusY()) {
                    cellX = gameState.getSpotX();
                    cellY = gameState.getSpotY();
                    if (unitTeam == gameState.getPossessionTeam()) {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    } else {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    }
                }
            }
        } else {
            cellX = gameState.getBallCellX();
            cellY = gameState.getBallCellZ();
            subtractInfluence(cellX, cellY, 80, 60, 1);
        }
        // Enemies are visited from index 10 down. An attacking team loses 5 on every enemy cell,
        // while a non-attacking team gains 5 only on the enemy keeper's cell. Off-grid enemies
        // change nothing because applyInfluence clamps.
        for (int i = 10; i >= 0; i--) {
            cellX = (candidateUnit = enemyTeam.getActor(i)).getCol();
            cellY = candidateUnit.getRow();
            if (unitTeam.isAttacking()) {
                subtractInfluence(cellX, cellY, 5, 5, 0);
            } else if (candidateUnit.isKeeper()) {
                addInfluence(cellX, cellY, 5, 5, 0);
            }
        }
        // A pressing unit adds 10 to columns 6–8 of row 14 for side 2, or of row 0 for other
        // sides.
        if (unit.isPressing()) {
            if (unit.getTeam().getSide() == 2) {
                cellY = 14;
            } else {
                cellY = 0;
            }
            cellScores[6][cellY] += 10;
            cellScores[7][cellY] += 10;
            cellScores[8][cellY] += 10;
        }
        // Only non-stationary units search. Stationary units take the focus cell below.
        if (!unit.isStationary()) {
            int originCol = ourInitialX;
            int originRow = ourInitialY;
            for (int i = 2; i >= 0; i--) {
                for (int j = 1; j >= 0; j--) {
                    candidateCells[i][j] = 0;
                }
            }
            Team homeTeam = GameScene2.getGame().getHomeTeam();
            Team awayTeam = GameScene2.getGame().getAwayTeam();
            for (int i = 14; i >= 0; i--) {
                for (int j = 14; j >= 0; j--) {
                    occupancy[i][j] = 0;
                }
            }
            // Both teams' actors at indices 0–10 other than the unit are recorded. A cell with
            // actors from both sides holds both side bits.
            for (int i = 10; i >= 0; i--) {
                if (homeTeam.getActor(i) != unit) {
                    int homeCol = homeTeam.getActor(i).getCol();
                    int homeRow = homeTeam.getActor(i).getRow();
                    if (homeCol <= 14 && homeCol >= 0 && homeRow <= 14 && homeRow >= 0) {
                        occupancy[homeCol][homeRow] |= homeTeam.getSide();
                    }
                }
                if (awayTeam.getActor(i) != unit) {
                    int awayCol = awayTeam.getActor(i).getCol();
                    int awayRow = awayTeam.getActor(i).getRow();
                    if (awayCol <= 14 && awayCol >= 0 && awayRow <= 14 && awayRow >= 0) {
                        occupancy[awayCol][awayRow] |= awayTeam.getSide();
                    }
                }
            }
            boolean fast = unit.isFast();
            int minCol;
            int maxCol;
            int minRow;
            int maxRow;
            // Non-keepers search a 5 by 5 block around the origin, which the loop bounds clip to
            // the grid. Keepers search every cell.
            if (!unit.isKeeper()) {
                minCol = originCol - 2;
                maxCol = originCol + 2;
                minRow = originRow - 2;
                maxRow = originRow + 2;
            } else {
                minCol = 0;
                maxCol = 14;
                minRow = 0;
                maxRow = 14;
            }
            // Cells are visited from column 14 and row 14 downward. For unoccupied cells with
            // equal scores and distances, insertCandidate favours the cell offered later, so
            // visiting order decides such ties.
            for (int col = 14; col >= 0; col--) {
                for (int row = 14; row >= 0; row--) {
                    if (!unit.isDisabled()) {
                        // A cell holding a teammate is skipped unless the unit is a fast keeper.
                        if (col >= minCol && col <= maxCol && row >= minRow && row <= maxRow
                                && (fast && unit.isKeeper() || findBlockerAt(row * 15 + col, unit) == null)) {
                            considerCell(cellScores[col][row], row * 15 + col, unit);
                        }
                    } else if (unit.getTeam().getSide() == 2) {
                        if (row <= 1 && col >= 4 && col <= 10) {
                            considerCell(cellScores[col][row], row * 15 + col, unit);
                        }
                    } else if (row >= 12 && col >= 4 && col <= 10) {
                        considerCell(cellScores[col][row], row * 15 + col, unit);
                    }
                }
            }
        }
        // The choice below goes in order: focus cell, loose ball, opponent's owner or marked
        // opponent, keeper options, then a random top-three slot.
        int chosenCell = -1;
        Team opponentTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        boolean fast = unit.isFast();
        gameState = GameScene2.getGame().getHero();
        boolean chaseBall = false;
        boolean chaseOwner = false;
        boolean goAction = false;
        unit.setShooting(false);
        // A stationary unit takes the focus cell.
        if (unit.isStationary()) {
            chosenCell = GameScene.toIndex(gameState.getFocusX(), gameState.getFocusY());
        } else if (!gameState.hasBall()) {
            chaseBall = true;
            // A loose ball counts as the target only if a top-3 cell is the ball's cell and the
            // unit is within 2 cells of it. Otherwise the chaseBall flag is dropped again.
            if (candidateCells[0][1] == gameState.getBallCell()) {
                chosenCell = candidateCells[0][1];
            }
            if (candidateCells[1][1] == gameState.getBallCell()) {
                chosenCell = candidateCells[1][1];
            }
            if (candidateCells[2][1] == gameState.getBallCell()) {
                chosenCell = candidateCells[2][1];
            }
            if (chosenCell != -1) {
                if (Util.distance(unit.getCol(), unit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ()) > 2) {
                    chosenCell = -1;
                }
            }
            if (chosenCell == -1) {
                chaseBall = false;
            }
        } else if (unit.getTeam() != gameState.getPossessionTeam()) {
            chaseOwner = true;
            if (candidateCells[0][1] == gameState.getBallOwner().getCellIndex()) {
                chosenCell = candidateCells[0][1];
            }
            if (candidateCells[1][1] == gameState.getBallOwner().getCellIndex()) {
                chosenCell = candidateCells[1][1];
            }
            if (candidateCells[2][1] == gameState.getBallOwner().getCellIndex()) {
                chosenCell = candidateCells[2][1];
            }
            if (chosenCell != -1) {
                if (Util.distance(unit.getCol(), unit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ()) > 2) {
                    chosenCell = -1;
                }
            }
            if (chosenCell == -1) {
                chaseOwner = false;
                if (findUnitAt(candidateCells[0][1], opponentTeam) != null) {
                    chosenCell = candidateCells[0][1];
                } else if (findUnitAt(candidateCells[1][1], opponentTeam) != null) {
                    chosenCell = candidateCells[1][1];
                } else if (findUnitAt(candidateCells[2][1], opponentTeam) != null) {
                    chosenCell = candidateCells[2][1];
                }
            }
        } else if (unit.isKeeper()) {
            // A pressing keeper of the possession team sets the shooting flag while it looks for a
            // top-three cell that opponentTeam reports as containing, and clears it if none is
            // found. A fast keeper then looks for a top-three cell holding a teammate.
            if (unit.getTeam() == gameState.getPossessionTeam()) {
                if (unit.isPressing()) {
                    unit.setShooting(true);
                    if (opponentTeam.contains(candidateCells[0][1])) {
                        chosenCell = candidateCells[0][1];
                    } else if (opponentTeam.contains(candidateCells[1][1])) {
                        chosenCell = candidateCells[1][1];
                    } else if (opponentTeam.contains(candidateCells[2][1])) {
                        chosenCell = candidateCells[2][1];
                    }
                    if (chosenCell == -1) {
                        unit.setShooting(false);
                    }
                }
                if (chosenCell == -1 && fast) {
                    if (findBlockerAt(candidateCells[0][1], unit) != null) {
                        chosenCell = candidateCells[0][1];
                    } else if (findBlockerAt(candidateCells[1][1], unit) != null) {
                        chosenCell = candidateCells[1][1];
                    } else if (findBlockerAt(candidateCells[2][1], unit) != null) {
                        chosenCell = candidateCells[2][1];
                    }
                }
            }
        }
        // With no rule matched, one of the three slots is taken at random.
        if (chosenCell == -1) {
            chosenCell = candidateCells[Util.randomInt(3)][1];
        }
        // A stationary unit with a planned cell moves to the chosen cell's corner pixel (col*60,
        // row*88). Without one, it goes to the ball when the timer exceeds 70, and otherwise to
        // the fallback point.
        if (unit.isStationary()) {
            if (unit.getPlannedCellX() != -1 && unit.getPlannedCellY() != -1) {
                unit.moveTo(chosenCell % 15 * 60, chosenCell / 15 * 88, false);
                return;
            }
            gameState.getTimer();
            if (gameState.getTimer() > 70) {
                unit.moveTo(gameState.getBallX(), gameState.getBallY(), false);
                return;
            }
            unit.moveTo(gameState.getFallbackX(), gameState.getFallbackY(), false);
            return;
        }
        // An aiming unit targets the spawn of the opposite side. The aim x is a random spread
        // around that spawn's offset, and the aim y is 1320 for side 2 and 0 otherwise. The
        // projected point is assigned with 90, and no move is issued.
        if (unit.isAiming()) {
            if (unit.getTeam().getSide() == 2) {
                targetGoal = GameScene2.getGame().getRightSpawn();
            } else {
                targetGoal = GameScene2.getGame().getLeftSpawn();
            }
            int aimX = Util.randomInt(targetGoal.getRadius() + 20) - 10 + targetGoal.getOffset();
            int aimY = unit.getTeam().getSide() == 2 ? 1320 : 0;
            Util.projectPoint(outPoint, unit.getX(), unit.getY(), aimX, aimY);
            gameState.assignTargetXY(outPoint[0], outPoint[1], 90);
            return;
        }
        // A move is issued only when the unit is off the chosen cell or is chasing.
        if (!unit.isStationary() && (unit.getCol() != chosenCell % 15 || unit.getRow() != chosenCell / 15 || chaseBall || chaseOwner)) {
            Actor blocker = null;
            // Only keepers look for a teammate on the chosen cell to pass to.
            if (unit.isKeeper()) {
                blocker = findBlockerAt(chosenCell, unit);
            }
            // passPower is set by the blocker's pixel distance: under 264 gives 40, under 330
            // gives 50, under 440 gives 60, under 660 gives 70, and 660 or more gives 80.
            if (blocker != null && !blocker.isDisabled() && fast) {
                if ((blockerDistance = Util.distance(blocker.getX(), blocker.getY(), unit.getX(), unit.getY())) < 264) {
                    passPower = 40;
                } else if (blockerDistance < 330) {
                    passPower = 50;
                } else if (blockerDistance < 440) {
                    passPower = 60;
                } else if (blockerDistance < 660) {
                    passPower = 70;
                } else {
                    passPower = 80;
                }
                GameScene2.getGame().getHero().passTo(blocker, passPower);
                blocker.setMarked(true);
                gameState.assignTarget(blocker);
                unit.setWaiting(false);
                return;
            }
            int finalX;
            int finalY;
            // A loose-ball chase runs to the ball's pixel with goAction set. An owner chase has a
            // chance, when Util.randomInt(100) is below 15 and canPass holds, to pass instead.
            // Otherwise the unit heads to the ball.
            if (chaseBall) {
                finalX = GameScene2.getGame().getHero().getBallX();
                finalY = GameScene2.getGame().getHero().getBallY();
                goAction = true;
            } else if (chaseOwner) {
                if (Util.randomInt(100) < 15 && unit.canPass(gameState)) {
                    unit.pass(gameState);
                    return;
                }
                finalX = GameScene2.getGame().getHero().getBallOwner().getX();
                finalY = GameScene2.getGame().getHero().getBallOwner().getY();
                if (GameScene2.getGame().getHero().getBallOwner() != null) {
                    finalX = GameScene2.getGame().getHero().getBallX();
                    finalY = GameScene2.getGame().getHero().getBallY();
                    goAction = true;
                }
            } else {
                // The unit moves to the cell centre. Example: cell 37 is column 7 and row 2, which
                // gives (7*60+30, 2*88+44) = (450, 220).
                finalX = chosenCell % 15 * 60 + 30;
                finalY = chosenCell / 15 * 88 + 44;
            }
            unit.moveTo(finalX, finalY, goAction);
        }
    }

    /**
     * Scans indices 10 down to 0 and returns the highest-index actor on the cell, or null when
     * there is none. The match is also left in the shared lookupUnit.
     */
    public static Actor findUnitAt(int index, Team team) {
        for (int i = 10; i >= 0; i--) {
            if ((lookupUnit = team.getActor(i)).getCellIndex() == index) {
                return lookupUnit;
            }
        }
        return null;
    }

    /**
     * Works like findUnitAt, but over the actor's own team and skipping the actor itself.
     */
    private static Actor findBlockerAt(int index, Actor act) {
        for (int i = 10; i >= 0; i--) {
            if ((lookupUnit = act.getTeam().getActor(i)) != act && lookupUnit.getCellIndex() == index) {
                return lookupUnit;
            }
        }
        return null;
    }

    // Compares a scored cell with the candidate slot at insertCount; the loser is kept in carriedScore/carriedCell for the next slot.
    private static void insertCandidate(int[][] slots, int score, int cell, Actor act) {
        // There are only three slots, so calls past the third return without change.
        if (insertCount > 2) {
            return;
        }
        int slotCell = slots[insertCount][1];
        int slotScore = slots[insertCount][0];
        int chosen;
        decide: {
            // The higher score wins. Equal scores go to the tie rules below.
            if (score != slotScore) {
                chosen = score > slotScore ? cell : slotCell;
            } else {
                int newCol = cell % 15;
                int newRow = cell / 15;
                int slotCol = slotCell % 15;
                int slotRow = slotCell / 15;
                gameState = GameScene2.getGame().getHero();
                // In a tie with a loose ball, whichever cell holds the ball wins.
                if (!gameState.hasBall()) {
                    if (newCol == gameState.getBallCellX() && newRow == gameState.getBallCellZ()) {
                        chosen = cell;
                        break decide;
                    }
                    if (slotCol == gameState.getBallCellX() && slotRow == gameState.getBallCellZ()) {
                        chosen = slotCell;
                        break decide;
                    }
                }
                int newDist = Util.distance(act.getCol(), act.getRow(), newCol, newRow);
                int slotDist = Util.distance(act.getCol(), act.getRow(), slotCol, slotRow);
                // Occupancy codes are 0 for empty, 1 for the unit's side bit present, 2 for the
                // opponent's bit present, and 3 for both.
                int ownNew = isOccupiedBy(newCol, newRow, act) ? 1 : 0;
                int ownSlot = isOccupiedBy(slotCol, slotRow, act) ? 1 : 0;
                int occupancyNew = ownNew + (isContestedBy(newCol, newRow, act) ? 2 : 0);
                int occupancySlot = ownSlot + (isContestedBy(slotCol, slotRow, act) ? 2 : 0);
                // When both cells are empty, the nearer cell wins, and the new cell wins on equal
                // distance.
                if (occupancyNew == 0 && occupancySlot == 0) {
                    chosen = newDist <= slotDist ? cell : slotCell;
                } else if (occupancyNew != 0 && occupancySlot != 0) {
                    if (act.getCol() == newCol && act.getRow() == newRow) {
                        if (act.isKeeper() && occupancySlot > 1) {
                            chosen = cell;
                        } else if (!act.isKeeper() || occupancySlot != 1) {
                            if (!act.isKeeper() && act.getTeam().isAttacking()) {
                                chosen = cell;
                            } else if (!act.isKeeper() && !act.getTeam().isAttacking() && occupancySlot <= 1) {
                                chosen = cell;
                            } else {
                                chosen = slotCell;
                            }
                        } else {
                            chosen = slotCell;
                        }
                    } else if (act.getCol() == slotCol && act.getRow() == slotRow) {
                        if (!act.isKeeper() || occupancyNew <= 1) {
                            if (act.isKeeper() && occupancyNew == 1) {
                                chosen = cell;
                            } else if ((act.isKeeper() || !act.getTeam().isAttacking()) && !act.isKeeper() && !act.getTeam().isAttacking()) {
                                chosen = occupancyNew > 1 ? cell : slotCell;
                            } else {
                                chosen = slotCell;
                            }
                        } else {
                            chosen = slotCell;
                        }
                    } else if (occupancyNew > 1 && occupancySlot > 1) {
                        chosen = act.getTeam().isAttacking() ? newDist > slotDist ? cell : slotCell : newDist < slotDist ? cell : slotCell;
                    } else if (occupancyNew == 1 && occupancySlot == 1) {
                        chosen = act.getTeam().isAttacking() ? newDist < slotDist ? cell : slotCell : newDist > slotDist ? cell : slotCell;
                    } else if (occupancyNew == 1) {
                        chosen = act.getTeam().isAttacking() ? cell : slotCell;
                    } else if (occupancySlot == 1 && !act.getTeam().isAttacking() && !act.getTeam().isAttacking()) {
                        chosen = cell;
                    } else {
                        chosen = slotCell;
                    }
                } else if (occupancyNew != 0 || occupancySlot != 0) {
                    if (act.getCol() == newCol && act.getRow() == newRow) {
                        chosen = cell;
                    } else if (act.getCol() != slotCol || act.getRow() != slotRow) {
                        if (act.getTeam().isAttacking()) {
                            if (act.isKeeper()) {
                                if (occupancyNew == 1) {
                                    chosen = cell;
                                } else if (occupancySlot != 1 && occupancyNew <= 1 && occupancySlot > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = slotCell;
                                }
                            } else if (occupancyNew != 1) {
                                if (occupancySlot == 1) {
                                    chosen = cell;
                                } else if (occupancyNew <= 1 && occupancySlot > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = slotCell;
                                }
                            } else {
                                chosen = slotCell;
                            }
                        } else if (occupancyNew != 1) {
                            if (occupancySlot == 1) {
                                chosen = cell;
                            } else if (occupancyNew > 1) {
                                chosen = cell;
                            } else {
                                chosen = slotCell;
                            }
                        } else {
                            chosen = slotCell;
                        }
                    } else {
                        chosen = slotCell;
                    }
                } else {
                    chosen = slotCell;
                }
            }
        }
        // If the slot already holds the winner, the new cell is carried on to the next slot.
        // Otherwise the slot takes the new cell and its old contents are carried on.
        bestIndex = chosen;
        if (slots[insertCount][1] == bestIndex) {
            carriedCell = cell;
            carriedScore = score;
        } else {
            carriedCell = slots[insertCount][1];
            carriedScore = slots[insertCount][0];
            slots[insertCount][1] = cell;
            slots[insertCount][0] = score;
        }
        insertCount++;
    }

    /**
     * Example: slots (100,a), (50,b), (0,c) and a new cell (70,x). Slot 0 keeps a and carries x.
     * Slot 1 takes x and carries b. Slot 2 takes b, and (0,c) drops out.
     */
    private static void considerCell(int score, int cell, Actor act) {
        insertCount = 0;
        insertCandidate(candidateCells, score, cell, act);
        insertCandidate(candidateCells, carriedScore, carriedCell, act);
        insertCandidate(candidateCells, carriedScore, carriedCell, act);
    }

    /**
     * With the side values 2 and 4 used here, the AND is either 0 or the side itself, so > 1 means
     * the unit's own side bit is set.
     */
    private static boolean isOccupiedBy(int col, int row, Actor act) {
        if (occupancy[col][row] != 0 && (occupancy[col][row] & act.getTeam().getSide()) > 1) {
            return true;
        }
        return false;
    }

    /**
     * Tests the opposite bit: 4 for a side-2 unit and 2 for any other side.
     */
    private static boolean isContestedBy(int col, int row, Actor act) {
        if (occupancy[col][row] != 0 && (occupancy[col][row] & (act.getTeam().getSide() == 2 ? 4 : 2)) > 1) {
            return true;
        }
        return false;
    }

    /**
     * Clears the freeze on away actors 9 down to 0. Actor 10 is left as it is.
     */
    public static void unfreezeAway() {
        for (int i = 9; i >= 0; i--) {
            GameScene2.getGame().getAwayTeam().getActor(i).setFrozen(false);
        }
    }

    /**
     * Reads gameState as last set by updateUnit.
     */
    public static boolean isAwayInPossession() {
        if (gameState.getBallOwner() != null) {
            if (gameState.getBallOwner().getTeam() == GameScene2.getGame().getAwayTeam()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the home team holds the ball and its owner is not disabled. Every away actor
     * 0–9 is unfrozen, and the nearest by cell distance is sent to the ball and frozen.
     */
    public static boolean sendNearestDefender() {
        if (!gameState.hasBall()) {
            return false;
        }
        if (gameState.getBallOwner().getTeam() != GameScene2.getGame().getHomeTeam()) {
            return false;
        }
        if (gameState.getBallOwner().isDisabled()) {
            return false;
        }
        bestDistance = 999;
        for (int i = 0; i < 10; i++) {
            (targetUnit = GameScene2.getGame().getAwayTeam().getActor(i)).setFrozen(false);
            ballDistance = Util.distance(targetUnit.getCol(), targetUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ());
            // The comparison is strict, so on equal distances the lowest index is kept.
            if (bestDistance > ballDistance) {
                bestDistance = ballDistance;
                bestTarget = targetUnit;
            }
        }
        if (bestTarget != null) {
            bestTarget.moveTo(gameState.getBallX(), gameState.getBallY(), false);
            bestTarget.setFrozen(true);
            return true;
        }
        return false;
    }
}
