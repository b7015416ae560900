package sk.minotra.spf;

import engine.graphics.DrawContext;
import sk.minotra.game.GameScene;
import sk.minotra.game.GameScreen;
import sk.minotra.game.TutorialScreen;

/**
 * The ball: a free-roaming object that rebounds off cars.
 * Moves with a velocity vector; when it reaches a car, the car holds it
 * and the ball follows the car's position.
 */
public final class Wanderer
{
    private static Car grabbed;
    private static Car pending;
    private static Ring team;
    private static GameScene level;

    private static int tileX = 0;
    private static int tileY = 0;
    private static int height = 0;

    private int marginX = 15;
    private int marginY = 20;

    private static int dirX;
    private static int dirY;
    private static int fixedX = 0;
    private static int fixedY = 0;
    private static int pathLength = 96;
    private static int progress = 0;

    private static int accumulator = 0;
    private static int stepRate;
    private static int frame = 0;

    private static int terrain;

    private static byte[][] grid = new byte[15][15];

    private static int cellX;
    private static int cellY;

    private static int anchorX;
    private static int anchorY;

    private static int targetX;
    private static int targetY;

    private static int[] distanceTable = new int[100];

    private int peakSpeed = 1500;
    private int speed = peakSpeed;
    private int decel = -50;
    private int direction = 1;

    private int[] launchDir = new int[2];
    private int goalX;
    private int goalY;
    private int force;
    private int bounce;
    private int kick;

    public Wanderer(int startX, int startY, GameScene room)
    {
        tileX = startX;
        tileY = startY;
        fixedX = tileX << 12;
        fixedY = tileY << 12;
        level = room;
        setAnchor(-1, -1);
        buildDistanceTable();
    }

    private static void buildDistanceTable()
    {
        // stepRate scales with screen width in eighths: 240 gives 16, 480 gives 32, 128 gives 8.
        stepRate = (GameScreen.screenWidth << 4) / 240;
        int s = stepRate >> 3;
        int delta = s;
        distanceTable[0] = 0;
        // distanceTable[i] is a triangular sum, s*i*(i+1)/2 with s = stepRate/8. For a 240-wide
        // screen s is 2, so the entries are 0, 2, 6, 12, 20 and so on. It is read back in
        // moveTowards to pick a power from a distance.
        for (int i = 1; i < 100; i++)
        {
            distanceTable[i] = distanceTable[i - 1] + s;
            s += delta;
        }
    }

    /** Instantly relocates the ball to the given tile and zeroes its velocity. */
    public static void resetPosition(int x, int y)
    {
        tileX = x;
        tileY = y;
        // This uses the same 12-bit fixed point as update().
        fixedX = tileX << 12;
        fixedY = tileY << 12;
        dirX = 0;
        dirY = 0;
    }

    /** Draws the ball sprite offset by (ox, oy). */
    public static void draw(int ox, int oy, DrawContext g)
    {
        GameScreen.footballSprite.setFrame(frame >> 1);
        GameScreen.footballSprite.setPosition(ox + tileX - 4, oy + tileY - 4 - height);
        GameScreen.footballSprite.paint(g);
    }

    /** Returns the ball's current height above the ground, in pixels. */
    public static int getHeight()
    {
        return height;
    }

    /** Sets the ball kick speed and resets deceleration from that peak. */
    public final void setSpeed(int s)
    {
        height = 0;
        speed = s;
        peakSpeed = s;
        decel = -(peakSpeed / 10);
        direction = 1;
    }

    /**
     * Bounces the ball off a hit car once the height has reached
     * the grab delay threshold. Returns true if a bounce occurred.
     */
    private boolean tryRebound(Car hit)
    {
        if (grabbed != null)
            return false;
        // A ball with no distance left cannot rebound. Neither can one below the rebound height
        // or one already held. The caller then grabs instead.
        if (pathLength - progress == 0)
            return false;
        if (height < GameScreen.reboundHeight)
            return false;

        hit.setBusy(false);
        dirX = -dirX;
        dirY = -dirY;
        fixedX = tileX << 12;
        fixedY = tileY << 12;
        // After a rebound the flight restarts, reversed, with half of the distance that was left.
        int remaining = pathLength - progress;
        setPathLength(remaining >> 1);
        return true;
    }

