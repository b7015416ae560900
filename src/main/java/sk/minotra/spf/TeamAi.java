/*
 * Drives the computer-controlled players of a match on a 15 by 15 grid of cells. A cell index is y
 * * 15 + x, and a cell spans 25 pixels in x and 42 in y. For an outfield player, updatePlayer
 * clears the shared scores grid and refills it from zone, teammate, ball and opponent terms. It
 * then ranks the three best cells into bestCells through rankCells and insertRanked, and turns the
 * chosen cell into a pass, shot, tackle or move. Goalkeepers go through updateKeeper, which holds
 * them on a circle around their goal via computeKeeperTarget or sends them to where the ball's
 * path crosses that circle via interceptBall. All working values are static fields shared by every
 * call, so calls must not overlap, and init must run before any keeper logic because it sets the
 * goal geometry.
 */
package sk.minotra.spf;

public final class TeamAi {
    private static Player closestDefender;
    private static Player tempPlayer;
    private static Ball ball;
    private static Slider goal;
    /**
     * Side bits of the players standing on each cell, indexed [x][y]. updatePlayer rebuilds it
     * just before ranking, and isOccupiedByOwn and isOccupiedByOpponent read it.
     */
    private static byte[][] occupancy = new byte[15][15];
    /**
     * Desirability of each cell for the player being updated, indexed [x][y]. It is zeroed at the
     * start of every updatePlayer call and then built up by the additions and subtractions that
     * follow.
     */
    private static int[][] scores = new int[15][15];
    // three best cells: [i][0] = score, [i][1] = cell index
    private static int[][] bestCells = new int[3][2];
    private static int rowDistance;
    private static int keeperBallDistance;
    private static Player keeper;
    private static int goalY;
    private static int deltaX;
    private static int deltaY;
    private static int rawAngle;
    private static int angle;
    private static int targetX;
    private static int targetY;
    private static int goalCenterX;
    private static int topGoalY;
    private static int bottomGoalY;
    private static int keeperRadius;
    /**
     * Cell distance within which the keeper leaves its circle to go at an opponent holding the
     * ball. It is reset from the difficulty on each computeKeeperTarget call.
     */
    private static int reactDistance = 2;
    private static int circleX;
    private static int circleY;
    private static int ballX;
    private static int ballY;
    private static long rootA;
    private static long rootB;
    private static int hit1X;
    private static int hit1Y;
    private static int hit2X;
    private static int hit2Y;
    private static int velocityX;
    private static int velocityY;
    private static int radius;
    private static long radiusTerm;
    private static long crossSquared;
    private static long cross;
    private static int offsetX;
    private static int offsetY;
    private static int projection;
    private static int rootTerm;
    private static int speedSquared;
    private static Team ownTeam = null;
    private static Team opponentTeam = null;
    private static Player currentPlayer = null;
    /**
     * The player's zone cell: the attack cell when the team has the ball, otherwise the cell
     * holding the defence point. It centres the plus or minus two cell search window of a player
     * without the ball.
     */
    private static int homeX;
    private static int homeY;
    private static int homeCell;
    private static int cellX;
    private static int cellY;
    private static Player foundPlayer;
    private static int chosenCell;
    /**
     * Slot of bestCells that the next insertRanked call compares against. rankCells resets it to 0
     * and each insert advances it, so an insert after slot 2 does nothing.
     */
    private static int rankIndex = 0;
    /**
     * The entry pushed out of a slot by insertRanked. rankCells passes it on to the following
     * slot.
     */
    private static int carryCell;
    private static int carryScore;
    /**
     * Filled by MathUtil.aimPoint with the kick destination of a shot before kickTo reads it.
     */
    private static int[] point = new int[2];
    private static int passPower;
    private static int passDistance;
    private static boolean paused = false;
    private static int minDistance;
    private static int distance;

    /**
     * The goal y positions sit three quarters of the goal size outside the 0 to 636 y range used
     * by the keeper code. For example, size 40 gives topGoalY -30 and bottomGoalY 666, and size 42
     * gives -31 because 126 / 4 rounds down. The keeper circle radius equals the goal size.
     */
    static void init() {
        goalCenterX = 191;
        keeperRadius = Match.getInstance().getTopGoal().size;
        topGoalY = -(3 * Match.getInstance().getTopGoal().size / 4);
        bottomGoalY = 636 + 3 * Match.getInstance().getTopGoal().size / 4;
    }

    // places the keeper on a circle around the goal centre, facing the ball or its owner
    private static void computeKeeperTarget(Player player, int mode) {
        // A side 4 keeper is centred on the goal beyond y 636; any other side uses the goal above
        // y 0.
        goalY = player.getTeam().getSide() == 4 ? bottomGoalY : topGoalY;
        // In mode 1 with no owner, deltaX and deltaY keep what the last call left in them, so the
        // keeper reuses its previous facing.
        if (mode == 1) {
            if (Ball.getOwner() != null) {
                deltaX = goalCenterX - Ball.getOwner().getX();
                deltaY = goalY - Ball.getOwner().getY();
            }
        } else {
            deltaX = goalCenterX - Ball.getX();
            deltaY = goalY - Ball.getY();
        }
        // The delta runs from the ball, or its owner, to the goal. Adding 180 turns it to run from
        // the goal toward the ball, and % 360 wraps results of 360 and above.
        angle = (rawAngle = MathUtil.angle(deltaY, deltaX) + 180) % 360;
        // The trig value is shifted right by 8, so a value of 256 puts the target a full
        // keeperRadius from the goal centre.
        targetX = goalCenterX + (MathUtil.cos(angle) * keeperRadius >> 8);
        targetY = goalY + (MathUtil.sin(angle) * keeperRadius >> 8);
        // The target is held inside the y range on the keeper's end: 634 when beyond 636 on side
        // 4, and 2 when below 0 on the other side.
        if (player.getTeam().getSide() == 4) {
            targetY = targetY > 636 ? 634 : targetY;
        } else {
            targetY = targetY < 0 ? 2 : targetY;
        }
        // Difficulty 0 lets the keeper react within one cell, and 1 and 2 within two. Any other
        // value keeps the setting from the last call.
        if (Screen.difficulty == 0) {
            reactDistance = 1;
        } else if (Screen.difficulty == 1) {
            reactDistance = 2;
        } else if (Screen.difficulty == 2) {
            reactDistance = 2;
        }
        // Only when the ball is held and lies within reactDistance cells does the keeper leave its
        // circle. It then heads straight at the ball at speed 25, unless a teammate is the owner.
        // With a loose ball the circle point stands.
        if (Ball.getOwner() != null) {
            if (MathUtil.distance(player.getCellX(), player.getCellY(), Ball.getCellX(), Ball.getCellY()) > reactDistance) {
                return;
            }
            if (player.getTeam() != Ball.getOwner().getTeam()) {
                targetX = Ball.getX();
                targetY = Ball.getY();
                player.setSpeed(25);
            }
        }
    }

