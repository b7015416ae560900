package sk.minotra.spf;

public final class Pathfinder {

    private static Actor bestTarget;
    private static Actor targetUnit;
    private static Arena gameState;
    private static Panel homeBase;
    private static byte[][] occupancy = new byte[15][15];
    private static int[][] cellScores = new int[15][15];
    private static int[][] candidateCells = new int[3][2];
    private static int distanceGap;
    private static int minTurns;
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
    private static long targetDistanceSquared;
    private static long crossTerm;
    private static int offsetX;
    private static int offsetY;
    private static int dotTerm;
    private static int rootTerm;
    private static int pathMagnitude;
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
    private static int insertCount = 0;
    private static int prevIndexY;
    private static int prevIndexX;
    private static int[] outPoint = new int[2];
    private static int pauseFrames;
    private static int unitDistance;
    private static boolean initialized = false;
    private static int bestScore;
    private static int threatLevel;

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
            System.out.println(new StringBuffer("branka velkost: ").append(goalRadius).toString());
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
        // Side 4 defends the bottom goal and side 2 the top one. Every later side check in this
        // class uses that same pairing.
        goalLineY = act.getTeam().getSide() == 4 ? bottomGoalY : topGoalY;
        if (mode == 1) {
            // In mode 1 with no ball owner, deltaX and deltaY keep their values from the previous
            // call, because they are static fields.
            if (GameScene2.getGame().getHero().getBallOwner() != null) {
                deltaX = goalCenterX - GameScene2.getGame().getHero().getBallOwner().getX();
                deltaY = goalLineY - GameScene2.getGame().getHero().getBallOwner().getY();
            }
        } else {
            deltaX = goalCenterX - GameScene2.getGame().getHero().getBallX();
            deltaY = goalLineY - GameScene2.getGame().getHero().getBallY();
        }
        // Adding 180 turns the goal-to-ball vector around, so the intercept lies on the goal
        // circle on the side facing the ball. Example: with the goal at (450,-80) and the ball at
        // (450,500), the delta is (0,-580), giving about 270, then 90 after the turn. That puts
        // the point straight below the goal centre.
        deflectAngle = (angle = Util.atan2(deltaY, deltaX) + 180) % 360;
        // Util.cos and Util.sin are treated as 8-bit fixed point here; the >> 8 scales the result
        // back to pixels. With a goalRadius of 150 and angle 90, the offset is (0,150).
        interceptX = goalCenterX + (Util.cos((long) deflectAngle) * goalRadius >> 8);
        interceptY = goalLineY + (Util.sin((long) deflectAngle) * goalRadius >> 8);
        // The point is clamped to the pitch, whose rows run from 0 to 1320 pixels, so the keeper
        // never targets a spot behind its own line.
        if (act.getTeam().getSide() == 4) {
            interceptY = interceptY > 1320 ? 1320 : interceptY;
            return;
        }
        interceptY = interceptY < 0 ? 0 : interceptY;
    }

    // Intersects the ball's path with the goal circle and picks the crossing point to move to.
    private static void predictBallIntercept(Actor act) {
        speedX = GameScene2.getGame().getHero().getSpeedX();
        speedY = GameScene2.getGame().getHero().getSpeedY();
        radius = goalRadius;
        ballX = GameScene2.getGame().getHero().getBallX();
        ballY = GameScene2.getGame().getHero().getBallY();
        circleX = goalCenterX;
        if (speedY < 0) {
            circleY = topGoalY;
        } else {
            circleY = bottomGoalY;
        }
        // This is the 2D cross product of the velocity with the ball-to-centre offset. The path
        // meets the circle only when cross² ≤ |v|²·r², since the line's distance from the centre
        // is |cross|/|v|.
        crossTerm = speedX * (ballY - circleY) - speedY * (ballX - circleX);
        pathRadiusSquared = (speedX * speedX + speedY * speedY) * (radius * radius);
        targetDistanceSquared = crossTerm * crossTerm;
        // When the path misses the circle or the ball is still (no path to divide by),
        // hitX1..hitY2 keep the values from the previous prediction. This is because they are
        // static fields.
        if (pathRadiusSquared >= targetDistanceSquared && (speedX != 0 || speedY != 0)) {
            dotTerm = speedX * (circleX - ballX) + speedY * (circleY - ballY);
            // The cast to int assumes the difference fits in 32 bits. Large speeds combined with a
            // large radius can overflow it.
            rootTerm = Util.sqrt((int) (pathRadiusSquared - targetDistanceSquared));
            pathMagnitude = speedX * speedX + speedY * speedY;
            // Shifting by 4 gives the path parameter 4 fractional bits before the integer divide.
            // The >> 4 below removes them again. Example: with t = 2.5 the parameter holds 40, and
            // speedX·40 >> 4 equals speedX·2.5.
            dotTerm <<= 4;
            rootTerm <<= 4;
            // nearParam and farParam are the two roots of the line-circle equation. Each one is a
            // multiple of the velocity from the ball's position.
            nearParam = (dotTerm + rootTerm) / pathMagnitude;
            farParam = (dotTerm - rootTerm) / pathMagnitude;
            offsetX = (int) (speedX * nearParam);
            offsetY = (int) (speedY * nearParam);
            hitX1 = ballX + (offsetX >> 4);
            hitY1 = ballY + (offsetY >> 4);
            offsetX = (int) (speedX * farParam);
            offsetY = (int) (speedY * farParam);
            hitX2 = ballX + (offsetX >> 4);
            hitY2 = ballY + (offsetY >> 4);
        }
        // Only the keeper whose goal the ball is moving toward picks a crossing: side 4 when
        // speedY > 0, side 2 otherwise. In every other case interceptX and interceptY keep their
        // previous values.
        if (speedY > 0) {
            if (act.getTeam().getSide() == 4) {
                // When both crossings are on the pitch, the code takes the one that lies ahead of
                // the ball along x. When only one is on the pitch, the later checks below choose
                // it.
                if (hitY1 < 1320 && hitY2 < 1320) {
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
                    // If both tests pass, the second crossing wins because it is assigned last.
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
        // About one call in ten ignores the prediction and simply moves to the goal-circle point
        // facing the ball.
        if (Util.randomInt(100) < 10) {
            computeGoalIntercept(act, 0);
        }
        // Row 660 is the halfway line of the 1320-pixel pitch. A predicted point in the other half
        // is replaced by the goal-circle point.
        if (interceptY > 660 && act.getTeam().getSide() == 2) {
            computeGoalIntercept(act, 0);
        }
        if (interceptY < 660 && act.getTeam().getSide() == 4) {
            computeGoalIntercept(act, 0);
        }
        // This runs after interceptX and interceptY are final, and it also runs when none of the
        // branches above changed them.
        act.commitMove();
    }

    static void reset() {
    }

    static void updateKeeper(int team2) {
        targetUnit = null;
        (currentUnit = team2 == 0 ? GameScene2.getGame().getHomeTeam().getActor(10) : GameScene2.getGame().getAwayTeam().getActor(10)).refresh();
        // The away keeper restarts play by passing to a random teammate and returns at once. None
        // of the positioning below runs in that case.
        if (currentUnit.isKeeper() && team2 == 1) {
            Actor unit = currentUnit;
            Team teamToPass = currentUnit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getHomeTeam() : GameScene2.getGame().getAwayTeam();
            // Util.randomIndex(10) picks the receiver. The shown code never checks the receiver
            // against currentUnit.
            targetUnit = teamToPass.getActor(Util.randomIndex(10));
            distanceGap = Math.abs(targetUnit.getRow() - unit.getRow());
            targetUnit.isStationary();
            targetUnit.setMarked(true);
            gameState.assignTarget(targetUnit);
            // The pass value grows with the row gap: under 4 rows it is 60, under 6 rows 70,
            // exactly 6 rows 80, and 7 or more rows 90.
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
        if (GameScene2.getGame().getHero().getBallOwner() == null) {
            Actor spa = currentUnit;
            // In play phase 0 with a loose ball, a keeper in its own box goes straight for the
            // ball if it is within 2 cells. The box is rows above 12 for side 4 and rows below 4
            // for side 2.
            if (GameScene2.getGame().getHero().getPlayPhase() == 0
                    && (spa.getTeam().getSide() == 4 && spa.getRow() > 12 || spa.getTeam().getSide() == 2 && spa.getRow() < 4)) {
                if ((minTurns = Util.distance(currentUnit.getCol(), currentUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ())) <= 2) {
                    currentUnit.moveTo(gameState.getBallX(), gameState.getBallY(), false);
                    return;
                }
            }
        }
        // The speed scales with screen width relative to 240: 360 gives 15 and 480 gives 20. On
        // narrower screens it stays at 10 unless an earlier call on a wide screen already raised
        // it, because the field is static.
        if (Display.screenWidth >= 360) {
            moveSpeedModifier = (Display.screenWidth * 10) / 240;
        }
        if (GameScene2.getGame().getHero().getBallOwner() != null) {
            // On difficulty 0 the keeper lines up on the ball owner (mode 1). On higher
            // difficulties it lines up on the ball itself (mode 0).
            if (Settings.difficulty == 0) {
                computeGoalIntercept(currentUnit, 1);
            } else {
                computeGoalIntercept(currentUnit, 0);
            }
            currentUnit.setSpeed(moveSpeedModifier);
            // The keeper moves only when it is more than 10 pixels off the target column. This
            // keeps it from jittering in place.
            if (Math.abs(currentUnit.getX() - interceptX) > 10) {
                currentUnit.moveTo(interceptX, interceptY, false);
            }
            return;
        }
        // threatLevel is the ball's distance from the keeper in cells. Every difficulty reacts
        // only below 4.
        threatLevel = Util.distance(currentUnit.getCol(), currentUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ());
        if (Settings.difficulty == 0) {
            if (currentUnit.canKick() && threatLevel < 4) {
                predictBallIntercept(currentUnit);
                currentUnit.moveTo(interceptX, interceptY, false);
                currentUnit.setSpeed(moveSpeedModifier);
                return;
            }
        } else if (Settings.difficulty == 1 && threatLevel < 4) {
            if (currentUnit.canKick()) {
                predictBallIntercept(currentUnit);
                currentUnit.moveTo(interceptX, interceptY, false);
                currentUnit.setSpeed(moveSpeedModifier);
                return;
            }
        } else if (Settings.difficulty == 2 && threatLevel < 4 && currentUnit.canKick()) {
            predictBallIntercept(currentUnit);
            currentUnit.moveTo(interceptX, interceptY, false);
            // Difficulty 2 moves the keeper at double speed. Unlike the branches above, it does
            // not return early, but nothing follows it in this method.
            currentUnit.setSpeed(moveSpeedModifier << 1);
        }
    }

    private static void addInfluence(int wx, int wy, int score, int decay2, int radius) {
        applyInfluence(wx, wy, score, decay2, radius, false);
    }

    private static void subtractInfluence(int wx, int wy, int score, int decay2, int radius) {
        applyInfluence(wx, wy, score, decay2, radius, true);
    }

    // Spreads a score around a cell, falling off by decay2 per step of Chebyshev distance.
    private static void applyInfluence(int wx, int wy, int score, int decay2, int radius, boolean decrement) {
        // A radius of 0 means the radius is derived as score/decay2 − 1. Example: score 5 with
        // decay 5 gives radius 0, so only the centre cell gains 5. Score 60, decay 55, radius 1
        // gives the centre +60 and its 8 neighbours +5. A decay2 of 0 with a radius of 0 throws
        // ArithmeticException.
        if (radius == 0) {
            radius = (score / decay2) - 1;
        }
        // The bounds are clamped to the 15×15 grid of indices 0..14, so influence near an edge is
        // simply cut off.
        int minCol = Math.max(0, wx - radius);
        int maxCol = Math.min(14, wx + radius);
        int minRow = Math.max(0, wy - radius);
        int maxRow = Math.min(14, wy + radius);
        for (int i2 = minCol; i2 <= maxCol; i2++) {
            for (int j2 = minRow; j2 <= maxRow; j2++) {
                int d2 = Math.max(Math.abs(wx - i2), Math.abs(wy - j2));
                if (decrement) {
                    cellScores[i2][j2] -= score - decay2 * d2;
                } else {
                    cellScores[i2][j2] += score - decay2 * d2;
                }
            }
        }
    }

    /**
     * The window spans 2 columns either way and rows toward the opponent's goal up to range, but
     * at most 2 rows back. Only cells still scoring ≤ 0 are raised, so a second call adds nothing
     * to cells the first call already filled.
     */
    private static void scoreReachableCells(Actor unit, int myScore, int tailScore, int decay2, int range, int tailDist, boolean addScores) {
        // A range of 0 stands for the default reach of 9 rows.
        if (range == 0) {
            range = 9;
        }
        int col;
        int j2;
        // With possession the unit's cell comes from its index. Otherwise the cell comes from
        // pixel coordinates divided by the 60×88 cell size.
        if (gameState.getPossessionTeam() == unit.getTeam()) {
            int cellIndex = unit.getIndex();
            col = GameScene.cellColumn(cellIndex);
            j2 = GameScene.cellRow(cellIndex);
        } else {
            int pixelCol = unit.getPixelCol();
            col = GameScene.cellCenterX(pixelCol) / 60;
            j2 = GameScene.cellCenterY(pixelCol) / 88;
        }
        int cRow = unit.getRow();
        int minCol = Math.max(0, col - 2);
        int maxCol = Math.min(14, col + 2);
        int j3 = Math.min(2, range);
        // Side 4 plays upward (toward lower rows), so its long reach is subtracted. Side 2 plays
        // downward, so its long reach is added.
        int minRow = Math.max(0, j2 - (unit.getTeam().getSide() == 4 ? range : j3));
        int maxRow = Math.min(14, j2 + (unit.getTeam().getSide() == 4 ? j3 : range));
        int startRow;
        if (unit.getTeam().getSide() == 2) {
            startRow = Math.max(minRow, cRow + 1);
        } else {
            startRow = Math.min(maxRow, cRow - 1);
        }
        int d2 = gameState.getBallCellZ();
        Team otherTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        for (int i2 = minCol; i2 <= maxCol; i2++) {
            for (int searchRow = minRow; searchRow <= maxRow; searchRow++) {
                if (cellScores[i2][searchRow] <= 0) {
                    int myScore2 = 100;
                    // Non-keepers are limited to rows on their side of the opponent's boundary
                    // row. Keepers ignore that limit.
                    if (unit.isKeeper() || (otherTeam.getSide() != 2 || searchRow >= otherTeam.getBoundary()) && (otherTeam.getSide() != 4 || searchRow <= otherTeam.getBoundary())) {
                        // Rows behind the unit, relative to its direction of play, get tailScore
                        // instead of 100. The in-possession test and the out-of-possession test
                        // mirror each other.
                        if (unit.getTeam() == gameState.getPossessionTeam() && (unit.getTeam().getSide() == 4 && searchRow > cRow || unit.getTeam().getSide() == 2 && searchRow < cRow)) {
                            myScore2 = tailScore;
                        } else if (unit.getTeam() != gameState.getPossessionTeam() && (unit.getTeam().getSide() == 4 && searchRow < cRow || unit.getTeam().getSide() == 2 && searchRow > cRow)) {
                            myScore2 = tailScore;
                        }
                        cellScores[i2][searchRow] += myScore2;
                        // The +5 bonuses favour the row just ahead of the unit and the ball's row
                        // plus one neighbour. The side of that neighbour flips with possession, so
                        // attackers lean past the ball and defenders lean behind it.
                        if (GameScene2.getGame().getHero().hasBall() && GameScene2.getGame().getHero().getPossessionTeam() == unit.getTeam()) {
                            if (searchRow == startRow) {
                                cellScores[i2][searchRow] += 5;
                            } else if (!unit.isKeeper() && unit.getTeam().getSide() == 2 && (searchRow == d2 || searchRow == d2 + 1)) {
                                cellScores[i2][searchRow] += 5;
                            } else if (!unit.isKeeper() && unit.getTeam().getSide() == 4 && (searchRow == d2 || searchRow == d2 - 1)) {
                                cellScores[i2][searchRow] += 5;
                            }
                        } else if (!unit.getTeam().isAttacking()) {
                            if (unit.getTeam().getSide() == 2 && (searchRow == d2 || searchRow == d2 - 1)) {
                                cellScores[i2][searchRow] += 5;
                            } else if (unit.getTeam().getSide() == 4 && (searchRow == d2 || searchRow == d2 + 1)) {
                                cellScores[i2][searchRow] += 5;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void updateUnit(Actor unit, boolean stationary, boolean goalAggression) {
        if (unit.isDisabled()) {
            return;
        }
        if (unit.isBusy()) {
            return;
        }
        gameState = GameScene2.getGame().getHero();
        unitTeam = unit.getTeam();
        enemyTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        // The score grid is static and shared by every unit, so it must be cleared before each
        // unit is scored.
        for (int i2 = 14; i2 >= 0; i2--) {
            for (int j2 = 14; j2 >= 0; j2--) {
                cellScores[i2][j2] = 0;
            }
        }
        if (unit.isKeeper()) {
            scoreReachableCells(unit, 100, 50, 10, unit.getRange(), 2, true);
        } else {
            scoreReachableCells(unit, 100, 100, 10, unit.getRange(), 2, true);
        }
        // cellX, cellY and unitCell are reused as scratch fields all through this method.
        // ourInitialX and ourInitialY capture the unit's own cell before the teammate loop
        // overwrites them.
        if (gameState.getPossessionTeam() == unitTeam) {
            cellX = GameScene.cellColumn(unitCell = unit.getIndex());
            cellY = GameScene.cellRow(unitCell);
        } else {
            cellX = GameScene.cellCenterX(unitCell = unit.getPixelCol()) / 60;
            cellY = GameScene.cellCenterY(unitCell) / 88;
        }
        ourInitialX = cellX;
        ourInitialY = cellY;
        // The label lets a fully blocked passing lane skip the teammate without crediting its
        // cell.
        teammates:
        for (int i3 = 10; i3 >= 0; i3--) {
            if ((candidateUnit = unitTeam.getActor(i3)) != unit) {
                cellX = candidateUnit.getCol();
                cellY = candidateUnit.getRow();
                if (cellX >= 0 && cellX <= 14 && cellY >= 0 && cellY <= 14) {
                    if (gameState.getPossessionTeam() == unitTeam) {
                        if (unit.isKeeper()) {
                            // Walk the passing lane to the teammate; every opponent on it lowers the score.
                            Actor ua = candidateUnit;
                            // The lane starts at 100 plus the pass bonus. Each opponent on a cell
                            // along the way costs 5, and dropping to 0 or below drops that
                            // teammate as a target.
                            int score = 100 + unit.getPassBonus(candidateUnit);
                            int force = 5;
                            if (unit.getTeam() == ua.getTeam()) {
                                int dist = Math.max(Math.abs(ua.getCol() - unit.getCol()), Math.abs(ua.getRow() - unit.getRow()));
                                if (dist > 0) {
                                    // This is a per-step increment in 8.8 fixed point: (Δ <<
                                    // 16)/(dist << 8) = Δ·256/dist. Example: Δcol 3 over dist 3
                                    // gives 256, one whole cell per step. Δcol 1 over dist 3 gives
                                    // 85.
                                    int xX2 = (ua.getCol() - unit.getCol() << 8 << 8) / (dist << 8);
                                    int yY2 = (ua.getRow() - unit.getRow() << 8 << 8) / (dist << 8);
                                    int x3 = unit.getCol() << 8;
                                    int y2 = unit.getRow() << 8;
                                    Team nextTeam = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
                                    // The walk takes dist steps and ends on the teammate's own
                                    // cell, so an opponent standing on that cell also counts.
                                    for (int c2 = dist - 1; c2 >= 0; c2--) {
                                        x3 += xX2;
                                        y2 += yY2;
                                        int xT = x3 >> 8;
                                        int yT = y2 >> 8;
                                        if (xT >= 0 && xT <= 14 && yT >= 0 && yT <= 14) {
                                            if (findUnitAt(GameScene.toCellIndex(xT, yT), nextTeam) != null) {
                                                score -= force;
                                            }
                                            if (score <= 0) {
                                                continue teammates;
                                            }
                                        }
                                    }
                                }
                                cellScores[ua.getCol()][ua.getRow()] += score;
                            }
                        } else {
                            // Cells already held by teammates, or any teammate cell when not in
                            // possession, are made slightly less attractive so units spread out.
                            cellScores[cellX][cellY] -= 5;
                        }
                    } else {
                        cellScores[cellX][cellY] -= 5;
                    }
                }
            }
        }
        // This second pass fills only cells the lane scoring left at ≤ 0. The keeper and
        // field-player variants are chosen by possession here, unlike the first pass, which chose
        // them by role.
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
        if (!goalAggression) {
            // A loose ball draws an available unit toward its cell. The pull is 60 for the team
            // that last had possession and 50 for the other team.
            if (!gameState.hasBall() && unit.isAvailable()) {
                cellX = gameState.getBallCellX();
                cellY = gameState.getBallCellZ();
                if (gameState.getPossessionTeam() == unitTeam) {
                    addInfluence(cellX, cellY, 60, 55, 1);
                } else {
                    addInfluence(cellX, cellY, 50, 45, 1);
                }
                // When the ball is not on the focus cell, the spot cell gets a small extra pull.
                // Both branches currently add the same 5.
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
            // With goalAggression set, the ball cell and its neighbours are pushed down by 80 and
            // 20 instead of drawing the unit in.
            cellX = gameState.getBallCellX();
            cellY = gameState.getBallCellZ();
            subtractInfluence(cellX, cellY, 80, 60, 1);
        }
        for (int i5 = 10; i5 >= 0; i5--) {
            cellX = (candidateUnit = enemyTeam.getActor(i5)).getCol();
            cellY = candidateUnit.getRow();
            // Each opponent's cell scores 5 lower while this team attacks. When it is not
            // attacking, only the opposing keeper's cell scores 5 higher.
            if (unitTeam.isAttacking()) {
                subtractInfluence(cellX, cellY, 5, 5, 0);
            } else if (candidateUnit.isKeeper()) {
                addInfluence(cellX, cellY, 5, 5, 0);
            }
        }
        // A pressing unit gets +10 on columns 6–8 of the far end row. That is row 14 for side 2
        // and row 0 for side 4.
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
        if (!unit.isStationary()) {
            int originCol = ourInitialX;
            int originRow = ourInitialY;
            // The three candidate slots start at score 0 and cell 0. A cell therefore has to beat
            // 0, or win a tie against cell 0, to replace one.
            for (int n = 2; n >= 0; n--) {
                for (int i10 = 1; i10 >= 0; i10--) {
                    candidateCells[n][i10] = 0;
                }
            }
            Team ourTeam = GameScene2.getGame().getHomeTeam();
            Team enemyTeam2 = GameScene2.getGame().getAwayTeam();
            for (int i11 = 14; i11 >= 0; i11--) {
                for (int i12 = 14; i12 >= 0; i12--) {
                    occupancy[i11][i12] = 0;
                }
            }
            for (int i13 = 10; i13 >= 0; i13--) {
                if (ourTeam.getActor(i13) != unit) {
                    int n = ourTeam.getActor(i13).getCol();
                    int o = ourTeam.getActor(i13).getRow();
                    if (n <= 14 && n >= 0 && o <= 14 && o >= 0) {
                        // The side values 2 and 4 are ORed in as bits, so a cell can record both
                        // teams at once. The unit being moved is left out.
                        occupancy[n][o] |= ourTeam.getSide();
                    }
                }
                if (enemyTeam2.getActor(i13) != unit) {
                    int n2 = enemyTeam2.getActor(i13).getCol();
                    int o2 = enemyTeam2.getActor(i13).getRow();
                    if (n2 <= 14 && n2 >= 0 && o2 <= 14 && o2 >= 0) {
                        occupancy[n2][o2] |= enemyTeam2.getSide();
                    }
                }
            }
            boolean fast = unit.isFast();
            int minCol;
            int maxCol;
            int minRow;
            int maxRow;
            // Field players search only the 5×5 block around their own cell, while keepers search
            // the whole grid.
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
            for (int i14 = 14; i14 >= 0; i14--) {
                for (int i15 = 14; i15 >= 0; i15--) {
                    if (!unit.isDisabled()) {
                        if (i14 >= minCol && i14 <= maxCol && i15 >= minRow && i15 <= maxRow
                                && (fast && unit.isKeeper() || findBlockerAt(i15 * 15 + i14, unit) == null)) {
                            // A cell index is row·15 + col. Example: column 7, row 3 is index 52.
                            considerCell(cellScores[i14][i15], i15 * 15 + i14, unit);
                        }
                    } else if (unit.getTeam().getSide() == 2) {
                        if (i15 <= 1 && i14 >= 4 && i14 <= 10) {
                            considerCell(cellScores[i14][i15], i15 * 15 + i14, unit);
                        }
                    } else if (i15 >= 12 && i14 >= 4 && i14 <= 10) {
                        considerCell(cellScores[i14][i15], i15 * 15 + i14, unit);
                    }
                }
            }
        }
        int forceMove = -1;
        Team ourTeam2 = unit.getTeam() == GameScene2.getGame().getHomeTeam() ? GameScene2.getGame().getAwayTeam() : GameScene2.getGame().getHomeTeam();
        boolean smell = unit.isFast();
        gameState = GameScene2.getGame().getHero();
        boolean keepWaiting = false;
        boolean chaseTarget = false;
        boolean goAction = false;
        unit.setShooting(false);
        if (unit.isStationary()) {
            forceMove = GameScene.toIndex(gameState.getFocusX(), gameState.getFocusY());
        } else if (!gameState.hasBall()) {
            keepWaiting = true;
            // A loose ball counts as the target only if a top-3 cell is the ball's cell and the
            // unit is within 2 cells of it. Otherwise the keepWaiting flag is dropped again.
            if (candidateCells[0][1] == gameState.getBallCell()) {
                forceMove = candidateCells[0][1];
            }
            if (candidateCells[1][1] == gameState.getBallCell()) {
                forceMove = candidateCells[1][1];
            }
            if (candidateCells[2][1] == gameState.getBallCell()) {
                forceMove = candidateCells[2][1];
            }
            if (forceMove != -1) {
                if (Util.distance(unit.getCol(), unit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ()) > 2) {
                    forceMove = -1;
                }
            }
            if (forceMove == -1) {
                keepWaiting = false;
            }
        } else if (unit.getTeam() != gameState.getPossessionTeam()) {
            chaseTarget = true;
            // Against possession, the unit first chases the owner's cell when it is a candidate
            // nearby. Failing that, it heads for a candidate cell that holds an opponent.
            if (candidateCells[0][1] == gameState.getBallOwner().getCellIndex()) {
                forceMove = candidateCells[0][1];
            }
            if (candidateCells[1][1] == gameState.getBallOwner().getCellIndex()) {
                forceMove = candidateCells[1][1];
            }
            if (candidateCells[2][1] == gameState.getBallOwner().getCellIndex()) {
                forceMove = candidateCells[2][1];
            }
            if (forceMove != -1) {
                if (Util.distance(unit.getCol(), unit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ()) > 2) {
                    forceMove = -1;
                }
            }
            if (forceMove == -1) {
                chaseTarget = false;
                if (findUnitAt(candidateCells[0][1], ourTeam2) != null) {
                    forceMove = candidateCells[0][1];
                } else if (findUnitAt(candidateCells[1][1], ourTeam2) != null) {
                    forceMove = candidateCells[1][1];
                } else if (findUnitAt(candidateCells[2][1], ourTeam2) != null) {
                    forceMove = candidateCells[2][1];
                }
            }
        } else if (unit.isKeeper()) {
            if (unit.getTeam() == gameState.getPossessionTeam()) {
                if (unit.isPressing()) {
                    unit.setShooting(true);
                    // A pressing keeper in possession flags a shot only when a candidate cell
                    // belongs to the opponents. The flag is cleared again if none does.
                    if (ourTeam2.contains(candidateCells[0][1])) {
                        forceMove = candidateCells[0][1];
                    } else if (ourTeam2.contains(candidateCells[1][1])) {
                        forceMove = candidateCells[1][1];
                    } else if (ourTeam2.contains(candidateCells[2][1])) {
                        forceMove = candidateCells[2][1];
                    }
                    if (forceMove == -1) {
                        unit.setShooting(false);
                    }
                }
                // A fast keeper picks a candidate cell that holds a teammate, and this later
                // becomes a pass to that teammate.
                if (forceMove == -1 && smell) {
                    if (findBlockerAt(candidateCells[0][1], unit) != null) {
                        forceMove = candidateCells[0][1];
                    } else if (findBlockerAt(candidateCells[1][1], unit) != null) {
                        forceMove = candidateCells[1][1];
                    } else if (findBlockerAt(candidateCells[2][1], unit) != null) {
                        forceMove = candidateCells[2][1];
                    }
                }
            }
        }
        if (forceMove == -1) {
            // Without a forced choice, one of the three best cells is picked at random, so the
            // top-ranked cell is not always taken.
            forceMove = candidateCells[Util.randomInt(3)][1];
        }
        if (unit.isStationary()) {
            // Stationary units move to the focus cell's pixel corner (col·60, row·88). They do
            // this only when a planned cell is set. Otherwise they go to the ball after 70 timer
            // ticks, or else to the fallback point.
            if (unit.getPlannedCellX() != -1 && unit.getPlannedCellY() != -1) {
                unit.moveTo(forceMove % 15 * 60, forceMove / 15 * 88, false);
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
        if (unit.isAiming()) {
            if (unit.getTeam().getSide() == 2) {
                homeBase = GameScene2.getGame().getRightSpawn();
            } else {
                homeBase = GameScene2.getGame().getLeftSpawn();
            }
            // The aim is a random x spread around the spawn panel's offset, at the goal line: 1320
            // for side 2 and 0 for side 4.
            int aimX = Util.randomInt(homeBase.getRadius() + 20) - 10 + homeBase.getOffset();
            int aimY = unit.getTeam().getSide() == 2 ? 1320 : 0;
            Util.projectPoint(outPoint, unit.getX(), unit.getY(), aimX, aimY);
            gameState.assignTargetXY(outPoint[0], outPoint[1], 90);
            return;
        }
        // The unit moves if it is not already on the chosen cell. A unit that is waiting for the
        // ball or chasing it keeps moving anyway.
        if (!unit.isStationary() && (unit.getCol() != forceMove % 15 || unit.getRow() != forceMove / 15 || keepWaiting || chaseTarget)) {
            Actor blocker = null;
            if (unit.isKeeper()) {
                blocker = findBlockerAt(forceMove, unit);
            }
            // pauseFrames is set by the blocker's pixel distance: under 264 gives 40, under 330
            // gives 50, under 440 gives 60, under 660 gives 70, and 660 or more gives 80.
            if (blocker != null && !blocker.isDisabled() && smell) {
                if ((unitDistance = Util.distance(blocker.getX(), blocker.getY(), unit.getX(), unit.getY())) < 264) {
                    pauseFrames = 40;
                } else if (unitDistance < 330) {
                    pauseFrames = 50;
                } else if (unitDistance < 440) {
                    pauseFrames = 60;
                } else if (unitDistance < 660) {
                    pauseFrames = 70;
                } else {
                    pauseFrames = 80;
                }
                GameScene2.getGame().getHero().passTo(blocker, pauseFrames);
                blocker.setMarked(true);
                gameState.assignTarget(blocker);
                unit.setWaiting(false);
                return;
            }
            int finalX;
            int finalY;
            if (keepWaiting) {
                finalX = GameScene2.getGame().getHero().getBallX();
                finalY = GameScene2.getGame().getHero().getBallY();
                goAction = true;
            } else if (chaseTarget) {
                // When chasing, there is a 15% chance to attempt a pass whenever one is possible,
                // and the method returns before any movement.
                if (Util.randomInt(100) < 15 && unit.canPass(gameState)) {
                    unit.pass(gameState);
                    return;
                }
                // The owner is dereferenced before the null check below, so this branch relies on
                // the ball having an owner.
                finalX = GameScene2.getGame().getHero().getBallOwner().getX();
                finalY = GameScene2.getGame().getHero().getBallOwner().getY();
                if (GameScene2.getGame().getHero().getBallOwner() != null) {
                    finalX = GameScene2.getGame().getHero().getBallX();
                    finalY = GameScene2.getGame().getHero().getBallY();
                    goAction = true;
                }
            } else {
                // The +30 and +44 place the target at the centre of a 60×88 cell. Example: cell 52
                // becomes (450,220).
                finalX = forceMove % 15 * 60 + 30;
                finalY = forceMove / 15 * 88 + 44;
            }
            unit.moveTo(finalX, finalY, goAction);
        }
    }

    /**
     * Searches actors 10 down to 0 and returns the highest index standing on the cell.
     */
    public static Actor findUnitAt(int index, Team team) {
        for (int i2 = 10; i2 >= 0; i2--) {
            if ((lookupUnit = team.getActor(i2)).getCellIndex() == index) {
                return lookupUnit;
            }
        }
        return null;
    }

    /**
     * Like findUnitAt, but searches only the actor's own team and never returns the actor itself.
     */
    private static Actor findBlockerAt(int index, Actor act) {
        for (int i2 = 10; i2 >= 0; i2--) {
            if ((lookupUnit = act.getTeam().getActor(i2)) != act && lookupUnit.getCellIndex() == index) {
                return lookupUnit;
            }
        }
        return null;
    }

    // Compares a scored cell with the candidate slot at insertCount; the loser is kept in prevIndexX/prevIndexY for the next slot.
    private static void insertCandidate(int[][] arr, int score, int cell, Actor act) {
        // Only slots 0..2 exist, so further calls in the same pass do nothing.
        if (insertCount > 2) {
            return;
        }
        int slotCell = arr[insertCount][1];
        int slotScore = arr[insertCount][0];
        int chosen;
        decide: {
            if (score != slotScore) {
                chosen = score > slotScore ? cell : slotCell;
            } else {
                int x1 = cell % 15;
                int y1 = cell / 15;
                int x22 = slotCell % 15;
                int y22 = slotCell / 15;
                gameState = GameScene2.getGame().getHero();
                if (!gameState.hasBall()) {
                    if (x1 == gameState.getBallCellX() && y1 == gameState.getBallCellZ()) {
                        chosen = cell;
                        break decide;
                    }
                    if (x22 == gameState.getBallCellX() && y22 == gameState.getBallCellZ()) {
                        chosen = slotCell;
                        break decide;
                    }
                }
                int dist1 = Util.distance(act.getCol(), act.getRow(), x1, y1);
                int dist22 = Util.distance(act.getCol(), act.getRow(), x22, y22);
                int d1 = isOccupiedBy(x1, y1, act) ? 1 : 0;
                int d22 = isOccupiedBy(x22, y22, act) ? 1 : 0;
                int score1 = d1 + (isContestedBy(x1, y1, act) ? 2 : 0);
                int score22 = d22 + (isContestedBy(x22, y22, act) ? 2 : 0);
                if (score1 == 0 && score22 == 0) {
                    chosen = dist1 <= dist22 ? cell : slotCell;
                } else if (score1 != 0 && score22 != 0) {
                    if (act.getCol() == x1 && act.getRow() == y1) {
                        if (act.isKeeper() && score22 > 1) {
                            chosen = cell;
                        } else if (!act.isKeeper() || score22 != 1) {
                            if (!act.isKeeper() && act.getTeam().isAttacking()) {
                                chosen = cell;
                            } else if (!act.isKeeper() && !act.getTeam().isAttacking() && score22 <= 1) {
                                chosen = cell;
                            } else {
                                chosen = slotCell;
                            }
                        } else {
                            chosen = slotCell;
                        }
                    } else if (act.getCol() == x22 && act.getRow() == y22) {
                        if (!act.isKeeper() || score1 <= 1) {
                            if (act.isKeeper() && score1 == 1) {
                                chosen = cell;
                            } else if ((act.isKeeper() || !act.getTeam().isAttacking()) && !act.isKeeper() && !act.getTeam().isAttacking()) {
                                chosen = score1 > 1 ? cell : slotCell;
                            } else {
                                chosen = slotCell;
                            }
                        } else {
                            chosen = slotCell;
                        }
                    } else if (score1 > 1 && score22 > 1) {
                        chosen = act.getTeam().isAttacking() ? dist1 > dist22 ? cell : slotCell : dist1 < dist22 ? cell : slotCell;
                    } else if (score1 == 1 && score22 == 1) {
                        chosen = act.getTeam().isAttacking() ? dist1 < dist22 ? cell : slotCell : dist1 > dist22 ? cell : slotCell;
                    } else if (score1 == 1) {
                        chosen = act.getTeam().isAttacking() ? cell : slotCell;
                    } else if (score22 == 1 && !act.getTeam().isAttacking() && !act.getTeam().isAttacking()) {
                        chosen = cell;
                    } else {
                        chosen = slotCell;
                    }
                } else if (score1 != 0 || score22 != 0) {
                    if (act.getCol() == x1 && act.getRow() == y1) {
                        chosen = cell;
                    } else if (act.getCol() != x22 || act.getRow() != y22) {
                        if (act.getTeam().isAttacking()) {
                            if (act.isKeeper()) {
                                if (score1 == 1) {
                                    chosen = cell;
                                } else if (score22 != 1 && score1 <= 1 && score22 > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = slotCell;
                                }
                            } else if (score1 != 1) {
                                if (score22 == 1) {
                                    chosen = cell;
                                } else if (score1 <= 1 && score22 > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = slotCell;
                                }
                            } else {
                                chosen = slotCell;
                            }
                        } else if (score1 != 1) {
                            if (score22 == 1) {
                                chosen = cell;
                            } else if (score1 > 1) {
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
        bestIndex = chosen;
        // When the slot keeps its cell, the new cell is carried down. Otherwise the displaced
        // entry is carried down, so nothing above the third place is lost.
        if (arr[insertCount][1] == bestIndex) {
            prevIndexY = cell;
            prevIndexX = score;
        } else {
            prevIndexY = arr[insertCount][1];
            prevIndexX = arr[insertCount][0];
            arr[insertCount][1] = cell;
            arr[insertCount][0] = score;
        }
        insertCount++;
    }

    private static void considerCell(int score, int cell, Actor act) {
        // insertCount must restart at 0 so each new cell is compared from the top slot down.
        insertCount = 0;
        insertCandidate(candidateCells, score, cell, act);
        insertCandidate(candidateCells, prevIndexX, prevIndexY, act);
        insertCandidate(candidateCells, prevIndexX, prevIndexY, act);
    }

    private static boolean isOccupiedBy(int x2, int y2, Actor act) {
        // The > 1 test works because the side values are the bits 2 and 4: any matching bit gives
        // 2 or 4.
        if (occupancy[x2][y2] != 0 && (occupancy[x2][y2] & act.getTeam().getSide()) > 1) {
            return true;
        }
        return false;
    }

    private static boolean isContestedBy(int x2, int y2, Actor act) {
        // This tests the other team's bit, so a contested cell holds at least one opponent.
        if (occupancy[x2][y2] != 0 && (occupancy[x2][y2] & (act.getTeam().getSide() == 2 ? 4 : 2)) > 1) {
            return true;
        }
        return false;
    }

    public static void unfreezeAway() {
        // Actors 0–9 are unfrozen, and actor 10 is left as it is.
        for (int j2 = 9; j2 >= 0; j2--) {
            GameScene2.getGame().getAwayTeam().getActor(j2).setFrozen(false);
        }
    }

    public static boolean isAwayInPossession() {
        if (gameState.getBallOwner() != null) {
            if (gameState.getBallOwner().getTeam() == GameScene2.getGame().getAwayTeam()) {
                return true;
            }
        }
        return false;
    }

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
        // 999 acts as "no candidate yet". bestTarget is static, so if no actor is closer it keeps
        // the unit picked by an earlier call.
        bestScore = 999;
        // This picks the away outfield actor (0–9) nearest the ball cell, with ties going to the
        // lower index. It unfreezes each one on the way, then sends the nearest one to the ball
        // and freezes it.
        for (int i2 = 0; i2 < 10; i2++) {
            (targetUnit = GameScene2.getGame().getAwayTeam().getActor(i2)).setFrozen(false);
            threatLevel = Util.distance(targetUnit.getCol(), targetUnit.getRow(), gameState.getBallCellX(), gameState.getBallCellZ());
            if (bestScore > threatLevel) {
                bestScore = threatLevel;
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
