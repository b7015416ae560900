/*
 * Runs one match screen. Each update moves the ball through its holder, flags goal-frame hits and
 * blocking at the pitch ends, lets opponents take the ball from its owner, eases the camera
 * towards the ball, and then refreshes draw order, grass scroll, side edges and minimap positions.
 * paint only reads what update leaves behind, so update should run before paint each frame. Much
 * of the state is static (camera, blocking flags, minimap dots, view size) and is shared with
 * other classes through static getters and the camera helpers. The static helpers at the end treat
 * the 900x1320 pitch as a 15x15 grid of 60x88 cells and give formation slots as cell indices.
 */
package sk.minotra.spf;

import engine.core.Player;
import engine.graphics.Canvas;

public final class GameScene {
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Two-element output of Tools.direction, read as the x and y step used to ease the camera
     * towards the ball.
     */
    private static int[] stepBuffer;
    public static int cameraX;
    public static int cameraY;
    private static int fixedX;
    private static int fixedY;
    private static int centerX;
    private static int centerY;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Write cursor into sortKeys and sortIndex while sortByDepth fills them; it ends at 22.
     */
    private static int sortCount;
    private static Arena hero;
    /**
     * Position in the three-player selection cycle. It is static, so every scene shares it; -1
     * means the next cycleSelection call starts at the nearest player.
     */
    private static int cycleIndex;
    /**
     * Three arrow points for drawPointer. Together with pivotY they form a triangle 12 wide with
     * its tip at the middle point (6,0).
     */
    private static int[] pivotX;
    private static int[] pivotY;
    /**
     * Scratch arrays for cycleSelection, holding left-team actor indices and their distances to
     * the ball.
     */
    private int[] sortedIds = new int[11];
    private int[] distances = new int[11];
    private int bobStep;
    private int tileX;
    private int tileY;
    private int side;
    /**
     * Counts updates while the ball is owned by an actor that isn't controlled. Tackles are only
     * tried once it reaches 20, and it is only reset to 0 by a tackle attempt.
     */
    private int stuckCounter;
    private int hitChance;
    private int focusX;
    private int focusY;
    private static int[] polyXs;
    private static int[] polyYs;
    private static int labelY;

    /**
     * Depth-sort scratch for all 22 actors: y positions as keys and actor indices, with right-team
     * indices raised by 100.
     */
    private int[] sortKeys;
    private int[] sortIndex;
    private static boolean hitThisFrame;
    private static boolean blockedX;
    private static boolean blockedY;
    /**
     * Five pitch lines as {x1, y1, x2, y2}: four sides of the 900x1320 rectangle plus the halfway
     * line at y 660.
     */
    private int[][] boundary;
    private Image leftGrid;
    private Image rightGrid;
    private Panel topBar;
    private Panel bottomBar;
    private int selectedIndex;
    private Actor selected;
    private int[] arrowXs;
    private int[] arrowYs;
    private int bobPhase;
    /**
     * The three nearest left-team indices from the last cycleSelection call; cycleSelection
     * compares against them to see if the group has changed.
     */
    private int[] lastClosestIds;
    private boolean hasLastClosestIds;
    private boolean pending;
    private boolean active;
    private int scrollX;
    private int scrollY;
    private Image target;
    private Image activeGrid;
    /**
     * Tackle reach in pixels, set from the view width in update. A width other than 240 or 480
     * keeps the last value, which starts at 12.
     */
    private static int hitRadius;
    private Actor hovered;
    private Image topGrid;
    private Image bottomGrid;
    private static int lastX;
    private static int lastY;
    private int rowY;
    /**
     * Number of grass rows drawPitch needs to cover the screen height, one more than fit fully.
     */
    private int rowCount;
    /**
     * Minimap data per actor: scaled x, scaled y and a 4-or-2 highlight value, all held as bytes.
     */
    private static byte[][] leftSprites;
    private static byte[][] rightSprites;
    private static int heroScreenX;
    private static int heroScreenY;
    private static int selectedScreenX;
    private static int selectedScreenY;
    private int railX;
    /**
     * Running y for drawEdge. It is static, so drawEdge resets it on every call.
     */
    private static int edgeY;
    private static boolean leftVisible;
    private static boolean rightVisible;
    private int leftEdgeX;
    private int rightEdgeX;
    /**
     * Angles added to an actor's direction to place the three points of the drawMarker triangle.
     */
    private static int[] angleOffsets;
    private static int markerScale;

    public final void clearActive() {
        this.active = false;
    }