    // intersects the ball's path with the keeper's circle to find where to dive
    private static void interceptBall(Player player) {
        System.out.println("ratam goal keepera");
        // The circle is the goal the ball is moving toward: the top goal for a negative y
        // velocity, and the bottom goal otherwise, including a zero y velocity.
        velocityX = Ball.getVelocityX();
        velocityY = Ball.getVelocityY();
        radius = keeperRadius;
        ballX = Ball.getX();
        ballY = Ball.getY();
        circleX = goalCenterX;
        if (velocityY < 0) {
            circleY = topGoalY;
        } else {
            circleY = bottomGoalY;
        }
        // The cross product and the squared speed test whether the ball's line reaches the keeper
        // circle. If it does not, or the ball is not moving, the hit points keep their values
        // from an earlier call.
        cross = velocityX * (ballY - circleY) - velocityY * (ballX - circleX);
        radiusTerm = (velocityX * velocityX + velocityY * velocityY) * (radius * radius);
        crossSquared = cross * cross;
        if ((velocityX != 0 || velocityY != 0) && radiusTerm >= crossSquared) {
            // This solves |ball + t * v - circle| = r for t, giving t = (projection ± sqrt(|v|²r²
            // - cross²)) / |v|². Both terms are shifted left by 4 first, so the integer division
            // keeps four fractional bits. Those bits are shifted off again after multiplying by
            // the velocity.
            projection = velocityX * (circleX - ballX) + velocityY * (circleY - ballY);
            rootTerm = MathUtil.sqrt((int) (radiusTerm - crossSquared));
            speedSquared = velocityX * velocityX + velocityY * velocityY;
            projection <<= 4;
            rootTerm <<= 4;
            // Example: ball (191, 100), velocity (0, -4), circle (191, -30), radius 40. Here cross
            // is 0, radiusTerm is 25600, projection is 520, the root is 160 and speedSquared is
            // 16. After the shifts, rootA = 10880 / 16 = 680 and rootB = 5760 / 16 = 360. That
            // gives hit1Y = 100 + (-2720 >> 4) = -70 and hit2Y = 100 + (-1440 >> 4) = 10, the two
            // crossings of the circle.
            rootA = (projection + rootTerm) / speedSquared;
            rootB = (projection - rootTerm) / speedSquared;
            offsetX = (int) (velocityX * rootA);
            offsetY = (int) (velocityY * rootA);
            hit1X = ballX + (offsetX >> 4);
            hit1Y = ballY + (offsetY >> 4);
            offsetX = (int) (velocityX * rootB);
            offsetY = (int) (velocityY * rootB);
            hit2X = ballX + (offsetX >> 4);
            hit2Y = ballY + (offsetY >> 4);
        }
        if (velocityY > 0) {
            // Only a side 4 keeper reacts to a downward ball here. If both hits lie above y 636,
            // it takes the hit whose x is nearer the ball, provided the ball is outside the x span
            // of the two points. Otherwise it keeps the earlier target. If at most one hit is
            // above 636, that one is taken; if neither is, the target is unchanged.
            if (player.getTeam().getSide() == 4) {
                if (hit1Y < 636 && hit2Y < 636) {
                    if (hit1X < hit2X && ballX < hit1X) {
                        targetX = hit1X;
                        targetY = hit1Y;
                    } else if (hit2X < hit1X && ballX < hit2X) {
                        targetX = hit2X;
                        targetY = hit2Y;
                    } else if (hit2X > hit1X && ballX > hit2X) {
                        targetX = hit2X;
                        targetY = hit2Y;
                    } else if (hit1X > hit2X && ballX > hit1X) {
                        targetX = hit1X;
                        targetY = hit1Y;
                    }
                } else {
                    if (hit1Y < 636) {
                        targetX = hit1X;
                        targetY = hit1Y;
                    }
                    if (hit2Y < 636) {
                        targetX = hit2X;
                        targetY = hit2Y;
                    }
                }
            }
        } else if (player.getTeam().getSide() == 2) {
            if (hit1Y > 0 && hit2Y > 0) {
                if (hit1X < hit2X && ballX < hit1X) {
                    targetX = hit1X;
                    targetY = hit1Y;
                } else if (hit2X < hit1X && ballX < hit2X) {
                    targetX = hit2X;
                    targetY = hit2Y;
                } else if (hit2X > hit1X && ballX > hit2X) {
                    targetX = hit2X;
                    targetY = hit2Y;
                } else if (hit1X > hit2X && ballX > hit1X) {
                    targetX = hit1X;
                    targetY = hit1Y;
                }
            } else {
                if (hit1Y > 0) {
                    targetX = hit1X;
                    targetY = hit1Y;
                }
                if (hit2Y > 0) {
                    targetX = hit2X;
                    targetY = hit2Y;
                }
            }
        }
        // When MathUtil.random(100) is below 10, the keeper falls back to the circle point facing
        // the ball. The same happens for any target past y 318, the midpoint of 0 to 636, in the
        // half away from the keeper's own goal.
        if (MathUtil.random(100) < 10) {
            computeKeeperTarget(player, 0);
        }
        if (targetY > 318 && player.getTeam().getSide() == 2) {
            computeKeeperTarget(player, 0);
        }
        if (targetY < 318 && player.getTeam().getSide() == 4) {
            computeKeeperTarget(player, 0);
        }
        // commitMove runs here, and the callers in updateKeeper still issue moveTo with the
        // resulting target afterwards.
        player.commitMove();
    }