    /**
     * Advances the ball by one frame.
     * Updates position and bounce animation.
     * Also checks for car contact and has airborne balls seek out cars
     * within their reach.
     */
    public final void update()
    {
        if (isGrabbed())
        {
            if (grabbed.isSteering() && ++frame > 9)
                frame = 0;
        }
        else
        {
            if (pathLength - progress != 0)
            {
                if (++frame > 9)
                    frame = 0;
                // stepRate is eighths per frame, so progress grows by stepRate/8. With a 240-wide
                // screen stepRate is 16 and progress rises by 2 each frame.
                accumulator += stepRate;
                progress = accumulator >> 3;
                if (progress >= pathLength)
                    progress = pathLength;
            }
        }

        // Leaving the bounds only zeroes the remaining path. This freezes the ball where it is; it
        // is not moved back inside.
        if (grabbed == null)
        {
            if (MatchScreen.getBoard() != null)
            {
                // With a scene present, the bounds are the pitch plus a margin. Without one, they
                // are the screen minus marginX/marginY.
                if (tileX < -30)
                    setPathLength(0);
                if (tileX > GameScene.worldW + 30)
                    setPathLength(0);
                if (tileY < -22)
                    setPathLength(0);
                if (tileY > GameScene.worldH + 22 - GameScreen.footballSprite.getHeight())
                    setPathLength(0);
            }
            else
            {
                if (tileX < marginX)
                    setPathLength(0);
                if (tileX > GameScreen.screenWidth - marginX)
                    setPathLength(0);
                if (tileY < marginY)
                    setPathLength(0);
                if (tileY > GameScreen.screenHeight - marginY)
                    setPathLength(0);
            }

            // Velocity is scaled by the remaining distance, so each frame's step shrinks as
            // progress nears pathLength and the ball eases to a stop. Position is 20.12 fixed
            // point; tileX/tileY are the integer part.
            fixedX += dirX * (pathLength - progress);
            fixedY += dirY * (pathLength - progress);
            tileX = fixedX >> 12;
            tileY = fixedY >> 12;
            terrain = GameScene.gridCell(tileX, tileY);

            if (MatchScreen.getBoard() != null)
            {
                seekNearby(0);
                seekNearby(1);
            }
            else
            {
                // The scene check repeats the enclosing else, so it always holds here. The solo
                // car is grabbed only while the ball is low enough.
                if (MatchScreen.getBoard() == null && !isGrabbed() && height <= GameScreen.maxCatchHeight && TutorialScreen.player.isReady())
                {
                    if (Math.abs(TutorialScreen.player.getPosX() - tileX) < GameScreen.captureSize >> 1
                            && Math.abs(TutorialScreen.player.getPosY() - tileY) < GameScreen.captureSize >> 1)
                    {
                        if (!tryRebound(TutorialScreen.player))
                            grab(TutorialScreen.player);
                    }
                }
            }

            // The height rises while speed decays. When speed hits 0 the direction flips and the
            // ball falls. Once speed climbs back above the peak, the peak is halved for the next,
            // smaller hop and the height returns to 0.
            height += direction * (speed >> 7);
            speed += decel;
            if (speed <= 0)
            {
                speed = 0;
                decel = -decel;
                direction = -direction;
            }
            if (speed > peakSpeed)
            {
                direction = -direction;
                decel = -decel;
                peakSpeed >>= 1;
                speed = peakSpeed;
                height = 0;
            }
        }
        else
        {
            height = 0;
            speed = 2;
            // A held ball takes its position from the holding car's prediction. It has zero height
            // and keeps a small positive speed.
            tileX = grabbed.predictX(0, 10);
            tileY = grabbed.predictY(-11, 8);
            if (MatchScreen.getBoard() != null && MatchScreen.state == 9)
                tileY -= GameScreen.throwInLift;
        }
    }

    /** Stops all movement, releases the holding car and zeroes the flight path. */
    public static void reset()
    {
        dirX = 0;
        dirY = 0;
        if (grabbed != null)
        {
            grabbed.setControlled(false);
            grabbed = null;
        }
        progress = 0;
        pathLength = 0;
        fixedX = tileX << 12;
        fixedY = tileY << 12;
    }

    /** Flips the vertical velocity component. */
    public static void flipY()
    {
        dirY = -dirY;
    }

    /**
     * Returns true if the ball has strayed outside the pitch bounds.
     * A free ball only counts as out while it is moving away from the pitch.
     */
    public static boolean isOutOfBounds()
    {
        if (isGrabbed())
        {
            if (tileY < 0)
                return true;
            if (tileY > GameScene.worldH)
                return true;
        }
        else
        {
            // A free ball past the top or bottom counts as out only while it is still heading
            // outward, so a ball returning toward the pitch is not flagged.
            if (tileY < 0 && dirY < 0)
                return true;
            if (tileY > GameScene.worldH && dirY > 0)
                return true;
        }
        return false;
    }

