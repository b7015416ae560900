/*
 * Runs one football match scene: two teams of eleven pieces, two gate sliders, a ball and a
 * scrolling camera over a 382 by 636 pitch. updateFrame moves teams and ball, checks gate contact
 * and out-of-bounds flags, runs the tackle check, scrolls the camera toward the ball, then
 * refreshes draw order, tile offsets, side-banner visibility and mini-map dots. paint draws from
 * those values, so updateFrame should run before paint each frame. Camera, ball and hit flags are
 * static and exposed through static getters and camera presets. Grid helpers map pixel positions
 * to 25 by 42 cells, 15 per row, and look up per-column angle tables.
 */
package sk.minotra.spf;

import engine.app.AppHost;
import engine.gfx.Graphics;

public final class GameScene
{
    /**
     * Read once when the class loads, so a later change of display size is not picked up by any
     * method here.
     */
    private static int screenWidth = AppHost.getInstance().getDisplay().getCurrent().getWidth();
    private static int screenHeight = AppHost.getInstance().getDisplay().getCurrent().getHeight();
    
    /**
     * Set only by initPieceSizes, which the constructor calls.
     */
    public static int szB, szA, szC, szD, szE, szF;
    
    /**
     * Filled by MathUtil.direction in updateFrame with an x and a y step; both are added to the
     * camera in fixed point.
     */
    private static int cameraStep[] = new int[2];
    
    
    /**
     * World position of the screen's top-left corner; every draw call subtracts these from world
     * coordinates to get screen coordinates.
     */
    public static int cameraX = 0, cameraY = 0;
    
    /**
     * Scratch values for the camera step, holding the camera scaled by 1024.
     */
    private static int fixedCameraX = 0, fixedCameraY = 0;
    /**
     * Midpoint of the 382 by 636 pitch before initLayout transforms it.
     */
    private static int centerX = 191, centerY = 318;
    /**
     * Derived in initLayout from the border segments; the constructor starts the ball at half of
     * each.
     */
    public static int mapWidth, mapHeight;

    private static int slotIndex = 0;
    /**
     * Parallel draw-order arrays, one entry per piece of both teams: slotA holds y, slotB the
     * piece index (right team plus 100).
     */
    private int slotA[] = new int[22];
    private int slotB[] = new int[22];
    
    /**
     * Recomputed in updateFrame; resetRightHit and resetBottomHit can overwrite rightHit and
     * bottomHit until the next frame.
     */
    private static boolean anyHit = false, rightHit=false, bottomHit=false;
    /**
     * Banner rows: top sits five top-banner heights above the pitch, bottom four bottom-banner
     * heights below the 636 line.
     */
    private static int borderTop, borderBottom;
    
    /**
     * Each row is one line segment x1, y1, x2, y2 in pitch pixels; initLayout transforms them in
     * place and drawBackground draws all five.
     */
    private int borderPolygon[][] = new int[][]{{0,0, 382,0},//top
                                    {382,0	, 382,636},//right
                                    {382,636, 0,636},//bottom
                                    {0,636,     0,0},//left
                                    {0,318, 382,318}};//halfway line
    
    private Team teamLeft, teamRight;
    private Slider leftGate;
    private Slider rightGate;        
    private static Ball ball;
    
    /**
     * -1 means no piece is selected yet, so selectIndex skips the deselect on its first call.
     */
    private int selectedIndex = -1;    
    private Player selectedPiece;
    /**
     * Starts at -1 so the first increment in updateSelection gives 0, the nearest piece.
     */
    private static int selectionCycle = -1;
    
    /**
     * Sized for eleven, but updateSelection fills and sorts only entries 0 to 9.
     */
    private int nearestIndices[] = new int[11];
    private int nearestDistances[] = new int[11];
    
    /**
     * Triangle offsets for the off-screen arrow: the middle point sits on the screen edge (0) and
     * the outer two 8 px in, 12 px apart, so the tip points at the edge.
     */
    private static int ARROW_ALONG_EDGE[] = {0, 6, 12};
    private static int ARROW_FROM_EDGE[] = {8, 0, 8};
    
    private int edgeArrowX[] = new int[3];
    private int edgeArrowY[] = new int[3];
    
    /**
     * Bobbing offset for the ball-owner marker; it changes by one per paint call and runs from -1
     * to 6 before turning back.
     */
    private int floatY = 0;
    private int floatYDir = 1;
    private static final int LIGHT_COLOR =0xaaaaaa;
    private static final int LINE_COLOR =0xFFFFFF;
    
    /**
     * Target cell of the ball and its owner's team id, captured at each tackle check.
     */
    private int hitX, hitY, ownerTeamId;
    /**
     * Counts frames toward the tackle check. Once it reaches 20 it stays at or above 20 until a
     * defender comes within reach, so from then on the check runs every frame.
     */
    private int tackleTimer = 0;
    
    
    /**
     * The three nearest piece indices seen by the last updateSelection; selOK tells whether they
     * are valid.
     */
    private int lastSel[] = new int[3];    
    private boolean selOK=false;
    private boolean selected = false;
    private boolean reset = false;
    /**
     * Screen offset of the first background tile, always in the range (-tileSize, 0], set by
     * setOffsets.
     */
    private int ofsX, ofsY;
    private int stealChance = 0;
    /**
     * Static and rewritten each frame from screenWidth in updateFrame.
     */
    private static int tackleReach = 12;
    
    private Team leftTrack, rightTrack;
    private static int trackAScroll, trackBScroll;
    /**
     * World point at the screen centre, recomputed each frame before the camera moves.
     */
    private int viewCenterX, viewCenterY;
    private int tileY;
    /**
     * Number of background tile rows minus one; drawBackground draws tileRows + 1 rows.
     */
    private int tileRows = 0;
    