    public GameScene() {
        this.sortKeys = new int[22];
        this.sortIndex = new int[22];
        // Lines are given in pitch units with the origin at the top-left corner; rotateBoundary
        // rewrites them in place.
        this.boundary = new int[][]{{0, 0, 900, 0}, {900, 0, 900, 1320}, {900, 1320, 0, 1320}, {0, 1320, 0, 0}, {0, 660, 900, 660}};
        this.selectedIndex = -1;
        this.arrowXs = new int[3];
        this.arrowYs = new int[3];
        this.bobPhase = 0;
        this.bobStep = 1;
        this.lastClosestIds = new int[3];
        this.hasLastClosestIds = false;
        this.pending = false;
        this.active = false;
        this.hitChance = 0;
        this.rowCount = 0;
        this.leftEdgeX = 0;
        this.rightEdgeX = 0;
        // Must run before hero is built, because the Arena constructor below takes the map centre
        // from the mapWidth and mapHeight this call sets.
        rotateBoundary();
        this.leftGrid = new Image(0, 4, this, Settings.homeTeam);
        this.rightGrid = new Image(1, 2, this, Settings.awayTeam);
        // Centres a goal seven goal tiles wide on the 900-wide pitch. The bottom one sits at y
        // 1232, which is 1320 minus one 88-pixel cell row.
        this.topBar = new Panel(900 - Display.goalTileWidth * 7 >> 1, 0, true);
        this.bottomBar = new Panel(900 - Display.goalTileWidth * 7 >> 1, 1232, false);
        hero = new Arena(mapWidth >> 1, mapHeight >> 1, this);
        // One extra row, because the scroll offset can start a partial row above the screen top.
        this.rowCount = Display.height / Display.grassTileHeight;
        this.rowCount++;
    }

    public final Panel getTopBar() {
        return topBar;
    }

    public final Panel getBottomBar() {
        return bottomBar;
    }

    public final void update() {
        // Each team grid is reset first, so any state set during the last frame is cleared before
        // the ball moves.
        leftGrid.reset(false, false);
        rightGrid.reset(false, false);
        hero.update();
        // Cleared before the two crossbar checks, so it only reports a hit from this frame.
        hitThisFrame = false;
        if (topBar.hits(Arena.getX(), Arena.getY() + 10, Arena.getHeight(), Display.crossbarHeight)) {
            // Both activeGrid and target become the team whose side is not 2 when the left team
            // has side 2, and the left team otherwise. The bottom check below does the same with
            // side 4.
            activeGrid = leftGrid.getSide() == 2 ? rightGrid : leftGrid;
            target = leftGrid.getSide() == 2 ? rightGrid : leftGrid;
            activeGrid.setState(1);
            hitThisFrame = true;
        }
        if (bottomBar.hits(Arena.getX(), Arena.getY() + 10, Arena.getHeight(), Display.crossbarHeight)) {
            activeGrid = leftGrid.getSide() == 4 ? rightGrid : leftGrid;
            target = leftGrid.getSide() == 4 ? rightGrid : leftGrid;
            activeGrid.setState(1);
            hitThisFrame = true;
        }
        // Both flags are recomputed every frame and stay false when the ball is between the goal
        // posts or a crossbar hit was found.
        blockedX = false;
        blockedY = false;
        // Blocking only applies outside the goal mouth
        if (Arena.getX() < topBar.getLeft() || Arena.getX() > topBar.getRight()) {
            if (hero.isBlockedVertically() && !hitThisFrame) {
                blockedY = true;
            }
            if (Arena.isBlockedHorizontally() && !hitThisFrame) {
                blockedX = true;
            }
        }
        // Scales the tackle reach with screen size: 12 pixels on a 240-wide view, 24 on a 480-wide
        // view.
        if (viewWidth == 240) {
            hitRadius = 12;
        } else if (viewWidth == 480) {
            hitRadius = 24;
        }
        // Opponents on the same tile as the ball owner may take the ball away
        if (Arena.getOwner() != null && !Arena.getOwner().isControlled() && ++stuckCounter >= 20) {
            // Tackles are tested against the tile the ball is heading to. They only run once
            // stuckCounter reaches 20, and the check repeats every frame until some opponent comes
            // close enough to reset it.
            tileX = Arena.getTargetTileX();
            tileY = Arena.getTargetTileY();
            side = Arena.getOwner().getProfile().getSide();
            // Side 0 raises the chance by five points per stats[2] from a defence base, while
            // other sides lower an attack base by five points per stats[4]. For example, a base of
            // 30 with stats[2] = 2 gives 40.
            if (side == 0) {
                hitChance = Game.defenceChance + Settings.stats[2] * 5;
            } else {
                hitChance = Game.attackChance - Settings.stats[4] * 5;
            }
            // Scans opponents from index 10 down. It stops at the first one that has side 0 and is
            // not on the pitch.
            for (int i = 10; i >= 0; i--) {
                Actor actor = side == 0 ? rightGrid.getActor(i) : leftGrid.getActor(i);
                if (actor.getProfile().getSide() == 0 && !actor.isOnPitch()) {
                    break;
                }
                if (actor.getTileX() == tileX && actor.getTileY() == tileY) {
                    // A controlled opponent wins the ball with no dice roll if it is within twice
                    // hitRadius across and hitRadius down. With hitRadius 12 that is a 24 by 12
                    // box.
                    if (actor.isControlled()
                            && Math.abs(actor.getX() - Arena.getX()) < hitRadius << 1
                            && Math.abs(actor.getY() - Arena.getY()) < hitRadius) {
                        stuckCounter = 0;
                        Arena.getOwner().setHolding(false);
                        Arena.getOwner().setKicking(false);
                        hero.setOwner(actor);
                        break;
                    }
                    if (Math.abs(actor.getX() - Arena.getX()) < hitRadius
                            && Math.abs(actor.getY() - Arena.getY()) < hitRadius) {
                        stuckCounter = 0;
                        // Other opponents need to be within hitRadius on both axes, then win when
                        // Tools.random(100) returns less than hitChance. The counter resets even
                        // when the roll fails, and the scan goes on to the next actor.
                        if (Tools.random(100) < hitChance) {
                            Arena.getOwner().setHolding(false);
                            Arena.getOwner().setKicking(false);
                            hero.setOwner(actor);
                        }
                    }
                }
            }
        }
        // Screen centre in pitch coordinates.
        focusX = cameraX + (viewWidth >> 1);
        focusY = cameraY + (viewHeight >> 1);
        // Within 16 pixels on both axes, the camera snaps to centre the ball exactly instead of
        // easing.
        if (Math.abs(focusX - Arena.getX()) < 16 && Math.abs(focusY - Arena.getY()) < 16) {
            cameraX = Arena.getX() - (viewWidth >> 1);
            cameraY = Arena.getY() - (viewHeight >> 1);
        } else {
            // Ease the camera towards the ball in 10-bit fixed point
            Tools.direction(stepBuffer, focusX, focusY, Arena.getX(), Arena.getY());
            // The step is shifted up 6 bits into a 10-bit fixed-point position, so the camera
            // moves step/16 pixels. A step of 256 moves 16 pixels. The fraction is rebuilt from
            // cameraX each frame, so parts smaller than one pixel are dropped.
            fixedX = cameraX << 10;
            fixedY = cameraY << 10;
            fixedX += stepBuffer[0] << 6;
            fixedY += stepBuffer[1] << 6;
            cameraX = fixedX >> 10;
            cameraY = fixedY >> 10;
        }
        // These steps read the new camera position, so they must follow the camera update.
        sortByDepth();
        Display.updateView(cameraX, cameraY);
        updateScroll(cameraX, cameraY);
        updateEdges(cameraX);
        updateMinimap();
    }