    /** Returns true if the ball's horizontal position is outside the pitch. */
    public static boolean isOutOfBoundsX()
    {
        if (tileX < 0)
            return true;
        if (tileX > GameScene.worldW)
            return true;
        return false;
    }

    /**
     * Attaches the car to this ball object.
     * Resets all movement state and records which team grabbed it.
     */
    public final void grab(Car c)
    {
        dirX = 0;
        dirY = 0;
        grabbed = c;
        // The ball's velocity is cleared before the car takes control, so a grabbed ball never
        // drifts.
        c.setControlled(true);
        grabbed.resetProgress();
        Ring t = grabbed.getTeam();
        team = t;
        t.incrementPossession();
        tileX = grabbed.predictX(0, 7);
        tileY = grabbed.predictY(0, 5);

        // A pending car stays paused until the next grab, and is then released exactly once.
        if (pending != null)
        {
            pending.setPaused(false);
            pending = null;
        }

        // Scene HUD updates happen only when the grabbing car's team size is 0.
        if (MatchScreen.getBoard() != null && c.getTeam().getNumber() == 0)
        {
            MatchScreen.getBoard().selectActor(0, c.getIndex());
            if (MatchScreen.getBoard().getTarget().getTeam().getMode() == 4)
                MatchScreen.getBoard().getTarget().faceTarget(226, 0);
            else
                MatchScreen.getBoard().getTarget().faceTarget(226, 664);
        }

        if (MatchScreen.getBoard() != null)
            grabbed.getTeam().finishSlots();
    }

    /** Checks if a nearby car of the given side is close enough to grab the ball. */
    private void seekNearby(int side)
    {
        if (isGrabbed())
            return;
        if (height > GameScreen.maxCatchHeight)
            return;
        Ring t;
        if (side == 0)
            t = level.getHomeTeam();
        else
            t = level.getAwayTeam();
        // Only the first 11 cars of each team are checked. The first car in range either bounces
        // the ball or takes it, and scanning stops there.
        for (int i = 0; i < 11; i++)
        {
            if (t.getSlot(i).isReady())
            {
                if (Math.abs(t.getSlot(i).getPosX() - tileX) < GameScreen.captureSize >> 1
                        && Math.abs(t.getSlot(i).getPosY() - tileY) < GameScreen.captureSize >> 1)
                {
                    if (tryRebound(t.getSlot(i)))
                        break;
                    grab(t.getSlot(i));
                    break;
                }
            }
        }
    }

    /** Attempts to grab the given car if the ball is close enough. */
    public final void chase(Car c)
    {
        if (isGrabbed())
            return;
        if (height > GameScreen.maxCatchHeight)
            return;
        if (Math.abs(c.getPosX() - tileX) < GameScreen.captureSize >> 1
                && Math.abs(c.getPosY() - tileY) < GameScreen.captureSize >> 1)
        {
            if (tryRebound(c))
                return;
            grab(c);
        }
    }

    /**
     * Fires the ball toward the given car's cell with the given power.
     */
    public final void aimAt(Car target, int speed)
    {
        if (grabbed == null)
            return;
        int tcx = target.getCellX();
        int tcy = target.getCellY();
        setCellPosition(tcx, tcy);
        // The cell centre uses 30x44 pixel cells: cell (2,3) gives (75,154).
        setAnchor(tcx * 30 + 15, tcy * 44 + 22);
        Geometry.unitVectorTo(launchDir, grabbed.getPosX(), grabbed.getPosY(), anchorX, anchorY);
        launch(launchDir[0], launchDir[1], speed);
    }

