/*
 * Holds the game's screen size, images, sprites and derived layout numbers in static fields, and
 * loads and drops them in groups. initLayout sets up shared UI pieces, loadMenu and unloadMenu
 * handle menu screens, and loadTrainingAssets and loadGroundAssets handle play, with loadTeams
 * building palette-coloured player sprites and updateSpriteMetrics caching their sizes. The load
 * methods read each image and store its width, height and halves, so other code reads plain ints.
 * The same static state backs a scrolling text box, swipe flags, a centred panel with a
 * pre-composed title bar, and the tiled grass and shade background. Drawing methods expect their
 * matching load method to have run first.
 */
package sk.minotra.spf;

import platform.app.AppContext;
import platform.game.Sprite;
import platform.graphics.Graphics;
import platform.graphics.Image;
import java.util.Vector;

/**
 * Central hub for all game-wide textures, sprites and UI layout constants.
 *
 * Every resource used by the application is declared here as a static
 * variable and loaded via the static load*() methods.  Positions and
 * dimensions are likewise stored as static fields that any other class
 * simply reads.
 */
public final class GameAssets {

    // =========================================================
    //  Shared screen metrics
    // =========================================================
	static int iScreenWidth = AppContext.getInstance().getScreen().getDisplay().getWidth();
	/**
	 * Both screen dimensions are read once, when the class is first initialised, and nothing here
	 * reads them again. Every position and tile count computed from them is therefore fixed to
	 * this display size.
	 */
	static int iScreenHeight = AppContext.getInstance().getScreen().getDisplay().getHeight();

    static {
        ((AppContext) MyApplication.getContext()).getScreen().getDisplay().getWidth();
        ((AppContext) MyApplication.getContext()).getScreen().getDisplay().getHeight();
        int[] iColumnsA = {45, 140, 170, 60};
        int[] iColumnsB = {30, 50, 140, 130};
        new StringBuffer();
        new StringBuffer();
    }

    // =========================================================
    //  Menu layout
    // =========================================================
    static int   iBarBackH    = 0;
    /**
     * These menu spacing values stay 0 until initLayout assigns its fixed pixel values, so code
     * that reads them earlier gets zeros.
     */
    public static int iMenuLeftX = 0;
    public static int iMenuTopY = 0;
    public static int iButtonQuarterH = 0;
    public static int iMenuRowGap = 0;
    public static int iMenuRowSpacing = 0;
    private static int iSubmenuPadding = 0;
    public static int iMenuWidth = 0;
    public static int iSubmenuInnerH = 0;
    public static int iSmallGap = 0;

    // =========================================================
    //  Bar-back (behind top menu bar)
    // =========================================================
    public static Image imgBarBack  = null;
    /**
     * Filled by initLayout from the bar-back image; iBarTiles is how many copies of that tile are
     * needed to cross the screen width.
     */
    public static int   iBarBackW    = 0;
    public static int   iBarTiles    = 0;
    public static int   iTopRowY    = 7;
    public static int   iRowYOffset = 30;
    /**
     * One twentieth of the power gauge width, set by both loadTrainingAssets and loadGroundAssets;
     * a 200 wide gauge gives 10, and integer division drops the rest, so 219 also gives 10.
     */
    public static int   iPowerStepW   = 0;
    /**
     * Screen-wide offscreen image as tall as the bar-back, created in initLayout together with
     * iBarGraphics, which is the Graphics that draws into it.
     */
    static Image iBarImg      = null;
    static Graphics iBarGraphics = null;

    /**
     * Two-frame passive submenu button loaded in initLayout, with its frame size kept in the two
     * fields below.
     */
    public static Sprite sSubmenuPassive = null;
    public static int    iSubmenuPassiveW = 0;
    public static int    iSubmenuPassiveH = 0;
    /**
     * Bar composed once by buildTopBar and drawn over the top of the panel by drawPanel; it stays
     * null until initLayout or loadTitle has run.
     */
    private static Image imgTopBar = null;

    // =========================================================
    //  Main menu
    // =========================================================
    public static Image imgTitle   = null;
    public static int   iTitleX    = 0;
    public static int   iTitleH    = 0;
    private static Image imgBottom = null;
    private static Sprite sTopBarSprite = null;
    private static int   iTopBarTileW   = 0;
    /**
     * Height of one top-bar tile; initPanel and the panel getters treat it as the height of the
     * panel's title strip, so panel content starts this far below iPanelY.
     */
    public static int    iTopBarH       = 0;
    public static int    iTopBarTextY   = 0;
    /**
     * Two-frame sheet created by loadTitle; unloadMenu releases and nulls it, so
     * drawSelectionFrame needs loadTitle to run again after that.
     */
    private static Sprite sMenuSpriteSheet = null;
    public static int    iMenuSpriteW   = 0;
    private static int   iMenuSpriteH   = 0;
    /**
     * Top-left corner of the centred selection square, computed in loadTitle from the screen size
     * and the sheet width.
     */
    private static int   iMenuSpriteX   = 0;
    private static int   iMenuSpriteY   = 0;

    // =========================================================
    //  Generic side buttons
    // =========================================================
    public static Sprite  sButtonSprite = null;
    /**
     * The right button's x and the shared button y keep a margin of a quarter button width from
     * the right edge and a quarter button height from the bottom; the draw methods then shift both
     * buttons inward by iBtmClrW.
     */
    private static int    iRightButtonX = 0;
    private static int    iButtonY      = 0;
    public static int     iButtonW      = 0;
    public static int     iButtonH      = 0;
    private static int    iButtonOffX   = 0;
    private static int    iButtonOffY   = 0;

    public static Sprite  sPointsSprite = null;
    private static Image  imgMenuBG     = null;
    private static int    iMenuBgW      = 0;
    /**
     * Running y used by drawGrass, reset to 0 at the start of every call, so its value between
     * calls has no meaning.
     */
    private static int    iGrassY       = 0;
    public static Image   imgLoading    = null;
    /**
     * Image loaded by loadSound and dropped again by unloadSound.
     */
    public static Image   sndImg        = null;

    public static Sprite  sMenuButtSprite = null;
    public static int     iMenuButtW      = 0;
    public static int     iMenuButtH      = 0;
    public static Image   imgMenuPlay     = null;
    public static int     iMenuPlayW      = 0;
    public static int     iMenuPlayH      = 0;
    public static Image   imgMenuButtSelector = null;
    public static int     iMenuButtSelW   = 0;
    public static int     iMenuButtSelH   = 0;
    public static Image   imgMenuPlaySelector = null;
    public static int     iMenuPlaySelW   = 0;
    public static int     iMenuPlaySelH   = 0;
    /**
     * These private menu sprites are created only by loadMenu and released by unloadMenu, so they
     * are null outside the menu.
     */
    private static Sprite sMenuIcons      = null;
    private static Sprite sArrowsBig      = null;
    public static Sprite  sArrowsSmall    = null;
    public static int     iArrowsSmallW   = 0;
    public static int     iArrowsSmallH   = 0;
    private static Sprite sIcons2         = null;
    public static Sprite  sSubmenuButt    = null;
    public static int     iSubmenuButtW   = 0;
    public static int     iSubmenuButtH   = 0;
    public static Sprite  sAuxSprite      = null;
    public static Sprite  sStatesIcons    = null;
    public static int     iStatesIconW    = 0;
    public static int     iStatesIconH    = 0;
    public static Image   imgStatSelector = null;
    public static Image   imgPlayerColors = null;
    public static int     iPlayerColorsW  = 0;
    public static int     iPlayerColorsH  = 0;

    // =========================================================
    //  Pitch assets
    // =========================================================
    public static Sprite  sCoinSprite   = null;
    public static int     iCoinW        = 0;
    public static int     iCoinH        = 0;
    public static Image   imgMap        = null;
    public static int     iMapW         = 0;
    public static int     iMapH         = 0;
    public static Sprite  sSmallPoints  = null;
    public static Image   imgGrass      = null;
    public static int     iGrassW       = 0;
    public static int     iGrassH       = 0;

    // =========================================================
    //  Goal assets
    // =========================================================
    public static Sprite  sGoalDown       = null;
    public static int     iGoalUpBtmW     = 0;
    public static Sprite  sGoalDownBottom = null;
    public static int     iGoalDownBtmW   = 0;
    public static Image   imgDot          = null;
    public static int     iDotW           = 0;
    public static Sprite  sMidCircle      = null;
    private static int    iMidCircleW     = 0;
    public static int     iMidCircleH     = 0;
    public static Sprite  sGoalUp         = null;
    public static Sprite  sGoalUpBottom   = null;
    /**
     * Combined height of the upper goal sprite and its bottom piece, summed by loadTrainingAssets
     * and loadGroundAssets.
     */
    public static int     iGoalUpTotalH   = 0;

    // =========================================================
    //  Pause button
    // =========================================================
    public static Image   imgPause  = null;
    public static int     iPauseW   = 0;
    public static int     iPauseH   = 0;
    private static int    iPauseX   = 0;
    private static int    iPauseY   = 0;

    /**
     * Sheet of 3 by 3 tiles loaded by loadLanguage; drawFlagsPanel picks corner, edge and fill
     * frames from it.
     */
    private static Sprite sFlagsBack  = null;
    private static int    iFlagsBackW = 0;
    public static int     iFlagsBackH = 0;