    public final Image getTarget() {
        return target;
    }

    public final void setTarget(Image grid) {
        target = grid;
    }

    public final boolean isPending() {
        return pending;
    }

    public static int getLastX() {
        return lastX;
    }

    public static int getLastY() {
        return lastY;
    }

    public final Image getBottomGrid() {
        return bottomGrid;
    }

    public final Image getTopGrid() {
        return topGrid;
    }

    public final Actor getHovered() {
        return hovered;
    }

    public final void cancelPending(boolean flag, Actor first, Actor second) {
        pending = false;
    }

    public static void clearBlockedY(boolean flag) {
        blockedY = false;
    }

    public static void resetBlockedY(boolean flag) {
        blockedY = false;
    }

    public static boolean isBlockedX() {
        return blockedX;
    }

    public static boolean isBlockedY() {
        return blockedY;
    }

    public static boolean isHitThisFrame() {
        return hitThisFrame;
    }

    public static void centerCamera() {
        // 450 and 660 are half the pitch width and height, so the view is centred on the pitch.
        cameraX = 450 - (viewWidth >> 1);
        cameraY = 660 - (viewHeight >> 1);
    }

    public static void cameraOnHero() {
        cameraX = Arena.getX() - (viewWidth >> 1);
        cameraY = Arena.getY() - (viewHeight >> 1);
    }

    public static void cameraHeroBottomLeft() {
        // Places the ball 25 pixels in from the left and bottom of the view; the variants below
        // use the other corners and the display margins.
        cameraX = Arena.getX() - 25;
        cameraY = Arena.getY() - viewHeight + 25;
    }

    public static void cameraHeroBottomRight() {
        cameraX = Arena.getX() - viewWidth + 25;
        cameraY = Arena.getY() - viewHeight + 25;
    }

    public static void cameraHeroTopLeft() {
        cameraX = Arena.getX() - Display.cameraMarginX;
        // Leaves room above the ball for an actor's height, the top bar and 10 more pixels.
        cameraY = Arena.getY() - Display.actorHeight - Display.topBarHeight - 10;
    }

    public static void cameraHeroTopRight() {
        cameraX = Arena.getX() - viewWidth + Display.cameraMarginX;
        cameraY = Arena.getY() - Display.actorHeight - Display.topBarHeight - 10;
    }

    public static void cameraHeroRightX() {
        cameraX = Arena.getX() - viewWidth + Display.cameraMarginX;
    }

    public static void cameraHeroLeftX() {
        cameraX = Arena.getX() - Display.cameraMarginX;
    }

    public static Arena getHero() {
        return hero;
    }

