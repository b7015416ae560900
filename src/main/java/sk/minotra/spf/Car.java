/*
 * Models one team player that moves, turns, chases and kicks the ball, and draws itself each
 * frame. Position is kept twice, as whole pixels and as fixed point, with a velocity vector and a
 * heading in degrees. update() moves the car by one of three paths: a short chase dash, steering
 * toward an AI target, or turning from keys while attached. Kicks run from handleTap through
 * tryGrabBall or kickBall into shootBall, with pendingAction and progress charging a power bar in
 * between. State is shared through statics of MatchScreen, GameScreen, TutorialScreen and
 * Wanderer, and most branches depend on whether MatchScreen.getBoard() returns a board or the
 * tutorial objects are used instead.
 */
package sk.minotra.spf;

import engine.graphics.DrawContext;
import engine.input.KeyState;
import engine.sprite.Sprite;
import sk.minotra.game.GameScene;
import sk.minotra.game.GameScreen;
import sk.minotra.game.TutorialScreen;

public final class Car {
    private int type;
    /**
     * Scratch array for the steering vector in update. It is static, so every car writes the same
     * array and its contents are only good until the next car's update.
     */
    private static int[] sharedRoute = new int[2];

    private int index = 0;
    private int phase = 0;
    /**
     * Grid cell of the car, found as posX / 30 and posY / 44 wherever the position is set. For
     * example, position (95, 100) is cell (3, 2).
     */
    private int cellX, cellY;
    /**
     * walkFrame runs 0 to 5 and walkCycle runs 0 to 11. Only walkCycle >> 1, which gives 0 to 5,
     * picks the drawn frame.
     */
    private int walkFrame, walkCycle;
    private Ring team;
    private int ballDistance;
    /**
     * Facing angle from Geometry.angleOf, starting at -1 until a position is set. The receiver
     * scan in update also uses it as scratch, and the end of update computes it again from the
     * velocity.
     */
    private int desiredAngle = -1;

    /**
     * Direction of travel. Movement adds vel * moveStep to the fixed-point position, so velY -256
     * with moveStep 14 moves fixY by -3584, which is 3.5 pixels up per tick.
     */
    private int velY, velX;
    private int laneRow, laneCol;
    /**
     * Cell index used by resetPosition. setType places the car at laneRow instead.
     */
    private int startCell;
    private boolean parked, paused;
    private boolean ready = true;
    /**
     * After setBusy or shootBall clears ready, update counts idleTicks and sets ready again once
     * it reaches idleLimit, which is 10 ticks.
     */
    private int idleTicks, idleLimit = 10;
    /**
     * Overlay sprite painted over the body by drawSprite, with its frame taken from dirIndex.
     */
    private Sprite faceSprite = null;

    private int posX, posY;

    /**
     * AI movement target, set through the setTarget methods and followed by update while the car
     * is not attached.
     */
    private int targetX, targetY;

    /**
     * Facing in degrees. Key turns, kicks along the heading, the receiver cone and the spin clamps
     * all read it.
     */
    private int heading;

    /**
     * A point ahead of the car along an angle. It serves only as the far end for the normalising
     * call in setAimDirection.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Scratch direction vector shared by aiming, kicking, facing and spin setup.
     */
    private int dirVec[] = new int[2];

    /**
     * When true, update takes turns and move/stop from the keys instead of from the AI target.
     */
    private boolean attached = false;

    /**
     * The car only moves on ticks when this is true (see the movement gate in update).
     */
    private boolean steering = false;

    /**
     * Turns on the power-bar charge, the 8-degree turn limit, key kicks and the speed bonus in
     * update and the kick methods.
     */
    private boolean controlled;

    /**
     * Scratch vector for Geometry.vectorTo in attach, the receiver scan and isInFrontOf.
     */
    private int tmpVec[] = new int[2];

    /**
     * Set by setType. isKindA covers types 2, 7, 12, 17 and 22, the first type of each five-type
     * group, and isKindB covers 6, 11, 16, 21 and 26, the last of each. getKind returns 3 for
     * either.
     */
    private boolean isKindA;
    private boolean isKindB;

    /**
     * chaseBall sets this to 40 and update lowers it by 2 per tick, so a chase lasts at most 20
     * ticks.
     */
    private int chaseTime;
    private boolean chasing = false;
    /**
     * Ball tile captured when a chase starts. The chase ends early once the car is within 6 pixels
     * of it on both axes.
     */
    private int ballX, ballY;
    /**
     * Chase direction. The velocity is set from it when the chase starts and again when it ends.
     */
    private int route[] = new int[2];

    /**
     * Read again on every update, from GameData.attributes[0] for team number 0 and from
     * opponentAttributes[0] otherwise.
     */
    private int baseSpeed;

    /**
     * Copies of team number and mode, taken in draw for the special-type sprite choice.
     */
    private int teamKind;
    private int teamSide;

    /**
     * Replaces moveStep for the special type, unless the controlled speed bonus on a pitch
     * overrides it.
     */
    private int boostSpeed;

    /**
     * While set, the movement gate in update skips all movement, so the car stands still rather
     * than moving slower. applySlow and enterSpin set it.
     */
    private boolean slowed = false;

    /**
     * While spinning, turns are clamped to 90 degrees either way of the start and draw uses the
     * spin sprites. spinSide is fixed by enterSpin from the car's x.
     */
    private boolean spinning = false;
    private int spinSide = 0;
    private int spinAngle = 0;
    private static final int SPIN_SIDE_RIGHT = 0;
    private static final int SPIN_SIDE_LEFT = 1;

    // Position in fixed point with 10 fractional bits.
    private int fixY, fixX;

    /**
     * Facing group 0 to 4, used as the faceSprite frame. drawSprite paints the overlay only for
     * groups 0 to 2.
     */
    private int dirIndex = 0;

    /**
     * Whether the body was drawn mirrored on this frame. drawSprite reads it to mirror the overlay
     * and pick its x offset.
     */
    private boolean flipped = false;

    private boolean targeted = false;

    /**
     * Used by update to limit a controlled AI car to 8-degree turns per tick when its wanted
     * direction jumps.
     */
    private int prevAngle = 0;
    private int angleDelta = 0;

    /**
     * Set when update finds no steering vector, either at the target or with no board. It stops an
     * unattached car and lets it face goalX/goalY.
     */
    private boolean blocked = false;

    private int markX = -1;
    private int markY = -1;

    /**
     * Screen position written at the start of draw. isOnScreen reads these, so it reflects the
     * latest draw call.
     */
    private int screenY;
    private int screenX;

    /**
     * Frame for the chase sprite. It is 0 on the first chase tick and 1 once chaseTime falls to 38
     * or less.
     */
    private int animState = 0;

    /**
     * Offsets for the faceSprite overlay, chosen by screen size and chase frame in drawSprite.
     */
    private int drawOffsetY = 0;
    private int drawOffsetX = 0;

    /**
     * moveStep is the per-tick speed multiplier for the velocity. drawAdjust lifts the overlay by
     * 1 or 2 pixels at points in the walk cycle.
     */
    private int moveStep = 0;
    private int drawAdjust = 0;

    /**
     * Power-bar fill in pixels. drawLabel uses it as the clip width and shootBall turns it into
     * kick strength.
     */
    private int progress = 0;
    private int pushLimit;
    /**
     * Ticks the charged bar stays at its cap before progress drops back to 0.
     */
    private static final int PUSH_TIER_COUNT = 5;

    /**
     * When set, the arrival tolerance in update is halved, so the car has to get closer before it
     * stops.
     */
    private boolean avoidCrowd = false;

    /**
     * While frozen, enqueueMove does not ask AiController for a plan.
     */
    private boolean frozen = false;

    private boolean marked = false;

    public final void setFrozen(boolean value) {
        frozen = value;
    }

