/*
 * Simulates one ball-like chaser whose position, carrier and glide live in static fields, so all
 * instances and the static accessors share them; only the jump arc fields belong to each instance.
 * The chaser is either carried by a Racer, following that racer's screen position, or free. When
 * free it glides along a launch velocity and rises and bounces on a separate height value. launch
 * releases the carrier and sets up the glide and the jump, and each update then moves the chaser
 * in 12-bit fixed point and stops it at the borders. update also looks for a ready racer close
 * enough to catch it, and that racer either deflects it through tryAttack or takes it through
 * attachTo. moveToPiece and moveToSlot pick a cell and launch toward its centre.
 */
package sk.minotra.spf;

public final class Chaser {
    private static int posX = 0;
    private static int posY = 0;

    /**
     * Jump arc state: initialSpeed is the starting speed of the current arc, speed is the current
     * vertical speed, decel is added to speed each frame, and direction is +1 while rising and -1
     * while falling.
     */
    private int initialSpeed = 1500;
    private int speed = initialSpeed;
    private int decel = -50;
    private int direction = 1;
    /**
     * These margins only bound the chaser outside match mode.
     */
    private int marginX = 15;
    private int marginY = 20;

    /**
     * Current jump height in pixels above the ground; catching checks it against maxCatchHeight
     * and minAttackHeight.
     */
    private static int height = 0;

    /**
     * Each frame the position moves by velocity times remaining travel, in units of 1/4096 pixel.
     */
    private static int velX, velY;

    private static int fixedX = posX << 8;
    private static int fixedY = posY << 8;

    /**
     * Glide budget: remaining travel is moveLength minus moved, and a remaining of 0 means the
     * chaser does not move.
     */
    private static int moveLength = 96;
    private static int moved = 0;

    /**
     * Grows by acceleration each frame; moved is this value shifted right by 3.
     */
    private static int accumulator = 0;
    private static int acceleration;
    private int duration;
    /**
     * Output buffer filled by Geometry.normalize and then passed to launch as the velocity.
     */
    private int[] screenPos = new int[2];
    private int stepDistance;
    private int boost;

    private static Grid board;
    /**
     * Current carrier; null means the chaser is free.
     */
    private static Racer piece;
    private static Racer previousPiece;
    private static int animFrame = 0;
    private static int terrain;
    private static int cellX, cellY;
    private static int screenX, screenY;
    private static Race slots;


    /**
     * Writes the shared static position, so constructing an instance moves the one chaser. It also
     * clears the target point to -1,-1.
     */
    Chaser(int x, int y, Grid aBoard) {
        posX = x;
        posY = y;
        fixedX = posX << 12;
        fixedY = posY << 12;
        board = aBoard;
        setScreenPos(-1, -1);
    }

    /**
     * Teleports the chaser and stops its velocity, but leaves the carrier, the glide budget and
     * the jump as they are.
     */
    public static void setPosition(int x, int y) {
        posX = x;
        posY = y;
        fixedX = posX << 12;
        fixedY = posY << 12;
        velX = 0;
        velY = 0;
    }

    public static void draw(int offsetX, int offsetY, a.d.e g) {
        // animFrame cycles through 0..9, so halving it gives five sprite frames, 0..4.
        GameConfig.chaserSprite.a(animFrame >> 1);
        // Subtracting height lifts the sprite by the current jump height.
        GameConfig.chaserSprite.a(offsetX + posX - 4, offsetY + posY - 4 - height);
        GameConfig.chaserSprite.a(g);
    }

    /**
     * Returns the jump height, the same value as getTravelLength.
     */
    public static int getTravelled() {
        return height;
    }

    public final void setInitialSpeed(int value) {
        height = 0;
        speed = value;
        initialSpeed = value;
        // decel is a tenth of the start speed. Values below 10 give decel 0 and no jump, so a
        // boost of 0 keeps height at 0.
        decel = -(initialSpeed / 10);
        direction = 1;
    }

    /**
     * Deflects instead of catching, but only while the chaser is free, still gliding and at least
     * minAttackHeight high. A true result tells callers to skip attachTo; the jump arc keeps
     * going.
     */
    private boolean tryAttack(Racer target) {
        if (piece != null) {
            return false;
        }

        final int remaining = moveLength - moved;
        if (remaining == 0) {
            return false;
        }

        if (height < GameConfig.minAttackHeight) {
            return false;
        }

        target.markBusy(false);
        velX = -velX;
        velY = -velY;
        // Rebuilding from whole pixels drops the sub-pixel fraction, so the reversed glide starts
        // from the drawn position.
        fixedX = posX << 12;
        fixedY = posY << 12;
        // Halves what is left and restarts the count. For example, moveLength 96 with moved 40
        // leaves 56, which becomes a new moveLength of 28.
        setMoveLength(remaining >> 1);
        return true;
    }