    // =========================================================
    //  Corner markers
    // =========================================================
    public static Sprite  sCornerSprite = null;
    public static int     iCornerW      = 0;
    public static int     iCornerH      = 0;
    public static Sprite  sCornerFlags  = null;
    public static int     iCornerFlagH  = 0;

    // =========================================================
    //  Team sprite directional frames
    // =========================================================
    public static Sprite sActiveStandSprite = null;
    /**
     * Directional player sprites for both teams, filled by loadTeams or by loadTrainingAssets; in
     * training the team1 stand fields point at the same Sprite objects as team2.
     */
    public static Sprite team2Olh = null;
    public static Sprite team2Ol  = null;
    public static Sprite team2Old = null;
    public static Sprite team1Olh = null;
    public static Sprite team1Ol  = null;
    public static Sprite team1Old = null;
    public static Sprite team2Su  = null;
    public static Sprite team2Sd  = null;
    public static Sprite team2Sll = null;
    public static Sprite team2Slu = null;
    public static Sprite team2Sld = null;
    public static Sprite team1Su  = null;
    public static Sprite team1Sd  = null;
    public static Sprite team1Sll = null;
    public static Sprite team1Slu = null;
    public static Sprite team1Sld = null;
    public static Sprite sTeamAuxSprite = null;
    public static Sprite team2Ru  = null;
    public static Sprite team2Rlu = null;
    public static Sprite team2Rll = null;
    public static Sprite team2Rld = null;
    public static Sprite team2Rd  = null;
    public static Sprite team2S   = null;
    public static Sprite team1Ru  = null;
    public static Sprite team1Rlu = null;
    public static Sprite team1Rll = null;
    public static Sprite team1Rld = null;
    public static Sprite team1Rd  = null;
    public static Sprite team1S   = null;

    // =========================================================
    //  Settings & language
    // =========================================================
    public static Sprite  sLangSprite     = null;
    public static int     iLangSpriteW    = 0;
    public static int     iLangSpriteH    = 0;
    public static Image   flagSelectorImg = null;
    private static int    iFlagSelW       = 0;
    private static int    iFlagSelH       = 0;
    /**
     * Offsets that centre the flag selector over one language frame: a 60x40 frame and a 70x50
     * selector give -5 and -5, so the selector overhangs evenly on every side.
     */
    public static int     iFlagSelX       = 0;
    public static int     iFlagSelY       = 0;

    // =========================================================
    //  Ball sprite & layout
    // =========================================================
    public static Image ballImage  = null;
    public static int   iBallW     = 0;
    public static int   iBallH     = 0;
    public static int   iBallHalfW = 0;
    /**
     * Generic player size taken from one running sprite and used wherever a single size serves all
     * directions; a 32 high sprite gives teamHalfH 16 and teamThreeQuarterH 24.
     */
    public static int   teamSpriteWidth    = 0;
    public static int   teamSpriteHeight   = 0;
    public static int   teamHalfW          = 0;
    public static int   teamHalfH          = 0;
    public static int   teamThreeQuarterH  = 0;
    public static Image imgBallShadow      = null;
    private static int  iBallTienW         = 0;
    private static int  iBallTienH         = 0;
    /**
     * Half the shadow width; the y offset centres the ball vertically inside the shadow, so a 20
     * high shadow and a 14 high ball give 3.
     */
    public static int   iBallTienOffsetX   = 0;
    public static int   iBallTienOffsetY   = 0;

    /**
     * Wrapped lines of the current text box, replaced by initText and initTextByKey and read by
     * index in drawText, so one of those must run before drawing.
     */
    static Vector vTextLines = new Vector<>();

    // =========================================================
    //  Selector overlay
    // =========================================================
    public static Sprite  selectorSprite  = null;
    /**
     * Selector frame size and its fractions; a 30 high selector gives a half height of 15 and a
     * quarter height of 7 after the second shift.
     */
    static int iSelectorW  = 0;
    static int iSelectorH  = 0;
    static int iSelectorHalfW     = 0;
    static int iSelectorHalfH     = 0;
    static int iSelectorQuarterH  = 0;
    public static Image imgArrow = null;
    static int iArrowW = 0;

    // =========================================================
    //  Ad / decoration images
    // =========================================================
    public static Sprite  sAd3  = null;
    public static int     iAd3W = 0;
    public static int     iAd3H = 0;
    public static Image   imgDecor6 = null;
    public static int     iDecor6W  = 0;
    public static Image   imgArt1 = null;
    public static int     iArt1W  = 0;
    public static int     iArt1H  = 0;
    public static Image   imgArt2 = null;
    public static int     iArt2W  = 0;
    public static int     iArt2H  = 0;
    public static Image   imgArt3 = null;
    public static int     iArt3W  = 0;
    public static int     iArt3H  = 0;
    public static Image   imgArt5 = null;
    public static int     iArt5W  = 0;
    public static int     iArt5H  = 0;
    public static int     iAd3X = 0;
    public static int     iAd3Count = 0;
    private static Image  imgAd1  = null;
    private static int    iAd1W   = 0;
    static int            iAd1H   = 0;
    private static Image  imgAd12 = null;
    static int            iAd12H  = 0;
    static int            iAd1Count = 0;

    // =========================================================
    //  Ground tile
    // =========================================================
    public static Image   imgGround     = null;
    public static Sprite  sGroundSprite = null;
    public static int     iGroundW      = 0;
    public static int     iGroundH      = 0;
    public static Sprite  sFormationSprite = null;
    public static int     iFormationW      = 0;
    public static int     iFormationH      = 0;
    public static int     iFormationHalfW  = 0;
    public static int     iFormationHalfH  = 0;

    // =========================================================
    //  Clock bar
    // =========================================================
    public static Image   imgBarClock = null;
    public static int     iBarClockW  = 0;
    public static int     iBarClockH  = 0;

    // =========================================================
    //  Power / kick-strength gauge
    // =========================================================
    public static Image   imgPower    = null;
    public static int     iPowerW     = 0;
    public static int     iPowerH     = 0;
    public static int     iPowerHalfW = 0;
    public static Sprite  sCrossSprite = null;
    public static int     iCrossW      = 0;
    public static int     iCrossH      = 0;
    private static Image  imgGameFlag  = null;
    public static Image   imgCone      = null;
    public static int     iConeW       = 0;
    public static int     iConeH       = 0;
    public static Image   imgMarker    = null;
    private static Image  imgBuffer     = null;
    private static Image  imgBackBuffer = null;
    private static Sprite sAuxAnim      = null;
    /**
     * A point just past the right and bottom screen edges, by half a player width and one full
     * player height, set by loadTeams.
     */
    public static int     iOffscreenX   = 0;
    public static int     iOffscreenY   = 0;
    public static int     iMidCircleX   = 0;
    public static int     iMidCircleY   = 0;

    // =========================================================
    //  Submenu images
    // =========================================================
    public static Image   imgItemArrow   = null;
    public static int     iItemArrowW    = 0;
    public static int     iItemArrowH    = 0;
    public static Image   imgSubmenuEdit = null;
    public static int     iSubmenuEditW  = 0;
    public static int     iSubmenuEditH  = 0;
    public static Image   imgSubmenuVs   = null;
    public static int     iSubmenuVsW    = 0;
    public static int     iSubmenuVsH    = 0;
    public static Sprite  sJerseys       = null;
    public static int     iJerseyW       = 0;
    public static int     iJerseyH       = 0;
    /**
     * Tile drawn repeatedly by drawShade; its width and height set the tiling step.
     */
    private static Image  imgShade       = null;
    private static int    iShadeW        = 0;
    private static int    iShadeH        = 0;

    // =========================================================
    //  Score bar flags
    // =========================================================
    public static Sprite  sFlagLeft   = null;
    public static int     iFlagLeftW  = 0;
    public static Sprite  sFlagRight  = null;
    public static int     iFlagRightW = 0;
    public static Sprite  sFlags      = null;
    public static int     iFlagsW     = 0;
    /**
     * Offset that centres the ball image on one text line: a line height of 20 and a 14 high ball
     * give 3.
     */
    public static int     iBallLabelOffY = 0;
    /**
     * Number of grass tiles drawGrass stacks, set by loadGrass as whole rows plus one so a partial
     * last row still reaches the bottom edge.
     */
    private static int    iGrassRows  = 0;

    /**
     * Thirteen rows of width, height, half width and half height, one row per team1 direction
     * sprite in the order updateSpriteMetrics fills them.
     */
    public static int[][] spriteMetrics = new int[13][4];
    /**
     * Set by initLayout to 2 when the screen is at least 360 pixels wide and 1 otherwise.
     */
    public static int     iScale        = 1;

    // =========================================================
    //  Side-button layout
    // =========================================================
    static int iBtmClrW = 75;

    // =========================================================
    //  Scrolling text
    // =========================================================
    private static String strLine       = null;
    private static int    iLineCount    = 0;
    /**
     * Lines drawn at once: the box height divided by the line height, capped at iLineCount.
     */
    private static int    iVisibleLines = 0;
    /**
     * Index of the first drawn line; scrollUp and scrollDown keep it within 0 to iMaxScroll, which
     * keeps drawText's last index inside vTextLines.
     */
    static int            iScrollLine   = 0;
    /**
     * Largest allowed first line, iLineCount minus iVisibleLines, or 0 when the whole text fits.
     */
    static int            iMaxScroll    = 0;
    private static int    iTextY        = 0;
    /**
     * Per-line x offsets that centre each wrapped line across the screen width.
     */
    private static int[]  iLineX        = null;
    private static int    iDrawY        = 0;
    private static int    iTextHeight   = 0;
    /**
     * Y of the last drag that caused a scroll; handleDrag updates it only after scrolling, so it
     * must hold the drag's starting y for the first comparison to measure from there.
     */
    public static int     iLastDragY    = 0;