    /**
     * Per piece: mini-map x, y and a dot value of 4 when highlighted, 2 otherwise. Negative
     * positions are clamped to 0.
     */
    private static byte miniLeft[][] = new byte[11][3];
    private static byte miniRight[][] = new byte[11][3];
    /**
     * Ball position on the mini map, or -99 on both axes while a piece owns the ball.
     */
    private static int miniBallX, miniBallY;
    
    private int bannerX;
    private static int edgeY = 0;
    /**
     * Set by updateEdges each frame and read by drawSideBanners.
     */
    private static boolean leftEdgeVisible = false, rightEdgeVisible = false;
    private int leftEdgeX = 0, rightEdgeX = 0;
    
    /**
     * Angle offsets of the three points of the direction arrow drawn by drawSelection, around the
     * piece's own direction.
     */
    private static int ARROW_ANGLES[] = {-30, 0, 30};
    private static int arrowX[] = new int[3];
    private static int arrowY[] = new int[3];
    
    public final void clearResetFlag()
    {
        reset = false;
    }
    
    /**
     * initLayout must run first because it sets mapWidth and mapHeight, which place the ball. The
     * gates are centred across the 382 px width: for a gateSegmentWidth of 20 the left x is (382 -
     * 140) >> 1 = 121. Teams get side values 4 and 2, the values updateFrame compares getSide
     * against. For availableForTrack 300 and tileHeight 32, tileRows is 9 + 1 = 10, so 11 tile
     * rows are drawn.
     */
    public GameScene()
    {
        initLayout();
        teamLeft = new Team(0, 4, this, Screen.homeTeamInfo);
        teamRight = new Team(1, 2, this, Screen.awayTeamInfo);        
        leftGate = new Slider( (382 - 7 * GameAssets.gateSegmentWidth) >> 1, 0, true);
        rightGate = new Slider( (382 - 7 * GameAssets.gateSegmentWidth) >> 1, 594, false)        ;        
        ball = new Ball(mapWidth >> 1, mapHeight >> 1, this);
        borderTop = -GameAssets.topBannerHeight*5;
        borderBottom = 636+(GameAssets.bottomBannerHeight<<2);
        initPieceSizes();
        
        tileRows = GameAssets.availableForTrack / GameAssets.tileHeight;
        tileRows+=1;
    }

    /**
     * Fixed values, not computed from screen size.
     */
    public static void initPieceSizes() {
        szA = 6;
        szB = 5;
        szC = 3;
        szD = 3;
        szE = 4;
        szF = 4;
    }
    
    public static int getTopBound() {
        return borderTop;
    }

    public static int getBottomBound() {
        return borderBottom;
    }
    
    public final Slider getLeftGate() {
        return leftGate;
    }

    public final Slider getRightGate() {
        return rightGate;
    }
    