    public final void update() {
        if (hasTarget()) {
            // While carried, the sprite animates only when the carrier can move.
            if (piece.canMoveNow()) {
                animFrame += 1;
                if (animFrame > 9) {
                    animFrame = 0;
                }
            }
        } else {
            final int remaining = moveLength - moved;
            if (remaining != 0) {
                animFrame += 1;
                if (animFrame > 9) {
                    animFrame = 0;
                }
                // With launch's acceleration of 16, moved grows by 2 per frame, so a moveLength of
                // 96 is used up in 48 frames.
                accumulator += acceleration;
                moved = accumulator >> 3;
                // The clamp keeps the remaining travel from going negative, which would reverse
                // the step.
                if (moved >= moveLength) {
                    moved = moveLength;
                }

            }
        }

        if (piece == null) {
            // In match mode the chaser may go 30 and 22 pixels past the grid before stopping.
            // Elsewhere it must stay inside the screen margins.
            if (Game.getMatchGrid() != null) {
                if (posX < -30) {
                    setMoveLength(0);
                }
                if (posX > Grid.pixelWidth + 30) {
                    setMoveLength(0);
                }

                if (posY < -22) {
                    setMoveLength(0);
                }
                if (posY > Grid.pixelHeight + 22 - GameConfig.chaserSprite.f()) {
                    setMoveLength(0);
                }
            } else {
                if (posX < marginX) {
                    setMoveLength(0);
                }
                if (posX > GameConfig.screenWidth - marginX) {
                    setMoveLength(0);
                }

                if (posY < marginY) {
                    setMoveLength(0);
                }
                if (posY > GameConfig.screenHeight - marginY) {
                    setMoveLength(0);
                }
            }
            // The step is velocity times remaining travel, so the glide slows linearly to zero as
            // moved reaches moveLength.
            fixedX += velX * (moveLength - moved);
            fixedY += velY * (moveLength - moved);

            posX = fixedX >> 12;
            posY = fixedY >> 12;

            terrain = Grid.terrainAt(posX, posY);

            // Match mode scans both races for a catcher; otherwise only the Cursor racer can
            // catch, within half of catchRange on each axis.
            if (Game.getMatchGrid() != null) {
                scanForTarget(0);
                scanForTarget(1);
            } else {
                if (Game.getMatchGrid() == null) {
                    Chaser c = this;
                    if (!c.hasTarget() && height <= GameConfig.maxCatchHeight && Cursor.racer.isReady()) {
                        if (Math.abs(Cursor.racer.getX() - c.posX) < GameConfig.catchRange >> 1
                                && Math.abs(Cursor.racer.getY() - c.posY) < GameConfig.catchRange >> 1) {
                            if (!c.tryAttack(Cursor.racer)) {
                                c.attachTo(Cursor.racer);
                            }
                        }
                    }
                }
            }

            // jump
            height += direction * (speed >> 7);
            speed += decel;

            // At the top of the arc, decel and direction flip so speed grows back while height
            // falls. With a start of 1500, decel is -150, so the rise lasts ten frames.
            if (speed <= 0) {
                speed = 0;
                decel = -decel;
                direction = -direction;
            }

            // Once the falling speed passes initialSpeed, the chaser lands: height resets and the
            // next arc starts at half the speed. decel keeps its magnitude, so a 750 arc peaks
            // after five frames.
            if (speed > initialSpeed) {
                direction = -direction;
                decel = -decel;
                initialSpeed >>= 1;
                speed = initialSpeed;
                height = 0;
            }

        } else {
            // While carried, the chaser sits on the ground at a fixed offset from the carrier's
            // screen position.
            height = 0;
            speed = 2;
            posX = piece.getScreenX(0, 10);
            posY = piece.getScreenY(-11, 8);

            if (Game.getMatchGrid() != null && Game.mode == 9) {
                posY -= GameConfig.carryOffsetY;
            }
        }
    }

    /**
     * Releases any carrier and zeroes the glide budget, so update no longer moves the chaser until
     * the next launch.
     */
    public static void reset() {
        velX = 0;
        velY = 0;
        if (piece != null) {
            piece.setActive(false);
            piece = null;
        }
        moved = 0;
        moveLength = 0;
        fixedX = posX << 12;
        fixedY = posY << 12;
    }

    /**
     * Reverses the vertical direction without touching the remaining travel.
     */
    public static void flipVelY() {
        velY = -velY;
    }

    /**
     * Edges at 0 and pixelHeight still count as inside.
     */
    public static boolean isOutsideY() {
        boolean val = false;
        if (posY < 0) {
            val = true;
        }
        if (posY > Grid.pixelHeight) {
            val = true;
        }
        return val;
    }