    // Draws an arrow at the screen edge pointing towards an off-screen position
    public final void drawPointer(Canvas canvas, int x, int y, int style) {
        // Resets any clip left by earlier drawing so the arrow can reach every edge of the view.
        canvas.setClip(0, 0, viewWidth, viewHeight);
        int dx = Arena.getX() - x;
        int dy = Arena.getY() - y + Display.topBarHeight;
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        // Draws nothing when the point is less than half a view from the ball on both axes, and so
        // is treated as on screen.
        if (absX < viewWidth >> 1 && absY < viewHeight >> 1) {
            return;
        }
        // overX and overY measure how far past half the view the point lies. The arrow goes on the
        // top or bottom edge when the vertical overshoot is larger, and on a side edge otherwise.
        int overX;
        if ((overX = absX - (viewWidth >> 1)) < 0) {
            overX = 0;
        }
        int overY;
        if ((overY = absY - (viewHeight >> 1)) < 0) {
            overY = 0;
        }
        for (int i = 0; i < 3; i++) {
            if (overX < overY) {
                if (dy > 0) {
                    // Along the edge, the arrow follows the point's screen x clamped to
                    // 0..viewWidth-8. For example, with x - cameraX = 300 on a 240 view it sits at
                    // 232.
                    arrowXs[i] = pivotX[i] + Math.max(0, Math.min(x - cameraX, viewWidth - 8));
                    arrowYs[i] = pivotY[i];
                } else {
                    arrowXs[i] = pivotX[i] + Math.max(0, Math.min(x - cameraX, viewWidth - 8));
                    // Flipping pivotY makes the triangle tip touch the bottom edge and point down;
                    // the side cases swap x and y so the tip points left or right.
                    arrowYs[i] = viewHeight - 1 - pivotY[i];
                }
            } else if (dx > 0) {
                arrowXs[i] = pivotY[i];
                arrowYs[i] = pivotX[i] + Math.max(0, Math.min(y - cameraY, viewHeight - 4));
            } else {
                arrowXs[i] = viewWidth - 1 - pivotY[i];
                arrowYs[i] = pivotX[i] + Math.max(0, Math.min(y - cameraY, viewHeight - 4));
            }
        }
        // When dy is positive, all three points move down by the top bar height, for side arrows
        // as well as top ones.
        if (dy > 0) {
            arrowYs[0] += Display.topBarHeight;
            arrowYs[1] += Display.topBarHeight;
            arrowYs[2] += Display.topBarHeight;
        }
        // Style 0 uses one fill colour and every other style another.
        if (style == 0) {
            canvas.setColor(255);
        } else {
            canvas.setColor(11184810);
        }
        canvas.fillPolygon(arrowXs, arrowYs);
    }

    public final void updateScroll(int x, int y) {
        // Java's % keeps the sign of the dividend, so a positive remainder means the camera is
        // left of zero. One tile is subtracted to keep the offset in -tileWidth..0. For example,
        // with a 32 tile, x = 100 gives -4 and x = -10 gives 10, which becomes -22.
        scrollX = -(x % Display.grassTileWidth);
        if (scrollX > 0) {
            scrollX -= Display.grassTileWidth;
        }
        scrollY = -(y % Display.grassTileHeight);
        if (scrollY > 0) {
            scrollY -= Display.grassTileHeight;
        }
    }

    public final void drawPitch(Canvas canvas, int x, int y) {
        this.rowY = scrollY;
        // Draws rowCount + 1 rows of two grass tiles each, starting at the scroll offset so the
        // pattern moves with the camera.
        for (int row = this.rowCount; row >= 0; row--) {
            Display.grassTile.draw(canvas, scrollX, rowY);
            Display.grassTile.draw(canvas, scrollX + Display.grassTileWidth, rowY);
            this.rowY += Display.grassTileHeight;
        }
        // State 16 skips all shadows and state 9 skips only the ball's. Actor shadows are drawn
        // only for actors whose hasShadow is true.
        if (Game.state != 16) {
            if (Game.state != 9) {
                Display.shadow.draw(canvas, Arena.getX() - x - Display.shadowHalfWidth, Arena.getY() - y - Display.ballShadowOffsetY);
            }
            for (int i = 10; i >= 0; i--) {
                if (leftGrid.getActor(i).hasShadow()) {
                    Display.shadow.draw(canvas, leftGrid.getActor(i).getX() - x - Display.shadowHalfWidth, leftGrid.getActor(i).getY() - y - Display.shadowOffsetY);
                }
                if (rightGrid.getActor(i).hasShadow()) {
                    Display.shadow.draw(canvas, rightGrid.getActor(i).getX() - x - Display.shadowHalfWidth, rightGrid.getActor(i).getY() - y - Display.shadowOffsetY);
                }
            }
        }
        canvas.setColor(16777215);
        // The lines are drawn after the shadows, so they show over them.
        for (int i = 4; i >= 0; i--) {
            canvas.drawLine(boundary[i][0] - x, boundary[i][1] - y, boundary[i][2] - x, boundary[i][3] - y);
        }
        Display.centerCircle.setFrame(0);
        Display.centerCircle.setPosition(Display.centerCircleX - x, Display.centerCircleY - y);
        Display.centerCircle.paint(canvas);
        Display.centerCircle.setFrame(1);
        Display.centerCircle.setPosition(Display.centerCircleX - x, Display.centerCircleY + Display.centerCircleHeight - y);
        Display.centerCircle.paint(canvas);
        Display.corners.setFrame(0);
        Display.corners.setPosition(-x, -y);
        Display.corners.paint(canvas);
        Display.corners.setFrame(1);
        Display.corners.setPosition(-x + 900 - Display.cornerWidth, -y);
        Display.corners.paint(canvas);
        Display.corners.setFrame(2);
        Display.corners.setPosition(-x, -y + 1320 - Display.cornerHeight);
        Display.corners.paint(canvas);
        Display.corners.setFrame(3);
        Display.corners.setPosition(-x + 900 - Display.cornerWidth, -y + 1320 - Display.cornerHeight);
        Display.corners.paint(canvas);
    }