    // =========================================================
    //  Touch / swipe state
    // =========================================================
    static boolean         bTouched    = false;
    /**
     * Set one at a time by registerSwipe and cleared together by resetSwipe; registerSwipe never
     * clears the others, so without a reset two flags can be true at once.
     */
    private static boolean bSwipeLeft  = false;
    private static boolean bSwipeRight = false;
    private static boolean bSwipeUp    = false;
    private static boolean bSwipeDown  = false;
    private static boolean bReleased   = false;
    private static boolean bClicked    = false;
    private static int     iTouchStartX = 0;
    private static int     iTouchStartY = 0;
    private static int     iTouchTime   = 0;
    public static boolean  bDragging    = false;
    private static boolean bLongPress   = false;
    private static int[]   iTouchPoint  = new int[2];
    private static int     iSwipeThreshold = 50;
    private static int     iLongPressTime  = 150;

    // =========================================================
    //  Panel drawing
    // =========================================================
    private static int    iCursorX   = 0;
    /**
     * Scratch cursor positions shared by drawFlagsPanel and buildTopBar; each sets them before
     * use.
     */
    private static int    iCursorY   = 0;
    /**
     * Size in tiles of the panel drawFlagsPanel draws, 10 columns by 6 rows unless the public row
     * count is changed.
     */
    private static int    iPanelCols = 10;
    public static int     iPanelRows = 6;
    private static int    iPanelOffset = 0;
    private static int    iPanelY      = 0;
    private static int    iPanelH      = 0;
    private static String strPanelTitle = null;
    private static int    iPanelTitleX = 0;
    private static int    iPanelTitleY = 0;
    /**
     * Shade tile counts across and down, computed in initLayout and read by drawShade.
     */
    private static int    iShadeCols   = 0;
    private static int    iShadeRows   = 0;

    // =========================================================
    //  Initialisation
    // =========================================================

    public static void initLayout() {
        // Menu spacing is set in fixed pixels; iMenuWidth leaves 120 pixels of the width aside, so
        // a 360 wide screen gives a 240 wide menu.
        iMenuRowGap = 20;
        iMenuRowSpacing = 6;
        iMenuTopY = 70;
        iMenuLeftX = 40;
        iSubmenuPadding = 8;
        iMenuWidth = iScreenWidth - 120;
        iSmallGap = 15;
        // loadTitle returns at once when the title is already loaded, so initLayout can follow
        // loadMenu without loading it twice.
        loadTitle();
        sButtonSprite = new Sprite(new Image("/ui-buttons1.png"), 15, 1);
        iButtonW = sButtonSprite.getWidth();
        iButtonH = sButtonSprite.getHeight();
        // Quarter sizes by shifting: an 80x40 button gives iButtonOffX 20 and iButtonOffY 10, so
        // on a 360x640 screen the right button sits at x 360 - 80 - 20 = 260 and both buttons at y
        // 640 - 40 - 10 = 590.
        iButtonQuarterH = iButtonH >> 2;
        iButtonOffX = iButtonW >> 2;
        iButtonOffY = iButtonH >> 2;
        iRightButtonX = iScreenWidth - iButtonW - iButtonOffX;
        iButtonY = iScreenHeight - iButtonH - iButtonOffY;
        imgMenuBG = new Image("/menu_bg.png");
        iMenuBgW = imgMenuBG.getWidth();
        sSubmenuPassive = new Sprite(new Image("/ui-submenu-butt-pasive.png"), 2, 1);
        iSubmenuPassiveW = sSubmenuPassive.getWidth();
        iSubmenuPassiveH = sSubmenuPassive.getHeight();
        imgShade = new Image("/black50.png");
        iShadeW = imgShade.getWidth();
        iShadeH = imgShade.getHeight();
        // Sets the grass image and iGrassRows that drawGrass needs.
        loadGrass();
        imgBarBack  = new Image("/bar-back.png");
        iBarBackW    = imgBarBack.getWidth();
        iBarBackH    = imgBarBack.getHeight();
        // Tile count rounded up by adding one: a 100 wide tile on 360 pixels gives 3 + 1 = 4, and
        // when the width divides exactly one spare tile results.
        iBarTiles    = (iScreenWidth / iBarBackW) + 1;
        iBarImg     = new Image(iScreenWidth, iBarBackH);
        iBarGraphics = iBarImg.getGraphics();
        if (iScreenWidth >= 360) {
            iScale = 2;
        } else {
            iScale = 1;
        }
        // Same add-one rounding as the bar tiles, so drawShade also covers the right and bottom
        // edges when the shade tile does not divide the screen.
        iShadeCols = iScreenWidth / iShadeW + 1;
        iShadeRows = iScreenHeight / iShadeH + 1;
        // Run here regardless of loadTitle's early return, so the top bar exists even when the
        // title was loaded before initLayout.
        buildTopBar();
    }

    private static void loadTitle() {
        // Once imgTitle is set the method returns, so the title, bottom image, selection sheet and
        // top bar load once until unloadMenu clears imgTitle.
        if (imgTitle != null) {
            return;
        }

        imgTitle = new Image("/title.png");
        iTitleH   =
                imgTitle.getHeight();
        iTitleX   =
                imgTitle.getHeight() >> 1;
        iTitleX   = -3;
        imgBottom   =
                new Image("/bottom.png");

        // Sheet whose frames 0 and 1 drawSelectionFrame paints above and below the selection
        // square.
        sMenuSpriteSheet      =
                new Sprite(new Image("/menu_spr.png"), 1, 2);
        iMenuSpriteW    =
                sMenuSpriteSheet.getWidth();
        iMenuSpriteH     =
                sMenuSpriteSheet.getHeight();
        // Centres the square horizontally: a 40 wide sheet on a 360 wide screen gives (360 - 40)
        // >> 1 = 160.
        iMenuSpriteX    =
                (iScreenWidth - iMenuSpriteW) >> 1;
        // Vertical centring subtracts the width, treating the area as a square of side
        // iMenuSpriteW like the one drawSelectionFrame fills; a 640 high screen and side 40 give
        // 300.
        iMenuSpriteY   =
                (iScreenHeight - iMenuSpriteW) >> 1;
        buildTopBar();
    }

    /**
     * Loads the six-frame language sprite, the flag selector with its centring offsets, and the 3
     * by 3 tiles that drawFlagsPanel needs, so drawFlagsPanel must come after this call.
     */
    public static void loadLanguage() {
        sLangSprite    = new Sprite(new Image("/lang.png"), 6, 1);
        iLangSpriteW  = sLangSprite.getWidth();
        iLangSpriteH  = sLangSprite.getHeight();
        flagSelectorImg      = new Image("/ui-flags-selector.png");
        iFlagSelW     = flagSelectorImg.getWidth();
        iFlagSelH     = flagSelectorImg.getHeight();
        iFlagSelX    = (iLangSpriteW - iFlagSelW) >> 1;
        iFlagSelY    = (iLangSpriteH - iFlagSelH) >> 1;
        sFlagsBack  = new Sprite(new Image("/ui-flags-back.png"), 3, 3);
        iFlagsBackW = sFlagsBack.getWidth();
        iFlagsBackH = sFlagsBack.getHeight();
    }

    /**
     * Releases and nulls the language sprite alone; the selector image and the panel tiles stay
     * loaded, and a second call without loadLanguage in between throws NullPointerException.
     */
    public static void unloadLanguage() {
        sLangSprite.release();
        sLangSprite = null;
        System.gc();
    }

    /**
     * Loads the sound image into sndImg; unloadSound drops the reference again.
     */
    public static void loadSound() {
        sndImg = new Image("/snd.png");
    }

    public static void unloadSound() {
        sndImg = null;
        System.gc();
    }