    /**
     * Side 0 takes the home team's player at index 10 and any other value the away team's. Each
     * branch below returns or ends the call, so at most one keeper action happens per call.
     */
    static void updateKeeper(int side) {
        tempPlayer = null;
        Player goalkeeper = side == 0 ? Match.getInstance().getHomeTeam().getPlayer(10) : Match.getInstance().getAwayTeam().getPlayer(10);
        keeper = goalkeeper;
        // Only the keeper chosen with side 1 throws; a side 0 keeper holding the ball falls
        // through to positioning. The receiver is flagged and recorded before the kick. Throw
        // power grows with the row gap: under 4 rows gives 60, 4 or 5 gives 70, 6 gives 80, and 7
        // or more gives 90. For example, a gap of 5 throws at 70.
        if (goalkeeper.hasBall() && side == 1) {
            // the keeper throws the ball to a random teammate
            rowDistance = Math.abs((tempPlayer = (keeper.getTeam() == Match.getInstance().getHomeTeam() ? Match.getInstance().getHomeTeam() : Match.getInstance().getAwayTeam()).getPlayer(MathUtil.randomIndex(10))).getCellY() - goalkeeper.getCellY());
            tempPlayer.setReceiving(true);
            Ball.setReceiver(tempPlayer);
            if (rowDistance < 4) {
                GameScene.getBall().passTo(tempPlayer, 60);
            } else if (rowDistance < 6) {
                GameScene.getBall().passTo(tempPlayer, 70);
            } else if (rowDistance < 7) {
                GameScene.getBall().passTo(tempPlayer, 80);
            } else {
                GameScene.getBall().passTo(tempPlayer, 90);
            }
            return;
        }
        // A loose ball on the ground near a keeper deep in its own end is picked up by walking
        // onto it. Deep means beyond row 12 on side 4 or before row 4 on side 2, and near means at
        // most two cells away. keeperBallDistance is assigned only when the earlier tests pass.
        if (Ball.getOwner() == null && Ball.getHeight() == 0
                && (keeper.getTeam().getSide() == 4 && keeper.getCellY() > 12 || keeper.getTeam().getSide() == 2 && keeper.getCellY() < 4)
                && (keeperBallDistance = MathUtil.distance(keeper.getCellX(), keeper.getCellY(), Ball.getCellX(), Ball.getCellY())) <= 2) {
            keeper.moveTo(Ball.getX(), Ball.getY(), false);
            return;
        }
        // While someone holds the ball, the keeper stays on its circle, facing the owner on
        // difficulty 0 and the ball otherwise. A new move is issued only when the keeper is more
        // than 10 pixels off the target on either axis.
        if (Ball.getOwner() != null) {
            if (Screen.difficulty == 0) {
                computeKeeperTarget(keeper, 1);
            } else {
                computeKeeperTarget(keeper, 0);
            }
            keeper.setSpeed(GameScene.pieceSizeA);
            if (Math.abs(keeper.getX() - targetX) > 10 || Math.abs(keeper.getY() - targetY) > 10) {
                keeper.moveTo(targetX, targetY, false);
            }
            return;
        }
        // With a loose ball within four cells and a ready keeper, the keeper goes for the
        // interception point. Difficulty 2 uses pieceSizeB speed instead of pieceSizeA. For
        // difficulties outside 0 to 2, or a keeper that is not ready, nothing happens.
        distance = MathUtil.distance(keeper.getCellX(), keeper.getCellY(), Ball.getCellX(), Ball.getCellY());
        if (Screen.difficulty == 0) {
            if (keeper.isReady() && distance < 4) {
                interceptBall(keeper);
                keeper.moveTo(targetX, targetY, false);
                keeper.setSpeed(GameScene.pieceSizeA);
                return;
            }
        } else if (Screen.difficulty == 1 && distance < 4) {
            if (keeper.isReady()) {
                interceptBall(keeper);
                keeper.moveTo(targetX, targetY, false);
                keeper.setSpeed(GameScene.pieceSizeA);
                return;
            }
        } else if (Screen.difficulty == 2 && distance < 4 && keeper.isReady()) {
            interceptBall(keeper);
            keeper.moveTo(targetX, targetY, false);
            keeper.setSpeed(GameScene.pieceSizeB);
        }
    }

    private static void addInfluence(int x, int y, int strength, int falloff, int reach) {
        applyInfluence(x, y, strength, falloff, reach, false);
    }

    private static void subtractInfluence(int x, int y, int strength, int falloff, int reach) {
        applyInfluence(x, y, strength, falloff, reach, true);
    }

    /**
     * Changes every grid cell within reach of (x, y) by strength minus falloff per Chebyshev step,
     * clipped to 0..14. A reach of 0 is derived as strength / falloff - 1, so falloff must be
     * non-zero in that case. With 5, 5, 0 the reach is 0 and only the centre moves by 5. With 60,
     * 55, 1 the centre gains 60 and its eight neighbours gain 5. A centre one cell off the grid
     * with reach 0, such as x = 15, gives an empty range and changes nothing.
     */
    private static void applyInfluence(int x, int y, int strength, int falloff, int reach, boolean subtract) {
        if (reach == 0) {
            reach = strength / falloff - 1;
        }
        int minX = Math.max(0, x - reach);
        int maxX = Math.min(14, x + reach);
        int minY = Math.max(0, y - reach);
        int maxY = Math.min(14, y + reach);
        for (int i = minX; i <= maxX; i++) {
            for (int j = minY; j <= maxY; j++) {
                int steps = Math.max(Math.abs(x - i), Math.abs(y - j));
                if (subtract) {
                    scores[i][j] -= strength - falloff * steps;
                } else {
                    scores[i][j] += strength - falloff * steps;
                }
            }
        }
    }