    public static boolean isOutsideX() {
        boolean val = false;
        if (posX < 0) {
            val = true;
        }
        if (posX > Grid.pixelWidth) {
            val = true;
        }
        return val;
    }

    /**
     * Stops the glide, makes the racer the carrier and gives its track possession.
     */
    public final void attachTo(Racer unit) {
        velX = 0;
        velY = 0;
        piece = unit;
        final Racer p = piece;
        p.setActive(true);
        Race c = p.getTrack();
        slots = c;
        c.takePossession();

        // These offsets are provisional; the next update repositions the chaser with the carried
        // offsets.
        posX = piece.getScreenX(0, 7);
        posY = piece.getScreenY(0, 5);

        if (previousPiece != null) {
            previousPiece.setSlowed(false);
            previousPiece = null;

            if (Game.getMatchGrid() != null) {
                // Resets racers 9 down to 0 of both races; index 10 is left alone.
                for (int i = 9; i >= 0; i -= 1) {
                    Game.getMatchGrid().getFirstRace().getRacer(i).resetState();
                    Game.getMatchGrid().getSecondRace().getRacer(i).resetState();
                }
            }
        }

        // Only a catch by a racer on track index 0 records event 0 and moves the focus racer. Its
        // target y is 0 or 664, depending on whether its track side is 4.
        if (Game.getMatchGrid() != null && piece.getTrack().getIndex() == 0) {
            Game.getMatchGrid().recordEvent(0, piece.getIndex());
            if (Game.getMatchGrid().getFocusRacer().getTrack().getSide() == 4) {
                Game.getMatchGrid().getFocusRacer().moveTo(226, 0);
            } else {
                Game.getMatchGrid().getFocusRacer().moveTo(226, 664);
            }
        }
    }

    /**
     * Checks racers 0 to 10 of one race in order, and the first ready one within half of
     * catchRange on both axes either deflects the chaser or catches it.
     */
    private void scanForTarget(int lane) {
        if (hasTarget()) return;
        if (height > GameConfig.maxCatchHeight) return;
        Race race = lane == 0 ? board.getFirstRace() : board.getSecondRace();

        for (int i = 0; i < 11; i += 1) {
            if (race.getRacer(i).isReady()) {
                if (Math.abs(race.getRacer(i).getX() - posX) < GameConfig.catchRange >> 1
                        && Math.abs(race.getRacer(i).getY() - posY) < GameConfig.catchRange >> 1) {
                    if (tryAttack(race.getRacer(i))) {
                        return;
                    }
                    attachTo(race.getRacer(i));
                    return;
                }
            }
        }
    }


    /**
     * Same catch rule as scanForTarget for a single racer, but with a fixed range of 5 pixels on
     * each axis.
     */
    public final void chaseNearby(final Racer target) {
        if (hasTarget()) return;
        if (height > GameConfig.maxCatchHeight) return;

        if (Math.abs(target.getX() - posX) < 5
                && Math.abs(target.getY() - posY) < 5) {
            if (tryAttack(target)) {
                return;
            }
            attachTo(target);
            return;
        }

    }

    /**
     * Only a carried chaser can be passed; without a carrier nothing changes.
     */
    public final void moveToPiece(final Racer teammate, int spd) {
        if (piece == null) {
            return;
        }
        int x, y;
        x = teammate.getCellX();
        y = teammate.getCellY();

        setCell(x, y);
        int bx, by;
        // Cells are 30 by 44 pixels, and the target is the cell centre; cell (3,5) gives
        // (105,242).
        bx = x * 30 + 15;
        by = y * 44 + 22;
        setScreenPos(bx, by);
        // Turns the offset from the carrier to the target point into a velocity in screenPos for
        // launch.
        Geometry.normalize(screenPos, piece.getX(), piece.getY(), screenX, screenY);
        launch(screenPos[0], screenPos[1], spd);
    }