    public final void updateMinimap() {
        for (int i = 10; i >= 0; i--) {
            // Scales pitch coordinates to the minimap by its size over 900 and 1320. For example,
            // a minimapWidth of 60 turns x 450 into 30. The result is cast to a byte.
            leftSprites[i][0] = (byte) (leftGrid.getActor(i).getX() * Display.minimapWidth / 900);
            leftSprites[i][1] = (byte) (leftGrid.getActor(i).getY() * Display.minimapHeight / 1320);
            leftSprites[i][2] = (byte) (leftGrid.getActor(i).isHighlighted() ? 4 : 2);
            // Negative results, from actors past the top or left edge, are clamped to 0 so the dot
            // stays on the map.
            if (leftSprites[i][0] < 0) {
                leftSprites[i][0] = 0;
            }
            if (leftSprites[i][1] < 0) {
                leftSprites[i][1] = 0;
            }
            rightSprites[i][0] = (byte) (rightGrid.getActor(i).getX() * Display.minimapWidth / 900);
            rightSprites[i][1] = (byte) (rightGrid.getActor(i).getY() * Display.minimapHeight / 1320);
            rightSprites[i][2] = (byte) (rightGrid.getActor(i).isHighlighted() ? 4 : 2);
            if (rightSprites[i][0] < 0) {
                rightSprites[i][0] = 0;
            }
            if (rightSprites[i][1] < 0) {
                rightSprites[i][1] = 0;
            }
        }
        // -99 keeps the ball dot left of the screen whenever a player holds the ball, because
        // paint always draws that dot.
        heroScreenX = -99;
        heroScreenY = -99;
        if (!Arena.isHeld()) {
            heroScreenX = Arena.getX() * Display.minimapWidth / 900;
            heroScreenY = Arena.getY() * Display.minimapHeight / 1320;
        }
        // The same -99 value keeps the black square for the selected player off screen when nobody
        // is selected.
        selectedScreenX = -99;
        selectedScreenY = -99;
        if (selected != null) {
            selectedScreenX = selected.getX() * Display.minimapWidth / 900;
            selectedScreenY = selected.getY() * Display.minimapHeight / 1320;
        }
    }

    // Orders all players by their y position for drawing; right team indices are offset by 100
    public final void sortByDepth() {
        sortCount = 0;
        for (int i = 10; i >= 0; i--) {
            sortKeys[sortCount] = Game.getScene().leftGrid.getActor(i).getY();
            sortIndex[sortCount] = Game.getScene().leftGrid.getActor(i).getIndex();
            sortCount++;
            sortKeys[sortCount] = Game.getScene().rightGrid.getActor(i).getY();
            // The +100 lets paint tell the teams apart in one array: values under 100 are
            // left-team indices.
            sortIndex[sortCount] = Game.getScene().rightGrid.getActor(i).getIndex() + 100;
            sortCount++;
        }
        // paint draws actors in the order this sort leaves, so it sets which players overlap
        // which.
        Tools.sort(sortIndex, sortKeys, 0, 21);
    }

    private void drawRail(Canvas canvas, boolean top) {
        if (top) {
            // The top rail is only drawn when the camera is at or above the pitch top edge.
            if (cameraY > 0) {
                return;
            }
            railX = Display.railStartX;
            for (int i = 0; i < Display.railCount; i++) {
                Display.rail.draw(canvas, railX - cameraX, (-Display.railHeight << 1) - cameraY);
                railX += Display.railSpacing;
            }
            return;
        }
        railX = Display.railStartX;
        for (int i = 0; i < Display.railCount; i++) {
            Display.rail.draw(canvas, railX - cameraX, Display.railHeight - cameraY + 1320);
            railX += Display.railSpacing;
        }
    }

    public final void updateEdges(int x) {
        // Places the left edge strip 40 pixels plus its width left of the pitch. That leaves it at
        // -edgeWidth or further right only while the camera x is -40 or less.
        leftEdgeX = -40 - Display.edgeWidth - x;
        rightEdgeX = 900 - x + 40;
        if (leftEdgeX < -Display.edgeWidth) {
            leftVisible = false;
        } else {
            leftVisible = true;
        }
        // The right strip sits 40 pixels right of the pitch and shows once it reaches the screen
        // width. On a 240-wide display that needs a camera x of 700 or more.
        if (rightEdgeX > Display.width) {
            rightVisible = false;
            return;
        }
        rightVisible = true;
    }

    private void drawEdge(Canvas canvas, boolean left) {
        edgeY = Display.edgeStartY;
        if (left) {
            if (leftVisible) {
                Display.edge.setFrame(1);
                // The loop runs edgeCount + 1 times. edgeY is reset at every call because it is
                // static.
                for (int i = Display.edgeCount; i >= 0; i--) {
                    Display.edge.setPosition(leftEdgeX, edgeY - cameraY);
                    Display.edge.paint(canvas);
                    edgeY += Display.edgeSpacing;
                }
                return;
            }
        } else if (rightVisible) {
            Display.edge.setFrame(0);
            for (int i = Display.edgeCount; i >= 0; i--) {
                Display.edge.setPosition(rightEdgeX, edgeY - cameraY);
                Display.edge.paint(canvas);
                edgeY += Display.edgeSpacing;
            }
        }
    }