    /////////////////////////
    // inicializacia menu
    ////////////////////////
    public static void loadMenu() {
        // Needed because unloadMenu clears imgTitle; without this call the selection sheet would
        // still be null on a second visit to the menu.
        loadTitle();
        sMenuButtSprite =
                new Sprite(new Image("/ui-menu-butt.png"), 3, 1);
        iMenuButtW  =
                sMenuButtSprite.getWidth();
        iMenuButtH   =
                sMenuButtSprite.getHeight();
        imgMenuPlay =
                new Image("/ui-menu-play.png");
        iMenuPlayW   =
                imgMenuPlay.getWidth();
        iMenuPlayH   =
                imgMenuPlay.getHeight();
        imgMenuButtSelector    =
                new Image("/ui-menu-butt-selector.png");
        iMenuButtSelW   =
                imgMenuButtSelector.getWidth();
        iMenuButtSelH   =
                imgMenuButtSelector.getHeight();
        imgMenuPlaySelector    =
                new Image("/ui-menu-play-selector.png");
        iMenuPlaySelW  =
                imgMenuPlaySelector.getWidth();
        iMenuPlaySelH  =
                imgMenuPlaySelector.getHeight();
        sMenuIcons  =
                new Sprite(new Image("/MnuIcons.png"), 8, 1);
        sArrowsBig    = new Sprite(new Image("/menuArrowsBig.png"), 4, 1);
        sArrowsSmall    = new Sprite(new Image("/menuArrowsSml.png"), 4, 1);
        iArrowsSmallW  = sArrowsSmall.getWidth();
        iArrowsSmallH  = sArrowsSmall.getHeight();
        sIcons2  =
                new Sprite(new Image("/icons2.png"), 4, 1);
        sSubmenuButt  =
                new Sprite(new Image("/ui-submenu-butt.png"), 8, 1);
        iSubmenuButtW  =
                sSubmenuButt.getWidth();
        iSubmenuButtH  =
                sSubmenuButt.getHeight();
        imgItemArrow  =
                new Image("/ui-polozka-sipka.png");
        iItemArrowW   =
                imgItemArrow.getWidth();
        iItemArrowH  =
                imgItemArrow.getHeight();
        imgSubmenuEdit   =
                new Image("/ui-submenu-edit.png");
        iSubmenuEditW  =
                imgSubmenuEdit.getWidth();
        iSubmenuEditH    =
                imgSubmenuEdit.getHeight();
        sStatesIcons  = new Sprite(
                new Image("/StatesI.png"), 8, 1);
        iStatesIconW       =
                sStatesIcons.getWidth();
        iStatesIconH     =
                sStatesIcons.getHeight();
        imgStatSelector    = new Image("/statSel.png");
        imgPlayerColors    = new Image("/PLclrI.png");
        iPlayerColorsW     = imgPlayerColors.getWidth();
        iPlayerColorsH    = imgPlayerColors.getHeight();
        // Submenu button height minus the padding on both sides: a 48 high button with padding 8
        // leaves 48 - 16 = 32; the padding comes from initLayout, so before that it is 0.
        iSubmenuInnerH =
                iSubmenuButtH - (iSubmenuPadding << 1);
        // ballImage is shared with loadTrainingAssets and loadGroundAssets, and
        // unloadTrainingAssets sets it to null, so the last of these calls decides what it holds.
        ballImage  =
                new Image("/lopta.png");
        iBallW    =
                ballImage.getWidth();
        iBallH    =
                ballImage.getHeight();
        iBallHalfW     =
                iBallW / 2;
        iBallLabelOffY = (TextRenderer.getLineHeight() - iBallH) >> 1;
        imgSubmenuVs  =
                new Image("/ui-submenu-vs.png");
        iSubmenuVsW   =
                imgSubmenuVs.getWidth();
        iSubmenuVsH  =
                imgSubmenuVs.getHeight();
        sJerseys =  new Sprite(new Image("/ui-dresy.png"), 16, 1);
        iJerseyW  =
                sJerseys.getWidth();
        iJerseyH  =
                sJerseys.getHeight();
        // Clears the application's menu-loading flag as the last step, after the menu assets above
        // are set.
        MyApplication.isMenuLoading = false;
    }

    /////////////////////////
    // vynicializovanie menu
    ////////////////////////
    public static void unloadMenu() {
        // Releases and nulls the sprites loadMenu created; sArrowsSmall, imgMenuPlay, the
        // selectors and ballImage stay referenced. Each release assumes loadMenu ran, since a null
        // sprite throws NullPointerException.
        sMenuButtSprite.release();
        sMenuButtSprite = null;
        sMenuIcons.release();
        sMenuIcons = null;
        sArrowsBig.release();
        sArrowsBig = null;
        sIcons2.release();
        sIcons2 = null;
        sSubmenuButt.release();
        sSubmenuButt = null;
        sStatesIcons.release();
        sStatesIcons = null;
        imgStatSelector = null;
        imgPlayerColors = null;
        sJerseys.release();
        sJerseys = null;
        // The sheet is null-checked before release; nulling imgTitle below lets loadTitle's guard
        // pass on the next loadMenu, so the title, bottom image and sheet are reloaded.
        if ( sMenuSpriteSheet != null ) {
            sMenuSpriteSheet.release();
  	}
        imgBottom      = null;
        sMenuSpriteSheet     = null;
        imgTitle      = null;
        System.gc();
        System.gc();
    }

    /**
     * Draws the grass background tiles, then the shade overlay.
     */
    public static void drawGrass(Graphics g) {
        // Stacks iGrassRows copies of the grass tile down from y 0 at x 0, each iGrassH lower,
        // then shades the whole screen, so loadGrass and initLayout must both have run.
        iGrassY = 0;
        for (int row=0; row < iGrassRows ; row++) {
            imgGrass.draw(g, 0, iGrassY);
            iGrassY += iGrassH;
        }
        drawShade(g);
    }

    /**
     * Draws the menu arrows above and below the selection square.
     * @param offsetX  horizontal offset
     */
    public static void drawSelectionFrame(Graphics g, int offsetX) {
        // Frame 0 sits one sheet height above the square and frame 1 starts one square side below
        // its top; with the square at y 300, side 40 and sheet height 20, they go at y 280 and
        // 340.
        sMenuSpriteSheet.setFrame( 0 );
        sMenuSpriteSheet.setPosition( iMenuSpriteX + offsetX, iMenuSpriteY - iMenuSpriteH );
        sMenuSpriteSheet.paint( g );
        sMenuSpriteSheet.setFrame( 1 );
        sMenuSpriteSheet.setPosition( iMenuSpriteX + offsetX, iMenuSpriteY + iMenuSpriteW );
        sMenuSpriteSheet.paint( g );

        g.setColor( 0xE8FF00 );
        g.fillRect( iMenuSpriteX + offsetX, iMenuSpriteY, iMenuSpriteW, iMenuSpriteW );
    }


    public static void loadLoadingImage() {
        imgLoading       = new Image("/l.png");
    }

    // =========================================================
    //  Team sprite loading / palette setup
    // =========================================================

    /**
     * Loads all directional team sprites for both teams from palette-recoloured
     * source files, then initialises derived layout constants (coords, half-widths).
     *
     * @param teamA  team index 1 (palette file teamA.pal)
     * @param teamB  team index 2 (palette file teamB.pal)
     */
    public static void loadTeams(int teamA, int teamB) {
        // Team numbers become palette file names directly, so teams 3 and 11 read 3.pal and
        // 11.pal, and each direction image is loaded through MyApplication.loadPaletteImage with
        // that palette.
        System.out.println("load team 1: " + teamA);
        System.out.println("load team 2: " + teamB);
        String pathA = teamA + ".pal";
        String pathB = teamB + ".pal";
        // --- Team A ---
        team1Rd = new Sprite(MyApplication.loadPaletteImage(pathA, "/rd.p"), 6, 1);
        team1Ru = new Sprite(MyApplication.loadPaletteImage(pathA, "/ru.p"), 6, 1);
        team1Rll = new Sprite(MyApplication.loadPaletteImage(pathA, "/rll.p"), 6, 1);
        team1Rld = new Sprite(MyApplication.loadPaletteImage(pathA, "/rld.p"), 6, 1);
        team1Rlu = new Sprite(MyApplication.loadPaletteImage(pathA, "/rlu.p"), 6, 1);
        team1S = new Sprite(MyApplication.loadPaletteImage(pathA, "/s.p"), 5, 1);
        team1Su = new Sprite(MyApplication.loadPaletteImage(pathA, "/su.p"), 2, 1);
        team1Sd = new Sprite(MyApplication.loadPaletteImage(pathA, "/sd.p"), 2, 1);
        team1Sll = new Sprite(MyApplication.loadPaletteImage(pathA, "/sll.p"), 2, 1);
        team1Slu = new Sprite(MyApplication.loadPaletteImage(pathA, "/slu.p"), 2, 1);
        team1Sld = new Sprite(MyApplication.loadPaletteImage(pathA, "/sld.p"), 2, 1);
        team1Olh = new Sprite(MyApplication.loadPaletteImage(pathA, "/olh.p"), 2, 1);
        team1Ol = new Sprite(MyApplication.loadPaletteImage(pathA, "/ol.p"), 2, 1);
        team1Old = new Sprite(MyApplication.loadPaletteImage(pathA, "/old.p"), 2, 1);

        // --- Team B ---
        team2Rd = new Sprite(MyApplication.loadPaletteImage(pathB, "/rd.p"), 6, 1);
        team2Ru = new Sprite(MyApplication.loadPaletteImage(pathB, "/ru.p"), 6, 1);
        team2Rll = new Sprite(MyApplication.loadPaletteImage(pathB, "/rll.p"), 6, 1);
        team2Rld = new Sprite(MyApplication.loadPaletteImage(pathB, "/rld.p"), 6, 1);
        team2Rlu = new Sprite(MyApplication.loadPaletteImage(pathB, "/rlu.p"), 6, 1);
        team2S = new Sprite(MyApplication.loadPaletteImage(pathB, "/s.p"), 5, 1);
        team2Su = new Sprite(MyApplication.loadPaletteImage(pathB, "/su.p"), 2, 1);
        team2Sd = new Sprite(MyApplication.loadPaletteImage(pathB, "/sd.p"), 2, 1);
        team2Sll = new Sprite(MyApplication.loadPaletteImage(pathB, "/sll.p"), 2, 1);
        team2Slu = new Sprite(MyApplication.loadPaletteImage(pathB, "/slu.p"), 2, 1);
        team2Sld = new Sprite(MyApplication.loadPaletteImage(pathB, "/sld.p"), 2, 1);
        team2Olh = new Sprite(MyApplication.loadPaletteImage(pathB, "/olh.p"), 2, 1);
        team2Ol = new Sprite(MyApplication.loadPaletteImage(pathB, "/ol.p"), 2, 1);
        team2Old = new Sprite(MyApplication.loadPaletteImage(pathB, "/old.p"), 2, 1);

        // The generic player size comes from team1Ru, while updateSpriteMetrics below keeps the
        // exact size of each direction.
        sActiveStandSprite    = team2Su;
        teamSpriteWidth       = team1Ru.getWidth();
        teamSpriteHeight      = team1Ru.getHeight();
        teamHalfW       = teamSpriteWidth >> 1;
        teamHalfH      = teamSpriteHeight >> 1;
        // Multiplying before dividing keeps precision: a 30 high sprite gives 90 / 4 = 22, where
        // dividing first would give 7 * 3 = 21.
        teamThreeQuarterH  = (3 * teamSpriteHeight) / 4;
        iOffscreenX         = iScreenWidth  + teamHalfW;
        iOffscreenY         = iScreenHeight + teamSpriteHeight;

        // Team numbers up to 8 use flag strip 1 and higher ones strip 2; a strip whose image fails
        // isValid leaves the sprite null and its width field unchanged.
        sFlagLeft = new Sprite(new Image("/bar-flagL" + (teamA <= 8 ? 1 : 2) + ".png"), 8, 1);
        if (sFlagLeft.getImage().isValid()) {
            iFlagLeftW = sFlagLeft.getWidth();
        } else sFlagLeft = null;

        sFlagRight = new Sprite(new Image("/bar-flagR" + (teamB <= 8 ? 1 : 2) + ".png"), 8, 1);
        if (sFlagRight.getImage().isValid()) {
            iFlagRightW = sFlagRight.getWidth();
        } else sFlagRight = null;

        // The combined 16-frame flags sheet is loaded when the left strip is missing; the right
        // strip's state plays no part in this choice.
        if (sFlagLeft == null) {
            sFlags = new Sprite(new Image("/bar-flags.png"), 16, 1);
            iFlagsW = sFlags.getWidth();
        }

        // Refreshes the size table from the team1 sprites just loaded, including the stand and Ol
        // groups that loadTeams always sets.
        updateSpriteMetrics();
    }