    public final void moveToSlot(final Racer teammate, int spd) {
        if (piece == null) {
            return;
        }
        int x, y;
        x = teammate.getCellX();
        y = teammate.getCellY();

        // Clears the target point before the blocking checks; it is set again below.
        setScreenPos(-1, -1);
        int dist = Geometry.distance(piece.getCellX(), piece.getCellY(), x, y);
        Race otherQueue = (teammate.getTrack() == board.getFirstRace()) ?
                board.getSecondRace() : board.getFirstRace();
        Racer blocker = AiController.findUnitAt(Grid.cellIndex(x, y), otherQueue);
        // The teammate's own cell is used only if no opponent stands there and it is at most 3
        // away by Geometry.distance. Otherwise the adjacent row, clamped to 0..14, is tried.
        if (blocker != null || dist > 3) {
            // move to the adjacent row; the direction depends on the racer's side
            y = (teammate.getTrack().getSide() == 2) ? Math.min(teammate.getCellY() + 1, 14) :
                    Math.max(teammate.getCellY() - 1, 0);
            blocker = AiController.findUnitAt(Grid.cellIndex(x, y), otherQueue);
            // If that cell is also taken, shift one column. Go right when the carrier is right of
            // the teammate or both are in column 0. Go left when it is left or both are in column
            // 14. Any other shared column keeps x.
            if (blocker != null) {
                if (piece.getCellX() >= teammate.getCellX()
                        && (piece.getCellX() != teammate.getCellX() || piece.getCellX() != 14)) {
                    if (piece.getCellX() > teammate.getCellX() || (piece.getCellX() == teammate.getCellX() && piece.getCellX() == 0)) {
                        x += 1;
                    }
                } else {
                    x -= 1;
                }
            }
        }

        setCell(x, y);
        int bx, by;
        bx = x * 30 + 15;
        by = y * 44 + 22;
        setScreenPos(bx, by);
        Geometry.normalize(screenPos, piece.getX(), piece.getY(), screenX, screenY);
        launch(screenPos[0], screenPos[1], spd);
    }

    /**
     * Releases the carrier and starts both a glide whose length grows with throttle and a jump
     * whose height depends on the throttle band.
     */
    public final void launch(int aVelX, int aVelY, int throttle) {
        if (throttle > 100) {
            throttle = 100;
        }
        if (!Game.kickFlag) {
            Game.kickFlag = false;
        }
        // Without a carrier the call changes nothing except its local throttle.
        if (piece == null) {
            return;
        }
        piece.markBusy(false);
        piece.setActive(false);
        velX = aVelX;
        velY = aVelY;

        fixedX = posX << 12;
        fixedY = posY << 12;

        acceleration = 16;
        // duration is throttle times 3, so the cap of 100 gives 300.
        duration = (throttle * 6) >> 1;

        // Throttle 34..55 gives half of throttle times maxCatchHeight, and above 55 a fifth of it.
        // So throttle 40 and throttle 100 both give 20 times maxCatchHeight, and 33 or less gives
        // no jump.
        if (throttle > 55) {
            boost = ((throttle * GameConfig.maxCatchHeight) * 20) / 100;
        } else if (throttle > 33) {
            boost = ((throttle * GameConfig.maxCatchHeight) * 50) / 100;
        } else {
            boost = 0;
        }
        // For throttle 100 this is 664*300/1320 = 150, which the 2-per-frame count uses up in 75
        // frames.
        stepDistance = (664 * duration) / 1320;

        setMoveLength(stepDistance);

        // This also zeroes height, so each launch starts from the ground.
        setInitialSpeed(boost);

        if (Game.getMatchGrid() != null) {
            Game.getMatchGrid().getFirstRace().getRacer(10).notifyKick();
            Game.getMatchGrid().getSecondRace().getRacer(10).notifyKick();
        }

        // The carrier is cleared last because the steps above still use it; from here update
        // treats the chaser as free.
        piece = null;
    }

    private static void setCell(int x, int y) {
        cellX = x;
        cellY = y;
    }

    public static int getCellX() {
        return cellX;
    }

    public static int getCellY() {
        return cellY;
    }

    public static int getScreenX() {
        return screenX;
    }

    public static int getScreenY() {
        return screenY;
    }

    /**
     * Zero while carried after attachTo or after reset, or once a glide has finished.
     */
    public static int getRemaining() {
        return moveLength - moved;
    }

    public static int getTerrain() {
        return terrain;
    }

    public static Race getSlots() {
        return slots;
    }

    public static Racer getPiece() {
        return piece;
    }

    public static boolean hasTarget() {
        return piece != null;
    }

    public static int getPosX() {
        return posX;
    }

    public static int getPosY() {
        return posY;
    }

    public static int getTravelLength() {
        return height;
    }

    /**
     * Integer division truncates toward zero, so x from -29 to 29 maps to column 0.
     */
    public static int getColumn() {
        return posX / 30;
    }

    public static int getRow() {
        return posY / 44;
    }

    public static void setPreviousPiece(Racer value) {
        previousPiece = value;
    }

    public static Racer getPreviousPiece() {
        return previousPiece;
    }

    public static int getVelX() {
        return velX;
    }

    public static int getVelY() {
        return velY;
    }

    private static void setScreenPos(int x, int y) {
        screenX = x;
        screenY = y;
    }

    /**
     * Resetting moved and accumulator restarts the glide at full step; a value of 0 stops the
     * chaser at once.
     */
    private static void setMoveLength(int value) {
        moveLength = value;
        moved = 0;
        accumulator = 0;
    }
}