    /**
     * Order matters: pieces and ball move first, then gate contact, out-of-bounds and tackle
     * checks use the new ball position, then the camera follows and the draw-state helpers at the
     * end read the final camera.
     */
    public final void updateFrame( int dt )
    {
        teamLeft.update( false, false, dt);
        teamRight.update( false, false, dt);        
        ball.update();
        // A loose ball at speed 10 or less makes both teams' AI chase it.
        if ( !ball.isOwned() && ball.getSpeed() <= 10)
        {
            teamLeft.getAi().trackBall( ball.getX(), ball.getY(), true, ball);
        	teamRight.getAi().trackBall( ball.getX(), ball.getY(), true, ball);        
        }
        // anyHit is cleared once per frame and is set by a contact with either gate. isAnyHit
        // returns it, so it means any gate was touched this frame.
        anyHit = false;
        if ( leftGate.collides( ball.getX(), ball.getY(), ball.getZ(), GameAssets.ballRadius))
        {
        	// Both fields get the same team: teamRight when teamLeft's side is 2, else teamLeft;
        	// that team is switched to mode 1.
        	this.activeTrack = teamLeft.getSide() == 2 ? teamRight : teamLeft;
        	this.targetTrack = teamLeft.getSide() == 2 ? teamRight : teamLeft;
        	this.activeTrack.setMode(1);
        	anyHit = true;
        }
        if ( rightGate.collides( ball.getX(), ball.getY(), ball.getZ(), GameAssets.ballRadius))
        {
        	// Same as the left gate, but keyed on side 4.
        	this.activeTrack = teamLeft.getSide() == 4 ? teamRight : teamLeft;
        	this.targetTrack = teamLeft.getSide() == 4 ? teamRight : teamLeft;
        	this.activeTrack.setMode(1);
        	anyHit = true;
        }
        // Out flags are raised only when the ball's x lies outside the gate span and no gate was
        // touched this frame. Both gates are built with the same x, so leftGate's span serves for
        // both ends.
        rightHit = false;
        bottomHit=false;
        if (ball.getX() < leftGate.getLeft() || ball.getX() > leftGate.getRight()) 
        {
            if( ball.isBottomOut() && !anyHit )
            {
                bottomHit=true;
            }
            if( ball.isRightOut() && !anyHit)
            {
                rightHit=true;
            }
        }
        
        // tackleReach is in pixels: 12 on 240-wide screens and 24 on 480-wide ones. Other widths
        // keep the last value.
        if(  screenWidth == 240)
        {
            tackleReach = 12;
        }
        else if(  screenWidth== 480)
        {
            tackleReach = 24;
        }
        
        // With no owner, or a keeper as owner, the check is skipped and tackleTimer keeps its
        // value.
        if ( ball.getOwner()!=null  && !ball.getOwner().isKeeper())
        {
            // The tackle check runs once every 20 frames while a non-keeper holds the ball.
            // tackleTimer is set back to 0 whenever a defender is in range.
            if(++tackleTimer>=20)
            {
                // Only defenders standing in this cell can win the ball.
                hitX = ball.getTargetCellX(); hitY = ball.getTargetCellY(); ownerTeamId = ball.getOwner().getTeam().getId();
                // stealChance is a percent chance compared with MathUtil.random(100). It depends on
                // the owner's team id and on the skillLevels entries.
                stealChance=ownerTeamId==0 ? Match.cpuStealChance+Screen.skillLevels[2]*5:Match.playerStealChance-Screen.skillLevels[4]*5;
                // Scans the opposing team from index 10 down; the whole scan ends at the first
                // piece of team 0 that is not active.
                for( int k=10; k>=0; k--)
                {
                    Player p=ownerTeamId==0 ? teamRight.getPlayer(k) : teamLeft.getPlayer(k);
                    if(p.getTeam().getId()==0 && !p.isActive())
                    {                    	
                        break;
                    }
                    if ( p.getCellX()==hitX && p.getCellY()==hitY)
                    {                    	
                        // A keeper on the target cell takes the ball without a roll. Its
                        // horizontal reach is twice tackleReach, so with tackleReach = 12 it must
                        // be within 24 px in x and 12 px in y.
                        if (p.isKeeper() && Math.abs( p.getX() - ball.getX()) < tackleReach << 1 
                                && Math.abs( p.getY()-ball.getY()) < tackleReach )
                        {                                    
                            tackleTimer =0;
                            ball.getOwner().setHasBall( false);
                            ball.getOwner().setDribbling( false);
                            ball.setOwner( p);                                                                
                            break;
                        }
                        else if ( Math.abs( p.getX() - ball.getX()) < tackleReach
                                && Math.abs( p.getY()-ball.getY()) < tackleReach )
                        {
                            tackleTimer =0;
                            // An outfield piece within tackleReach on both axes wins the ball only
                            // if the random roll falls below stealChance.
                            if( MathUtil.random(100)<stealChance)
                            {
                                ball.getOwner().setHasBall( false);
                                ball.getOwner().setDribbling( false);
                                ball.setOwner( p);                    
                            }
                        }
                    }
                }
            }
        }
        
        
        // viewCenterX and viewCenterY are the world point now at the screen centre; camera
        // scrolling is measured from this point.
        viewCenterX = cameraX + ( screenWidth >> 1);
        viewCenterY = cameraY + ( screenHeight >> 1);
        // Within 16 px on both axes the camera snaps so the ball sits exactly at the screen
        // centre, which stops the small steps from overshooting.
        if ( Math.abs( viewCenterX - ball.getX()) < 16 && Math.abs( viewCenterY-ball.getY()) < 16)
        {
            cameraX = ball.getX() - ( screenWidth >> 1);
            cameraY = ball.getY() - ( screenHeight >> 1);
        }
        else 
        {
            // move the camera towards the ball in 22.10 fixed point
            MathUtil.direction( cameraStep, viewCenterX, viewCenterY, ball.getX(), ball.getY());
            // Camera step in 22.10 fixed point: the camera is scaled by 1024 and cameraStep is
            // added scaled by 64, so each frame moves cameraStep/16 pixels. For example,
            // cameraStep[0] = 256 gives 256 << 6 = 16384, which is 16 pixels.
            fixedCameraX = cameraX << 10; fixedCameraY = cameraY << 10;
            fixedCameraX += cameraStep[0] << 6;
            fixedCameraY += cameraStep[1] << 6;
            cameraX = fixedCameraX >> 10;
            cameraY = fixedCameraY >> 10;
        }
        // updateSlots reads piece y after this frame's moves; the remaining calls need the final
        // camera.
        updateSlots();
        GameAssets.setShadowOffset(cameraX,cameraY);
        setOffsets(cameraX,cameraY);
        updateEdges(cameraX);
        updateBorders();
    }

    
    /**
     * Both set together when the ball touches a gate; only targetTrack has a setter.
     */
    private Team targetTrack;
    private Team activeTrack;
    /**
     * @return the targetTrack
     */
    public final Team getTargetTrack() {
        return targetTrack;
    }

    /**
     * @param targetTrack the targetTrack to set
     */
    public final void setTargetTrack(Team targetTrack) {
        this.targetTrack = targetTrack;
    }
    
    public final boolean isSelected() {
        return selected;
    }

    public static int getTrackAScroll() {
        return trackAScroll;
    }
    
    public static int getTrackBScroll() {
        return trackBScroll;
    }

    public final Team getTrackB() {
        return rightTrack;
    }

    public final Team getTrackA() {
        return leftTrack;
    }
    
    private Player tp;

    public final Player getSelectedPiece() {
        return selectedPiece;
    }
    
    
    /**
     * Clears selected whatever arguments are passed.
     */
    public final void setSelectedFlag(boolean flag, Player piece, Player p) {
        selected = false;
    }
    
    /**
     * Overrides the flag until the next updateFrame recomputes it.
     */
    public static void resetBottomHit( boolean b)
    {
        bottomHit=b;
    }
    
    public static void resetRightHit( boolean b)
    {
        rightHit=b;
    }
    
    public static boolean isRightHit()
    {
        return rightHit;
    }
    
    public static boolean isBottomHit()
    {
        return bottomHit;
    }
    
    public static boolean isAnyHit()
    {
        return anyHit;
    }
    
    /**
     * Centres the view on the pitch midpoint (191, 318) whatever the ball's position.
     */
    public static void centerCameraTop()
    {
        cameraX = 191 - ( screenWidth >> 1);
        cameraY = 318 - ( screenHeight >> 1);
    }
    
    public static void centerCameraOnPlayer()
    {
        cameraX = ball.getX() - ( screenWidth >> 1);
        cameraY = ball.getY() - ( screenHeight >> 1);
    }
    