    public final void markTargeted() {
        targeted = true;
    }

    public final boolean isTargeted() {
        return targeted;
    }

    public final void clearTargeted() {
        targeted = false;
    }

    /**
     * team must be stored before setType runs, because setType returns at once when team is null
     * and leaves position, lanes and direction unset.
     */
    public Car(int id, int attachDist, int carType,
               Ring owner) {
        type = carType;
        index = id;
        team = owner;

        setType(type);

        controlled = false;

        paused = false;
        ready = true;
        parked = false;
        idleTicks = 0;

        Geometry.random(3);

        isSpecialType();

        phase = 0;
        // Default overlay sprite. Every car starts with the same face sprite.
        faceSprite = GameScreen.face1Sprite;
    }

    /**
     * Point the car turns to face while blocked. -1 in both means unset, and shootBall sets it on
     * a pass receiver to the ball tile.
     */
    private int goalX = -1;
    private int goalY = -1;

    public final void setGoal(int x, int y) {
        goalX = x;
        goalY = y;
    }

    /**
     * Places the car on its lane cell and sets its start direction from team mode and type. The
     * lane values come from GameScene, with laneRow used as the cell for the position. Velocity
     * follows the mode, but heading follows the team number, so the two are set independently. The
     * kind flags are recomputed on every call.
     */
    public final void setType(int value) {
        if (team == null) {
            return;
        }

        type = value;

        laneCol = GameScene.computeRowX(team.getMode(), type);
        laneRow = GameScene.computeRowY(team.getMode(), type);
        startCell = GameScene.computeRowYAlt(team.getMode(), type);

        posX = GameScene.cellCenterX(laneRow);
        posY = GameScene.cellCenterY(laneRow);

        cellX = posX / 30;
        cellY = posY / 44;
        // Fixed point with 10 fractional bits: x 100 becomes 102400, and >> 10 turns it back into
        // pixels.
        fixX = posX << 10;
        fixY = posY << 10;
        if (team.getMode() == 4) {
            velX = 0;
            velY = 256;
        }
        else {
            velX = 0;
            velY = -256;
        }

        updateDesiredAngle();

        // heading is set by team number here, not by mode, and setAimDirection or key turns change
        // it later.
        if (team.getNumber() == 0) {
            heading = 90;
        }
        else {
            heading = 270;
        }

        if (type == 2 || type == 7 || type == 12 || type == 17 || type == 22)
        {
            isKindA = true;
        }
        else {
            isKindA = false;
        }

        if (type == 6 || type == 11 || type == 16 || type == 21 || type == 26)
        {
            isKindB = true;
        }
        else {
            isKindB = false;
        }
    }

    /**
     * Moves the car to startCell and gives it the velocity opposite to the one setType and
     * setPosition use: upward for mode 4 and downward otherwise. heading and desiredAngle are then
     * set to match.
     */
    public final void resetPosition() {
        posX = GameScene.cellCenterX(startCell);
        posY = GameScene.cellCenterY(startCell);

        cellX = posX / 30;
        cellY = posY / 44;
        fixX = posX << 10;
        fixY = posY << 10;

        if (team.getMode() == 4) {
            velX = 0;
            velY = -256;
        }
        else {
            velX = 0;
            velY = 256;
        }

        updateDesiredAngle();

        // These fixed angles replace the angle just computed from the velocity.
        if (team.getMode() == 4) {
            heading = 270;
            desiredAngle = 270;
        }
        else {
            heading = 90;
            desiredAngle = 90;
        }
    }

    /**
     * Teleports the car to a pixel position, keeping cell and fixed-point values in step, and uses
     * the same velocity rule as setType. heading is left as it was.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        cellX = posX / 30;
        cellY = posY / 44;
        fixX = posX << 10;
        fixY = posY << 10;

        if (team.getMode() == 4) {
            velX = 0;
            velY = 256;
        }
        else {
            velX = 0;
            velY = -256;
        }

        updateDesiredAngle();
    }

    /**
     * Geometry.angleOf is called with y first and x second everywhere in this class.
     */
    private void updateDesiredAngle() {
        desiredAngle = Geometry.angleOf(velY, velX);
    }

    public final boolean isParked() {
        return parked;
    }