    /**
     * Loads what a training session draws: grass, power gauge, cross and selector, upper goal,
     * ball, cone and pause icon, then the running and s sprites for both teams and one stand set
     * from 1.pal that both teams share, and refreshes the size table. The Ol sprites and score bar
     * flags are not loaded here.
     */
    public static void loadTrainingAssets() {
        loadGrass();
        imgPower   =
                new Image("/power.png");
        iPowerW    =
                imgPower.getWidth();
        iPowerH    =
                imgPower.getHeight();
        iPowerHalfW      =
                iPowerW >> 1;
        iPowerStepW      =
                iPowerW / 20;
        sCrossSprite   =
                new Sprite(new Image("/x.png"), 2, 1);
        iCrossW   =
                sCrossSprite.getWidth();
        iCrossH   =
                sCrossSprite.getHeight();
        selectorSprite    =
                new Sprite(new Image("/selector.png"), 2, 1);
        iSelectorW    =
                selectorSprite.getWidth();
        iSelectorH    =
                selectorSprite.getHeight();

        System.out.println("iSelectorW: "+iSelectorW+" iSelectorH: "+iSelectorH);
        iSelectorHalfW       =
                iSelectorW >> 1;
        iSelectorHalfH            =
                iSelectorH >> 1;
        iSelectorQuarterH =
                iSelectorHalfH >> 1;
        // Reset before summing so a repeated call does not add the goal heights twice: a 40 high
        // top and a 12 high bottom give 52.
        iGoalUpTotalH         =
                0;
        sGoalUp       =
                new Sprite(new Image("/goalUp.png"), 3, 1);
        iGoalUpTotalH         +=
                sGoalUp.getHeight();
        sGoalUpBottom    =
                new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        iGoalUpTotalH        +=
                sGoalUpBottom.getHeight();
        iGoalUpBtmW     =
                sGoalUpBottom.getWidth();
        ballImage              =
                new Image("/lopta.png");
        imgCone   =
                new Image("/kuzelka.png");
        iConeW   =
                imgCone.getWidth();
        iConeH =
                imgCone.getHeight();
        imgPause     =
                new Image("/pause.png");
        iPauseW     =
                imgPause.getWidth();
        iPauseH      =
                imgPause.getHeight();
        // Both margins are a quarter of the icon width: a 40 wide icon on a 360 wide screen gives
        // x 360 - 40 - 10 = 310 and y iBarBackH + 10.
        iPauseX     =
                iScreenWidth  - iPauseW - (iPauseW  >> 2);
        iPauseY     =
                iBarBackH     + (iPauseW >> 2);
        // Palette names are fixed here, so training ignores the teams chosen in Teams.
        team1Rd = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rd.p"), 6, 1);
        team1Ru = new Sprite( MyApplication.loadPaletteImage("1.pal", "/ru.p"), 6, 1);
        team1Rll = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rll.p"), 6, 1);
        team1Rld = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rld.p"), 6, 1);
        team1Rlu = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rlu.p"), 6, 1);
        team1Rd = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rd.p"), 6, 1);
        team1Ru = new Sprite( MyApplication.loadPaletteImage("1.pal", "/ru.p"), 6, 1);
        team1Rll = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rll.p"), 6, 1);
        team1Rld = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rld.p"), 6, 1);
        team1Rlu = new Sprite( MyApplication.loadPaletteImage("1.pal", "/rlu.p"), 6, 1);
        team2Rd = new Sprite( MyApplication.loadPaletteImage("2.pal", "/rd.p"), 6, 1);
        team2Ru = new Sprite( MyApplication.loadPaletteImage("2.pal", "/ru.p"), 6, 1);
        team2Rll = new Sprite( MyApplication.loadPaletteImage("2.pal", "/rll.p"), 6, 1);
        team2Rld = new Sprite( MyApplication.loadPaletteImage("2.pal", "/rld.p"), 6, 1);
        team2Rlu = new Sprite( MyApplication.loadPaletteImage("2.pal", "/rlu.p"), 6, 1);
        team2S = new Sprite( MyApplication.loadPaletteImage("2.pal", "/s.p"), 5, 1);
        team1S = new Sprite( MyApplication.loadPaletteImage("1.pal", "/s.p"), 5, 1);
        team2Su = new Sprite( MyApplication.loadPaletteImage("1.pal", "/su.p"), 2, 1);
        team2Sd = new Sprite( MyApplication.loadPaletteImage("1.pal", "/sd.p"), 2, 1);
        team2Sll = new Sprite( MyApplication.loadPaletteImage("1.pal", "/sll.p"), 2, 1);
        team2Slu = new Sprite( MyApplication.loadPaletteImage("1.pal", "/slu.p"), 2, 1);
        team2Sld = new Sprite( MyApplication.loadPaletteImage("1.pal", "/sld.p"), 2, 1);
        // The team1 stand fields now share the team2 Sprite objects, so setting a frame or
        // position through one field changes what the other draws.
        team1Su = team2Su;
        team1Sd = team2Sd;
        team1Sll = team2Sll;
        team1Slu = team2Slu;
        team1Sld = team2Sld;
        sActiveStandSprite    = team2Su;
        teamSpriteWidth       = team2Rd.getWidth();
        teamSpriteHeight      = team2Rd.getHeight();
        teamHalfW       = teamSpriteWidth >> 1;
        teamHalfH      = teamSpriteHeight >> 1;
        teamThreeQuarterH  = (3 * teamSpriteHeight) / 4;
        updateSpriteMetrics();
    }

    /**
     * Clears references to the gauge, cross, selector, upper goal and ball without calling
     * release; team sprites, cone, pause image and grass stay loaded, and ballImage is null for
     * any screen that shared it.
     */
    public static void unloadTrainingAssets() {

        imgPower     = null;
        sCrossSprite    = null;
        selectorSprite         = null;
        sGoalUp       = null;
        sGoalUpBottom    = null;
        ballImage              = null;
        System.gc();
    }