    /**
     * Places the ball 25 px from the screen's left and bottom edges. For a 320 px high screen and
     * the ball at y 600, cameraY = 305 and the ball shows at y 295.
     */
    public static void cameraBottomLeft()
    {
        cameraX = ball.getX() - 25;
        cameraY = ball.getY() - screenHeight + 25;
    }
    
    /**
     * Same as cameraBottomLeft but keeps the ball 25 px from the right edge.
     */
    public static void cameraBottomRight()
    {
        cameraX = ball.getX() - screenWidth + 25;
        cameraY = ball.getY() - screenHeight+ 25;
    }
    
    /**
     * Ball at cameraMarginX from the left edge and playerHeight + hudHeight + 10 px below the top
     * of the screen.
     */
    public static void cameraBottomMid()
    {
        cameraX = ball.getX() - GameAssets.cameraMarginX;
        cameraY = ball.getY() - GameAssets.playerHeight - GameAssets.hudHeight -10;
    }
    
    public static void cameraBottomMidRight()
    {
        cameraX = ball.getX() - screenWidth + GameAssets.cameraMarginX;
        cameraY = ball.getY() - GameAssets.playerHeight - GameAssets.hudHeight -10;
    }
    
    /**
     * Moves only x; cameraY is left as it is.
     */
    public static void cameraRightEdge()
    {
        cameraX = ball.getX() - screenWidth + GameAssets.cameraMarginX;
    }
    
    public static void cameraLeftEdge()
    {
        cameraX = ball.getX() - GameAssets.cameraMarginX;
    }
    
    public static Ball getBall()
    {
        return ball;
    }
    
    /**
     * Draws a small triangle at the screen edge pointing towards a target
     * that lies outside the visible area.
     */
    public final void drawOffscreenArrow(Graphics g, int px, int py, int mode)
    {
        // Resets the clip to the whole screen so an earlier clip cannot hide the arrow.
        g.setClip(0, 0, screenWidth, screenHeight);
        int dx = ball.getX() - px;
        int dy = ball.getY() - py + GameAssets.hudHeight;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        if (adx < screenWidth >> 1 && ady < screenHeight >> 1)
        {
            return;
        }
        int overX;
        if ((overX = adx - (screenWidth >> 1)) < 0)
        {
            overX = 0;
        }
        int overY;
        if ((overY = ady - (screenHeight >> 1)) < 0)
        {
            overY = 0;
        }
        for (int k = 0; k < 3; k++)
        {
            if (overX < overY)
            {
                if (dy > 0)
                {
                    edgeArrowX[k] = ARROW_ALONG_EDGE[k] + Math.max(0, Math.min(px - cameraX, screenWidth - 8));
                    edgeArrowY[k] = ARROW_FROM_EDGE[k];
                }
                else
                {
                    edgeArrowX[k] = ARROW_ALONG_EDGE[k] + Math.max(0, Math.min(px - cameraX, screenWidth - 8));
                    edgeArrowY[k] = screenHeight - 1 - ARROW_FROM_EDGE[k];
                }
            }
            else if (dx > 0)
            {
                edgeArrowX[k] = ARROW_FROM_EDGE[k];
                edgeArrowY[k] = ARROW_ALONG_EDGE[k] + Math.max(0, Math.min(py - cameraY, screenHeight - 4));
            }
            else
            {
                edgeArrowX[k] = screenWidth - 1 - ARROW_FROM_EDGE[k];
                edgeArrowY[k] = ARROW_ALONG_EDGE[k] + Math.max(0, Math.min(py - cameraY, screenHeight - 4));
            }
        }
        // Arrows placed from the top are pushed down by the HUD height so they sit below it.
        if (dy > 0)
        {
            edgeArrowY[0] += GameAssets.hudHeight;
            edgeArrowY[1] += GameAssets.hudHeight;
            edgeArrowY[2] += GameAssets.hudHeight;
        }
        // paint passes mode 0 (blue); any other mode draws in LIGHT_COLOR.
        if (mode == 0)
        {
            g.setColor(0x0000FF);
        }
        else
        {
            g.setColor(LIGHT_COLOR);
        }
        g.fillPolygon(edgeArrowX, edgeArrowY);
    }
    
    /**
     * Java's % keeps the sign of x, so a negative x needs the correction below. With tileWidth 32,
     * x = 70 gives -6, and x = -10 gives 10, corrected to -22.
     */
    public final void setOffsets(int x, int y)
    {
        ofsX = -(x % GameAssets.tileWidth);
        if (ofsX > 0)
        {
            ofsX -= GameAssets.tileWidth;
        }
        ofsY = -(y % GameAssets.tileHeight);
        if (ofsY > 0)
        {
            ofsY -= GameAssets.tileHeight;
        }
    }
    