    /**
     * Fires the ball toward the given teammate.
     * If the teammate's cell is covered by an opponent or lies more than
     * three cells away, the target moves one row depending on the team's
     * formation and, if that cell is covered too, one column sideways.
     * A negative power is replaced by one matched to the distance.
     */
    public final void moveTowards(Car teammate, int speed)
    {
        if (grabbed == null)
            return;
        int tcx = teammate.getCellX();
        int tcy = teammate.getCellY();
        setAnchor(-1, -1);
        int dist = Geometry.distance(grabbed.getCellX(), grabbed.getCellY(), tcx, tcy);

        Ring enemy = teammate.getTeam() == level.getHomeTeam() ? level.getAwayTeam() : level.getHomeTeam();

        Car blocker = AiController.findUnitAt(GameScene.gridIndex(tcx, tcy), enemy);
        // Redirects when the target cell is held by an opponent or is more than 3 cells away. The
        // row shift depends on formation and is clamped to 0..14.
        if (blocker != null || dist > 3)
        {
            if (teammate.getTeam().getMode() == 2)
                tcy = Math.min(teammate.getCellY() + 1, 14);
            else
                tcy = Math.max(teammate.getCellY() - 1, 0);
            blocker = AiController.findUnitAt(GameScene.gridIndex(tcx, tcy), enemy);
            if (blocker != null)
            {
                // Once the shifted cell is blocked too, the column steps sideways. tcx is not
                // clamped, so it can fall outside 0..14.
                if (grabbed.getCellX() >= teammate.getCellX()
                        && (grabbed.getCellX() != teammate.getCellX() || grabbed.getCellX() != 14))
                {
                    if (grabbed.getCellX() > teammate.getCellX()
                            || grabbed.getCellX() == teammate.getCellX()
                            && grabbed.getCellX() == 0)
                    {
                        tcx++;
                    }
                }
                else
                {
                    tcx--;
                }
            }
        }

        goalX = tcx * 30 + 15;
        goalY = tcy * 44 + 22;
        setCellPosition(tcx, tcy);
        setAnchor(goalX, goalY);
        Geometry.unitVectorTo(launchDir, grabbed.getPosX(), grabbed.getPosY(), anchorX, anchorY);

        if (speed < 0)
        {
            int unitX = launchDir[0];
            int unitY = launchDir[1];
            int matchSpeed = 0;
            // The larger axis of the gap to the goal is used. It is shifted into 12-bit fixed
            // point and divided by the matching screen-space direction component. A zero component
            // here would throw an ArithmeticException.
            int gapX = Math.abs(tileX - goalX);
            int gapY = Math.abs(tileY - goalY);
            int flightDistance;
            if (gapX > gapY)
            {
                flightDistance = Math.abs((gapX << 12) / unitX);
            }
            else
            {
                flightDistance = Math.abs((gapY << 12) / unitY);
            }
            // Finds the bracket of distanceTable that holds flightDistance and adds 5 to its
            // index. If no bracket matches, the power stays 0 and the ball is released with no
            // flight length.
            for (int i = 0; i < 99; i++)
            {
                if (flightDistance >= distanceTable[i] && flightDistance <= distanceTable[i + 1])
                {
                    matchSpeed = i + 5;
                    break;
                }
            }
            launch(launchDir[0], launchDir[1], matchSpeed);
            return;
        }

        launch(launchDir[0], launchDir[1], speed);
    }