    /**
     * Loads a full match: coins, map, points, ball and shadow, grass, both goals, pitch markings,
     * corners, selector, arrow, ground and formation tiles, ads and art, then the chosen teams,
     * and last the clock, pause and power gauge. Pause placement reads iBarBackH, so initLayout
     * must run first for it to sit below the bar.
     */
    public static void loadGroundAssets() {
        sCoinSprite    =
                new Sprite(new Image("/coin.png"), 7, 1);
        iCoinW   =
                sCoinSprite.getWidth();
        iCoinH  =
                sCoinSprite.getHeight();
        imgMap     =
                new Image("/map.png");
        iMapW    =
                imgMap.getWidth();
        iMapH    =
                imgMap.getHeight();
        sSmallPoints       =
                new Sprite(new Image("/gp-small-points.png"), 16, 2);
        sPointsSprite =
                new Sprite(new Image("/pt.png"), 3, 1);
        new Image("/pts1.png");
        new Image("/pts2.png");
        new Image("/pts3.png");
        ballImage      =
                new Image("/lopta.png");
        iBallW   =
                ballImage.getWidth();
        iBallH  =
                ballImage.getHeight();
        iBallHalfW    =
                iBallW / 2;
        loadGrass();
        sGoalDown          =
                new Sprite(new Image("/goalDn.png"), 3, 1);
        sGoalDownBottom =
                new Sprite(new Image("/goalDnBtm.png"), 3, 1);
        iGoalDownBtmW    =
                sGoalDownBottom.getWidth();
        iGoalUpTotalH      =
                0;
        sGoalUp       =
                new Sprite(new Image("/goalUp.png"), 3, 1);
        iGoalUpTotalH        +=
                sGoalUp.getHeight();
        sGoalUpBottom  =
                new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        iGoalUpTotalH        +=
                sGoalUpBottom.getHeight();
        iGoalUpBtmW     =
                sGoalUpBottom.getWidth();
        imgDot   =
                new Image("/dot.png");
        iDotW   =
                imgDot.getWidth();
        sMidCircle  =
                new Sprite(new Image("/midCyrcle.png"), 1, 2);
        iMidCircleW    =
                sMidCircle.getWidth();
        iMidCircleH   =
                sMidCircle.getHeight();
        sCornerSprite  =
                new Sprite(new Image("/crnr.png"), 4, 1);
        iCornerW  =
                sCornerSprite.getWidth();
        iCornerH  =
                sCornerSprite.getHeight();
        sCornerFlags   =
                new Sprite(new Image("/vlajecky-spr.png"), 2, 1);
        iCornerFlagH    =
                sCornerFlags.getHeight();
        imgBallShadow   =
                new Image("/lopta-tien.png");
        iBallTienW     =
                imgBallShadow.getWidth();
        iBallTienH     =
                imgBallShadow.getHeight();
        iBallTienOffsetX     =
                iBallTienW >> 1;
        selectorSprite    =
                new Sprite(new Image("/selector.png"), 2, 1);
        iSelectorW    =
                selectorSprite.getWidth();
        iSelectorH    =
                selectorSprite.getHeight();

        System.out.println("iSelectorW: "+iSelectorW+" iSelectorH: "+iSelectorH);
        iSelectorHalfW       =
                iSelectorW >> 1;
        iSelectorHalfH            =
                iSelectorH >> 1;
        iSelectorQuarterH =
                iSelectorHalfH >> 1;
        imgArrow    =
                new Image("/arrow.png");
        iArrowW    =
                imgArrow.getWidth();
        iBallTienOffsetY    =
                (iBallTienH - ballImage.getHeight()) >> 1;
        sGroundSprite     =
                new Sprite(new Image("/grnd.png"), 1, 1);
        iGroundW      =
                sGroundSprite.getWidth();
        iGroundH      =
                sGroundSprite.getHeight();
        sFormationSprite =
                new Sprite(new Image("/ui-submenu-formation1.png"), 2, 1);
        iFormationW =
                sFormationSprite.getWidth();
        iFormationH =
                sFormationSprite.getHeight();
        iFormationHalfW    =
                iFormationW >> 1;
        iFormationHalfH    =
                iFormationH >> 1;
        imgAd1   =
                new Image("/ad1.png");
        iAd1W   =
                imgAd1.getWidth();
        iAd1H =
                imgAd1.getHeight();
        imgAd12 =
                new Image("/ad12.png.png");
        iAd12H =
                imgAd12.getHeight();
        // number of ad tiles needed to cover 640 pixels
        iAd1Count = 640 / iAd1W;
        // Rounds the tile count up: a 150 wide tile gives 640 / 150 = 4, and since 4 * 150 = 600
        // is below 640 the count becomes 5.
        if (iAd1Count * iAd1W < 640) {
            iAd1Count++;
        }

        sAd3 = new Sprite( new Image("/ad3.png"), 2, 1);
        new Image("/dekor2.png");

        iAd3W = sAd3.getWidth();
        iAd3H = sAd3.getHeight();

        imgDecor6 = new Image("/dekor6.png");
        if (imgDecor6 != null) iDecor6W = imgDecor6.getWidth();

        // The unary minus binds first, so iAd3X = (−h) << 1 = −2h. For example, a sprite 50
        // high gives iAd3Count = 853 / 50 + 4 = 21 and iAd3X = −100.
        iAd3Count = 853 / iAd3H + 4;
        iAd3X = -iAd3H << 1;

        imgArt1 = new Image("/art1.png");
        iArt1W = imgArt1.getWidth();
        iArt1H = imgArt1.getHeight();

        imgArt2 = new Image("/art2.png");
        iArt2W = imgArt2.getWidth();
        iArt2H = imgArt2.getHeight();

        imgArt3 = new Image("/art3.png");
        iArt3W = imgArt3.getWidth();
        iArt3H = imgArt3.getHeight();

        imgArt5 = new Image("/art5.png");
        iArt5W = imgArt5.getWidth();
        iArt5H = imgArt5.getHeight();
        // Team indexes are shifted by one, so index 0 loads 1.pal and indexes up to 7 get flag
        // strip 1.
        loadTeams(Teams.iTeam1 + 1, Teams.iTeam2 + 1);

        imgBarClock   =
                new Image("/bar-clock.png");
        iBarClockW    =
                imgBarClock.getWidth();
        iBarClockH      =
                imgBarClock.getHeight();
        imgPause      =
                new Image("/pause.png");
        iPauseW      =
                imgPause.getWidth();
        iPauseH       =
                imgPause.getHeight();
        iPauseX      =
                iScreenWidth  - iPauseW - (iPauseW  >> 2);
        iPauseY      =
                iBarBackH     + (iPauseW >> 2);
        imgPower      =
                new Image("/power.png");
        iPowerW      =
                imgPower.getWidth();
        iPowerH        =
                imgPower.getHeight();
        iPowerHalfW       =
                iPowerW >> 1;
        iPowerStepW       =
                iPowerW / 20;
        imgGameFlag   =
                new Image("/GamFlag.png");
        // Centres the circle in a 640 by 853 area, counting its height twice: a 100 wide, 50 high
        // sprite gives x (640 - 100) >> 1 = 270 and y (853 - 100) >> 1 = 376.
        iMidCircleX       =
                (640 - iMidCircleW) >> 1;
        iMidCircleY       =
                (853 - (iMidCircleH << 1)) >> 1;
        System.out.println("load groundu - out()");

    }

    /**
     * Called by initLayout, loadTrainingAssets and loadGroundAssets, each time creating a new
     * grass image; a 64 high tile on a 640 high screen gives 10 + 1 = 11 rows.
     */
    private static void loadGrass() {
        imgGrass    =
                new Image("/grass.png");
        iGrassW  =
                imgGrass.getWidth();
        iGrassH       =
                imgGrass.getHeight();
        iGrassRows       =
                (iScreenHeight / iGrassH) + 1;
    }

    /////////////////////////
    // nakreslenie lave tlacidlo
    ////////////////////////
    public static void drawLeftButton( Graphics g, int iFrame ) {
        // The shared button sprite sits iBtmClrW further in from the left margin; frame and
        // position are set before painting because drawRightButton moves the same sprite.
        sButtonSprite.setFrame(iFrame);
        sButtonSprite.setPosition(iButtonOffX + iBtmClrW, iButtonY);
        sButtonSprite.paint(g);
    }

    /////////////////////////
    // nakreslenie prave tlacidlo
    ////////////////////////
    public static void drawRightButton( Graphics g, int iFrame ) {
        sButtonSprite.setFrame(iFrame);
        // Mirrors the left button by subtracting iBtmClrW, so with iRightButtonX 260 the button
        // draws at x 185.
        sButtonSprite.setPosition(iRightButtonX - iBtmClrW, iButtonY);
        sButtonSprite.paint(g);
    }

    /////////////////////////
    // kontrola stlacenia laveho tlacidla
    ////////////////////////
    public static boolean isLeftButtonHit(int x, int y) {
        // Accepts any point left of the button's right edge and at or below its top, with no left
        // or bottom bound; with an 80x40 button, x up to 75 + 80 + 20 = 175 and y from 590 count
        // as hits.
        if ( x > iBtmClrW + iButtonW + iButtonOffX ) {
            return false;
        }
        if ( y < iScreenHeight - iButtonH - iButtonOffY ) {
            return false;
        }
        return true;
    }

    /////////////////////////
    // kontrola stlacenia praveho tlacidla
    ////////////////////////
    public static boolean isRightButtonHit( int x, int y ) {
        // Any x from iRightButtonX - iBtmClrW, 185 in the same example, and any y from the button
        // top counts, with no right or bottom bound.
        if ( x < iRightButtonX - iBtmClrW ) {
            return false;
        }
        if ( y < iScreenHeight - iButtonH - iButtonOffY ) {
            return false;
        }
        return true;
    }

    /**
     * Top y of the text block: relative to the box of height h after initTextByKey, relative to
     * the whole screen after initText.
     */
    public static int getTextY() {
        return iTextY;
    }