    /**
     * x and y are the camera position. Grass is drawn as two tile columns from ofsX, then the ball
     * shadow (not in Match states 16 and 9), field marks, pitch lines, both halves of the centre
     * circle, four corner arcs and four corner flags, all offset by the camera.
     */
    public final void drawBackground(Graphics g, int x, int y)
    {
        this.tileY = ofsY;
        // Draws tileRows + 1 rows of two tiles each, starting at ofsY, so the vertical track is
        // covered even when it is scrolled part way.
        for (int row = this.tileRows; row >= 0; row--)
        {
            int rowY = this.tileY;
            GameAssets.grassTile.draw(g, ofsX, rowY);
            GameAssets.grassTile.draw(g, ofsX + GameAssets.tileWidth, rowY);
            this.tileY += GameAssets.tileHeight;
        }
        if (Match.state != 16 && Match.state != 9)
        {
            GameAssets.ballShadow.draw(g, ball.getX() - x - GameAssets.ballShadowX, ball.getY() - y - GameAssets.ballShadowY);
        }
        GameAssets.paintFieldMarks(g);
        g.setColor(LINE_COLOR);
        for (int i = 4; i >= 0; i--)
        {
            // Draws all five segments: four sides and the halfway line.
            g.drawLine(borderPolygon[i][0] - x, borderPolygon[i][1] - y, borderPolygon[i][2] - x, borderPolygon[i][3] - y);
        }
        GameAssets.centerCircle.setFrame(0);
        GameAssets.centerCircle.setPosition(GameAssets.centerCircleX - x, GameAssets.centerCircleY - y);
        GameAssets.centerCircle.paint(g);
        GameAssets.centerCircle.setFrame(1);
        // Frame 1 is the lower half of the circle, placed centerCircleHalf below the upper half.
        GameAssets.centerCircle.setPosition(GameAssets.centerCircleX - x, GameAssets.centerCircleY + GameAssets.centerCircleHalf - y);
        GameAssets.centerCircle.paint(g);
        GameAssets.cornerArc.setFrame(0);
        GameAssets.cornerArc.setPosition(-x, -y);
        GameAssets.cornerArc.paint(g);
        GameAssets.cornerArc.setFrame(1);
        // The right corners are moved in by the arc's width and the bottom ones up by its height
        // so each arc fits inside its corner.
        GameAssets.cornerArc.setPosition(-x + 382 - GameAssets.cornerArcWidth, -y);
        GameAssets.cornerArc.paint(g);
        GameAssets.cornerArc.setFrame(2);
        GameAssets.cornerArc.setPosition(-x, -y + 636 - GameAssets.cornerArcHeight);
        GameAssets.cornerArc.paint(g);
        GameAssets.cornerArc.setFrame(3);
        GameAssets.cornerArc.setPosition(-x + 382 - GameAssets.cornerArcWidth, -y + 636 - GameAssets.cornerArcHeight);
        GameAssets.cornerArc.paint(g);
        GameAssets.cornerFlag.setFrame(1);
        // Every flag uses frame 1 and is raised by its height so its base sits on the corner.
        GameAssets.cornerFlag.setPosition(-x, -y - GameAssets.cornerFlagHeight);
        GameAssets.cornerFlag.paint(g);
        GameAssets.cornerFlag.setFrame(1);
        GameAssets.cornerFlag.setPosition(-x, 636 - y - GameAssets.cornerFlagHeight);
        GameAssets.cornerFlag.paint(g);
        GameAssets.cornerFlag.setFrame(1);
        GameAssets.cornerFlag.setPosition(382 - x, 636 - y - GameAssets.cornerFlagHeight);
        GameAssets.cornerFlag.paint(g);
        GameAssets.cornerFlag.setFrame(1);
        GameAssets.cornerFlag.setPosition(382 - x, -y - GameAssets.cornerFlagHeight);
        GameAssets.cornerFlag.paint(g);
    }
    
    /**
     * Scales piece and ball positions down to mini map coordinates.
     */
    public final void updateBorders()
    {
        for (int i = 10; i >= 0; i--)
        {
            miniLeft[i][0] = (byte) (teamLeft.getPlayer(i).getX() * GameAssets.miniMapWidth / 382);
            miniLeft[i][1] = (byte) (teamLeft.getPlayer(i).getY() * GameAssets.miniMapHeight / 636);
            miniLeft[i][2] = (byte) (teamLeft.getPlayer(i).isHighlighted() ? 4 : 2);
            if (miniLeft[i][0] < 0)
            {
                miniLeft[i][0] = 0;
            }
            if (miniLeft[i][1] < 0)
            {
                miniLeft[i][1] = 0;
            }
            miniRight[i][0] = (byte) (teamRight.getPlayer(i).getX() * GameAssets.miniMapWidth / 382);
            miniRight[i][1] = (byte) (teamRight.getPlayer(i).getY() * GameAssets.miniMapHeight / 636);
            miniRight[i][2] = (byte) (teamRight.getPlayer(i).isHighlighted() ? 4 : 2);
            if (miniRight[i][0] < 0)
            {
                miniRight[i][0] = 0;
            }
            if (miniRight[i][1] < 0)
            {
                miniRight[i][1] = 0;
            }
        }
        // -99 puts the ball icon 99 px left of and above the map origin while the ball is owned.
        miniBallX = -99;
        miniBallY = -99;
        if (!ball.isOwned())
        {
            miniBallX = ball.getX() * GameAssets.miniMapWidth / 382;
            miniBallY = ball.getY() * GameAssets.miniMapHeight / 636;
        }
    }
    
    /**
     * Collects all pieces and sorts them by y so they are drawn back to front.
     * Indices of the right team are stored with an offset of 100.
     */
    public final void updateSlots()
    {
        slotIndex = 0;
        for (int i = 10; i >= 0; i--)
        {
            slotA[slotIndex] = Match.getScene().teamLeft.getPlayer(i).getY();
            slotB[slotIndex] = Match.getScene().teamLeft.getPlayer(i).getIndex();
            slotIndex++;
            slotA[slotIndex] = Match.getScene().teamRight.getPlayer(i).getY();
            slotB[slotIndex] = Match.getScene().teamRight.getPlayer(i).getIndex() + 100;
            slotIndex++;
        }
        MathUtil.sort(slotB, slotA, 0, 21);
    }
    
    /**
     * Draws bannerCount banners side by side from bannerStartX. The top row is skipped while
     * cameraY is above 0, since it lies above the pitch; the bottom row is always drawn.
     */
    private void drawBanners(Graphics g, boolean top)
    {
        bannerX = GameAssets.bannerStartX;
        if (top)
        {
            if (cameraY > 0)
            {
                return;
            }
            for (int n = GameAssets.bannerCount; n > 0; n--)
            {
                GameAssets.topBanner.draw(g, bannerX - cameraX, borderTop - cameraY);
                bannerX += GameAssets.topBannerWidth;
            }
            return;
        }
        for (int n = GameAssets.bannerCount; n > 0; n--)
        {
            GameAssets.bottomBanner.draw(g, bannerX - cameraX, borderBottom - cameraY);
            bannerX += GameAssets.bottomBannerWidth;
        }
    }
    