    public final void paint(Canvas canvas) {
        // Layers are drawn back to front: pitch, boards, the left edge and top rail, the backs of
        // the goals, the selection marker, then the players. The right edge, bottom rail, pointer
        // and goal fronts come after the players, so they cover them.
        drawPitch(canvas, cameraX, cameraY);
        Display.drawMarkings(canvas);
        Display.drawBoards(canvas, cameraX, cameraY);
        drawEdge(canvas, true);
        drawRail(canvas, true);
        topBar.drawShadow(canvas, cameraX, cameraY);
        bottomBar.drawShadow(canvas, cameraX, cameraY);
        topBar.drawBack(canvas, cameraX, cameraY);
        bottomBar.drawBack(canvas, cameraX, cameraY);
        // The marker is drawn before the players, so it appears under the selected one.
        drawMarker(canvas, Game.getScene().selected, cameraX, cameraY);
        // A low ball is drawn below the players, a high one above them
        if (!Arena.isHeld() && Arena.getHeight() < Display.actorHeight) {
            Arena.draw(-cameraX, -cameraY, canvas);
        }
        // All 22 entries from sortByDepth, in sorted order.
        for (int i = 0; i < 22; i++) {
            if (sortIndex[i] < 100) {
                Game.getScene().leftGrid.getActor(sortIndex[i]).draw(canvas, cameraX, cameraY);
            } else {
                Game.getScene().rightGrid.getActor(sortIndex[i] - 100).draw(canvas, cameraX, cameraY);
            }
        }
        if (!Arena.isHeld() && Arena.getHeight() >= Display.actorHeight) {
            Arena.draw(-cameraX, -cameraY, canvas);
        }
        drawEdge(canvas, false);
        drawRail(canvas, false);
        if (selected != null) {
            drawPointer(canvas, selected.getX(), selected.getY(), 0);
        }
        topBar.drawFront(canvas, cameraX, cameraY);
        bottomBar.drawFront(canvas, cameraX, cameraY);
        // The bob value moves by one each frame and reverses after passing 5 or going below 0, so
        // it swings between -1 and 6.
        bobPhase += bobStep;
        if (bobPhase > 5) {
            bobStep = -bobStep;
        }
        if (bobPhase < 0) {
            bobStep = -bobStep;
        }
        // While the ball is held, a bobbing cursor floats 20 pixels above the owner's head.
        if (Arena.isHeld()) {
            Display.cursor.draw(canvas, Arena.getOwner().getX() - cameraX - (Display.cursorWidth >> 1), Arena.getOwner().getY() - cameraY - Display.actorHeight - 20 + bobPhase);
        }
        // The minimap is anchored one pixel above the screen bottom and one pixel from the left.
        int top = Display.height - Display.minimapHeight - 1;
        Display.minimap.draw(canvas, 1, top);
        for (int i = 10; i >= 0; i--) {
            Display.minimapDots.setFrame(0);
            Display.minimapDots.setPosition(1 + leftSprites[i][0], top + leftSprites[i][1]);
            Display.minimapDots.paint(canvas);
            Display.minimapDots.setFrame(1);
            Display.minimapDots.setPosition(1 + rightSprites[i][0], top + rightSprites[i][1]);
            Display.minimapDots.paint(canvas);
        }
        Display.minimapDots.setFrame(2);
        Display.minimapDots.setPosition(heroScreenX + 1, heroScreenY + top);
        Display.minimapDots.paint(canvas);
        canvas.setColor(0);
        // A 4x4 black square marks the selected player on the minimap.
        canvas.fillRect(selectedScreenX + 1, selectedScreenY + top, 4, 4);
        if (selected != null) {
            selected.drawOverlay(canvas, cameraX, cameraY);
        }
        Overlay.draw();
    }

    public static void drawLabel(Actor actor, int x, int y, int style, Canvas canvas) {
        // Frame 1 of the marker sprite is placed at the actor's head height, centred on the actor.
        labelY = actor.getY() - y - Display.actorHeight;
        Display.marker.setFrame(1);
        Display.marker.setPosition(actor.getX() - x - (Display.markerWidth >> 1), labelY);
        Display.marker.paint(canvas);
    }

    public static void drawMarker(Canvas canvas, Actor actor, int x, int y) {
        if (actor == null) {
            return;
        }
        int top = actor.getY() - y - Display.actorHeight;
        Display.marker.setFrame(0);
        Display.marker.setPosition(actor.getX() - x - (Display.markerWidth >> 1), top);
        Display.marker.paint(canvas);
        // Direction triangle: the middle point reaches further than the two sides
        for (int i = 0; i < 3; i++) {
            // The middle point uses scale 45 and the side points 27, so the triangle points along
            // the actor's direction.
            if (i == 1) {
                markerScale = 45;
            } else {
                markerScale = 27;
            }
            int angle = angleOffsets[i] + actor.getDirection();
            // The product of Tools.cos and the scale is divided by 512 with the shift of 9.
            polyXs[i] = actor.getX() - x + (Tools.cos((long) angle) * markerScale >> 9);
            // The vertical reach is three quarters of the scale (33 for 45, 18 for 27), which
            // flattens the triangle. It is then raised 5 pixels.
            polyYs[i] = actor.getY() - y + (Tools.sin((long) angle) * ((markerScale >> 2) * 3) >> 9) - 5;
        }
        canvas.setColor(9503741);
        canvas.fillPolygon(polyXs, polyYs);
    }