    /**
     * Wraps the text looked up by key to width w and resets scrolling; lines are centred on the
     * screen width, not on w, and iTextY centres the block in h, going negative when the text is
     * taller than h.
     */
    public static void initTextByKey( String key, int w, int h ) {
        iScrollLine     = 0;
        iLineCount  = 0;
        iMaxScroll = 0;
        // Whole lines that fit: a 100 high box with 18 pixel lines gives 5, and a box shorter than
        // one line gives 0, after which drawText draws nothing.
        iVisibleLines = h / TextRenderer.getLineHeight();
        vTextLines = TextRenderer.wrapText(MyApplication.texts.getText(key), w);
        iLineCount          = vTextLines.size();
        iTextHeight     = iLineCount * TextRenderer.getLineHeight();
        // Capping at the line count stops drawText from indexing past vTextLines: 3 lines in a
        // 5-line box gives 3, and iMaxScroll stays 0.
        iVisibleLines = ((iVisibleLines > iLineCount) ? iLineCount : iVisibleLines);
        // With 12 lines and 5 visible, iMaxScroll is 7, so the first line ranges over 0 to 7 and
        // the last drawn index is at most 11.
        if (iLineCount > iVisibleLines) {
            iMaxScroll = iLineCount - iVisibleLines;
        }

        iTextY  = (h - (iLineCount * TextRenderer.getLineHeight())) >> 1;
        iLineX           = new int[iLineCount];
        // Each offset centres its line on the screen: a 100 wide line on 360 pixels starts at 130,
        // and drawText adds its own x argument to this.
        for (int i = (iLineCount - 1); i >= 0; i--) {
            iLineX[i] = (iScreenWidth - TextRenderer.getTextWidth((String) vTextLines.elementAt(i))) >> 1;
        }
    }

    /**
     * Height of the visible window, which can be less than h since partial lines are dropped: 5
     * lines of 18 give 90 for a 100 high box.
     */
    public static int getVisibleTextHeight() {
        return (iVisibleLines * TextRenderer.getLineHeight());
    }



    /**
     * Same steps as initTextByKey, but wraps the given string and centres the block on the screen
     * height; h still sets how many lines are visible.
     */
    public static void initText( String text, int w, int h ) {
        iScrollLine     = 0;
        iLineCount  = 0;
        iMaxScroll = 0;
        iVisibleLines = h / TextRenderer.getLineHeight();
        vTextLines = TextRenderer.wrapText(text, w);
        iLineCount          = vTextLines.size();
        iVisibleLines = ((iVisibleLines > iLineCount) ? iLineCount : iVisibleLines);
        iTextHeight     = iLineCount * TextRenderer.getLineHeight();
        if (iLineCount > iVisibleLines) {
        	iMaxScroll = iLineCount - iVisibleLines;
        }

        iTextY  = ((iScreenHeight - (iLineCount * TextRenderer.getLineHeight())) >> 1);
        iLineX           = new int[iLineCount];
        for (int i = (iLineCount - 1); i >= 0; i--) {
            iLineX[i] = (iScreenWidth - TextRenderer.getTextWidth((String) vTextLines.elementAt(i))) >> 1;
        }
    }

    /**
     * Draws iVisibleLines lines from iScrollLine, each at x plus its centring offset, moving down
     * one line height from y; it needs initText or initTextByKey first.
     */
    public static void drawText( Graphics g, int x, int y ) {
        iDrawY = y;
        for ( int k = iScrollLine; k < iScrollLine + iVisibleLines; k++ ) {
            strLine    = vTextLines.elementAt( k ).toString();
            TextRenderer.drawString( g, x + iLineX[k], iDrawY, strLine );
            iDrawY += TextRenderer.getLineHeight();
        }
    }

    public static void drawTextCentered( Graphics g ) {
        iDrawY =  iScreenHeight - ( vTextLines.size() * TextRenderer.getLineHeight() ) >> 1;
        for ( int k = iScrollLine; k < iScrollLine + iVisibleLines; k++ ) {
            strLine    = vTextLines.elementAt( k ).toString();
            TextRenderer.drawString( g, iLineX[k], iDrawY, strLine );
            iDrawY  += TextRenderer.getLineHeight();
        }
    }

    /**
     * Height of every wrapped line, including those scrolled out of view, unlike
     * getVisibleTextHeight.
     */
    public static int getTextHeight() {
        return iTextHeight;
    }

    /////////////////////////
    // scroll textu nahor
    ////////////////////////
    public static void scrollUp() {
        // Moves back one line and clamps at 0, so extra calls at the top leave it at 0.
        --iScrollLine;
        if ( iScrollLine < 0 ) {
            iScrollLine = 0;
        }
    }

    /////////////////////////
    // scroll textu nadol
    ////////////////////////
    public static void scrollDown() {
        // Clamps at iMaxScroll; when the text fits, iMaxScroll is 0 and the first line stays 0.
        ++iScrollLine;
        if ( iScrollLine > iMaxScroll ) {
            iScrollLine = iMaxScroll;
        }
    }