    /**
     * x is the camera x. The left banner sits 40 px plus its width left of the pitch and is shown
     * unless fully off the left edge; the right banner sits 40 px right of x 382 and is shown
     * while it starts within viewWidth. With sideBannerWidth 16 and x 0, leftEdgeX = -56, so it is
     * hidden; at x = -60 it is 4 and visible.
     */
    public final void updateEdges(int x)
    {
        leftEdgeX = -40 - GameAssets.sideBannerWidth - x;
        rightEdgeX = 382 - x + 40;
        if (leftEdgeX < -GameAssets.sideBannerWidth)
        {
            leftEdgeVisible = false;
        }
        else
        {
            leftEdgeVisible = true;
        }
        if (rightEdgeX > GameAssets.viewWidth)
        {
            rightEdgeVisible = false;
            return;
        }
        rightEdgeVisible = true;
    }
    
    /**
     * Stacks sideBannerCount sprites downward from sideBannerStartY; frame 0 is the left banner,
     * frame 1 the right.
     */
    private void drawSideBanners(Graphics g, boolean left)
    {
        edgeY = GameAssets.sideBannerStartY;
        if (left)
        {
            if (leftEdgeVisible)
            {
                for (int n = GameAssets.sideBannerCount; n > 0; n--)
                {
                    GameAssets.sideBanner.setFrame(0);
                    GameAssets.sideBanner.setPosition(leftEdgeX, edgeY - cameraY);
                    GameAssets.sideBanner.paint(g);
                    edgeY += GameAssets.sideBannerHeight;
                }
                return;
            }
        }
        else if (rightEdgeVisible)
        {
            for (int n = GameAssets.sideBannerCount; n > 0; n--)
            {
                GameAssets.sideBanner.setFrame(1);
                GameAssets.sideBanner.setPosition(rightEdgeX, edgeY - cameraY);
                GameAssets.sideBanner.paint(g);
                edgeY += GameAssets.sideBannerHeight;
            }
        }
    }
    
    /**
     * Draws back to front: ground and left and top banners, gate backs, the selection ring, a low
     * ball, the pieces in updateSlots order, a high ball, right banners and the off-screen arrow,
     * then gate fronts, bottom banners, the owner marker, the mini map and the selected piece's
     * overlay.
     */
    public final void paint(Graphics g)
    {
        drawBackground(g, cameraX, cameraY);
        GameAssets.paintPitch(g, cameraX, cameraY);
        drawSideBanners(g, true);
        drawBanners(g, true);
        leftGate.paintBack(g, cameraX, cameraY);
        rightGate.paintBack(g, cameraX, cameraY);
        drawSelection(g, Match.getScene().selectedPiece, cameraX, cameraY);
        // a low ball is drawn below the pieces, a high one above them
        if (!ball.isOwned() && ball.getZ() < GameAssets.playerHeight)
        {
            ball.paint(-cameraX, -cameraY, g);
        }
        for (int i = 0; i < 22; i++)
        {
            if (slotB[i] < 100)
            {
                Match.getScene().teamLeft.getPlayer(slotB[i]).paint(g, cameraX, cameraY);
            }
            else
            {
                Match.getScene().teamRight.getPlayer(slotB[i] - 100).paint(g, cameraX, cameraY);
            }
        }
        if (!ball.isOwned() && ball.getZ() >= GameAssets.playerHeight)
        {
            ball.paint(-cameraX, -cameraY, g);
        }
        drawSideBanners(g, false);
        if (selectedPiece != null)
        {
            drawOffscreenArrow(g, selectedPiece.getX(), selectedPiece.getY(), 0);
        }
        leftGate.paintFront(g, cameraX, cameraY);
        rightGate.paintFront(g, cameraX, cameraY);
        drawBanners(g, false);
        // The bob advances per paint call, so its speed follows the paint rate, not dt.
        floatY += floatYDir;
        if (floatY > 5)
        {
            floatYDir = -floatYDir;
        }
        if (floatY < 0)
        {
            floatYDir = -floatYDir;
        }
        if (ball.isOwned())
        {
            GameAssets.ownerMarker.draw(g, ball.getOwner().getX() - cameraX - (GameAssets.ownerMarkerWidth >> 1),
                    ball.getOwner().getY() - cameraY - GameAssets.playerHeight + floatY);
        }
        // The mini map sits a quarter of miniMapPadding in from the left and the same distance
        // below the HUD; it is hidden in Match states 14 and 16.
        int mapX = GameAssets.miniMapPadding >> 2;
        int mapY = GameAssets.hudHeight + (GameAssets.miniMapPadding >> 2);
        if (Match.state != 14 && Match.state != 16)
        {
            GameAssets.miniMap.draw(g, mapX, mapY);
            for (int i = 10; i >= 0; i--)
            {
                GameAssets.miniMapDots.setFrame(0);
                GameAssets.miniMapDots.setPosition(mapX + miniLeft[i][0], mapY + miniLeft[i][1]);
                GameAssets.miniMapDots.paint(g);
                GameAssets.miniMapDots.setFrame(1);
                GameAssets.miniMapDots.setPosition(mapX + miniRight[i][0], mapY + miniRight[i][1]);
                GameAssets.miniMapDots.paint(g);
            }
            GameAssets.icons.setFrame(2);
            GameAssets.icons.setPosition(miniBallX + mapX, miniBallY + mapY);
            GameAssets.icons.paint(g);
        }
        if (selectedPiece != null)
        {
            selectedPiece.paintOverlay(g, cameraX, cameraY);
        }
    }
    