    public final Image getLeftGrid() {
        return leftGrid;
    }

    public final Image getRightGrid() {
        return rightGrid;
    }

    // Rotates the pitch lines and moves them so the top-left corner is the origin
    private void rotateBoundary() {
        // centerX is rotated first, and that new value is passed when rotating centerY.
        centerY = rotateY(centerX = rotateX(centerX, centerY), centerY);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 2; j++) {
                int x = boundary[i][j << 1];
                int y = boundary[i][(j << 1) + 1];
                boundary[i][j << 1] = rotateX(x, y);
                boundary[i][(j << 1) + 1] = rotateY(x, y);
            }
        }
        // Map size is the width and height of the rotated outline. For the constructor's values
        // before rotation, that would be 900 and 1320.
        mapWidth = boundary[1][2] - boundary[0][0];
        mapHeight = boundary[2][3] - boundary[0][3];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 2; j++) {
                boundary[i][j << 1] -= boundary[0][0];
                boundary[i][(j << 1) + 1] -= boundary[0][3];
            }
        }
    }

    private static int rotateX(int x, int y) {
        // Rotation by angle 0, with the Tools.cos and Tools.sin product scaled down by 256;
        // rotateY below is the matching y part.
        return (x * Tools.cos(0L) >> 8) - (y * Tools.sin(0L) >> 8);
    }

    private static int rotateY(int x, int y) {
        return (x * Tools.sin(0L) >> 8) + (y * Tools.cos(0L) >> 8);
    }

    public final Actor getSelected() {
        return selected;
    }

    public final void clearSelected() {
        selected = null;
    }

    // Cycles through the three left-team players closest to the ball
    public final void cycleSelection() {
        // Only left-team actors 0 to 9 are ranked by distance to the ball.
        for (int i = 9; i >= 0; i--) {
            sortedIds[i] = i;
            distances[i] = Tools.distance(leftGrid.getActor(i).getX(), leftGrid.getActor(i).getY(), Arena.getX(), Arena.getY());
        }
        Tools.sort(sortedIds, distances, 0, 9);
        // If the three closest players change, the cycle restarts from the nearest one.
        if (hasLastClosestIds && (lastClosestIds[0] != sortedIds[0] || lastClosestIds[1] != sortedIds[1] || lastClosestIds[2] != sortedIds[2])) {
            hasLastClosestIds = false;
        }
        if (!hasLastClosestIds) {
            lastClosestIds[0] = sortedIds[0];
            lastClosestIds[1] = sortedIds[1];
            lastClosestIds[2] = sortedIds[2];
            // Starting from -1 means the increment below selects entry 0 first.
            cycleIndex = -1;
            hasLastClosestIds = true;
        }
        // Wraps after three picks, so repeated calls go through entries 0, 1, 2, 0 while the same
        // three players stay nearest.
        if (++cycleIndex > 2) {
            cycleIndex = 0;
        }
        select(0, sortedIds[cycleIndex]);
    }

    public final void select(int unused, int index) {
        // The previously selected actor is deselected before the new one is selected, so at most
        // one left-team actor stays selected here. The first argument is not read.
        if (this.selectedIndex != -1) {
            leftGrid.deselect(this.selectedIndex);
        }
        leftGrid.select(index);
        selected = leftGrid.getActor(index);
        this.selectedIndex = index;
    }

    public static int formationOffset(int side, int slot) {
        // Slots are cell indices on the 15x15 grid. For example, slot 1 gives 7, row 0 column 7.
        int offset = baseOffset(slot);
        if (side == 4) {
            // 224 is the last cell, so 224 minus a cell mirrors it through the pitch centre: row
            // r, column c becomes row 14-r, column 14-c. For example, 7 becomes 217.
            return 224 - offset;
        }
        return offset;
    }

    /**
     * Gives the cell for a slot, mirrored for side 4. Slots 1 to 21 match defenseOffset, slots 22
     * to 26 differ, and an unknown slot gives 0, or 224 when mirrored.
     */
    public static int attackOffset(int side, int slot) {
        int offset;
        switch (slot) {
            case 1:
                offset = 7;
                break;
            case 2:
                offset = 28;
                break;
            case 3:
                offset = 24;
                break;
            case 4:
                offset = 22;
                break;
            case 5:
                offset = 20;
                break;
            case 6:
                offset = 16;
                break;
            case 7:
                offset = 43;
                break;
            case 8:
                offset = 39;
                break;
            case 9:
                offset = 37;
                break;
            case 10:
                offset = 35;
                break;
            case 11:
                offset = 31;
                break;
            case 12:
                offset = 73;
                break;
            case 13:
                offset = 69;
                break;
            case 14:
                offset = 67;
                break;
            case 15:
                offset = 65;
                break;
            case 16:
                offset = 61;
                break;
            case 17:
                offset = 88;
                break;
            case 18:
                offset = 84;
                break;
            case 19:
                offset = 82;
                break;
            case 20:
                offset = 80;
                break;
            case 21:
                offset = 76;
                break;
            case 22:
                offset = 133;
                break;
            case 23:
                offset = 129;
                break;
            case 24:
                offset = 127;
                break;
            case 25:
                offset = 125;
                break;
            case 26:
                offset = 121;
                break;
            default:
                offset = 0;
                break;
        }
        if (side == 4) {
            return 224 - offset;
        }
        return offset;
    }

    /**
     * Same layout as attackOffset, except slots 22 to 26 use cells 91 to 103, which are two rows
     * nearer the start.
     */
    public static int defenseOffset(int side, int slot) {
        int offset;
        switch (slot) {
            case 1:
                offset = 7;
                break;
            case 2:
                offset = 28;
                break;
            case 3:
                offset = 24;
                break;
            case 4:
                offset = 22;
                break;
            case 5:
                offset = 20;
                break;
            case 6:
                offset = 16;
                break;
            case 7:
                offset = 43;
                break;
            case 8:
                offset = 39;
                break;
            case 9:
                offset = 37;
                break;
            case 10:
                offset = 35;
                break;
            case 11:
                offset = 31;
                break;
            case 12:
                offset = 73;
                break;
            case 13:
                offset = 69;
                break;
            case 14:
                offset = 67;
                break;
            case 15:
                offset = 65;
                break;
            case 16:
                offset = 61;
                break;
            case 17:
                offset = 88;
                break;
            case 18:
                offset = 84;
                break;
            case 19:
                offset = 82;
                break;
            case 20:
                offset = 80;
                break;
            case 21:
                offset = 76;
                break;
            case 22:
                offset = 103;
                break;
            case 23:
                offset = 99;
                break;
            case 24:
                offset = 97;
                break;
            case 25:
                offset = 95;
                break;
            case 26:
                offset = 91;
                break;
            default:
                offset = 0;
                break;
        }
        if (side == 4) {
            return 224 - offset;
        }
        return offset;
    }

    public static int cellIndex(int column, int row) {
        // Row-major index with 15 columns, so column 2 in row 3 is 47.
        return row * 15 + column;
    }

    public static int baseOffset(int slot) {
        switch (slot) {
            case 1:
                return 7;
            case 2:
                return 88;
            case 3:
                return 84;
            case 4:
                return 82;
            case 5:
                return 80;
            case 6:
                return 76;
            case 7:
                return 118;
            case 8:
                return 114;
            case 9:
                return 112;
            case 10:
                return 110;
            case 11:
                return 106;
            case 12:
                return 148;
            case 13:
                return 144;
            case 14:
                return 142;
            case 15:
                return 140;
            case 16:
                return 136;
            case 17:
                return 178;
            case 18:
                return 174;
            case 19:
                return 172;
            case 20:
                return 170;
            case 21:
                return 166;
            case 22:
                return 208;
            case 23:
                return 204;
            case 24:
                return 202;
            case 25:
                return 200;
            case 26:
                return 196;
            default:
                return 0;
        }
    }

    // The pitch is split into cells of 60x88, 15 per row
    public static int cellAt(int x, int y) {
        // For example, x 130 and y 200 give row 2 and column 2, so cell 32. Integer division
        // truncates towards zero, so a coordinate from -59 to -1 still maps to row or column 0.
        return y / 88 * 15 + x / 60;
    }

    public static int cellCenterX(int cell) {
        // Cell 32 gives a centre x of 2*60+30 = 150; cellCenterY gives 2*88+44 = 220.
        return cell % 15 * 60 + 30;
    }

    public static int cellCenterY(int cell) {
        return cell / 15 * 88 + 44;
    }

    public static int cellColumn(int cell) {
        return cell % 15;
    }

    public static int cellRow(int cell) {
        return cell / 15;
    }

    public static int cellLeft(int cell) {
        return cell % 15 * 60;
    }

    public static int cellTop(int cell) {
        return cell / 15 * 88;
    }

    static {
        // The view size is read once when the class loads; camera maths and hitRadius depend on
        // it.
        viewWidth = Player.getInstance().getDisplay().getScreen().getWidth();
        viewHeight = Player.getInstance().getDisplay().getScreen().getHeight();
        stepBuffer = new int[2];
        cameraX = 0;
        cameraY = 0;
        fixedX = 0;
        fixedY = 0;
        centerX = 450;
        centerY = 660;
        sortCount = 0;
        hitThisFrame = false;
        blockedX = false;
        blockedY = false;
        cycleIndex = -1;
        pivotX = new int[]{0, 6, 12};
        pivotY = new int[]{8, 0, 8};
        hitRadius = 12;
        leftSprites = new byte[11][3];
        rightSprites = new byte[11][3];
        edgeY = 0;
        leftVisible = false;
        rightVisible = false;
        angleOffsets = new int[]{-30, 0, 30};
        polyXs = new int[3];
        polyYs = new int[3];
        markerScale = 10;
    }
}