    public final void setParked(boolean p) {
        parked = p;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void setPaused(boolean p) {
        paused = p;
    }

    public final void resume() {
        paused = false;
    }

    /**
     * Clears ready and restarts the idle count. update sets ready again after idleLimit ticks.
     */
    public final void setBusy(boolean b) {
        idleTicks = 0;
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }

    public final int getHeading() {
        return heading;
    }

    public final int getLaneRow() {
        return laneRow;
    }

    public final int getLaneCol() {
        return laneCol;
    }

    public final int getCellIndex() {
        return GameScene.gridIndex(cellX, cellY);
    }

    public final void setControlled(boolean value) {
        controlled = value;
    }

    public final boolean isControlled() {
        return controlled;
    }

    public final Ring getTeam() {
        return team;
    }

    public final int getCellX() {
        return cellX;
    }

    public final int getCellY() {
        return cellY;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final boolean isAttached() {
        return attached;
    }
    
    /**
     * With a board, turns the car toward the ball tile before taking control. Without one it keeps
     * its last desiredAngle. heading copies that angle unrounded, and key turns then step it by
     * 10. The special type is attached standing still, and every other type starts moving at once.
     */
    public final void attach() {
        if (MatchScreen.getBoard() != null) {
            Geometry.vectorTo(tmpVec, posX, posY, Wanderer.getTileX(), Wanderer.getTileY());

            desiredAngle = Geometry.angleOf(tmpVec[1], tmpVec[0]);
        }

        heading = desiredAngle;

        if (isSpecialType()) {
            steering = false;
        }
        else {
            steering = true;
        }

        attached = true;
    }

    public final void detach() {
        attached = false;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Only a controlled car can be crowded. It is crowded when any of the 11 opposing slots lies
     * less than 2 cells away by Geometry.distance on cell coordinates. Opponents on one side in y
     * are skipped: those with smaller y in mode 2 and those with larger y in mode 4. A board must
     * exist.
     */
    public final boolean isCrowded() {
        if (!controlled)
            return false;

        // Picks the other team: away when this car is on the home team, home otherwise.
        Ring opponent = MatchScreen.getBoard().getHomeTeam();
        if (opponent == team) {
            opponent = MatchScreen.getBoard().getAwayTeam();
        }
        else {
            opponent = MatchScreen.getBoard().getHomeTeam();
        }

        for (int j = 0; j < 11; j++) {
            Car mob = opponent.getSlot(j);

            if (team.getMode() == 2
                && mob.posY < posY) {
                continue;
            }
            if (team.getMode() == 4
                && mob.posY > posY) {
                continue;
            }

            int dist = Geometry.distance(cellX, cellY, mob.cellX,
                mob.cellY);

            if (dist < 2) {
                return true;
            }
        }

        return false;
    }

    public final void stopSteering() {
        steering = false;
    }

    public final boolean isSteering() {
        return steering;
    }

    /**
     * Turns an angle into a velocity by building a point ahead of the car and normalising the
     * vector to it. desiredAngle is not refreshed here, only at the end of update.
     */
    public final void setAimDirection(int angle) {

        offsetX = posX + (Geometry
            .cos(angle) << 3 >> 8);
        offsetY = posY + (Geometry
            .sin(angle) << 3 >> 8);

        Geometry.unitVectorTo(dirVec, posX, posY, offsetX, offsetY);

        velX = dirVec[0];
        velY = dirVec[1];
    }

    /**
     * Asks AiController to plan this car's next move unless frozen.
     */
    public final void enqueueMove(boolean flag) {
        if (frozen)
            return;

        AiController.planUnit(this, true, flag);
    }

    /**
     * Runs one tick. A chase dash returns early. Otherwise the car either steers toward its AI
     * target or reads the keys while attached, then charges the power bar if armed. It then moves
     * by the fixed-point velocity inside the bounds and refreshes its angle and cell.
     */
    public final void update() {
        if (chasing) {
            // The step shrinks as chaseTime drops by 2 each tick, so the dash slows down. A full
            // chase adds velocity times 40 + 38 + ... + 2, which is 420.
            fixX += velX * chaseTime;
            fixY += velY * chaseTime;

            posX = fixX >> 10;
            posY = fixY >> 10;

            if (Math.abs(posX - ballX) < 6
                && Math.abs(posY - ballY) < 6) {
                // On arrival, a holder within 10 pixels on both axes loses the ball: the holder
                // stops being controlled, Wanderer is reset and the stored ballTarget grabs this
                // car.
                if (Wanderer.isGrabbed()) {
                    if (Math.abs(posX
                        - Wanderer.getGrabbed().posX) < 10) {
                        if (Math.abs(posY
                            - Wanderer.getGrabbed().posY) < 10) {
                            Wanderer.getGrabbed().controlled = false;
                            Wanderer.reset();
                            ballTarget.grab(this);
                        }
                    }
                }

                velX = route[0];
                velY = route[1];
                heading = desiredAngle;
                ballTarget = null; 
                chasing = false;
            }

            // The timeout runs even on a tick when arrival already ended the chase. The end state
            // is the same either way.
            chaseTime -= 2;
            if (chaseTime <= 0) {
                velX = route[0];
                velY = route[1];
                heading = desiredAngle;
                ballTarget = null; 
                chasing = false;
            }

            if (chaseTime <= 38) {
                animState = 1;
            }

            // Returning here skips the movement code, so cellX and cellY keep their values from
            // before the chase until it ends.
            return;
        }

        if (!ready) {
            idleTicks++;

            if (idleTicks >= idleLimit) {
                ready = true;
            }
        }

        if (!attached) {
            prevAngle = desiredAngle;

            int[] steerVec = null;

            moveStep = 0;

            if (MatchScreen.getBoard() != null) {
                // A hunting car with an assigned ball follows the live ball tile while it is
                // loose. Once someone grabs the ball the assignment is dropped, and the target
                // stays at the last tile.
                if (hunting && assignedBall != null) {
                    if (!Wanderer.isGrabbed()) {
                        targetX = Wanderer.getTileX();
                        targetY = Wanderer.getTileY();
                    }
                    else {
                        assignedBall = null;
                    }
                }

                boolean atTarget;
                // Arrival uses a square box. With targetTolerance 12, avoidCrowd narrows it to
                // under 6 pixels on each axis.
                if (avoidCrowd) {
                    atTarget = Math.abs(targetX
                        - posX) < (GameScreen.targetTolerance >> 1)
                        && Math.abs(targetY
                        - posY) < (GameScreen.targetTolerance >> 1);
                }
                else {
                    atTarget = Math.abs(targetX
                        - posX) < GameScreen.targetTolerance
                        && Math.abs(targetY
                        - posY) < GameScreen.targetTolerance;
                }

                // Inside the box, steerVec stays null and the car becomes blocked, so it stops and
                // keeps its old velocity.
                if (!atTarget) {
                    steerVec = Geometry.unitVectorTo(sharedRoute, posX,
                        posY, targetX, targetY);
                }
            }

            if (steerVec == null) {
                blocked = true; 
            }
            else {
                velX = steerVec[0];
                velY = steerVec[1];
                blocked = false;

                // Finding a steering vector turns steering back on, so an AI car starts moving
                // again by itself.
                steering = true;
            }

            updateDesiredAngle();

            // A controlled, non-special car whose wanted angle changed by 8 or more turns its
            // heading only 8 degrees this tick. The aim is then rebuilt from that heading. For
            // example, previous 100 and wanted 60 gives a change of 40 with previous greater, so
            // heading drops by 8.
            if (controlled) {
                angleDelta = Math.abs(prevAngle - desiredAngle);

                if (angleDelta >= 8 && !isSpecialType()) {
                    if (prevAngle > desiredAngle && angleDelta < 180) {
                        heading -= 8;
                        // Java's % keeps the sign, so 360 is added first to keep heading in 0..359
                        // after subtracting from a value below 8.
                        heading = (heading + 360) % 360;
                        setAimDirection(heading);
                    }
                    else {
                        heading += 8;
                        heading %= 360;
                        setAimDirection(heading);
                    }
                }
            }
        }
        else {
            // Each turn source is checked on its own, so a key and a GameScreen direction held
            // together turn the car twice, 20 degrees in one tick.
            final KeyState ks = KeyState.getInstance();

            // Key codes: digit keys '6', '4', '8', '2' and game actions RIGHT, LEFT, DOWN, UP.
            if (ks.isPressed(54) || ks.isPressed(5)) {
                turnRight();
            }

            if (ks.isPressed(52) || ks.isPressed(2)) {
                turnLeft();
            }

            if (GameScreen.isLeftPressed()) {
                turnLeft();
            }

            if (GameScreen.isRightPressed()) {
                turnRight();
            }

            // With a board, the two key pairs below only change steering while MatchScreen.state
            // is 2. The GameScreen up and down checks work in any state.
            if (MatchScreen.getBoard() != null) {
                if (GameScreen.isUpPressed()) {
                    steering = true;
                }

                if (GameScreen.isDownPressed()) {
                    steering = false;
                }

                if ((ks.isPressed(56) || ks.isPressed(6))) {
                    if (MatchScreen.state == 2) {
                        steering = false;
                    }
                }

                if ((ks.isPressed(50) || ks.isPressed(1))) {
                    if (MatchScreen.state == 2) {
                        steering = true;
                    }
                }

                // The special type never moves while attached, whatever the input.
                if (attached) {
                    if (isSpecialType()) {
                        steering = false;
                    }
                }
            }
            else {
                if (GameScreen.isUpPressed()) {
                    steering = true;
                }

                if (GameScreen.isDownPressed()) {
                    steering = false;
                }

                if ((ks.isPressed(56) || ks.isPressed(6))) {
                    steering = false;
                }

                if ((ks.isPressed(50) || ks.isPressed(1))) {
                    steering = true;
                }
            }

            // On a pitch, a touch or release with a pending action fires a pass or kick and ends
            // the round. shootBall reads receiver before the scan below replaces it, so it gets
            // the receiver from the previous tick.
            if (team.getHost() != null) {
                if (MatchScreen.touchPending || GameScreen.wasReleased()) {
                    if (pendingAction) {
                        GameScreen.clearReleaseFlag();

                        shootBall(false);

                        MatchScreen.touchPending = false;
                        pendingAction = false;

                        MatchScreen.roundDone = true;
                    }
                }

                // receiver is found again each tick. It is the teammate whose bearing lies strictly
                // within 35 degrees of heading and is closest in angle. bestGap 22 narrows the
                // accepted cone further, to under 22 degrees off heading.
                receiver = null;

                int coneMax = heading + 35;
                int coneMin = heading - 35;

                int bestGap = 22;

                // Only players 0 to 9 are scanned, and every one of them has its hunting and
                // assigned ball reset. The mark is set again from the current receiver.
                for (int i = 9; i >= 0; i--) {
                    // Slots 9 down to 0 all get hunting and assignedBall cleared, this car
                    // included, before the best receiver is picked.
                    Car mate = team.getSlot(i);
                    mate.assignedBall = null;
                    mate.hunting = false;

                    if (team.getSlot(i) == this) {
                        continue;
                    }

                    Geometry.vectorTo(tmpVec, posX, posY, team
                        .getSlot(i).posX,
                        team.getSlot(i).posY);

                    desiredAngle = Geometry.angleOf(tmpVec[1], tmpVec[0]);

                    // The cone test wraps, so with a heading near 0 or 360 teammates just across
                    // the 0/360 line fall inside it too.
                    if (coneMin < desiredAngle && coneMax > desiredAngle || coneMin < desiredAngle - 360
                        || coneMax > desiredAngle + 360) {
                        // gap is the shorter way round the circle. With heading 350 and a teammate
                        // at 5, the cone is 315 to 385, and coneMax > 5 + 360 passes. gap is 345,
                        // which wraps to 15, so under 22 that teammate can become receiver.
                        int gap = Math.abs(heading - desiredAngle);
                        if (gap > 180) {
                            gap = 360 - gap;
                        }

                        if (bestGap > gap) {
                            bestGap = gap;
                            receiver = team.getSlot(i);
                        }
                    }
                }

                // Only the chosen receiver is marked as hunting, and draw then shows a label or an
                // edge arrow for it.
                if (receiver != null && controlled)
                    receiver.hunting = true;
            }
            else {
                // Without a pitch, the tutorial pause flag together with a pending action fires
                // the kick and releases the pause.
                if (TutorialScreen.paused && pendingAction) {
                    GameScreen.clearReleaseFlag();

                    shootBall(false);
                    TutorialScreen.paused = false;

                    pendingAction = false;
                }
            }

            // While attached, velocity is rebuilt from heading every tick, so key turns change the
            // direction of travel at once.
            if (!chasing) {
                Geometry.toVector(dirVec, heading);

                velX = dirVec[0];
                velY = dirVec[1];
            }
        }

        // While armed, progress rises by 1 per tick up to pushLimit, which is powerWidth, or
        // powerCenterX in board state 9. After five ticks at the cap, progress and fullTicks drop
        // to 0 and the charge starts over.
        if (pendingAction && controlled) {
            pushLimit = GameScreen.powerWidth;
            if (MatchScreen.getBoard() != null
                && MatchScreen.state == 9) {
                pushLimit = GameScreen.powerCenterX;
            }

            progress++;

            if (progress >= pushLimit) {
                progress = pushLimit;

                fullTicks++;

                if (fullTicks >= PUSH_TIER_COUNT) {
                    progress = 0;
                    fullTicks = 0; 
                }
            }
        }

        baseSpeed = team.getNumber() == 0
            ? GameData.attributes[0]
            : GameData.opponentAttributes[0];

        moveStep = 0;

        // No movement and no walk animation when the car is not steering, is blocked without being
        // attached, or is slowed.
        if (!steering || (blocked && !attached) || slowed) {

        }
        else {
            if (walkFrame++ > 4) {
                walkFrame = 0;
            }

            walkCycle++;
            if (walkCycle > 11) {
                walkCycle = 0;
            }

            drawAdjust = 0;

            // drawAdjust lifts the overlay 2 pixels for walkCycle 4 and 5 and 1 pixel for 10 and
            // 11, giving a step bob.
            if (walkCycle >> 1 == 2) {
                drawAdjust = -2;
            }

            if (walkCycle >> 1 == 5) {
                drawAdjust = -1;
            }

            // Later assignments win. The pitch bonus for a controlled car beats the special-type
            // boost, which beats the paused speed of 25, which beats 10 + baseSpeed. For example,
            // baseSpeed 4 gives 14, or 25 while paused.
            moveStep = 10 + baseSpeed;

            if (paused) {
                moveStep = 25;
            }

            if (isSpecialType()) {
                moveStep = boostSpeed;
            }

            if (MatchScreen.getBoard() != null) {
                if (controlled) {
                    if (team == MatchScreen.getBoard()
                        .getHomeTeam()) {
                        moveStep = MatchScreen.homeSpeedBonus
                            + baseSpeed;
                    }
                    else {
                        moveStep = MatchScreen.awaySpeedBonus
                            + baseSpeed;
                    }
                }
            }

            stepX = velX * moveStep;
            stepY = velY * moveStep;

            nextFixX = fixX + stepX;
            nextFixY = fixY + stepY;

            // Each axis is committed on its own, so a car at one bound still slides along the
            // other. The pitch range is just over -fieldMargin up to 453 + fieldMargin for x, and
            // the same shifted by 10 with 664 for y.
            if (MatchScreen.getBoard() != null) {
                if (nextFixX >> 10 > -GameScreen.fieldMargin
                    && nextFixX >> 10 < 453
                        + GameScreen.fieldMargin) {
                    fixX = fixX + stepX;
                    posX = fixX >> 10;
                }

                if (nextFixY >> 10 > -GameScreen.fieldMargin
                    + 10
                    && nextFixY >> 10 < 664
                        + GameScreen.fieldMargin + 10) {
                    fixY = fixY + stepY;
                    posY = fixY >> 10;
                }
            }
            else {
                // Without a board the screen bounds apply, and y may not go above teamFrameHeight.
                if (nextFixX >> 10 > 0
                    && nextFixX >> 10 < GameScreen.screenWidth) {
                    fixX = fixX + stepX;
                    posX = fixX >> 10;
                }

                if (nextFixY >> 10 >= GameScreen.teamFrameHeight
                    && nextFixY >> 10 < GameScreen.screenHeight) {
                    fixY = fixY + stepY;
                    posY = fixY >> 10;
                }
            }
        }

        // desiredAngle is recomputed from the final velocity, which also undoes its use as scratch
        // in the receiver scan.
        updateDesiredAngle();

        cellX = posX / 30;
        cellY = posY / 44;

        // A blocked AI car with a goal turns to face it without moving. Only the angles change;
        // velocity does not.
        if (blocked && !attached && (goalX != -1
            || goalY != -1)) {
            int moveDX = goalX - posX;
            int moveDY = goalY - posY;
            desiredAngle = Geometry.angleOf(moveDY, moveDX);
            heading = desiredAngle;
        }
    }
    private int stepX;
    private int stepY;

    private int nextFixX;
    private int nextFixY;

    /**
     * True only when someone holds the ball, the holder is on the other team, and the pixel
     * distance to the holder is above teamFrameWidth and below four times that. For example, width
     * 20 accepts 21 to 79.
     */
    public final boolean isBallInRange(Wanderer ball) {
        if (Wanderer.getGrabbed() == null)
            return false;

        if (team == Wanderer.getGrabbed().team)
            return false;

        ballDistance = Geometry.distance(posX, posY, Wanderer
            .getGrabbed().posX,
            Wanderer.getGrabbed().posY);
        if (ballDistance > GameScreen.teamFrameWidth
            && ballDistance < GameScreen.teamFrameWidth << 2) {
            return true;
        }
        return false;
    }

    /**
     * Turns 10 degrees. A heading below 0 wraps to 350, not 360. While spinning, the total
     * turn is capped at 90 degrees, and heading snaps to the edge facing for the spin side.
     */
    private void turnLeft() {
        if (!spinning) {
            heading -= 10;

            if (heading < 0) {
                heading = 350;
            }
        }
        else {
            heading -= 10;
            spinAngle -= 10;

            if (heading < 0) {
                heading = 350;
            }

            if (spinSide == SPIN_SIDE_RIGHT) {
                if (spinAngle <= -90) {
                    spinAngle = -90;
                    heading = 270;
                }
            }
            else {
                if (spinAngle <= -90) {
                    spinAngle = -90;
                    heading = 90;
                }
            }
        }
    }

    /**
     * A heading reaching 360 wraps to 0, so 355 becomes 0, not 5. While spinning on the right side
     * from heading 0, the ninth right turn reaches spinAngle 90 and snaps heading to 90. On the
     * left side it snaps to 270.
     */
    private void turnRight() {
        if (!spinning) {
            heading += 10;

            if (heading >= 360) {
                heading = 0;
            }
        }
        else {
            heading += 10;
            spinAngle += 10;

            if (heading >= 360) {
                heading = 0;
            }

            if (spinSide == SPIN_SIDE_RIGHT) {
                if (spinAngle >= 90) {
                    heading = 90;
                    spinAngle = 90;
                }
            }
            else {
                if (spinAngle >= 90) {
                    heading = 270;
                    spinAngle = 90;
                }
            }
        }
    }

    /**
     * Teammate chosen each tick by the cone scan in update while attached on a pitch. kickBall and
     * shootBall read it.
     */
    private Car receiver;

    /**
     * On a pitch, a controlled car with a receiver passes with strength based on distance.
     * progress is set to powerBarWidth / 10 per cell, at least 50, but the forward pass hands the
     * ball a negative power, which the ball matches to the distance. With no receiver it kicks
     * straight with strength 50.
     * Without a pitch it only arms pendingAction for the next solo shot.
     */
    public final void kickBall() {
        if (MatchScreen.getBoard() != null) {
            if (controlled) {
                int powerPerCell = GameScreen.powerWidth
                    / 10;

                if (receiver != null) {
                    // Example: powerWidth 60 gives 6 per cell, and a receiver 4 cells away gives
                    // 24, which is raised to the minimum of 50.
                    progress = powerPerCell
                        * Geometry.distance(cellX, cellY,
                            receiver.cellX,
                            receiver.cellY);

                    if (progress < 50) {
                        progress = 50;
                    }

                    shootBall(true);
                }
                else {
                    if (MatchScreen.getBoard() != null) {
                        GameScene.getBall()
                            .launch(dirVec[0],
                                dirVec[1], 50);
                    }
                }

                // In board state 8 any kick by the controlled car ends the round.
                if (MatchScreen.state == 8) {
                    MatchScreen.roundDone = true;
                }
            }
            else {
                // A car that is not controlled hands the choice to the board's pickTarget.
                MatchScreen.getBoard().pickTarget();
            }
        }
        else {
            if (controlled) {
                TutorialScreen.paused = false;

                pendingAction = true;
            }
            else {
                // In the tutorial, a car that is not controlled moves the selection on only while
                // its own team holds the ball.
                if (TutorialScreen.football != null) {
                    if (Wanderer.getGrabbed() != null) {
                        if (Wanderer.getGrabbed().team == team) {
                            TutorialScreen.cycleSelection();
                        }
                    }
                }
            }
        }
    }

    /**
     * A controlled car arms pendingAction and clears old touch and release flags, so only a fresh
     * release fires the kick in update. Any other car starts a tackle dash when an opposing holder
     * is in range.
     */
    public final void tryGrabBall() {
        if (MatchScreen.getBoard() != null) {
            if (controlled) {
                MatchScreen.touchPending = false;
                GameScreen.clearReleaseFlag();
                pendingAction = true;
            }
            else {
                if (isBallInRange(GameScene.getBall())) {
                    if (Wanderer.isGrabbed()) {
                        chaseBall(GameScene.getBall());
                    }
                }
            }
        }
        else {
            if (controlled) {
                TutorialScreen.paused = false;
                pendingAction = true;
            }
            else {
                if (isBallInRange(TutorialScreen.football)) {
                    if (Wanderer.isGrabbed()) {
                        chaseBall(TutorialScreen.football);
                    }
                }
            }
        }
    }

    /**
     * The single fire action: the ball holder charges the power bar, a player near an opposing
     * holder tackles, and any other player passes the control on.
     */
    public final void handleTap() {
        if (controlled || (isBallInRange(null) && Wanderer.isGrabbed())) {
            tryGrabBall();
        }
        else {
            kickBall();
        }
    }

    /**
     * Same 70-degree cone test as the receiver scan, but without the 22-degree limit and without
     * picking a best match.
     */
    public final boolean isInFrontOf(Car other) {
        int coneMax = heading + 35;
        int coneMin = heading - 35;

        if (other == this) {
            return false;
        }

        Geometry.vectorTo(tmpVec, posX, posY, other.posX,
            other.posY);

        int angle = Geometry.angleOf(tmpVec[1], tmpVec[0]);

        if (coneMin < angle && coneMax > angle || coneMin < angle - 360 || coneMax > angle + 360) {
            return true;
        }

        return false;
    }

    private Wanderer ballTarget;

    /**
     * The dash always aims at the Wanderer tile. target is only stored so that update can hand it
     * the car on arrival.
     */
    public final void chaseBall(Wanderer target) {
        animState = 0;

        chasing = true;
        chaseTime = 40;

        Geometry.unitVectorTo(route, posX, posY,
            Wanderer.getTileX(),
            Wanderer.getTileY());

        desiredAngle = Geometry.angleOf(route[1], route[0]);

        velX = route[0];
        velY = route[1];

        ballX = Wanderer.getTileX();
        ballY = Wanderer.getTileY();

        ballTarget = target;
    }

    public final void setBoostSpeed(int value) {
        boostSpeed = value;
    }

    /**
     * lift is not used. This gives the sprite's horizontal centre once the velocity is scaled by
     * speed / 256.
     */
    public final int predictX(int lift, int speed) {
        // The speed term scales the velocity by speed / 256, so speed 128 adds half of velX.
        return posX + (speed * velX >> 8)
            + (GameScreen.teamFrameWidth >> 1)
            - GameScreen.teamHalfWidth;
    }

    /**
     * This moves y up by lift. The last two terms add up to minus half of spriteAnchorY.
     */
    public final int predictY(int lift, int speed) {
        return posY - lift
            + (speed * velY >> 8)
            + (GameScreen.teamFrameHeight >> 1)
            - GameScreen.teamFrameHeight;
    }

    /**
     * True while attached, for the special type, or while blocked at its target.
     */
    public final boolean isEngaged() {
        if (attached)
            return true;
        if (isSpecialType()) {
            return true;
        }
        return blocked;
    }

    /**
     * Armed by tryGrabBall or kickBall and used up by the fire checks in update. fullTicks counts
     * ticks spent at the bar cap.
     */
    private boolean pendingAction = false;
    private int fullTicks;

    /**
     * Fires the ball only for the controlled player and returns false otherwise. It stores a kick
     * strength in kickPower, then either passes to receiver, kicks along heading, or, with no
     * pitch opponent, kicks toward TutorialScreen.pressed. progress is always cleared at the end, so the
     * power bar restarts after every shot.
     */
    private boolean shootBall(boolean forward) {
        if (!controlled) {
            return false;
        }

        // The special type on team 0 also triggers the board's pickTarget before the kick.
        if (isSpecialType()) {
            if (team.getNumber() == 0 && MatchScreen.getBoard() != null) {
                MatchScreen.getBoard().pickTarget();
            }
        }

        ready = false;
        idleTicks = 0;
        // Maps the charged bar onto a kick strength from 10 up to 100. For example, with
        // powerBarWidth 60 and progress 30 this gives 10 + 30 * 90 / 60 = 55. It divides by
        // GameScreen.powerWidth, so that value must not be zero.
        kickPower = 10 + progress * 90 / GameScreen.powerWidth;

        if (team.getHost() != null) {
            if (receiver != null) {
                // A receiver from an earlier pass is released before the new one is paused. A
                // paused car moves at speed 25, and setGoal makes it face the ball tile while
                // blocked.
                if (Wanderer.getPending() != null) {
                    Wanderer.getPending().paused = false;
                    Wanderer.setPending(null);
                }

                if (forward) {
                    GameScene.getBall().moveTowards(receiver,
                        -10);
                }
                else {
                    GameScene.getBall().moveTowards(receiver,
                        kickPower);
                }

                receiver.paused = true;
                Wanderer.setPending(receiver);

                receiver.setGoal(Wanderer.getTileX(),
                    Wanderer.getTileY());

                setBusy(false);
            }
            else {
                Geometry.toVector(dirVec, heading);

                GameScene.getBall().launch(dirVec[0],
                    dirVec[1], kickPower);
            }
        }
        else {
            if (TutorialScreen.pressed == null) {
                Geometry.toVector(dirVec, heading);

                TutorialScreen.football.launch(dirVec[0],
                    dirVec[1],
                    kickPower);
            }
            else {
                Geometry.unitVectorTo(dirVec, posX, posY,
                    TutorialScreen.pressed.posX,
                    TutorialScreen.pressed.posY);

                TutorialScreen.football.launch(dirVec[0],
                    dirVec[1],
                    kickPower);
            }
        }

        progress = 0;

        return true;
    }

    /**
     * Kick strength from the last shootBall call.
     */
    private int kickPower;

    public final int getDesiredAngle() {
        return desiredAngle;
    }

    /**
     * heading is rounded down to a multiple of 10, so 137 becomes 130, keeping it on the 10-degree
     * grid that key turns step along.
     */
    public final void faceTarget(int targetX, int targetY) {
        Geometry.unitVectorTo(dirVec, posX, posY, targetX,
            targetY);

        desiredAngle = Geometry.angleOf(dirVec[1],
            dirVec[0]);

        heading = (desiredAngle / 10) * 10;
    }

    /**
     * Always true without a board. On a pitch it checks the position from the last draw, letting x
     * go teamHalfWidth left of 0 so a sprite partly off the left edge still counts.
     */
    public final boolean isOnScreen() {
        if (MatchScreen.getBoard() == null) {
            return true;
        }

        if (screenY >= 0 && screenY <= GameScreen.goalOffsetY) {
            if (screenX >= -GameScreen.teamHalfWidth
                && screenX <= GameScreen.goalOffsetX) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Marks a hunting car with a label when visible and an edge arrow otherwise, then culls. The
     * body is drawn by one of four paths: special unattached, spinning, chasing or normal. A held
     * ball is drawn before the body, so behind it, for angles 179 to 360, and after it, so in
     * front, for 0 to 180.
     */
    public final void draw(DrawContext g, int camX, int camY) {

        screenX = posX - camX;
        screenY = posY - camY;

        if (hunting)
        {
            if (MatchScreen.getBoard() != null) {
                if (screenY >= 0 && screenY <= GameScreen.goalOffsetY
                    && screenX >= -GameScreen.teamHalfWidth && screenX <= GameScreen.goalOffsetX) {
                    GameScene.drawLabel(this, camX, camY, 1, g);
                }
                else {
                    MatchScreen.getBoard().drawEdgeArrow(g, posX, posY, 1);
                }
            }
        }

        if (!isOnScreen())
            return;

        // The special type not under control uses a sprite chosen by mode and team number, facing
        // up for mode 4 and down otherwise.
        if (isSpecialType() && attached == false) {
            teamSide = team.getNumber();
            teamKind = team.getMode();

            Sprite sprite;
            if (teamKind == 4) {
                dirIndex = 4;
                if (teamSide == 0) {
                    sprite = GameScreen.playerUpA;
                }
                else {
                    sprite = GameScreen.playerUpB;
                }
            }
            else {
                dirIndex = 0;
                if (teamSide == 0) {
                    sprite = GameScreen.playerDownA;
                }
                else {
                    sprite = GameScreen.playerDownB;
                }
            }
            GameScreen.spareSpriteH = sprite;

            if (Wanderer.isGrabbed()
                && (Wanderer.getGrabbed() == this)
                && ((desiredAngle >= 179)
                && (desiredAngle <= 359)))
            {
                Wanderer.draw(-camX, -camY, g);
            }

            GameScreen.spareSpriteH.setFrame(walkCycle >> 1);
            GameScreen.spareSpriteH.setPosition(posX - camX - GameScreen.teamHalfWidth,
                posY - camY - GameScreen.teamFrameHeight);
            GameScreen.spareSpriteH.paint(g);

            drawSprite(g, camX, camY);

            if (desiredAngle >= 0 && desiredAngle <= 180) {
                if (Wanderer.isGrabbed() && Wanderer.getGrabbed() == this) {
                    Wanderer.draw(-camX, -camY, g);
                }
            }

            return;
        }

        // Spinning cars left of x 226 use unmirrored sprites for right-facing angles, and others
        // use mirrored sprites for angles 90 to 270. When desiredAngle falls outside its side's
        // range, no body is painted on that tick.
        if (spinning) {
            GameScreen.spareSpriteH = pickSprite(team.getNumber(), 0);
            flipped = false;

            if (posX < 226) {
                GameScreen.spareSpriteH.setMirrored(false);
                if ((desiredAngle <= 90
                    && desiredAngle >= 0)
                    || (desiredAngle <= 360 && desiredAngle >= 270))
                {
                    if (desiredAngle >= 270
                        && desiredAngle <= 330) {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 0);
                        dirIndex = 3;
                    }
                    else if ((desiredAngle > 330 && desiredAngle <= 360)
                        || (desiredAngle >= 0 && desiredAngle <= 30))
                    {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 1);
                        dirIndex = 2;
                    }
                    else if (desiredAngle > 30 && desiredAngle <= 90) {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 2);
                        dirIndex = 1;
                    }

                    if (desiredAngle >= 270 && desiredAngle <= 330) {
                        Wanderer.draw(-camX, -camY, g);
                    }

                    GameScreen.spareSpriteH.setMirrored(false);
                    GameScreen.spareSpriteH.setFrame(1);
                    GameScreen.spareSpriteH.setPosition(posX - camX - GameScreen.teamHalfWidth,
                        posY - camY - GameScreen.teamFrameHeight);
                    GameScreen.spareSpriteH.paint(g);

                    if (desiredAngle < 270 || desiredAngle > 330) {
                        Wanderer.draw(-camX, -camY, g);
                    }

                }
            }
            else {

                if (desiredAngle >= 90 && desiredAngle <= 270) {
                    if (desiredAngle >= 90
                        && desiredAngle < 150) {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 2);
                        dirIndex = 1;
                    }
                    else if (desiredAngle >= 150
                        && desiredAngle < 210) {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 1);
                        dirIndex = 2;
                    }
                    else if (desiredAngle >= 210
                        && desiredAngle <= 270) {
                        GameScreen.spareSpriteH = pickSprite(team.getNumber(), 0);
                        dirIndex = 3;
                    }

                    GameScreen.spareSpriteH.setMirrored(true);

                    flipped = true;

                    if (desiredAngle >= 210 && desiredAngle <= 270) {
                        Wanderer.draw(-camX, -camY, g);
                    }

                    GameScreen.spareSpriteH.setFrame(1);
                    GameScreen.spareSpriteH.setPosition(posX - camX - GameScreen.teamHalfWidth,
                        posY - camY - GameScreen.teamFrameHeight);
                    GameScreen.spareSpriteH.paint(g);

                    if (desiredAngle < 210 || desiredAngle > 270) {
                        Wanderer.draw(-camX, -camY, g);
                    }
                }
            }

            drawSprite(g, camX, camY);

            return;
        }

        // Eight 45-degree sectors starting at 245 pick the chase sprite. Left-facing sectors reuse
        // the right-facing sprites mirrored, and animState sets the frame.
        if (chasing) {

            GameScreen.activeTeamUpSprite.setMirrored(false);

            flipped = false;

            if (desiredAngle >= 245 && desiredAngle < 290) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sUpA : GameScreen.sUpB;
                dirIndex = 4;
            }
            else if (desiredAngle >= 290 && desiredAngle < 335) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightUpA
                    : GameScreen.sRightUpB;
                dirIndex = 3;
            }
            else if ((desiredAngle >= 335 && desiredAngle <= 360)
                || (desiredAngle >= 0 && desiredAngle < 20))
            {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightA
                    : GameScreen.sRightB;
                dirIndex = 2;
            }
            else if (desiredAngle >= 20 && desiredAngle < 65) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightDownA
                    : GameScreen.sRightDownB;
                dirIndex = 1;
            }
            else if (desiredAngle >= 65 && desiredAngle < 110) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sDownA
                    : GameScreen.sDownB;
                dirIndex = 0;
            }
            else if (desiredAngle >= 110 && desiredAngle < 155) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightDownA
                    : GameScreen.sRightDownB;
                GameScreen.activeTeamUpSprite.setMirrored(true);
                flipped = true;
                dirIndex = 1;
            }
            else if (desiredAngle >= 155 && desiredAngle < 200) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightA
                    : GameScreen.sRightB;
                GameScreen.activeTeamUpSprite.setMirrored(true);
                flipped = true;
                dirIndex = 2;
            }
            else if (desiredAngle >= 200 && desiredAngle < 245) {
                GameScreen.activeTeamUpSprite = team.getNumber() == 0 ? GameScreen.sRightUpA
                    : GameScreen.sRightUpB;
                GameScreen.activeTeamUpSprite.setMirrored(true);
                flipped = true;
                dirIndex = 3;
            }

            GameScreen.activeTeamUpSprite.setFrame(animState);
            GameScreen.activeTeamUpSprite.setPosition(posX - camX - GameScreen.teamHalfWidth,
                posY - camY - GameScreen.teamFrameHeight);
            GameScreen.activeTeamUpSprite.paint(g);

            drawSprite(g, camX, camY);
            return;
        }

        // Eight 45-degree sectors with edges at 23, 68, 113 and onward pick the walk sprite. For
        // example, 120 picks the mirrored right-down sprite with dirIndex 1. Angles up to 23 or
        // above 338, including the starting -1, fall to the right sprite.
        drawBallAbove(g, camX, camY, 179, 360);

        if (team.getNumber() == 0) {
            flipped = false;

            if (desiredAngle > 23 && desiredAngle <= 68) {
                GameScreen.spareSpriteH = GameScreen.playerRightDownA;
                dirIndex = 1;
            }
            else if (desiredAngle > 68 && desiredAngle <= 113) {
                GameScreen.spareSpriteH = GameScreen.playerDownA;
                dirIndex = 0;
            }
            else if (desiredAngle > 113 && desiredAngle <= 158) {
                GameScreen.spareSpriteH = GameScreen.playerRightDownA;
                dirIndex = 1;
                flipped = true;
            }
            else if (desiredAngle > 158 && desiredAngle <= 203) {
                GameScreen.spareSpriteH = GameScreen.playerRightA;
                dirIndex = 2;
                flipped = true;
            }
            else if (desiredAngle > 203 && desiredAngle <= 248) {
                GameScreen.spareSpriteH = GameScreen.playerRightUpA;
                dirIndex = 3;
                flipped = true;
            }
            else if (desiredAngle > 248 && desiredAngle <= 293) {
                GameScreen.spareSpriteH = GameScreen.playerUpA;
                dirIndex = 4;
            }
            else if (desiredAngle > 293 && desiredAngle <= 338) {
                GameScreen.spareSpriteH = GameScreen.playerRightUpA;
                dirIndex = 3;
            }
            else {
                GameScreen.spareSpriteH = GameScreen.playerRightA;
                dirIndex = 2;
            }

            if (GameScreen.spareSpriteH != null) {
                GameScreen.spareSpriteH.setMirrored(flipped);
                GameScreen.spareSpriteH.setFrame(walkCycle >> 1);
                GameScreen.spareSpriteH.setPosition(posX - camX - GameScreen.teamHalfWidth,
                    posY - camY - GameScreen.teamFrameHeight);

                GameScreen.spareSpriteH.paint(g);
            }
        }
        else {
            flipped = false;

            if (desiredAngle > 23 && desiredAngle <= 68) {
                GameScreen.spareSpriteH = GameScreen.playerRightDownB;
                dirIndex = 1;
            }
            else if (desiredAngle > 68 && desiredAngle <= 113) {
                GameScreen.spareSpriteH = GameScreen.playerDownB;
                dirIndex = 0;
            }
            else if (desiredAngle > 113 && desiredAngle <= 158) {
                GameScreen.spareSpriteH = GameScreen.playerRightDownB;
                dirIndex = 1;
                flipped = true;
            }
            else if (desiredAngle > 158 && desiredAngle <= 203) {
                GameScreen.spareSpriteH = GameScreen.playerRightB;
                dirIndex = 2;
                flipped = true;
            }
            else if (desiredAngle > 203 && desiredAngle <= 248) {
                GameScreen.spareSpriteH = GameScreen.playerRightUpB;
                dirIndex = 3;
                flipped = true;
            }
            else if (desiredAngle > 248 && desiredAngle <= 293) {
                GameScreen.spareSpriteH = GameScreen.playerUpB;
                dirIndex = 4;
            }
            else if (desiredAngle > 293 && desiredAngle <= 338) {
                GameScreen.spareSpriteH = GameScreen.playerRightUpB;
                dirIndex = 3;
            }
            else {
                GameScreen.spareSpriteH = GameScreen.playerRightB;
                dirIndex = 2;
            }

            if (GameScreen.spareSpriteH != null) {
                GameScreen.spareSpriteH.setMirrored(flipped);
                GameScreen.spareSpriteH.setFrame(walkCycle >> 1);
                GameScreen.spareSpriteH.setPosition(posX - camX - GameScreen.teamHalfWidth,
                    posY - camY - GameScreen.teamFrameHeight);

                GameScreen.spareSpriteH.paint(g);
            }
        }

        drawBallAbove(g, camX, camY, 0, 180);

        if (MatchScreen.getBoard() != null && desiredAngle >= 0 && desiredAngle <= 180) {
            if (Wanderer.isGrabbed() && Wanderer.getGrabbed() == this) {
                Wanderer.draw(-camX, -camY, g);
            }
        }

        drawSprite(g, camX, camY);
    }

    /**
     * Paints the ball only when this car holds it and desiredAngle lies in the inclusive range.
     * Callers use it to put the ball behind or in front of the body.
     */
    private void drawBallAbove(DrawContext g, int camX, int camY,
        int minAngle, int maxAngle) {
        if (MatchScreen.getBoard() != null) {
            if (desiredAngle >= minAngle && desiredAngle <= maxAngle) {
                if (Wanderer.isGrabbed() && Wanderer.getGrabbed() == this) {
                    Wanderer.draw(-camX, -camY, g);
                }
            }
        }
        else {

            if (desiredAngle >= minAngle && desiredAngle <= maxAngle) {
                if (Wanderer.isGrabbed() && Wanderer.getGrabbed() == this) {
                    Wanderer.draw(-camX, -camY, g);
                }
            }
        }
    }

    /**
     * The overlay is drawn only for direction frames 0 to 2, at the y offset chosen for the screen
     * size. Chase frames change the offset.
     */
    private void drawSprite(DrawContext g, int cx, int cy) {
        if (dirIndex < 3) {
            drawOffsetX = 0;
            // Offsets depend on screen height, with width 480 as an exception at 432. Heights
            // above 800 leave drawOffsetY as the last call set it.
            if (GameScreen.screenHeight <= 220) {
                drawOffsetY = -5;
            }
            else if (GameScreen.screenHeight <= 320) {
                drawOffsetY = 5;
            }
            else if (GameScreen.screenHeight <= 432) {
                if (GameScreen.screenWidth != 480) {
                    drawOffsetY = 5;
                }
                else {
                    drawOffsetX = -2;
                    drawOffsetY = 8;
                }
            }
            else if (GameScreen.screenHeight <= 640) {
                drawOffsetX = -2;
                drawOffsetY = 8;
            }
            else if (GameScreen.screenHeight <= 800) {
                drawOffsetX = -2;
                drawOffsetY = 8;
            }

            // Chase frames replace the size-based offsets, and the side-facing frames move the
            // overlay differently when mirrored.
            if (chasing) {
                if (animState == 0) {
                    drawOffsetY = 0;
                    drawOffsetX = 7;

                    if (dirIndex == 2) {
                        if (flipped) {
                            drawOffsetX = 12;
                        }
                        else {
                            drawOffsetX = 2;
                        }
                    }
                }
                else {
                    drawOffsetY = 0;
                    drawOffsetX = 7;

                    if (dirIndex == 1) {
                        drawOffsetY = -2;
                        if (flipped) {
                            drawOffsetX = 14;
                        }
                        else {
                            drawOffsetX = 2;
                        }
                    }

                    if (dirIndex == 2) {
                        drawOffsetY = -4;
                        if (flipped) {
                            drawOffsetX = 21;
                        }
                        else {
                            drawOffsetX = -5;
                        }
                    }
                }
            }

            faceSprite.setMirrored(flipped);
            faceSprite.setFrame(dirIndex);

            // The y offset is subtracted, so a positive drawOffsetY raises the overlay, and
            // drawAdjust adds the walk bob.
            faceSprite.setPosition(posX - cx - GameScreen.teamHalfWidth + drawOffsetX, posY - cy - GameScreen.teamFrameHeight
                - drawOffsetY + drawAdjust);

            faceSprite.paint(g);
        }
    }

    /**
     * Draws the power bar for the attached, controlled car by clipping powerImage to progress
     * pixels wide. The clip is reset to the whole screen afterwards.
     */
    public final void drawLabel(DrawContext g, int camX, int camY) {
        if (!attached)
            return;

        if (!controlled)
            return;

        // Centres the bar under the frame: frame width 40 with bar width 30 gives a pad of 5.
        int pad = (GameScreen.teamFrameWidth - GameScreen.powerWidth) >> 1;

        g.setClip(posX - camX - GameScreen.teamHalfWidth
            + pad,
            posY - camY
                + 5, progress, GameScreen.powerHeight);

        GameScreen.powerImage.draw(g, posX - camX - GameScreen.teamHalfWidth
            + pad, posY
            - camY + 5);

        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

    }

    /**
     * Returns null for a group other than 0 to 2, and callers then store it in
     * GameScreen.spareSpriteH.
     */
    private static Sprite pickSprite(int side, int group) {

        if (side == 0) {
            if (group == 0) {
                return GameScreen.teamAUpSprite;
            }
            else if (group == 1) {
                return GameScreen.teamARightSprite;
            }
            else if (group == 2) {
                return GameScreen.teamADownSprite;
            }

            return null;
        }
        else {
            if (group == 0) {
                return GameScreen.teamBUpSprite;
            }
            else if (group == 1) {
                return GameScreen.teamBRightSprite;
            }
            else if (group == 2) {
                return GameScreen.teamBDownSprite;
            }

            return null;
        }
    }

    public final void clearMarked() {
        marked = false;
    }

    private Wanderer assignedBall = null;

    public final int getMarkX() {
        return markX;
    }
    public final int getMarkY() {
        return markY;
    }

    private boolean hunting = false;

    /**
     * Crowd avoidance is kept only when GameData.difficulty is above 0.
     */
    public final void setTarget(int tx, int ty, boolean useCrowdAvoid) {
        targetX = tx;
        targetY = ty;

        if (GameData.difficulty
            > 0) {
            avoidCrowd = useCrowdAvoid;
        }
        else {
            avoidCrowd = false;
        }
    }

    /**
     * The movement target without crowd avoidance; avoidCrowd keeps its value.
     */
    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /**
     * Giving a ball lets a hunting car in update follow the live ball tile instead of this fixed
     * target. Crowd avoidance is turned off.
     */
    public final void setTargetWithBall(int tx, int ty, boolean useCrowdAvoid,
        Wanderer ball) {
        targetX = tx;
        targetY = ty;
        assignedBall = ball;

        avoidCrowd = false;
    }

    /**
     * Only type 1 is the special type.
     */
    public final boolean isSpecialType() {
        if (type == 1)
            return true;
        return false;
    }

    /**
     * Type groups: 2 to 6 is group one, 7 to 11 two, 12 to 16 three, 17 to 21 four, 22 to 26 five.
     * Types outside 1 to 26 belong to no group.
     */
    private boolean isGroupFive() {
        if (type > 21 && type <= 26)
            return true;
        return false;
    }

    private boolean isGroupOne() {
        if (type > 1 && type < 7)
            return true;
        return false;
    }

    private boolean isGroupTwo() {
        if (type > 6 && type < 12)
            return true;
        return false;
    }

    private boolean isGroupThree() {
        if (type > 11 && type < 17)
            return true;
        return false;
    }

    private boolean isGroupFour() {
        if (type > 16 && type < 22)
            return true;
        return false;
    }

    /**
     * 3 for the first or last type of a group, 2 for every other type.
     */
    public final int getKind() {
        if (isKindA || isKindB)
            return 3;

        return 2;
    }

    /**
     * Checks for cells 2 to 12 across, with cellY above 11 in mode 2 and below 3 in any other
     * mode. For example, posY 530 gives cell 12, which counts in mode 2.
     */
    public final boolean isInGoalArea() {
        if (team.getMode() == 2) {
            if (cellY > 11) {
                if (cellX > 1 && cellX < 13) {
                    return true;
                }
            }
        }
        else {
            if (cellY < 3) {
                if (cellX > 1 && cellX < 13) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scores a pair of types as 0, 5 or 10, rising with the other car's group. For example, group
     * one against group five gives 10, group three against group three gives 0, and group four
     * against group four gives 5. Any type outside 1 to 26 on either side scores 0.
     */
    public final int getInterceptScore(Car other) {
        if (isGroupOne()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 5;
            }

            if (other.isGroupFour()) {
                return 5;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }
        else if (isGroupTwo()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 5;
            }

            if (other.isGroupFour()) {
                return 5;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }
        else if (isGroupThree()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 0;
            }

            if (other.isGroupFour()) {
                return 5;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }
        else if (isGroupFour()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 0;
            }

            if (other.isGroupFour()) {
                return 5;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }
        else if (isGroupFive()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 5;
            }

            if (other.isGroupFour()) {
                return 10;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }
        else if (isSpecialType()) {
            if (other.isGroupOne()) {
                return 0;
            }

            if (other.isGroupTwo()) {
                return 0;
            }

            if (other.isGroupThree()) {
                return 5;
            }

            if (other.isGroupFour()) {
                return 10;
            }

            if (other.isGroupFive()) {
                return 10;
            }

            if (other.isSpecialType()) {
                return 0;
            }
        }

        return 0;
    }

    public final void applySlow() {
        slowed = true;
    }

    public final void clearSlow() {
        slowed = false;
    }

    /**
     * Picks the spin side from the x split at 226 and aims the velocity level toward x 226.
     * desiredAngle is replaced by that aim, while heading keeps 0 or 180. The car is also slowed,
     * so it does not move until exitSpin.
     */
    public final void enterSpin() {
        spinning = true;

        spinSide = posX < 226 ? SPIN_SIDE_RIGHT : SPIN_SIDE_LEFT;

        spinAngle = 0;

        if (spinSide == SPIN_SIDE_RIGHT) {
            heading = 0;
            desiredAngle = 0;
        }
        else {
            heading = 180;
            desiredAngle = 180;
        }

        Geometry.unitVectorTo(dirVec, posX, posY, 226, posY);

        desiredAngle = Geometry.angleOf(dirVec[1], dirVec[0]);

        velX = dirVec[0];
        velY = dirVec[1];

        slowed = true;
    }

    /**
     * Clearing both flags lets movement and normal turning return on the next update.
     */
    public final void exitSpin() {
        spinning = false;
        slowed = false;
    }

    public final void resetProgress() {
        progress = 0;
    }
}