    /**
     * Scores a box around the player's zone cell, five columns wide. The box reaches depth rows (9
     * when 0 is passed) one way and at most 2 rows the other: toward lower rows on side 4 and
     * higher rows on side 2. Only cells still at or below zero are raised, so a repeat call leaves
     * cells that are already positive untouched.
     */
    private static void addZoneScores(Player player, int baseScore, int behindScore, int step, int depth, int bonus, boolean limited) {
        if (depth == 0) {
            depth = 9;
        }
        int zoneX;
        int zoneY;
        if (Ball.getPossessionTeam() == player.getTeam()) {
            int attackCell;
            zoneX = GameScene.cellX(attackCell = player.getAttackCell());
            zoneY = GameScene.cellY(attackCell);
        } else {
            int defencePoint;
            zoneX = GameScene.pointX(defencePoint = player.getDefencePoint()) / 25;
            zoneY = GameScene.pointY(defencePoint) / 42;
        }
        int playerY = player.getCellY();
        int minX = Math.max(0, zoneX - 2);
        int maxX = Math.min(14, zoneX + 2);
        int shortDepth = Math.min(2, depth);
        int minY = Math.max(0, zoneY - (player.getTeam().getSide() == 4 ? depth : shortDepth));
        int maxY = Math.min(14, zoneY + (player.getTeam().getSide() == 4 ? shortDepth : depth));
        // The row one step ahead of the player (playerY + 1 on side 2, playerY - 1 otherwise),
        // clamped to the box edge. When the own team holds the ball, this row earns a 5 point
        // bonus.
        int frontRow;
        if (player.getTeam().getSide() == 2) {
            frontRow = Math.max(minY, playerY + 1);
        } else {
            frontRow = Math.min(maxY, playerY - 1);
        }
        int ballRow = Ball.getCellY();
        Team opponents = player.getTeam() == Match.getInstance().getHomeTeam() ? Match.getInstance().getAwayTeam() : Match.getInstance().getHomeTeam();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (scores[x][y] <= 0) {
                    int score = 100;
                    // A player without the ball skips cells past the opponents' line row: rows
                    // below it when they are side 2, and rows above it when side 4. Scored cells
                    // get 100, or behindScore on one side of the player's row. In possession that
                    // side is rows greater than playerY on side 4 and smaller on side 2; out of
                    // possession it is the reverse.
                    if (player.hasBall() || (opponents.getSide() != 2 || y >= opponents.getLineRow()) && (opponents.getSide() != 4 || y <= opponents.getLineRow())) {
                        if (player.getTeam() == Ball.getPossessionTeam() && (player.getTeam().getSide() == 4 && y > playerY || player.getTeam().getSide() == 2 && y < playerY)) {
                            score = behindScore;
                        } else if (player.getTeam() != Ball.getPossessionTeam() && (player.getTeam().getSide() == 4 && y < playerY || player.getTeam().getSide() == 2 && y > playerY)) {
                            score = behindScore;
                        }
                        scores[x][y] += score;
                        // In possession, the front row gets +5. Off the front row, players without
                        // the ball get +5 on the ball's row and on ballRow + 1 (side 2) or ballRow
                        // - 1 (side 4). Otherwise, a team that is not attacking gets +5 on the
                        // ball's row and on ballRow - 1 (side 2) or ballRow + 1 (side 4), while an
                        // attacking team gets nothing.
                        if (Ball.isOwned() && Ball.getPossessionTeam() == player.getTeam()) {
                            if (y != frontRow) {
                                if (!player.hasBall() && player.getTeam().getSide() == 2 && (y == ballRow || y == ballRow + 1)) {
                                    scores[x][y] += 5;
                                    continue;
                                }
                                if (!player.hasBall() && player.getTeam().getSide() == 4 && (y == ballRow || y == ballRow - 1)) {
                                    scores[x][y] += 5;
                                }
                                continue;
                            }
                        } else {
                            if (player.getTeam().isAttacking()) {
                                continue;
                            }
                            if (player.getTeam().getSide() == 2 && (y == ballRow || y == ballRow - 1)) {
                                scores[x][y] += 5;
                                continue;
                            }
                            if (player.getTeam().getSide() != 4 || y != ballRow && y != ballRow + 1) {
                                continue;
                            }
                        }
                        scores[x][y] += 5;
                    }
                }
            }
        }
    }

    public static void updatePlayer(Player player, boolean refresh, boolean avoidBall) {
        // Goalkeepers and busy players are left alone; keepers are driven by updateKeeper instead.
        if (player.isGoalkeeper()) {
            return;
        }
        if (player.isBusy()) {
            return;
        }
        ball = GameScene.getBall();
        ownTeam = player.getTeam();
        opponentTeam = player.getTeam() == Match.getInstance().getHomeTeam() ? Match.getInstance().getAwayTeam() : Match.getInstance().getHomeTeam();
        for (int i = 14; i >= 0; i--) {
            for (int j = 14; j >= 0; j--) {
                scores[i][j] = 0;
            }
        }
        // First zone pass. behindScore is 50 while this player holds the ball and 100 otherwise.
        if (player.hasBall()) {
            addZoneScores(player, 100, 50, 10, player.getZoneDepth(), 2, true);
        } else {
            addZoneScores(player, 100, 100, 10, player.getZoneDepth(), 2, true);
        }
        if (Ball.getPossessionTeam() == ownTeam) {
            cellX = GameScene.cellX(homeCell = player.getAttackCell());
            cellY = GameScene.cellY(homeCell);
        } else {
            cellX = GameScene.pointX(homeCell = player.getDefencePoint()) / 25;
            cellY = GameScene.pointY(homeCell) / 42;
        }
        homeX = cellX;
        homeY = cellY;
        // For the ball holder, each teammate on the grid is a pass candidate worth 100 plus
        // getPassBonus. It loses 5 for every cell on the pass line that holds an opponent, and a
        // candidate that falls to 0 or below is dropped without scoring. In every other case, each
        // teammate's cell loses 5.
        teammates: for (int i = 10; i >= 0; i--) {
            if ((currentPlayer = ownTeam.getPlayer(i)) != player) {
                cellX = currentPlayer.getCellX();
                cellY = currentPlayer.getCellY();
                if (cellX >= 0 && cellX <= 14 && cellY >= 0 && cellY <= 14) {
                    if (Ball.getPossessionTeam() == ownTeam) {
                        if (player.hasBall()) {
                            int score = 100 + player.getPassBonus(currentPlayer);
                            if (player.getTeam() == currentPlayer.getTeam()) {
                                int steps;
                                if ((steps = Math.max(Math.abs(currentPlayer.getCellX() - player.getCellX()), Math.abs(currentPlayer.getCellY() - player.getCellY()))) > 0) {
                                    // walk the pass line in 8.8 fixed point and penalise every opponent on it
                                    int stepX = (currentPlayer.getCellX() - player.getCellX() << 8 << 8) / (steps << 8);
                                    int stepY = (currentPlayer.getCellY() - player.getCellY() << 8 << 8) / (steps << 8);
                                    int lineX = player.getCellX() << 8;
                                    int lineY = player.getCellY() << 8;
                                    Team opponents = player.getTeam() == Match.getInstance().getHomeTeam() ? Match.getInstance().getAwayTeam() : Match.getInstance().getHomeTeam();
                                    steps--;
                                    for (int k = steps; k >= 0; k--) {
                                        lineX += stepX;
                                        lineY += stepY;
                                        int lineCellX = lineX >> 8;
                                        int lineCellY = lineY >> 8;
                                        if (lineCellX >= 0 && lineCellX <= 14 && lineCellY >= 0 && lineCellY <= 14) {
                                            if (findPlayerAt(GameScene.cellIndex(lineCellX, lineCellY), opponents) != null) {
                                                score -= 5;
                                            }
                                            if (score <= 0) {
                                                continue teammates;
                                            }
                                        }
                                    }
                                }
                                scores[currentPlayer.getCellX()][currentPlayer.getCellY()] += score;
                            }
                        } else {
                            scores[cellX][cellY] -= 5;
                        }
                    } else {
                        scores[cellX][cellY] -= 5;
                    }
                }
            }
        }
        // Second zone pass, now keyed on team possession rather than on holding the ball. It only
        // raises cells still at or below zero after the teammate terms.
        if (Ball.getPossessionTeam() == ownTeam) {
            addZoneScores(player, 100, 50, 10, player.getZoneDepth(), 2, true);
        } else {
            addZoneScores(player, 100, 100, 10, player.getZoneDepth(), 2, true);
        }
        // The zone cell is looked up again into homeX and homeY, the centre of the search window
        // used below for a player without the ball.
        if (Ball.getPossessionTeam() == ownTeam) {
            cellX = GameScene.cellX(homeCell = player.getAttackCell());
            cellY = GameScene.cellY(homeCell);
        } else {
            cellX = GameScene.pointX(homeCell = player.getDefencePoint()) / 25;
            cellY = GameScene.pointY(homeCell) / 42;
        }
        homeX = cellX;
        homeY = cellY;
        // A loose ball pulls a player who may chase it: the ball's cell gains 60 (or 50 for the
        // side without possession) and its eight neighbours gain 5.
        if (!avoidBall) {
            if (!Ball.isOwned() && player.canChaseBall()) {
                cellX = Ball.getCellX();
                cellY = Ball.getCellY();
                if (Ball.getPossessionTeam() == ownTeam) {
                    addInfluence(cellX, cellY, 60, 55, 1);
                } else {
                    addInfluence(cellX, cellY, 50, 45, 1);
                }
                // While the ball is not yet in its target cell, its landing cell alone gains 5,
                // the same for either team.
                if (cellX != Ball.getTargetCellX() || cellY != Ball.getTargetCellY()) {
                    cellX = Ball.getLandingCellX();
                    cellY = Ball.getLandingCellY();
                    if (ownTeam == Ball.getPossessionTeam()) {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    } else {
                        addInfluence(cellX, cellY, 5, 5, 0);
                    }
                }
            }
        } else {
            cellX = Ball.getCellX();
            cellY = Ball.getCellY();
            // With avoidBall, the ball's cell loses 80 and its eight neighbours lose 20.
            subtractInfluence(cellX, cellY, 80, 60, 1);
        }
        // When the own team is attacking, each opponent's cell loses 5. Otherwise only the cell of
        // an opponent holding the ball gains 5. An off-grid opponent changes nothing because the
        // clipped range is empty.
        for (int i = 10; i >= 0; i--) {
            cellX = (currentPlayer = opponentTeam.getPlayer(i)).getCellX();
            cellY = currentPlayer.getCellY();
            if (ownTeam.isAttacking()) {
                subtractInfluence(cellX, cellY, 5, 5, 0);
            } else if (currentPlayer.hasBall()) {
                addInfluence(cellX, cellY, 5, 5, 0);
            }
        }
        // In shooting range, the central columns 6 to 8 of the end row gain 10. That row is 14 for
        // side 2 and 0 otherwise.
        if (player.isInShootingRange()) {
            if (player.getTeam().getSide() == 2) {
                cellY = 14;
            } else {
                cellY = 0;
            }
            scores[6][cellY] += 10;
            scores[7][cellY] += 10;
            scores[8][cellY] += 10;
        }
        // A low loose ball, with height 15 or less and a landing cell on the grid, adds 20 to that
        // landing cell.
        if (!Ball.isOwned() && Ball.getHeight() <= 15 && Ball.getLandingCellX() >= 0 && Ball.getLandingCellX() <= 14 && Ball.getLandingCellY() >= 0 && Ball.getLandingCellY() <= 14) {
            scores[Ball.getLandingCellX()][Ball.getLandingCellY()] += 20;
        }
        // A player already receiving a pass skips ranking, so bestCells keeps the last ranking
        // made for any player. Slots restart at score 0 and cell 0, so a cell with a negative
        // score never displaces them.
        if (!player.isReceivingPass()) {
            for (int i = 2; i >= 0; i--) {
                for (int j = 1; j >= 0; j--) {
                    bestCells[i][j] = 0;
                }
            }
            Team homeTeam = Match.getInstance().getHomeTeam();
            Team awayTeam = Match.getInstance().getAwayTeam();
            for (int i = 14; i >= 0; i--) {
                for (int j = 14; j >= 0; j--) {
                    occupancy[i][j] = 0;
                }
            }
            // mark every cell with the side bits of the teams standing on it
            for (int i = 10; i >= 0; i--) {
                if (homeTeam.getPlayer(i) != player) {
                    int homeCellX = homeTeam.getPlayer(i).getCellX();
                    int homeCellY = homeTeam.getPlayer(i).getCellY();
                    if (homeCellX <= 14 && homeCellX >= 0 && homeCellY <= 14 && homeCellY >= 0) {
                        occupancy[homeCellX][homeCellY] |= homeTeam.getSide();
                    }
                }
                if (awayTeam.getPlayer(i) != player) {
                    int awayCellX = awayTeam.getPlayer(i).getCellX();
                    int awayCellY = awayTeam.getPlayer(i).getCellY();
                    if (awayCellX <= 14 && awayCellX >= 0 && awayCellY <= 14 && awayCellY >= 0) {
                        occupancy[awayCellX][awayCellY] |= awayTeam.getSide();
                    }
                }
            }
            boolean canPass = player.canPass();
            int minX;
            int maxX;
            int minY;
            int maxY;
            if (!player.hasBall()) {
                minX = homeX - 2;
                maxX = homeX + 2;
                minY = homeY - 2;
                maxY = homeY + 2;
            } else {
                minX = 0;
                maxX = 14;
                minY = 0;
                maxY = 14;
            }
            for (int x = 14; x >= 0; x--) {
                for (int y = 14; y >= 0; y--) {
                    if (!player.isGoalkeeper()) {
                        // A cell is ranked when it lies inside the window and is either free of
                        // teammates or the player holds the ball and can pass. The second case
                        // keeps teammates' cells in play as pass targets.
                        if (x >= minX && x <= maxX && y >= minY && y <= maxY
                                && (canPass && player.hasBall() || findTeammateAt(y * 15 + x, player) == null)) {
                            rankCells(scores[x][y], y * 15 + x, player);
                        }
                    } else if (player.getTeam().getSide() == 2) {
                        if (y <= 1 && x >= 4 && x <= 10) {
                            rankCells(scores[x][y], y * 15 + x, player);
                        }
                    } else if (y >= 12 && x >= 4 && x <= 10) {
                        rankCells(scores[x][y], y * 15 + x, player);
                    }
                }
            }
        }
        int target = -1;
        Team opponents = player.getTeam() == Match.getInstance().getHomeTeam() ? Match.getInstance().getAwayTeam() : Match.getInstance().getHomeTeam();
        boolean canPass = player.canPass();
        ball = GameScene.getBall();
        boolean chaseBall = false;
        boolean chaseOwner = false;
        boolean run = false;
        player.setShooting(false);
        // A receiver aims at the ball's target cell and skips the other choices.
        if (player.isReceivingPass()) {
            target = GameScene.toCell(Ball.getTargetCellX(), Ball.getTargetCellY());
        } else if (!Ball.isOwned()) {
            chaseBall = true;
            if (bestCells[0][1] == Ball.getTargetCell()) {
                target = bestCells[0][1];
            }
            if (bestCells[1][1] == Ball.getTargetCell()) {
                target = bestCells[1][1];
            }
            if (bestCells[2][1] == Ball.getTargetCell()) {
                target = bestCells[2][1];
            }
            if (target != -1 && MathUtil.distance(player.getCellX(), player.getCellY(), Ball.getCellX(), Ball.getCellY()) > 2) {
                target = -1;
            }
            if (target == -1) {
                chaseBall = false;
            }
        } else if (player.getTeam() != Ball.getPossessionTeam()) {
            chaseOwner = true;
            if (bestCells[0][1] == Ball.getOwner().getCell()) {
                target = bestCells[0][1];
            }
            if (bestCells[1][1] == Ball.getOwner().getCell()) {
                target = bestCells[1][1];
            }
            if (bestCells[2][1] == Ball.getOwner().getCell()) {
                target = bestCells[2][1];
            }
            if (target != -1 && MathUtil.distance(player.getCellX(), player.getCellY(), Ball.getCellX(), Ball.getCellY()) > 2) {
                target = -1;
            }
            if (target == -1) {
                chaseOwner = false;
                if (findPlayerAt(bestCells[0][1], opponents) != null) {
                    target = bestCells[0][1];
                } else if (findPlayerAt(bestCells[1][1], opponents) != null) {
                    target = bestCells[1][1];
                } else if (findPlayerAt(bestCells[2][1], opponents) != null) {
                    target = bestCells[2][1];
                }
            }
        } else if (player.hasBall() && player.getTeam() == Ball.getPossessionTeam()) {
            if (player.isInShootingRange()) {
                player.setShooting(true);
                if (opponents.isGoalCell(bestCells[0][1])) {
                    target = bestCells[0][1];
                } else if (opponents.isGoalCell(bestCells[1][1])) {
                    target = bestCells[1][1];
                } else if (opponents.isGoalCell(bestCells[2][1])) {
                    target = bestCells[2][1];
                }
                if (target == -1) {
                    player.setShooting(false);
                }
            }
            if (target == -1 && canPass) {
                if (findTeammateAt(bestCells[0][1], player) != null) {
                    target = bestCells[0][1];
                } else if (findTeammateAt(bestCells[1][1], player) != null) {
                    target = bestCells[1][1];
                } else if (findTeammateAt(bestCells[2][1], player) != null) {
                    target = bestCells[2][1];
                }
            }
        }
        // With no rule met, a slot is drawn at random with MathUtil.random(3).
        if (target == -1) {
            target = bestCells[MathUtil.random(3)][1];
        }
        if (player.isReceivingPass()) {
            if (player.getTargetX() != -1 && player.getTargetY() != -1) {
                // This moves to the top-left pixel of the target cell. For example, cell 37 gives
                // (175, 84).
                player.moveTo(target % 15 * 25, target / 15 * 42, false);
                return;
            }
            // With no target set, a ball faster than 70 is run at directly; a slower ball is met
            // at its target point.
            if (Ball.getSpeed() > 70) {
                player.moveTo(Ball.getX(), Ball.getY(), false);
                return;
            }
            player.approach(Ball.getTargetX(), Ball.getTargetY(), false, ball);
            return;
        }
        // The shot aims at a random x across the opponent goal's width, offset 2 from its left
        // edge, on the goal line. That line is y 636 for side 2 and 0 otherwise. The ball is
        // kicked with power 115 toward the point aimPoint computes.
        if (player.wantsToShoot()) {
            if (player.getTeam().getSide() == 2) {
                goal = Match.getInstance().getBottomGoal();
            } else {
                goal = Match.getInstance().getTopGoal();
            }
            int aimY = player.getTeam().getSide() == 2 ? 636 : 0;
            int aimX = MathUtil.random(goal.getWidth()) + goal.getLeft() + 2;
            MathUtil.aimPoint(point, player.getX(), player.getY(), aimX, aimY);
            ball.kickTo(point[0], point[1], 115);
            return;
        }
        // Nothing is issued when the player already stands on the target cell and is not chasing.
        if (!player.isReceivingPass() && (player.getCellX() != target % 15 || player.getCellY() != target / 15 || chaseBall || chaseOwner)) {
            Player receiver = null;
            if (player.hasBall()) {
                receiver = findTeammateAt(target, player);
            }
            // Only the holder looks for a receiver, and a goalkeeper on the target cell is never
            // passed to here.
            if (receiver != null && !receiver.isGoalkeeper() && canPass) {
                // Pass power rises in steps with the pixel distance, up to 80 at 318 or more.
                if ((passDistance = MathUtil.distance(receiver.getX(), receiver.getY(), player.getX(), player.getY())) < 127) {
                    passPower = 40;
                } else if (passDistance < 159) {
                    passPower = 50;
                } else if (passDistance < 212) {
                    passPower = 60;
                } else if (passDistance < 318) {
                    passPower = 70;
                } else {
                    passPower = 80;
                }
                GameScene.getBall().passTo(receiver, passPower);
                receiver.setReceiving(true);
                // The receiver's pass target is the ball position read right after passTo.
                receiver.setPassTarget(Ball.getX(), Ball.getY());
                Ball.setReceiver(receiver);
                player.setSelected(false);
                return;
            }
            int moveX;
            int moveY;
            if (chaseBall) {
                moveX = Ball.getX();
                moveY = Ball.getY();
                run = true;
            } else if (chaseOwner) {
                // When MathUtil.random(100) is below 15 and a tackle is possible, the chaser
                // tackles instead of moving.
                if (MathUtil.random(100) < 15 && player.canTackle(ball)) {
                    player.tackle(ball);
                    return;
                }
                moveX = Ball.getOwner().getX();
                moveY = Ball.getOwner().getY();
                // The owner's position is replaced by the ball's whenever an owner exists, and the
                // chaser runs.
                if (Ball.getOwner() != null) {
                    moveX = Ball.getX();
                    moveY = Ball.getY();
                    run = true;
                }
            } else {
                // This is the cell centre. For example, cell 37 gives (7 * 25 + 12, 2 * 42 + 21) =
                // (187, 105).
                moveX = target % 15 * 25 + 12;
                moveY = target / 15 * 42 + 21;
            }
            // Teammates of the holder call supportTo rather than moveTo.
            if (Ball.getPossessionTeam() == player.getTeam() && !player.hasBall()) {
                player.supportTo(moveX, moveY, run);
                return;
            }
            player.moveTo(moveX, moveY, run);
        }
    }

    /**
     * Scans indices 10 down to 0, so if two players share the cell, the higher index is returned.
     * Returns null when none matches.
     */
    public static Player findPlayerAt(int cell, Team team) {
        for (int i = 10; i >= 0; i--) {
            if ((foundPlayer = team.getPlayer(i)).getCell() == cell) {
                return foundPlayer;
            }
        }
        return null;
    }

    /**
     * Same scan over the player's own team, skipping the player itself.
     */
    private static Player findTeammateAt(int cell, Player player) {
        for (int i = 10; i >= 0; i--) {
            if ((foundPlayer = player.getTeam().getPlayer(i)) != player && foundPlayer.getCell() == cell) {
                return foundPlayer;
            }
        }
        return null;
    }

    // compares a cell with the entry at rankIndex; the loser is carried on to the next slot
    private static void insertRanked(int[][] ranking, int score, int cell, Player player) {
        if (rankIndex > 2) {
            return;
        }
        int storedCell = ranking[rankIndex][1];
        int storedScore = ranking[rankIndex][0];
        int chosen;
        choose: {
            // The higher score wins outright. On a tie with a loose ball, a cell holding the ball
            // wins before the occupancy rules are tried.
            if (score != storedScore) {
                chosen = score > storedScore ? cell : storedCell;
            } else {
                int newX = cell % 15;
                int newY = cell / 15;
                int oldX = storedCell % 15;
                int oldY = storedCell / 15;
                ball = GameScene.getBall();
                if (!Ball.isOwned()) {
                    if (newX == Ball.getCellX() && newY == Ball.getCellY()) {
                        chosen = cell;
                        break choose;
                    }
                    if (oldX == Ball.getCellX() && oldY == Ball.getCellY()) {
                        chosen = storedCell;
                        break choose;
                    }
                }
                int newDistance = MathUtil.distance(player.getCellX(), player.getCellY(), newX, newY);
                int oldDistance = MathUtil.distance(player.getCellX(), player.getCellY(), oldX, oldY);
                int newOwn = isOccupiedByOwn(newX, newY, player) ? 1 : 0;
                int oldOwn = isOccupiedByOwn(oldX, oldY, player) ? 1 : 0;
                // 1 = teammate on the cell, 2 = opponent, 3 = both
                int newFlags = newOwn + (isOccupiedByOpponent(newX, newY, player) ? 2 : 0);
                int oldFlags = oldOwn + (isOccupiedByOpponent(oldX, oldY, player) ? 2 : 0);
                // When both cells are empty, the one nearer the player wins, with equal distances
                // going to the new cell.
                if (newFlags == 0 && oldFlags == 0) {
                    chosen = newDistance <= oldDistance ? cell : storedCell;
                } else if (newFlags != 0 && oldFlags != 0) {
                    if (player.getCellX() == newX && player.getCellY() == newY) {
                        if (player.hasBall() && oldFlags > 1) {
                            chosen = cell;
                        } else if (!player.hasBall() || oldFlags != 1) {
                            if (!player.hasBall() && player.getTeam().isAttacking()) {
                                chosen = cell;
                            } else if (!player.hasBall() && !player.getTeam().isAttacking() && oldFlags <= 1) {
                                chosen = cell;
                            } else {
                                chosen = storedCell;
                            }
                        } else {
                            chosen = storedCell;
                        }
                    } else if (player.getCellX() == oldX && player.getCellY() == oldY) {
                        if (!player.hasBall() || newFlags <= 1) {
                            if (player.hasBall() && newFlags == 1) {
                                chosen = cell;
                            } else if ((player.hasBall() || !player.getTeam().isAttacking()) && !player.hasBall() && !player.getTeam().isAttacking()) {
                                chosen = newFlags > 1 ? cell : storedCell;
                            } else {
                                chosen = storedCell;
                            }
                        } else {
                            chosen = storedCell;
                        }
                    } else if (newFlags > 1 && oldFlags > 1) {
                        chosen = player.getTeam().isAttacking() ? newDistance > oldDistance ? cell : storedCell : newDistance < oldDistance ? cell : storedCell;
                    } else if (newFlags == 1 && oldFlags == 1) {
                        chosen = player.getTeam().isAttacking() ? newDistance < oldDistance ? cell : storedCell : newDistance > oldDistance ? cell : storedCell;
                    } else if (newFlags == 1) {
                        chosen = player.getTeam().isAttacking() ? cell : storedCell;
                    } else if (oldFlags == 1 && !player.getTeam().isAttacking() && !player.getTeam().isAttacking()) {
                        chosen = cell;
                    } else {
                        chosen = storedCell;
                    }
                } else if (newFlags != 0 || oldFlags != 0) {
                    if (player.getCellX() == newX && player.getCellY() == newY) {
                        chosen = cell;
                    } else if (player.getCellX() != oldX || player.getCellY() != oldY) {
                        if (player.getTeam().isAttacking()) {
                            if (player.hasBall()) {
                                if (newFlags == 1) {
                                    chosen = cell;
                                } else if (oldFlags != 1 && newFlags <= 1 && oldFlags > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = storedCell;
                                }
                            } else if (newFlags != 1) {
                                if (oldFlags == 1) {
                                    chosen = cell;
                                } else if (newFlags <= 1 && oldFlags > 1) {
                                    chosen = cell;
                                } else {
                                    chosen = storedCell;
                                }
                            } else {
                                chosen = storedCell;
                            }
                        } else if (newFlags != 1) {
                            if (oldFlags == 1) {
                                chosen = cell;
                            } else if (newFlags > 1) {
                                chosen = cell;
                            } else {
                                chosen = storedCell;
                            }
                        } else {
                            chosen = storedCell;
                        }
                    } else {
                        chosen = storedCell;
                    }
                } else {
                    chosen = storedCell;
                }
            }
        }
        chosenCell = chosen;
        // If the stored entry stays, the new entry is carried on. Otherwise the new entry takes
        // the slot and the old one is carried on to the next slot.
        if (ranking[rankIndex][1] == chosenCell) {
            carryCell = cell;
            carryScore = score;
        } else {
            carryCell = ranking[rankIndex][1];
            carryScore = ranking[rankIndex][0];
            ranking[rankIndex][1] = cell;
            ranking[rankIndex][0] = score;
        }
        rankIndex++;
    }

    /**
     * Example: slots holding scores 50, 30 and 10 with a new 40. Slot 0 keeps 50 and carries 40;
     * slot 1 takes 40 and carries 30; slot 2 takes 30, and 10 drops out.
     */
    private static void rankCells(int score, int cell, Player player) {
        rankIndex = 0;
        insertRanked(bestCells, score, cell, player);
        insertRanked(bestCells, carryScore, carryCell, player);
        insertRanked(bestCells, carryScore, carryCell, player);
    }

    private static boolean isOccupiedByOwn(int x, int y, Player player) {
        // The side is 2 or 4, so the mask yields 0 or that bit, and above 1 means a teammate is
        // present.
        if (occupancy[x][y] != 0 && (occupancy[x][y] & player.getTeam().getSide()) > 1) {
            return true;
        }
        return false;
    }

    private static boolean isOccupiedByOpponent(int x, int y, Player player) {
        // This tests the other side's bit: 4 for a side 2 player and 2 otherwise.
        if (occupancy[x][y] != 0 && (occupancy[x][y] & (player.getTeam().getSide() == 2 ? 4 : 2)) > 1) {
            return true;
        }
        return false;
    }

    public static void clearOpponentPressing() {
        // Only indices 9 down to 0 are cleared, so the away player at index 10 keeps its pressing
        // state.
        for (int i = 9; i >= 0; i--) {
            Match.getInstance().getAwayTeam().getPlayer(i).setPressing(false);
        }
    }

    public static boolean objectIsOwnedByOpponent() {
        // True only when an away team player holds the ball.
        if (Ball.getOwner() != null && Ball.getOwner().getTeam() == Match.getInstance().getAwayTeam()) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when a home outfield player holds the ball. It clears pressing on away players 0
     * to 9 and sends the nearest one by cell distance to the ball, marking it as pressing.
     */
    public static boolean sendClosestDefender() {
        if (!Ball.isOwned()) {
            return false;
        }
        if (Ball.getOwner().getTeam() != Match.getInstance().getHomeTeam()) {
            return false;
        }
        if (Ball.getOwner().isGoalkeeper()) {
            return false;
        }
        minDistance = 999;
        for (int i = 0; i < 10; i++) {
            (tempPlayer = Match.getInstance().getAwayTeam().getPlayer(i)).setPressing(false);
            distance = MathUtil.distance(tempPlayer.getCellX(), tempPlayer.getCellY(), Ball.getCellX(), Ball.getCellY());
            // The strict comparison keeps the first minimum, so ties go to the lower index. If no
            // player is nearer than 999, closestDefender keeps its player from an earlier call.
            if (minDistance > distance) {
                minDistance = distance;
                closestDefender = tempPlayer;
            }
        }
        if (closestDefender != null) {
            closestDefender.moveTo(Ball.getX(), Ball.getY(), false);
            closestDefender.setPressing(true);
            return true;
        }
        return false;
    }
}