    /**
     * Releases the ball from the holding car and launches it along
     * (dx, dy) with the given power, capped at 100.
     * The power sets the flight length, scaled to the screen width, and the
     * height of the first hop. The flight is then stepped through in advance:
     * every grid cell it crosses is marked in the grid, and the last point
     * inside the pitch interior becomes the target.
     */
    public final void launch(int dx, int dy, int power)
    {
        // Power above 100 is capped. Negative values pass through unchanged.
        if (power > 100)
            power = 100;
        if (!MatchScreen.touching)
            MatchScreen.touching = false;
        if (grabbed == null)
            return;

        grabbed.setBusy(false);
        grabbed.setControlled(false);
        dirX = dx;
        dirY = dy;
        fixedX = tileX << 12;
        fixedY = tileY << 12;

        // Only powers above 33 give a hop. Powers 34 to 55 use half the maxCatchHeight scale, and
        // powers above 55 use a fifth of it. Example: with power 40 and maxCatchHeight 10, bounce
        // is 200.
        force = power * 3;
        if (power > 55)
            bounce = power * GameScreen.maxCatchHeight * 20 / 100;
        else if (power > 33)
            bounce = power * GameScreen.maxCatchHeight * 50 / 100;
        else
            bounce = 0;

        // The flight length is force*width/240 for widths up to 360, and force*width/360 for 480
        // and 540. For any other width, kick keeps its previous value.
        if (GameScreen.screenWidth == 128)
            kick = GameScreen.screenWidth * force / 240;
        if (GameScreen.screenWidth == 176)
            kick = GameScreen.screenWidth * force / 240;
        if (GameScreen.screenWidth == 240)
            kick = GameScreen.screenWidth * force / 240;
        if (GameScreen.screenWidth == 320)
            kick = GameScreen.screenWidth * force / 240;
        if (GameScreen.screenWidth == 360)
            kick = GameScreen.screenWidth * force / 240;
        if (GameScreen.screenWidth == 480)
            kick = GameScreen.screenWidth * force / 360;
        if (GameScreen.screenWidth == 540)
            kick = GameScreen.screenWidth * force / 360;

        setPathLength(kick);
        setSpeed(bounce);

        if (MatchScreen.getBoard() != null)
        {
            MatchScreen.getBoard().getHomeTeam().getSlot(10).markTargeted();
            MatchScreen.getBoard().getAwayTeam().getSlot(10).markTargeted();
        }

        // The car is released before the pre-trace, so isGrabbed() is false right after a launch.
        grabbed = null;

        int i = 0;
        int accum = 0;
        int fx = fixedX;
        int fy = fixedY;
        // A fresh grid is made on every launch, so cells from earlier flights never leak into this
        // one.
        grid = new byte[15][15];

        // Replays the same stepping as update() without moving the ball. The loop ends only when i
        // reaches pathLength exactly, and the clamp at the next line guarantees that.
        while (i != pathLength)
        {
            accum += stepRate;
            i = accum >> 3;
            if (pathLength <= i)
                i = pathLength;
            int step = pathLength - i;
            fx += dirX * step;
            fy += dirY * step;

            int cx = (fx >> 12) / 30;
            int cy = (fy >> 12) / 44;
            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15)
                grid[cy][cx] = 1;

            // Points within 15 px of either side edge are skipped for the target, but their cells
            // are still marked in the grid. targetX/targetY keep their last value if no step
            // qualifies.
            if ((fx >> 12) < 15 || (fx >> 12) >= 438)
            {
                continue;
            }
            if ((fy >> 12) > 44)
            {
                targetX = fx >> 12;
                targetY = fy >> 12;
            }
        }
        // The target cell uses the same 30x44 cell size as getColumn and getRow.
        cellX = targetX / 30;
        cellY = targetY / 44;
    }

    /** Sets the target grid cell. */
    private static void setCellPosition(int cx, int cy)
    {
        cellX = cx;
        cellY = cy;
    }

    /** Returns the target grid column. */
    public static int getCellX()
    {
        return cellX;
    }

    /** Returns the target grid row. */
    public static int getCellY()
    {
        return cellY;
    }

    /** Returns the pixel coordinate used as the launch reference point. */
    public static int getAnchorX()
    {
        return anchorX;
    }

    /**
     * Returns the Y pixel of the launch reference point; it is -1 when no anchor is set.
     */
    public static int getAnchorY()
    {
        return anchorY;
    }

    private static void setAnchor(int x, int y)
    {
        anchorX = x;
        anchorY = y;
    }

    /** Returns the final resting X position clamped to the pitch interior. */
    public static int getClampedX()
    {
        if (targetX < 15)
            return 15;
        if (targetX > 438)
            return 438;
        return targetX;
    }

    /** Returns the final resting Y position clamped to the pitch interior. */
    public static int getClampedY()
    {
        if (targetY < 44)
            return 44;
        if (targetY > 620)
            return 620;
        return targetY;
    }

    private static void setPathLength(int v)
    {
        pathLength = v;
        progress = 0;
        accumulator = 0;
    }

    /** Returns flight progress as a percentage. */
    public static int getProgressPercent()
    {
        // This divides by a float, so a zero pathLength gives NaN or infinity rather than an
        // exception. The (int) cast turns that into 0 or Integer.MAX_VALUE.
        float denom = pathLength / 100f;
        float pct = progress / denom;
        return (int) pct;
    }

    /** Returns the number of slots remaining before the ball stops. */
    public static int getRemaining()
    {
        return pathLength - progress;
    }

    /** Returns the terrain type at the ball's current position. */
    public static int getTerrain()
    {
        return terrain;
    }

    /** Returns the team that last grabbed the ball. */
    public static Ring getTeam()
    {
        return team;
    }

    /** Returns the car currently holding the ball, or null if free. */
    public static Car getGrabbed()
    {
        return grabbed;
    }

    /** Returns true if a car currently holds the ball. */
    public static boolean isGrabbed()
    {
        if (grabbed != null)
            return true;
        return false;
    }

    /** Returns the ball's integer X position. */
    public static int getTileX()
    {
        return tileX;
    }

    /** Returns the ball's integer Y position. */
    public static int getTileY()
    {
        return tileY;
    }

    /**
     * Returns the same value as getHeight().
     */
    public static int getTravelDistance()
    {
        return height;
    }

    /** Returns the pending car, which is released when the ball is next grabbed. */
    public static Car getPending()
    {
        return pending;
    }

    public static void setPending(Car c)
    {
        pending = c;
    }

    /** Returns the ball's horizontal velocity component. */
    public static int getDirX()
    {
        return dirX;
    }

    /** Returns the ball's vertical velocity component. */
    public static int getDirY()
    {
        return dirY;
    }

    /** Returns the ball's grid column (tileX divided by cell width). */
    public static int getColumn()
    {
        return tileX / 30;
    }

    /** Returns the ball's grid row (tileY divided by cell height). */
    public static int getRow()
    {
        return tileY / 44;
    }
}