    /**
     * True whenever the window is not showing the first line.
     */
    public static boolean canScrollUp() {
        if ( iScrollLine != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * An inequality test is enough because scrollDown's clamp keeps iScrollLine at or below
     * iMaxScroll.
     */
    public static boolean canScrollDown() {
        if ( iScrollLine != iMaxScroll ) {
            return true;
        }
        return false;
    }

    /**
     * The text scrolls one line only once the drag has moved at least one line height since the
     * last scroll. Smaller moves accumulate because iLastDragY is updated only after a scroll.
     * Moving the finger up (dy > 0) scrolls the text down.
     */
    public static boolean handleDrag( int y ) {
        // With 18 pixel lines and iLastDragY 200, a move to 185 (dy 15) does nothing, and a move
        // to 180 (dy 20) scrolls down one line and stores 180; a longer move still scrolls one
        // line per call.
        int dy = iLastDragY - y;
        if ( Math.abs( dy ) >= TextRenderer.getLineHeight() ) {
            if ( dy > 0 ) {
                scrollDown();
            }
            if ( dy < 0 ) {
                scrollUp();
            }
            iLastDragY = y;
            return true;
        }
        return false;
    }

    public static void drawScrollBar( Graphics g, int i, int y ) {
    }

    public static boolean isUpArrowHit( int x, int y ) {
        return false;
    }

    public static boolean isDownArrowHit( int x, int y ) {
        return false;
    }

    public static boolean isLeftArrowHit( int x, int y ) {
        return false;
    }

    public static boolean isRightArrowHit( int x, int y ) {
        return false;
    }

    // records the dominant direction of a swipe
    public static void registerSwipe( int x, int y ) {
        // The larger magnitude of x or y picks the axis, and a tie goes to the vertical branch:
        // (30, -10) sets right, (5, -40) sets up, and (0, 0) sets up because y is not positive.
        if ( Math.abs( 0 - x ) > Math.abs( 0 - y ) ) {
            if ( x > 0 ) {
                bSwipeRight = true;
                return;
            }
            bSwipeLeft = true;
            return;
        }
        if ( y > 0 ) {
            bSwipeDown = true;
            return;
        }
        bSwipeUp = true;
    }

    /**
     * Clears the four direction flags together so the next registerSwipe leaves exactly one set.
     */
    public static void resetSwipe() {
        bSwipeLeft = false;
        bSwipeRight = false;
        bSwipeUp = false;
        bSwipeDown = false;
    }

    public static boolean isSwipeLeft() {
        return bSwipeLeft;
    }

    public static boolean isSwipeRight() {
        return bSwipeRight;
    }

    public static boolean isSwipeDown() {
        return bSwipeDown;
    }

    public static boolean isSwipeUp() {
        return bSwipeUp;
    }

    public static boolean isClicked() {
        return bClicked;
    }

    public static void resetClicked() {
        bClicked = false;
    }

    public static void pointerPressed( int x, int y ) {
    }

    public static void pointerReleased() {
    }

    public static void update() {
    }

    public static void drawOverlay( Graphics g ) {

    }

    // draws the panel background from the 3x3 tile sheet (corners, edges, fill)
    public static void drawFlagsPanel( Graphics g, int y ) {
        // Shifting binds after the subtraction, so x is (screen width - cols * tile width) >> 1:
        // ten 30 wide tiles on 360 pixels start at 30.
        int iStartX = iScreenWidth - iPanelCols * iFlagsBackW >> 1;
        iCursorX = iStartX;
        iCursorY = y;
        for ( int row = 0; row < iPanelRows; row++ ) {
            for ( int col = 0; col < iPanelCols; col++ ) {
                int iLastCol = iPanelCols - 1;
                int iLastRow = iPanelRows - 1;
                // Frames 0, 1 and 2 serve the top-left corner, top edge and top-right corner, 6, 7
                // and 8 the bottom row, and 4 every other tile, including the side tiles of middle
                // rows.
                sFlagsBack.setFrame( col == 0 && row == 0 ? 0
                        : col != iLastCol && row == 0 ? 1
                        : col == iLastCol && row == 0 ? 2
                        : col == 0 && row == iLastRow ? 6
                        : col != iLastCol && row == iLastRow ? 7
                        : col == iLastCol && row == iLastRow ? 8 : 4 );
                sFlagsBack.setPosition( iCursorX, iCursorY );
                sFlagsBack.paint( g );
                iCursorX += iFlagsBackW;
            }
            // The cursor returns to the start column and drops one tile height per row, so 6 rows
            // of 30 high tiles span 180 pixels below y.
            iCursorX = iStartX;
            iCursorY += iFlagsBackH;
        }
    }

    /**
     * Centres a full-width panel of height h and, when a title is given, centres it across the
     * screen and within the top bar; a 640 high screen and h 300 give iPanelY 170. A null message
     * keeps the old title positions, but drawPanel then skips the title.
     */
    public static void initPanel( int h, String message) {
        iPanelH = h;
        iPanelOffset = 0;
        iPanelY = iScreenHeight - iPanelH >> 1;
        strPanelTitle = message;
        if (message != null) {
            iPanelTitleX = iScreenWidth - TextRenderer.getTextWidth(strPanelTitle) >> 1;
            // The shift applies to the difference, so a 20 pixel line in a 40 high bar lands 10
            // below iPanelY.
            iPanelTitleY = iPanelY + (iTopBarH - TextRenderer.getLineHeight() >> 1);
        }
    }

    public static int getPanelY() {
        return iPanelY;
    }

    /**
     * Content starts below the title bar: with iPanelY 170 and iTopBarH 40 it starts at 210, and
     * getPanelContentH gives 260 for h 300.
     */
    public static int getPanelContentY() {
        return iPanelY + iTopBarH;
    }

    public static int getPanelContentH() {
        return iPanelH - iTopBarH;
    }

    /**
     * Three fills from the same top, each one pixel shorter, leave the last two rows in the first
     * two colours as a bottom edge; imgTopBar is drawn over the top, so initPanel and buildTopBar
     * must have run.
     */
    public static void drawPanel(Graphics g) {
        // line 1
        g.setColor( 0x1E2C2F );
        g.fillRect( 0, iPanelY, iScreenWidth, iPanelH );
        // line 2
        g.setColor( 0x213034 );
        g.fillRect( 0, iPanelY, iScreenWidth, iPanelH - 1 );
        // line 3
        g.setColor( 0x474747 );
        g.fillRect( 0, iPanelY, iScreenWidth, iPanelH - 2 );

        imgTopBar.draw( g, 0, iPanelY );
        if (strPanelTitle!=null)
            TextRenderer.drawString( g, iPanelTitleX, iPanelTitleY, strPanelTitle);
    }

    public static void fillBackground( Graphics g ) {
        g.setColor( 0x474747 );
        g.fillRect( 0, 0, iScreenWidth, iScreenHeight );
    }

    // composes the top bar image, mirroring tiles from both screen edges
    private static void buildTopBar() {
        // Tiles are painted in pairs from both edges inward: edge frames 0, then frame 1 left and
        // frame 3 right, then middle frames 2. A 360 wide screen with 30 wide tiles gives 8 half
        // tiles, 2 edge and 4 middle, so each side covers 7 tiles, 210 pixels, overlapping in the
        // middle.
        sTopBarSprite = new Sprite(new Image("/ui-menu-butt-top1x4.png"), 4, 1);
        iTopBarTileW = sTopBarSprite.getWidth();
        iTopBarH = sTopBarSprite.getHeight();
        // Precedence makes this (iTopBarH - line height) >> 1, which centres a text line in the
        // bar.
        iTopBarTextY = iTopBarH - TextRenderer.getLineHeight() >> 1;
        // Tiles are drawn into this screen-wide image once, and drawPanel then draws the image
        // instead of the tiles.
        imgTopBar = new Image(iScreenWidth, iTopBarH);
        Graphics g = imgTopBar.getGraphics();
        int iHalfTiles = (iScreenWidth / iTopBarTileW + 2) / 2 + 1;
        int iEdgeTiles = iHalfTiles / 4;
        int iMiddleTiles = iHalfTiles - 2 - iEdgeTiles;
        iCursorX = 0;
        for (int i = 0; i < iEdgeTiles; i++) {
            sTopBarSprite.setFrame(0);
            sTopBarSprite.setPosition(iCursorX, 0);
            sTopBarSprite.paint(g);
            sTopBarSprite.setFrame(0);
            sTopBarSprite.setPosition(iScreenWidth - iCursorX - iTopBarTileW, 0);
            sTopBarSprite.paint(g);
            iCursorX += iTopBarTileW;
        }
        sTopBarSprite.setFrame(1);
        sTopBarSprite.setPosition(iCursorX, 0);
        sTopBarSprite.paint(g);
        sTopBarSprite.setFrame(3);
        sTopBarSprite.setPosition(iScreenWidth - iCursorX - iTopBarTileW, 0);
        sTopBarSprite.paint(g);
        iCursorX += iTopBarTileW;
        for (int i = 0; i < iMiddleTiles; i++) {
            sTopBarSprite.setFrame(2);
            sTopBarSprite.setPosition(iCursorX, 0);
            sTopBarSprite.paint(g);
            sTopBarSprite.setFrame(2);
            sTopBarSprite.setPosition(iScreenWidth - iCursorX - iTopBarTileW, 0);
            sTopBarSprite.paint(g);
            iCursorX += iTopBarTileW;
        }
    }

    /**
     * Tiles the shade image column by column from the top-left; the counts from initLayout include
     * one extra row and column, so the last tiles can run past the screen edges.
     */
    public static void drawShade( Graphics g ) {
        for (int i = 0; i < iShadeCols; i++) {
            for (int j = 0; j < iShadeRows; j++) {
                imgShade.draw(g, i * iShadeW, j * iShadeH);
            }
        }
    }

    // caches width, height and their halves for every team sprite direction
    private static void updateSpriteMetrics() {
        // Rows 0 to 4 come from the five team1 running sprites, which must be non-null; row 8
        // holds team1Sld and row 9 team1Slu. A 31x40 sprite stores 31, 40, 15 and 20.
        spriteMetrics[0][0] = team1Rd.getWidth();
        spriteMetrics[0][1] = team1Rd.getHeight();
        spriteMetrics[0][2] = spriteMetrics[0][0]>>1;
        spriteMetrics[0][3] = spriteMetrics[0][1]>>1;

        spriteMetrics[1][0] = team1Ru.getWidth();
        spriteMetrics[1][1] = team1Ru.getHeight();
        spriteMetrics[1][2] = spriteMetrics[1][0]>>1;
        spriteMetrics[1][3] = spriteMetrics[1][1]>>1;

        spriteMetrics[2][0] = team1Rll.getWidth();
        spriteMetrics[2][1] = team1Rll.getHeight();
        spriteMetrics[2][2] = spriteMetrics[2][0]>>1;
        spriteMetrics[2][3] = spriteMetrics[2][1]>>1;

        spriteMetrics[3][0] = team1Rld.getWidth();
        spriteMetrics[3][1] = team1Rld.getHeight();
        spriteMetrics[3][2] = spriteMetrics[3][0]>>1;
        spriteMetrics[3][3] = spriteMetrics[3][1]>>1;

        spriteMetrics[4][0] = team1Rlu.getWidth();
        spriteMetrics[4][1] = team1Rlu.getHeight();
        spriteMetrics[4][2] = spriteMetrics[4][0]>>1;
        spriteMetrics[4][3] = spriteMetrics[4][1]>>1;

        // The guard tests team1Su alone but the block also reads team1Sd, team1Sll, team1Sld and
        // team1Slu, so those are expected to load together with it, as loadTeams and
        // loadTrainingAssets do.
        if (team1Su!=null) {
            spriteMetrics[5][0] = team1Su.getWidth();
            spriteMetrics[5][1] = team1Su.getHeight();
            spriteMetrics[5][2] = spriteMetrics[5][0]>>1;
            spriteMetrics[5][3] = spriteMetrics[5][1]>>1;

            spriteMetrics[6][0] = team1Sd.getWidth();
            spriteMetrics[6][1] = team1Sd.getHeight();
            spriteMetrics[6][2] = spriteMetrics[6][0]>>1;
            spriteMetrics[6][3] = spriteMetrics[6][1]>>1;

            spriteMetrics[7][0] = team1Sll.getWidth();
            spriteMetrics[7][1] = team1Sll.getHeight();
            spriteMetrics[7][2] = spriteMetrics[7][0]>>1;
            spriteMetrics[7][3] = spriteMetrics[7][1]>>1;

            spriteMetrics[8][0] = team1Sld.getWidth();
            spriteMetrics[8][1] = team1Sld.getHeight();
            spriteMetrics[8][2] = spriteMetrics[8][0]>>1;
            spriteMetrics[8][3] = spriteMetrics[8][1]>>1;

            spriteMetrics[9][0] = team1Slu.getWidth();
            spriteMetrics[9][1] = team1Slu.getHeight();
            spriteMetrics[9][2] = spriteMetrics[9][0]>>1;
            spriteMetrics[9][3] = spriteMetrics[9][1]>>1;
        }

        // Same pattern for the Ol group: team1Ol and team1Old are read once team1Olh is set, and
        // otherwise rows 10 to 12 keep their earlier values.
        if (team1Olh!=null) {
            spriteMetrics[10][0] = team1Olh.getWidth();
            spriteMetrics[10][1] = team1Olh.getHeight();
            spriteMetrics[10][2] = spriteMetrics[10][0]>>1;
            spriteMetrics[10][3] = spriteMetrics[10][1]>>1;

            spriteMetrics[11][0] = team1Ol.getWidth();
            spriteMetrics[11][1] = team1Ol.getHeight();
            spriteMetrics[11][2] = spriteMetrics[11][0]>>1;
            spriteMetrics[11][3] = spriteMetrics[11][1]>>1;

            spriteMetrics[12][0] = team1Old.getWidth();
            spriteMetrics[12][1] = team1Old.getHeight();
            spriteMetrics[12][2] = spriteMetrics[12][0]>>1;
            spriteMetrics[12][3] = spriteMetrics[12][1]>>1;
        }
    }
}