    /**
     * Draws ring frame 1 centred on the piece's x and raised by four fifths of the ring height,
     * for example 8 px for a 10 px ring.
     */
    public static void drawPlayerMarker(Player piece, int x, int y, int mode, Graphics g)
    {
        GameAssets.pieceRing.setFrame(1);
        GameAssets.pieceRing.setPosition(piece.getX() - x - (GameAssets.pieceRingWidth >> 1),
                piece.getY() - y + piece.getLift() - 4 * GameAssets.pieceRingHeight / 5);
        GameAssets.pieceRing.paint(g);
    }
    
    /**
     * Draws the ring under the selected piece and an arrow showing its direction.
     */
    public static void drawSelection(Graphics g, Player piece, int x, int y)
    {
        if (piece == null)
        {
            return;
        }
        GameAssets.pieceRing.setFrame(0);
        GameAssets.pieceRing.setPosition(piece.getX() - x - (GameAssets.pieceRingWidth >> 1),
                piece.getY() - y + piece.getLift() - GameAssets.pieceRingHeight / 2 - GameAssets.pieceRingLift);
        GameAssets.pieceRing.paint(g);
        for (int k = 0; k < 3; k++)
        {
            int angle = ARROW_ANGLES[k] + piece.getDirection();
            if (k == 1)
            {
                arrowX[1] = piece.getX() - x + (MathUtil.cos((long) angle) * (GameAssets.arrowRadiusX + GameAssets.arrowTipLength) >> 8);
                arrowY[1] = piece.getY() - y + piece.getLift() - GameAssets.pieceRingLift
                        + (MathUtil.sin((long) angle) * (GameAssets.arrowRadiusY + GameAssets.arrowTipLength) >> 8);
            }
            else
            {
                arrowX[k] = piece.getX() - x + (MathUtil.cos((long) angle) * GameAssets.arrowRadiusX >> 8);
                arrowY[k] = piece.getY() - y + piece.getLift() - GameAssets.pieceRingLift
                        + (MathUtil.sin((long) angle) * GameAssets.arrowRadiusY >> 8);
            }
        }
        g.setColor(0xFFFF00);
        g.fillPolygon(arrowX, arrowY);
    }
    
    public final Team getTeamLeft() {
        return teamLeft;
    }
    
    public final Team getTeamRight() {
        return teamRight;
    }
    
    /**
     * Each border endpoint goes through rotateX and rotateY. mapWidth is then the x span from the
     * top segment's start to the right segment's end, and mapHeight the y span from the top
     * segment's end to the bottom segment's end.
     */
    private void initLayout()
    {
        int i, j, x, y;
        i=rotateX( centerX, centerY);
        j=rotateY(i, centerY);
        centerY = j;
        centerX = i;
        for( i=0; i<5; i++)
        {
            for ( j=0; j<2; j++)
            {
                x=borderPolygon[i][j<<1];
                y=borderPolygon[i][(j<<1)+1];
                borderPolygon[i][j<<1]=rotateX(x,y);
                borderPolygon[i][(j<<1)+1]=rotateY(x, y);
            }
        }
        mapWidth=borderPolygon[1][2]-borderPolygon[0][0];
        mapHeight=borderPolygon[2][3]-borderPolygon[0][3];
        for( i=0; i<5; i++)
        {
            for ( j=0; j<2; j++)
            {
                borderPolygon[i][j<<1]-=borderPolygon[0][0];
                borderPolygon[i][(j<<1)+1]-=borderPolygon[0][3];
            }
        }
    }
    
    /**
     * The x part of a 2D rotation by angle 0, with each trig product shifted right by 8 bits;
     * rotateY gives the y part.
     */
    private static int rotateX(int x, int y)
    {
        return (x*MathUtil.cos(0L)>>8)-(y*MathUtil.sin(0L)>>8);
    }
    
    private static int rotateY(int x, int y)
    {
        return (x*MathUtil.sin(0L)>>8)+(y*MathUtil.cos(0L)>>8);
    }
    
    public final Player getSelectedPieceObj() {
        return selectedPiece;
    }
    
    public final void clearSelectedPiece()
    {
        selectedPiece=null;
    }
    
    /**
     * Cycles the selection through the three pieces of the left team
     * nearest to the ball.
     */
    public final void updateSelection()
    {
        int i;
        // Distances are computed for pieces 0 to 9 only. The three nearest are
        // nearestIndices[0..2] after the sort.
        for ( i=9; i>=0; i--)
        {
            nearestIndices[i]=i;
            nearestDistances[i] = MathUtil.distance( teamLeft.getPlayer( i).getX(),
                    teamLeft.getPlayer( i).getY(), ball.getX(), ball.getY());
        }
        MathUtil.sort( nearestIndices, nearestDistances, 0, 9);
        // A change in the nearest three restarts the cycle. selectionCycle is then set to -1 so the
        // next step picks the nearest piece.
        if ( selOK && (lastSel[0] != nearestIndices[0] || lastSel[1] != nearestIndices[1] || lastSel[2] != nearestIndices[2]))
    {
            selOK = false;
        }
        if ( !selOK)
    {
            lastSel[0] = nearestIndices[0];
            lastSel[1] = nearestIndices[1];
            lastSel[2] = nearestIndices[2];
            selectionCycle = -1;
            selOK = true;
        }
        // selectionCycle cycles 0, 1, 2, so repeated calls step through the three nearest pieces.
        if ( ++selectionCycle > 2)
    {
            selectionCycle = 0;
        }        
        selectIndex( 0, nearestIndices[ selectionCycle]);
    }
    
    /**
     * Uses teamLeft whatever team is passed; the old selection is deselected before the new one is
     * selected.
     */
    public final void selectIndex( int team, int index)
    {
        if( selectedIndex!=-1)
        {
            teamLeft.deselect(selectedIndex);
        }
        teamLeft.select( index);
        selectedPiece = teamLeft.getPlayer( index);
        selectedIndex=index;
    }    
    
    /**
     * Looks up the column in the one-argument table. Row 4 mirrors it as 0xE0 - angle: column 2
     * gives 0x58, or 0xE0 - 0x58 = 0x88 for row 4.
     */
    public static int getCellAngle( int row, int col)
    {
        int angle = getCellAngle( col);
    	if ( row == 4)
    	{
            angle = 0xE0 - angle;
    	}
        return angle;
    }
    
    /**
     * Columns outside 1 to 26 give 0, or 0xE0 for row 4; other rows use the table value unchanged.
     */
    public static int computeRowAngle( int row, int col)
    {
        int angle;
        switch (col)
        {
            case 1:
                angle=7;
            break;
            case 2:
                angle=0x1c;
            break;
            case 3:
                angle=0x18;
            break;
            case 4:
                angle=0x16;
            break;
            case 5:
                angle=0x14;
            break;
            case 6:
                angle=0x10;
            break;
            case 7:
                angle=0x2b;
            break;
            case 8:
                angle=0x27;
            break;
            case 9:
                angle=0x25;
            break;
            case 10:
                angle=0x23;
            break;
            case 11:
                angle=0x1F;
            break;
            case 12:
                angle=0x49;
            break;
            case 13:
                angle=0x45;
            break;
            case 14:
                angle=0x43;
            break;
            case 15:
                angle=0x41;
            break;
            case 16:
                angle=0x3D;
            break;
            case 17:
                angle=0x58;
            break;
            case 18:
                angle=0x54;
            break;
            case 19:
                angle=0x52;
            break;
            case 20:
                angle=0x50;
            break;
            case 21:
                angle=0x4C;
            break;
            case 22:
                angle=0x85;
            break;
            case 23:
                angle=129;
            break;
            case 24:
                angle=127;
            break;
            case 25:
                angle=125;
            break;
            case 26:
                angle=121;
            break;
            default:
                angle = 0;
            break;
        }
        
    	if ( row == 4)
    	{
            angle = 0xE0 - angle;
    	}
        return angle;
    }
    
    /**
     * The same table as computeRowAngle for columns 1 to 21; columns 22 to 26 hold different
     * values. Row 4 is mirrored the same way.
     */
    public static int computeRowY( int row, int col)
    {
        int value;
        switch (col)
        {
            case 1:
                value=7;
            break;
            case 2:
                value=0x1c;
            break;
            case 3:
                value=0x18;
            break;
            case 4:
                value=0x16;
            break;
            case 5:
                value=0x14;
            break;
            case 6:
                value=0x10;
            break;
            case 7:
                value=0x2b;
            break;
            case 8:
                value=0x27;
            break;
            case 9:
                value=0x25;
            break;
            case 10:
                value=0x23;
            break;
            case 11:
                value=0x1F;
            break;
            case 12:
                value=0x49;
            break;
            case 13:
                value=0x45;
            break;
            case 14:
                value=0x43;
            break;
            case 15:
                value=0x41;
            break;
            case 16:
                value=0x3D;
            break;
            case 17:
                value=0x58;
            break;
            case 18:
                value=0x54;
            break;
            case 19:
                value=0x52;
            break;
            case 20:
                value=0x50;
            break;
            case 21:
                value=0x4C;
            break;
            case 22:
                value=0x67;
            break;
            case 23:
                value=0x63;
            break;
            case 24:
                value=0x61;
            break;
            case 25:
                value=0x5F;
            break;
            case 26:
                value=0x5B;
            break;
            default:
                value = 0;
            break;          
        }
    	if ( row == 4)
    	{
            value = 0xE0 - value;            
    	}
        return value;
    }
    
    /**
     * Row-major index with 15 columns per row: x is the column and y the row, so (4, 2) gives 34.
     */
    public static int computeIndex( int x, int y)
    {
        return ((y*15)+x);
    }
    
    /**
     * Unmirrored per-column table used by getCellAngle(row, col); columns outside 1 to 26 give 0.
     */
    public static int getCellAngle( int col)
    {
        switch (col)
        {
            case 1:
                return 7;
            case 2:
                return 0x58;
            case 3:
                return 0x54;
            case 4:
                return 0x52;
            case 5:
                return 0x50;
            case 6:
                return 0x4C;
            case 7:
                return 0x76;
            case 8:
                return 0x72;
            case 9:
                return 0x70;
            case 10:
                return 0x6E;
            case 11:
                return 0x6A;
            case 12:
                return 0x94;
            case 13:
                return 0x90;
            case 14:
                return 0x8E;
            case 15:
                return 0x8C;
            case 16:
                return 0x88;
            case 17:
                return 0xB2;
            case 18:
                return 0xAE;
            case 19:
                return 0xAC;
            case 20:
                return 0xAA;
            case 21:
                return 0xA6;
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
    
    /**
     * Grid cells are 25 x 42 pixels, 15 cells per row.
     */
    public static int computeCellIndex( int x, int y)
    {
        int col = x/25;
        int row = y/42;
        return (row*15)+col;
    }
    
    /**
     * Centre x of a cell: cell 32 is column 2, so 2 * 25 + 12 = 62; cellToY gives row 2, so 2 * 42
     * + 21 = 105.
     */
    public static int cellToX( int i)
    {
        return i%15*25+12;
    }
    
    public static int cellToY( int i)
    {
        return i/15*42+21;
    }
    
    /**
     * Takes a cell index, not a pixel x, and returns its column; yToRow returns its row.
     */
    public static int xToColumn(int i) {
        return i%15;
    }
        
    public static int yToRow(int i) {
        return i/15;
    }
    
    /**
     * Left edge x of the cell's column; rowToY gives the top edge y of its row.
     */
    public static int columnToX(int i)
    {
        return i%15*25;
    }
    
    public static int rowToY(int i)
    {
        return i/15*42;
    }
    
}
