/*
 * Loads, holds and releases the images and sprites for the title, menu, language, sound and match
 * screens in static fields, and derives layout sizes from them and from the screen size read when
 * the class is initialized. Each loader has a matching release method that drops its references
 * and calls System.gc, and the drawing helpers assume the matching loader has already run. A
 * wrapped-text list keeps its lines, per-line x positions and a scroll window in shared static
 * state. The load*List methods set that state up, and drawTextList, the scroll methods and
 * dragListTo then read it. Directional input is kept as boolean flags that
 * registerDirectionalInput sets from a movement vector and clearInputFlags resets.
 */
package sk.minotra.game;

import engine.app.GameCanvas;
import engine.graphics.DrawContext;
import engine.graphics.Image;
import engine.sprite.Sprite;
import java.util.Vector;
import sk.minotra.spf.GameData;
import sk.minotra.spf.MyApplication;
import sk.minotra.spf.TextUtil;

/**
 * Main UI/render asset manager and input event bus.
 *
 * This class centralizes:
 * - runtime loading/releasing for menu, language, sound and in-game assets,
 * - shared draw primitives used across gameplay/menu states,
 * - swipe gestures converted into simple boolean flags,
 * - scrolling of wrapped text lists, also by dragging.
 *
 * Screen values are captured at startup from GameCanvas and reused globally.
 */
public final class GameScreen 
{
	/**
	 * Read once, when the class is initialized, from whatever is current on the display. Fields
	 * computed from it in their initializers, such as menuRowWidth, take that same value and are
	 * not recomputed later.
	 */
	public static int screenWidth = GameCanvas.getInstance().getDisplay().getCurrent().getWidth();
	
	public static int screenHeight = GameCanvas.getInstance().getDisplay().getCurrent().getHeight();
    public static int lineSpacing = 15;
    /**
     * These layout values through labelWidth stay zero until initMainLayout assigns them, so code
     * that reads them (for example optionIconsPadding in loadMenuAssets) depends on initMainLayout
     * having run first.
     */
    public static int titleSpacing;
    public static Image rotImage= null;
    public static int rotWidth;
    public static int rotHeight;
    public static int difficultyLevel;
    public static int lineCount;
    public static int itemSpacing;
    public static int rowCount;
    public static int panelWidth;
    public static int gridPadding;
    public static int rightMargin;
    public static int optionIconsPadding;
    public static int itemHeight;
    public static int headerHeight;
    public static int footerHeight;
    public static int labelWidth;
    public static int[] columnOffsets = 
	{
	    5, 60, 75, 10
	};
    public static int[] rowOffsets = 
	{
	    20, 40, 90, 85
	};
    public static int menuPadding = 13;
    public static int textAreaHeight;
    /** Match screens: a result-menu row, the attribute-row base (row height + 20) and the kick-off
     * receiver's shift from x 166. */
    public static int menuRowWidth = screenWidth - 40;
    public static int menuRowHeight = 20;
    public static int rowBase = 40;
    public static int freeKickGap = 0;
    public static Image titleImage = null;

    /**
     * Title position, set by loadTitleAssets; drawMenuPanel adds its horizontal offset to titleX.
     */
    private static int titleX ;
    public static int titleY ;
    public static int titleHeight ;

    private static Image bottomImage = null;

    private static int bottomX ;
    
    private static int bottomY ;

	/**
	 * Two-frame panel strip: drawMenuPanel paints frame 0 just above the square panel and frame 1
	 * just below it, and its frame width is also used as the side of that square.
	 */
	private static Sprite menuSprite = null;
	private static int menuFrameHeight ;
	
	private static int menuX ;
	
	private static int menuY ;
	
	public static int menuFrameWidth ;
	
	/**
	 * Seven-frame button strip; buttonsX and buttonsY place a frame flush with the bottom-right
	 * corner, and its frame height sets the touch band tested by isLeftTouchArea and
	 * isRightTouchArea.
	 */
	private static Sprite buttonsSprite = null;
	
	private static int buttonsX ;
	
	private static int buttonsY ;
	
	private static int buttonsFrameWidth ;
	
	private static int buttonsFrameHeight ;
	/**
	 * Tile image and grid size for drawShade; the column and row counts are computed once in
	 * initMainLayout.
	 */
	private static Image shadeImage;
	private static int shadeWidth;
	private static int shadeHeight;
	private static int shadeColumns;
	private static int shadeRows;
	public static Image logoImage = null;
	public static Image soundImage = null;
	
	public static Sprite menuBgSprite = null;
	public static int menuBgFrameWidth ;
	public static int menuBgFrameHeight ;
	
	public static Sprite menuIconsSprite = null;
	public static int menuIconsFrameWidth ;
	public static int menuIconsFrameHeight ;
	
	public static Sprite bigArrowsSprite = null;
	public static int bigArrowsFrameWidth ;
	public static int slideLimit ;
	public static Sprite smallArrowsSprite = null;
	public static int smallArrowsFrameWidth ;
	public static int smallArrowsFrameHeight ;
	
	public static Sprite iconsSprite = null;
	
	public static Sprite optionIconsSprite = null;
	public static int optionIconsFrameWidth ;
	public static int optionIconsFrameHeight ;
	public static Sprite opponentStatesSprite = null;
	public static Sprite statesSprite = null;
	public static int statesFrameWidth ;
	public static int statesFrameHeight ;
	public static Image statSelImage = null;
	public static Image playerColorImage = null;
	public static int playerColorWidth ;
	public static int playerColorHeight ;
	public static Image dressImage = null;
	public static int dressWidth ;
	public static int dressHeight ;
	
	public static Sprite coinSprite = null;
	public static int coinFrameWidth ;
	public static int coinFrameHeight ;
	
	public static Image mapImage = null;
	public static int mapWidth ;
	public static int mapHeight ;
	
	public static Image grassImage = null;
	public static int grassWidth ;
	public static int grassHeight ;
	
	public static Sprite goalDnSprite = null;
	public static int goalDnFrameWidth ;
	public static Sprite goalDnBtmSprite = null;
	public static int goalDnBtmFrameWidth ;
	public static Sprite midCircleSprite = null;
	public static int midCircleFrameHeight ;
	
	public static Sprite goalUpSprite = null;
	public static Sprite goalUpBtmSprite = null;
	public static int goalUpTotalHeight ;
	public static Image pauseImage = null;
	public static int pauseWidth ;
	public static int pauseHeight ;
	
	public static Sprite cornerSprite = null;
	public static int cornerFrameWidth ;
	public static int cornerFrameHeight ;
	/**
	 * Set to sUpA by both loadTeamPalettes and loadGameAssets, so it shares the team A sprite
	 * object rather than holding a separate copy.
	 */
	public static Sprite activeTeamUpSprite;
	public static Sprite teamAUpSprite = null;
	public static Sprite teamARightSprite = null;
    public static Sprite teamADownSprite = null;
    public static Sprite teamBUpSprite = null;
    public static Sprite teamBRightSprite = null;
    public static Sprite teamBDownSprite = null;
	public static Sprite sUpA = null;
	public static Sprite sDownA = null;
	public static Sprite sRightA = null;
	public static Sprite sRightUpA = null;
	public static Sprite sRightDownA = null;
	public static Sprite sUpB = null;
	public static Sprite sDownB = null;
	public static Sprite sRightB = null;
	public static Sprite sRightUpB = null;
	public static Sprite sRightDownB = null;
	public static Sprite spareSpriteH = null;
	public static Sprite playerUpB = null;
	public static Sprite playerRightUpB = null;
	public static Sprite playerRightB = null;
	public static Sprite playerRightDownB = null;
	public static Sprite playerDownB = null;
	public static Sprite playerUpA = null;
	public static Sprite playerRightUpA = null;
	public static Sprite playerRightA = null;
	public static Sprite playerRightDownA = null;
	public static Sprite playerDownA = null;
	public static Sprite langSprite = null;
	public static int langFrameWidth;
	public static int langFrameHeight;
	public static int boxSpacingX;
	public static int boxSpacingY;
	public static Sprite onOffSprite = null;
	public static int onOffX ;
	public static int onOffOffset;
	public static Sprite langSelectorSprite = null;
    public static Sprite footballSprite = null;
    public static int footballFrameWidth ;
    public static int footballFrameHeight ;
    public static int teamFrameWidth ;
    public static int teamFrameHeight ;
    public static int teamHalfWidth ;
    public static int teamHalfHeight ;
    public static int teamThreeQuarterHeight ;
    /** Ball catching, in px: the catch square side, the highest catchable ball, the height
     * from which a ball rebounds off a player, the lift of a ball held for a throw-in. */
    public static int captureSize ;
    public static int maxCatchHeight ;
    public static int reboundHeight ;
    public static int throwInLift ;
    /** Crossbar height of the goal, which both of Paddle's hit tests use. */
    public static int crossbarHeight = 28;
    /** How far, in px, a player may run past the pitch edge, and the distance at which a player
     * counts as arrived at its target. */
    public static int fieldMargin = 30;
    public static int targetTolerance = 6;
    
    public static Image shadowImage = null;
    public static int shadowWidth ;
    public static int shadowHeight ;
    private static Sprite tableSprite;
    public static int tableCellWidth ;
    public static int tableCellHeight ;
    
    /**
     * Vertical offset that centres the ball frame within the shadow image height, set in
     * loadIngameAssets.
     */
    public static int footballStartY ;
    /** Wrapped text lines of the current list */
    public static Vector itemTexts = new Vector();
	
    public static Sprite selectorSprite = null;
    public static int selectorFrameWidth ;
    
    public static int selectorFrameHeight ;
    public static Image arrowImage = null;
    
    public static int arrowWidth ;
    public static Sprite ad2Sprite = null;
    public static int ad2FrameWidth ;
	private static int ad2FrameHeight;
	public static int ad2OffsetY;
	public static int ad2Step;
    public static int ad2Count = 0;
    public static Image ad1Image = null;
    public static int ad1Width ;
    public static int ad1Height;
	public static int ad1OffsetX;
	public static int ad1Count;
	public static Image bannerImage = null;
	
	public static int spareIntA ;
	public static int spareIntB ;
	private static Sprite gkFaceSprite;
	public static Sprite grndSprite = null;
	public static int grndFrameWidth ;
	public static int grndFrameHeight ;
	public static Sprite face1Sprite = null;
	public static Sprite face2Sprite = null;
	public static Sprite face3Sprite = null;
	public static Sprite face4Sprite = null;
	
	private static Image gamFlagImage;
	public static Image timeImage = null;
    public static int timeWidth ;
    public static Sprite ingameSprite = null;
    public static int ingameFrameWidth ;
    public static int ingameFrameHeight ;
    
	public static Image powerImage = null;
    public static int powerWidth ;
    public static int powerHeight ;
    public static int powerCenterX ;
    public static Sprite xSprite = null;
    
    public static int xFrameWidth ;
    public static int xFrameHeight ;
    
	public static Image kuzelkaImage;
    public static int kuzelkaWidth ;
    public static int kuzelkaHeight ;

	public static Image spareKuzelkaImage = null;
	public static int goalOffsetX ;
	public static int goalOffsetY ;
	public static int midCircleX ;
	
	public static int midCircleY ;
	/**
	 * Index of the first drawn list line; the scroll methods keep it within 0..maxScrollIndex.
	 */
	public static int scrollIndex = 0;
	public static int maxScrollIndex = 0;
	/**
	 * Pointer Y against which dragListTo measures movement. It must hold the drag's starting Y
	 * before the first dragListTo call, and it moves to the pointer after each scroll step.
	 */
	public static int dragAnchor;
	static boolean pendingTap = false;
	
    public static boolean gameOver = false;
    
    public static Image dotImage = null;
    public static int dotWidth ;
    
    private static int midCircleWidth ;
	private static Image spareImageA = null;
	private static Image spareImageB = null;
	private static Sprite spareSprite = null;
	
	private static String currentItemText;
	
	/**
	 * Number of wrapped lines in itemTexts. visibleItemCount is this count capped at the number of
	 * lines that fit in the requested height.
	 */
	private static int itemCount = 0;
	
	private static int visibleItemCount = 0;
	/**
	 * Top y that would centre every wrapped line on screen; equal to the start y that
	 * drawTextListCentered computes.
	 */
	private static int listTopY = 0;
	/**
	 * Per-line x that centres each wrapped line across the screen width, indexed like itemTexts.
	 */
	private static int[] itemXs;
	private static int listDrawY;
	private static int listTotalHeight;
	
	/**
	 * Direction flags set by registerDirectionalInput and read by the is*Pressed getters;
	 * clearInputFlags resets them.
	 */
	private static boolean leftKey = false;
	private static boolean rightKey = false;
	private static boolean downKey = false;
	private static boolean upKey = false;
	/**
	 * When clearInputFlags runs with this set, it is turned into releaseFlag. releaseFlag then
	 * stays true across later clears until clearReleaseFlag is called.
	 */
	private static boolean pendingRelease = false;
	private static boolean releaseFlag = false;
	private static boolean centerKey = false;
	private static boolean spareFlag = false;
	private static int[] spareCounts = new int[2];
	private static int spareLimitA = 50;
	private static int spareLimitB = 150;
    
    /**
     * Sets the fixed menu layout constants, loads the title, rotation, table, button and shade
     * graphics, and derives their placement. It must run before loadMenuAssets, whose
     * optionIconsPadding uses gridPadding.
     */
    public static void initMainLayout() 
    {
		itemSpacing = 10;
		rowCount = 5;
		labelWidth = 20;
		difficultyLevel = 2;
		titleSpacing = 12;
		lineCount = 5;
		panelWidth = 110;
		gridPadding = 4;
		rightMargin = screenWidth - 12;
		itemHeight = 8;
		headerHeight = 27;
		footerHeight = 12;
		loadTitleAssets();
		if ((rotImage = new Image("/rot.png")) != null) {
			rotWidth = rotImage.getWidth();
			rotHeight = rotImage.getHeight();
		}
		// The table sheet is cut into a 3x3 frame grid. drawFieldTable and drawBigTable use frames
		// 0–3 and 5–8 as corners and edges and fill the centre with a solid colour.
		tableCellWidth = (tableSprite = new Sprite(new Image("/table.png"), 3, 3)).getWidth();
		tableCellHeight = tableSprite.getHeight();
		buttonsFrameWidth = (buttonsSprite = new Sprite(new Image("/btns.png"), 7, 1)).getWidth();
		buttonsFrameHeight = buttonsSprite.getHeight();
		// Anchoring at width and height minus one frame keeps the button fully on screen in the
		// bottom-right corner.
		buttonsX = screenWidth - buttonsFrameWidth;
		buttonsY = screenHeight - buttonsFrameHeight;
		shadeWidth = (shadeImage = new Image("/black50.png")).getWidth();
		shadeHeight = shadeImage.getHeight();
		// The +1 adds an extra tile for the remainder of the integer division. For example, a 240
		// px width with 32 px tiles gives 7 + 1 = 8 columns, covering 256 px.
		shadeColumns = screenWidth / shadeWidth + 1;
		shadeRows = screenHeight / shadeHeight + 1;
	}

    /**
     * Returns at once if titleImage is already set, so calling it from both initMainLayout and
     * loadMenuAssets loads the title set only once. releaseMenuAssets nulls titleImage, which
     * makes the next call reload it.
     */
    private static void loadTitleAssets() {
		if (titleImage != null) {
			return;
		}
		titleHeight = (titleImage = new Image("/title.png")).getHeight();
		// Shift binds more loosely than minus, so this is (screenWidth - imageWidth) >> 1, the
		// horizontally centred x. The same pattern appears throughout the file.
		titleX = screenWidth - titleImage.getWidth() >> 1;
		titleY = titleImage.getHeight() >> 1;
		titleY = 0;
		bottomImage = new Image("/bottom.png");
		bottomX = screenWidth - bottomImage.getWidth() >> 1;
		// Aligns the bottom bar's lower edge with the bottom of the screen.
		bottomY = screenHeight - bottomImage.getHeight();
		menuFrameWidth = (menuSprite = new Sprite(new Image("/menu_spr.png"), 1, 2)).getWidth();
		menuFrameHeight = menuSprite.getHeight();
		menuX = screenWidth - menuFrameWidth >> 1;
		// The panel body is a square of side menuFrameWidth (see drawMenuPanel), so the frame
		// width is subtracted from the height as well to centre that square vertically.
		menuY = screenHeight - menuFrameWidth >> 1;
		// From under the title to the bottom of the panel square.
		textAreaHeight = menuY + menuFrameWidth - (titleY + titleHeight);
	}

    /**
     * Loads the six-frame language strip and its two-frame selector. Both box spacings are half
     * the language frame height; for example, a 30 px frame gives a spacing of 15.
     */
    public static void loadLangAssets() {
		langFrameWidth = (langSprite = new Sprite(new Image("/lang.png"), 6, 1)).getWidth();
		langFrameHeight = langSprite.getHeight();
		langSelectorSprite = new Sprite(new Image("/lang_selector.png"), 2, 1);
		boxSpacingX = langFrameHeight >> 1;
		boxSpacingY = langFrameHeight >> 1;
	}

    /**
     * Calls release on both sprites before dropping them, so loadLangAssets must have run, or the
     * first call throws a NullPointerException.
     */
    public static void releaseLangAssets() {
		langSelectorSprite.release();
		langSprite.release();
		langSprite = null;
		langSelectorSprite = null;
		System.gc();
   }

    public static void loadSoundAssets() {
		soundImage = new Image("/snd.png");
	}

    /**
     * Only drops the reference; the image is reclaimed once nothing else holds it.
     */
    public static void releaseSoundAssets() {
		soundImage = null;
		System.gc();
   }
    /**
     * Reuses loadTitleAssets so the panel and title are present, then loads the menu icon, arrow,
     * state and colour graphics. At the end it clears MyApplication.menuAssetsDirty.
     */
    public static void loadMenuAssets() {
		loadTitleAssets();
		menuBgFrameWidth = (menuBgSprite = new Sprite(new Image("/MnuIconsBg.png"), 2, 1)).getWidth();
		menuBgFrameHeight = menuBgSprite.getHeight();
		menuIconsFrameWidth = (menuIconsSprite = new Sprite(new Image("/MnuIcons.png"), 8, 1)).getWidth();
		menuIconsFrameHeight = menuIconsSprite.getHeight();
		bigArrowsFrameWidth = (bigArrowsSprite = new Sprite(new Image("/menuArrowsBig.png"), 4, 1)).getWidth();
		smallArrowsFrameWidth = (smallArrowsSprite = new Sprite(new Image("/menuArrowsSml.png"), 4, 1)).getWidth();
		smallArrowsFrameHeight = smallArrowsSprite.getHeight();
		iconsSprite = new Sprite(new Image("/icons2.png"), 4, 1);
		optionIconsFrameWidth = (optionIconsSprite = new Sprite(new Image("/optIcons.png"), 4, 1)).getWidth();
		optionIconsFrameHeight = optionIconsSprite.getHeight();
		statesFrameWidth = (statesSprite = new Sprite(new Image("/StatesI.png"), 10, 1)).getWidth();
		statesFrameHeight = statesSprite.getHeight();
		statSelImage = new Image("/statSel.png");
		playerColorWidth = (playerColorImage = new Image("/PLclrI.png")).getWidth();
		playerColorHeight = playerColorImage.getHeight();
		// Frame height less twice gridPadding. For example, a 24 px frame with the padding of 4
		// set in initMainLayout gives 24 - 8 = 16.
		optionIconsPadding = optionIconsFrameHeight - (gridPadding << 1);
		MyApplication.menuAssetsDirty = false;
	}

    /**
     * Expects loadMenuAssets to have run: every sprite here except menuSprite is released without
     * a null check. Nulling titleImage lets the next loadTitleAssets call reload the title set.
     */
    public static void releaseMenuAssets() {
		menuBgSprite.release();
		menuBgSprite = null;
		menuIconsSprite.release();
		menuIconsSprite = null;
		bigArrowsSprite.release();
		bigArrowsSprite = null;
		iconsSprite.release();
		iconsSprite = null;
		statesSprite.release();
		statesSprite = null;
		statSelImage = null;
		playerColorImage = null;
		if (menuSprite != null) {
			menuSprite.release();
		}
		bottomImage = null;
		menuSprite = null;
		titleImage = null;
		System.gc();
		System.gc();
		}

    public static void loadLogoImage() {
		logoImage = new Image("/l.png");
	}

	/**
	 * Loads the goalkeeper face strip and the four face strips; it is called from both
	 * loadGameAssets and loadIngameAssets.
	 */
	private static void loadFaceSprites() {
		gkFaceSprite = new Sprite(new Image("/gkFace.png"), 2, 1);
		face1Sprite = new Sprite(new Image("/face1.png"), 3, 1);
		face4Sprite = new Sprite(new Image("/face4.png"), 5, 1);
		face1Sprite = new Sprite(new Image("/face1.png"), 3, 1);
		face2Sprite = new Sprite(new Image("/face2.png"), 5, 1);
		face3Sprite = new Sprite(new Image("/face3.png"), 5, 1);
		face4Sprite = new Sprite(new Image("/face4.png"), 5, 1);
	}
	
    /**
     * Palette files are named by number. For example, paletteA = 3 loads "3.pal", which recolours
     * each shared ".p" sheet. The frame size from playerUpA then sets the team size and ball-catch
     * fields.
     */
    public static void loadTeamPalettes(int paletteA, int paletteB) {
		// Team A sprites use paletteA and team B sprites use paletteB, each applied to the same
		// shared sprite sheets.
		teamAUpSprite = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/tRU.p"), 2, 1);
		teamARightSprite = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/tR.p"), 2, 1);
		teamADownSprite = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/tRD.p"), 2, 1);
		teamBUpSprite = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/tRU.p"), 2, 1);
		teamBRightSprite = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/tR.p"), 2, 1);
		teamBDownSprite = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/tRD.p"), 2, 1);
		playerDownA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/pD.p"), 6, 1);
		playerUpA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/pU.p"), 6, 1);
		playerRightA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/pR.p"), 6, 1);
		playerRightDownA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/pRD.p"), 6, 1);
		playerRightUpA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/pRU.p"), 6, 1);
		sUpA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/sU.p"), 2, 1);
		sDownA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/sD.p"), 2, 1);
		sRightA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/sR.p"), 2, 1);
		sRightUpA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/sRU.p"), 2, 1);
		sRightDownA = new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/sRD.p"), 2, 1);
		activeTeamUpSprite = sUpA;
		playerDownB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/pD.p"), 6, 1);
		playerUpB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/pU.p"), 6, 1);
		playerRightB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/pR.p"), 6, 1);
		playerRightDownB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/pRD.p"), 6, 1);
		playerRightUpB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/pRU.p"), 6, 1);
		sUpB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/sU.p"), 2, 1);
		sDownB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/sD.p"), 2, 1);
		sRightB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/sR.p"), 2, 1);
		sRightUpB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/sRU.p"), 2, 1);
		sRightDownB = new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/sRD.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/gk1.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/gk2.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteA + ".pal", "/gk3.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/gk1.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/gk2.p"), 2, 1);
		new Sprite(MyApplication.loadPalettedImage(paletteB + ".pal", "/gk3.p"), 2, 1);
		// All player sizes come from one team A frame. For example, a 16x24 frame gives half sizes
		// 8 and 12, a three-quarter height of 18, captureSize 16, maxCatchHeight 24, and
		// reboundHeight and throwInLift of 12.
		teamFrameWidth = playerUpA.getWidth();
		teamFrameHeight = playerUpA.getHeight();
		teamHalfWidth = teamFrameWidth >> 1;
		teamHalfHeight = teamFrameHeight >> 1;
		teamThreeQuarterHeight = 3 * teamFrameHeight / 4;
		captureSize = teamFrameWidth;
		maxCatchHeight = teamFrameHeight;
		reboundHeight = teamFrameHeight >> 1;
		throwInLift = teamHalfHeight;
		// Screen size plus half a frame width and a full frame height.
		goalOffsetX = screenWidth + teamHalfWidth;
		goalOffsetY = screenHeight + teamFrameHeight;
	}
	
    /**
     * Clears the whole screen with one fixed fill colour before anything else is drawn.
     */
    public static void drawBackground(DrawContext g) {
		g.setColor(5727744);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

    /**
     * offsetX shifts the panel caps, body and title together, so a caller can slide the whole
     * panel sideways. The title is drawn last, so it sits above the panel.
     */
    public static void drawMenuPanel(DrawContext g,
			int offsetX) {
		menuSprite.setFrame(0);
		menuSprite.setPosition(menuX + offsetX, menuY - menuFrameHeight);
		menuSprite.paint(g);
		menuSprite.setFrame(1);
		menuSprite.setPosition(menuX + offsetX, menuY + menuFrameWidth);
		menuSprite.paint(g);
		g.setColor(15269632);
		g.fillRect(menuX + offsetX, menuY, menuFrameWidth, menuFrameWidth);
		titleImage.draw(g, titleX + offsetX, titleY);
	}

    /**
     * Fills the screen with copies of the shade image on the grid computed in initMainLayout. Its
     * last row and column may run past the screen edge.
     */
    public static void drawShade(DrawContext g) {
		for (int column = 0; column < shadeColumns; column++) {
			for (int row = 0; row < shadeRows; row++) {
				shadeImage.draw(g, column * shadeWidth, row * shadeHeight);
			}
		}
	}

    public static void drawBottomBar(DrawContext g) {
		bottomImage.draw(g, bottomX, bottomY);
	}

    /**
     * Draws a centred columns x rows border from the 3x3 frames and fills the interior with a
     * solid colour; it expects at least 2 columns and 2 rows. For example, with 16 px cells on a
     * 240 px screen, 5 columns start at x = (240 - 80) >> 1 = 80.
     */
    public static void drawFieldTable(DrawContext g, 
			int columns, int rows) {
		int startX = screenWidth - columns * tableCellWidth >> 1;
		int startY = screenHeight - rows * tableCellHeight >> 1;
		tableSprite.setFrame(0);
		tableSprite.setPosition(startX, startY);
		tableSprite.paint(g);
		tableSprite.setFrame(6);
		tableSprite.setPosition(startX, startY + tableCellHeight * (rows - 1));
		tableSprite.paint(g);
		// Top and bottom edges cover only the inner cells 1..columns-2, between the corners drawn
		// before and after the loops.
		for (int cell = 1; cell < columns - 1; cell++) {
			tableSprite.setFrame(1);
			tableSprite.setPosition(startX + tableCellWidth * cell, startY);
			tableSprite.paint(g);
			tableSprite.setFrame(7);
			tableSprite.setPosition(startX + tableCellWidth * cell, startY + tableCellHeight * (rows - 1));
			tableSprite.paint(g);
		}
		for (int cell = 1; cell < rows - 1; cell++) {
			tableSprite.setFrame(3);
			tableSprite.setPosition(startX, startY + cell * tableCellHeight);
			tableSprite.paint(g);
			tableSprite.setFrame(5);
			tableSprite.setPosition(startX + tableCellWidth * (columns - 1), startY + cell * tableCellHeight);
			tableSprite.paint(g);
		}
		tableSprite.setFrame(2);
		tableSprite.setPosition(startX + tableCellWidth * (columns - 1), startY);
		tableSprite.paint(g);
		tableSprite.setFrame(8);
		tableSprite.setPosition(startX + tableCellWidth * (columns - 1), startY + tableCellHeight * (rows - 1));
		tableSprite.paint(g);
		g.setColor(15269632);
		// The interior is (columns - 2) x (rows - 2) cells, starting one cell in from the top-left
		// corner.
		g.fillRect(startX + tableCellWidth, startY + tableCellHeight, tableCellWidth * (columns - 2), tableCellHeight * (rows - 2));
	}

    /**
     * Same border layout as drawFieldTable, fixed at 10x10 cells. The interior fill is 8 cells
     * each way, written as << 3.
     */
    public static void drawBigTable(DrawContext g) {
		int startX = screenWidth - 10 * tableCellWidth >> 1;
		int startY = screenHeight - 10 * tableCellHeight >> 1;
		tableSprite.setFrame(0);
		tableSprite.setPosition(startX, startY);
		tableSprite.paint(g);
		tableSprite.setFrame(6);
		tableSprite.setPosition(startX, startY + tableCellHeight * 9);
		tableSprite.paint(g);
		for (int cell = 1; cell < 9; cell++) {
			tableSprite.setFrame(1);
			tableSprite.setPosition(startX + tableCellWidth * cell, startY);
			tableSprite.paint(g);
			tableSprite.setFrame(7);
			tableSprite.setPosition(startX + tableCellWidth * cell, startY + tableCellHeight * 9);
			tableSprite.paint(g);
		}
		for (int cell = 1; cell < 9; cell++) {
			tableSprite.setFrame(3);
			tableSprite.setPosition(startX, startY + cell * tableCellHeight);
			tableSprite.paint(g);
			tableSprite.setFrame(5);
			tableSprite.setPosition(startX + tableCellWidth * 9, startY + cell * tableCellHeight);
			tableSprite.paint(g);
		}
		tableSprite.setFrame(2);
		tableSprite.setPosition(startX + tableCellWidth * 9, startY);
		tableSprite.paint(g);
		tableSprite.setFrame(8);
		tableSprite.setPosition(startX + tableCellWidth * 9, startY + tableCellHeight * 9);
		tableSprite.paint(g);
		g.setColor(15269632);
		g.fillRect(startX + tableCellWidth, startY + tableCellHeight, tableCellWidth << 3, tableCellHeight << 3);
	}
    
	/**
	 * Loads a subset of match graphics and builds both teams' player sprites from the fixed
	 * palettes "1.pal" and "2.pal". Team sizes here come from playerDownB, unlike
	 * loadTeamPalettes, which uses playerUpA.
	 */
	public static void loadGameAssets() {
		grassWidth = (grassImage = new Image("/grass.png")).getWidth();
		grassHeight = grassImage.getHeight();
		tableCellWidth = (tableSprite = new Sprite(new Image("/table.png"), 3, 3)).getWidth();
		tableCellHeight = tableSprite.getHeight();
		powerWidth = (powerImage = new Image("/power.png")).getWidth();
		powerHeight = powerImage.getHeight();
		powerCenterX = powerWidth >> 1;
		// Adds 6 px to the stored width of the two-frame x sprite; the frame itself is not
		// changed.
		xFrameWidth = (xSprite = new Sprite(new Image("/x.png"), 2, 1)).getWidth() + 6;
		xFrameHeight = xSprite.getHeight();
		selectorFrameWidth = (selectorSprite = new Sprite(new Image("/selector.png"), 2, 1)).getWidth();
		selectorFrameHeight = selectorSprite.getHeight();
		// Reset before summing so repeated loads do not add onto an earlier total. The total is
		// the height of the top goal sprite plus its bottom sprite.
		goalUpTotalHeight = 0;
		goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
		goalUpTotalHeight += goalUpSprite.getHeight();
		goalUpBtmSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
		goalUpTotalHeight += goalUpBtmSprite.getHeight();
		goalDnFrameWidth = goalUpBtmSprite.getWidth();
		footballSprite = new Sprite(new Image("/football.png"), 5, 1);
		kuzelkaWidth = (kuzelkaImage = new Image("/kuzelka.png")).getWidth();
		kuzelkaHeight = kuzelkaImage.getHeight();
		playerDownA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pD.p"), 6, 1);
		playerUpA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pU.p"), 6, 1);
		playerRightA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pR.p"), 6, 1);
		playerRightDownA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pRD.p"), 6, 1);
		playerRightUpA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pRU.p"), 6, 1);
		sUpA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sU.p"), 2, 1);
		sDownA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sD.p"), 2, 1);
		sRightA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sR.p"), 2, 1);
		sRightUpA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sRU.p"), 2, 1);
		sRightDownA = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sRD.p"), 2, 1);
		playerDownB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pD.p"), 6, 1);
		playerUpB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pU.p"), 6, 1);
		playerRightB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pR.p"), 6, 1);
		playerRightDownB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pRD.p"), 6, 1);
		playerRightUpB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pRU.p"), 6, 1);
		sUpB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sU.p"), 2, 1);
		sDownB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sD.p"), 2, 1);
		sRightB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sR.p"), 2, 1);
		sRightUpB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sRU.p"), 2, 1);
		sRightDownB = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sRD.p"), 2, 1);
		loadFaceSprites();
		activeTeamUpSprite = sUpA;
		teamFrameWidth = playerDownB.getWidth();
		teamFrameHeight = playerDownB.getHeight();
		teamHalfWidth = teamFrameWidth >> 1;
		teamHalfHeight = teamFrameHeight >> 1;
		teamThreeQuarterHeight = 3 * teamFrameHeight / 4;
		captureSize = teamFrameWidth;
		maxCatchHeight = teamFrameHeight;
		reboundHeight = teamFrameHeight >> 1;
		throwInLift = teamHalfHeight;
	}
	
	/**
	 * Only drops references, without calling release() on the sprites. Any field not listed here,
	 * such as the player sprites, keeps its object.
	 */
	public static void releaseGameAssets() {
		grassImage = null;
		powerImage = null;
		xSprite = null;
		selectorSprite = null;
		goalUpSprite = null;
		goalUpBtmSprite = null;
		footballSprite = null;
		System.gc();
    }
	/**
	 * Full match loader: pitch, goal, ball, ad, HUD and face graphics, then both teams through
	 * loadTeamPalettes. It overwrites any sprites that loadGameAssets created for the same fields.
	 * The println calls mark progress through the load.
	 */
	public static void loadIngameAssets() {
		System.out.println("load groundu - in()");
		coinFrameWidth = (coinSprite = new Sprite(new Image("/coin.png"), 7, 1)).getWidth();
		coinFrameHeight = coinSprite.getHeight();
		System.out.println("1");
		mapWidth = (mapImage = new Image("/map.png")).getWidth();
		mapHeight = mapImage.getHeight();
		System.out.println("2");
		footballFrameWidth = (footballSprite = new Sprite(new Image("/football.png"), 5, 1)).getWidth();
		footballFrameHeight = footballSprite.getHeight();
		System.out.println("3");
		grassWidth = (grassImage = new Image("/grass.png")).getWidth();
		grassHeight = grassImage.getHeight();
		System.out.println("4");
		goalDnFrameWidth = (goalDnSprite = new Sprite(new Image("/goalDn.png"), 3, 1)).getWidth();
		System.out.println("5");
		goalDnBtmFrameWidth = (goalDnBtmSprite = new Sprite(new Image("/goalDnBtm.png"), 3, 1)).getWidth();
		goalUpTotalHeight = 0;
		System.out.println("6");
		goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
		goalUpTotalHeight += goalUpSprite.getHeight();
		goalUpBtmSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
		goalUpTotalHeight += goalUpBtmSprite.getHeight();
		dotWidth = (dotImage = new Image("/dot.png")).getWidth();
		System.out.println("7");
		midCircleWidth = (midCircleSprite = new Sprite(new Image("/midCyrcle.png"), 1, 1)).getWidth();
		midCircleFrameHeight = midCircleSprite.getHeight();
		cornerFrameWidth = (cornerSprite = new Sprite(new Image("/crnr.png"), 4, 1)).getWidth();
		cornerFrameHeight = cornerSprite.getHeight();
		shadowWidth = (shadowImage = new Image("/shadow.png")).getWidth();
		shadowHeight = shadowImage.getHeight();
		System.out.println("8");
		selectorFrameWidth = (selectorSprite = new Sprite(new Image("/selector.png"), 2, 1)).getWidth();
		selectorFrameHeight = selectorSprite.getHeight();
		arrowWidth = (arrowImage = new Image("/arrow.png")).getWidth();
		// (shadowHeight - ballHeight) >> 1 puts the ball centred within the shadow's height. If
		// the ball is taller than the shadow, the value is negative.
		footballStartY = shadowHeight - footballSprite.getHeight() >> 1;
		System.out.println("9");
		grndFrameWidth = (grndSprite = new Sprite(new Image("/grnd.png"), 1, 1)).getWidth();
		grndFrameHeight = grndSprite.getHeight();
		System.out.println("formacie: " + grndFrameWidth);
		ad1Width = (ad1Image = new Image("/ad1.png")).getWidth();
		ad1Height = ad1Image.getHeight();
		// round the number of ad tiles up so they cover the whole width
		if ((ad1Count = 453 / ad1Width) * ad1Width < 453) {
			ad1Count++;
		}
		// Centres the tiled row on the 453 span, so overhang is split between both ends. For
		// example, 40 px tiles give 12 tiles covering 480 px, and (453 - 480) >> 1 = -14, because
		// the arithmetic shift rounds down.
		ad1OffsetX = 453 - ad1Count * ad1Width >> 1;
		ad2FrameWidth = (ad2Sprite = new Sprite(new Image("/ad2.png"), 2, 1)).getWidth();
		// Each step is the frame height minus a quarter of it, so consecutive frames overlap by a
		// quarter. For example, a 40 px frame gives a step of 30, a count of 664 / 30 = 22, and an
		// offset of (664 - (660 + 20)) >> 1 = -8.
		ad2Step = (ad2FrameHeight = ad2Sprite.getHeight()) - (ad2FrameHeight >> 2);
		ad2Count = 664 / ad2Step;
		ad2OffsetY = 664 - (ad2Count * ad2Step + (ad2FrameHeight >> 1)) >> 1;
		loadFaceSprites();
		System.out.println("11");
		// Team indices are zero-based while palette files are numbered from 1, so team 0 loads
		// "1.pal".
		loadTeamPalettes(GameData.playerTeam + 1, GameData.opponentTeam + 1);
		System.out.println("11.1");
		timeWidth = (timeImage = new Image("/time.png")).getWidth();
		System.out.println("11.2");
		pauseWidth = (pauseImage = new Image("/pause.png")).getWidth();
		pauseHeight = pauseImage.getHeight();
		System.out.println("11.3");
		System.out.println("11.4");
		ingameFrameWidth = (ingameSprite = new Sprite(new Image("/ingame.png"), 4, 1)).getWidth();
		ingameFrameHeight = ingameSprite.getHeight();
		onOffSprite = new Sprite(new Image("/onoff.png"), 2, 1);
		// Places the on/off sprite against the right edge of an in-game frame, shifted 2 px right.
		onOffX = ingameFrameWidth - onOffSprite.getWidth() + 2;
		onOffOffset = -2;
		powerWidth = (powerImage = new Image("/power.png")).getWidth();
		powerHeight = powerImage.getHeight();
		powerCenterX = powerWidth >> 1;
		gamFlagImage = new Image("/GamFlag.png");
		bigArrowsFrameWidth = (bigArrowsSprite = new Sprite(new Image("/menuArrowsBig.png"), 4, 1)).getWidth();
		// The toss arrow slides from the centre until it reaches the team name on the winning side.
		slideLimit = (screenWidth - bigArrowsFrameWidth >> 1) - itemSpacing;
		// Centres the circle horizontally on the 453 span. Vertically it is centred as if the
		// sprite were twice its frame height; for example, a 60 px frame gives (664 - 120) >> 1 =
		// 272.
		midCircleX = 453 - midCircleWidth >> 1;
		midCircleY = 664 - (midCircleFrameHeight << 1) >> 1;
		System.out.println("12");
		System.out.println("load groundu - out()");
	}

	/**
	 * Paints frame 2 of the button strip flush with the bottom-left corner.
	 */
	public static void drawLeftButton(DrawContext g,
			int frame) {
		buttonsSprite.setFrame(2);
		buttonsSprite.setPosition(0, buttonsY);
		buttonsSprite.paint(g);
	}

	 /**
	  * Paints the requested frame flush with the bottom-right corner, on the same row as the left
	  * button.
	  */
	 public static void drawRightButton(DrawContext g,
				int frame) {
		buttonsSprite.setFrame(frame);
		buttonsSprite.setPosition(buttonsX, buttonsY);
		buttonsSprite.paint(g);
	}
	/**
	 * Hit test for the left soft button: any point in the left half (x equal to the centre
	 * included) whose y is within one button height of the bottom. For example, on a 240x320
	 * screen with 30 px buttons, this means x <= 120 and y >= 290.
	 */
	public static boolean isLeftTouchArea(int x, int y) {
		if (x > screenWidth / 2) {
			return false;
		}
		if (y < screenHeight - buttonsFrameHeight) {
			return false;
		}
		return true;
	}
    
	/**
	 * Mirror of isLeftTouchArea. A point exactly at screenWidth / 2 passes both tests.
	 */
	public static boolean isRightTouchArea(int x, int y) {
		if (x < screenWidth / 2) {
			return false;
		}
		if (y < screenHeight - buttonsFrameHeight) {
			return false;
		}
		return true;
	}

	public static int getListTopY() {
		return listTopY;
	}

	/**
	 * Wraps the text stored under key to the given width and resets the scroll to the top. The
	 * visible count is capped at the number of wrapped lines. For example, a height of 100 with 12
	 * px text fits 8 lines, so 20 wrapped lines give maxScrollIndex 12, while 5 lines give 5
	 * visible and 0.
	 */
	public static void loadLocalizedList(String key, int width, int height) {
		scrollIndex = 0;
		itemCount = 0;
		maxScrollIndex = 0;
		visibleItemCount = height / TextUtil.fontHeight();
		listTotalHeight = (itemCount = (itemTexts = TextUtil.wrapText(MyApplication.texts.get(key), width)).size()) * TextUtil.fontHeight();
		visibleItemCount = visibleItemCount > itemCount ? itemCount : visibleItemCount;
		if (itemCount > visibleItemCount) {
			maxScrollIndex = itemCount - visibleItemCount;
		}
		listTopY = screenHeight - itemCount * TextUtil.fontHeight() >> 1;
		// A fresh array sized to this list, so x positions from an earlier list are never reused.
		itemXs = new int[itemCount];
		for (int line = itemCount - 1; line >= 0; line--) {
			itemXs[line] = screenWidth - TextUtil.stringWidth((String) itemTexts.elementAt(line)) >> 1;
		}
	}
	
	/**
	 * Same setup as loadLocalizedList, but wraps the given text directly instead of looking it up
	 * by key.
	 */
	public static void loadTextList(String text, int width, int height) {
		scrollIndex = 0;
		itemCount = 0;
		maxScrollIndex = 0;
		visibleItemCount = height / TextUtil.fontHeight();
		itemCount = (itemTexts = TextUtil.wrapText(text, width)).size();
		visibleItemCount = visibleItemCount > itemCount ? itemCount : visibleItemCount;
		listTotalHeight = itemCount * TextUtil.fontHeight();
		if (itemCount > visibleItemCount) {
			maxScrollIndex = itemCount - visibleItemCount;
		}
		listTopY = screenHeight - itemCount * TextUtil.fontHeight() >> 1;
		itemXs = new int[itemCount];
		for (int line = itemCount - 1; line >= 0; line--) {
			itemXs[line] = screenWidth - TextUtil.stringWidth((String) itemTexts.elementAt(line)) >> 1;
		}
	}
	
	/**
	 * Draws the window of visibleItemCount lines starting at scrollIndex, one font height apart
	 * from y, each centred and shifted by offsetX. A load*List call must come first so itemXs and
	 * the counts match itemTexts.
	 */
	public static void drawTextList(DrawContext g, int offsetX, int y) {
		listDrawY = y;
		for (int line = scrollIndex; line < scrollIndex + visibleItemCount; line++) {
			currentItemText = itemTexts.elementAt(line).toString();
			TextUtil.drawString(g, offsetX + itemXs[line], listDrawY, currentItemText);
			listDrawY += TextUtil.fontHeight();
		}
	}
	
	  /**
	   * Same window as drawTextList, but the start y is computed from the full line count, which
	   * equals listTopY. The block is therefore centred only when every line is visible.
	   */
	  public static void drawTextListCentered(DrawContext g)
	    {
		listDrawY = screenHeight - itemTexts.size() * TextUtil.fontHeight() >> 1;
		for (int line = scrollIndex; line < scrollIndex + visibleItemCount; line++) {
			currentItemText = itemTexts.elementAt(line).toString();
			TextUtil.drawString(g, itemXs[line], listDrawY, currentItemText);
			listDrawY += TextUtil.fontHeight();
		}
		}
	  public static int getListTotalHeight() {
			return listTotalHeight;
		}
	  /**
	   * Pre-decrements and clamps, so calling it at the top leaves scrollIndex at 0.
	   */
	  public static void scrollListUp() {
			if (--scrollIndex < 0) {
				scrollIndex = 0;
			}
		}

		/**
		 * Clamps at maxScrollIndex, which is 0 when every line fits, so the list then never moves.
		 */
		public static void scrollListDown() {
			if (++scrollIndex > maxScrollIndex) {
				scrollIndex = maxScrollIndex;
			}
		}
		
    public static boolean canScrollUp()
	{
		if (scrollIndex != 0) {
			return true;
		}
		return false;
	}
    
    /**
     * Compares against maxScrollIndex rather than the line count. When every line fits, both are 0
     * and this returns false.
     */
    public static boolean canScrollDown() {
		if (scrollIndex != maxScrollIndex) {
			return true;
		}
		return false;
	}

    /** Scrolls by one line once the drag has moved at least a line height. */
    public static boolean dragListTo(int pointerY) {
		int delta;
		// A positive delta means the pointer moved up, which advances the list by one line. For
		// example, with 12 px text, anchor 200 and pointer 185, delta 15 triggers scrollListDown
		// and the anchor becomes 185. Since the anchor jumps to the pointer, a move of several
		// line heights still scrolls only one line per call.
		if (Math.abs(delta = dragAnchor - pointerY) >= TextUtil.fontHeight()) {
			if (delta > 0) {
				scrollListDown();
			}
			if (delta < 0) {
				scrollListUp();
			}
			dragAnchor = pointerY;
			return true;
		}
		return false;
	}
	
	/**
	 * Empty body: the call draws nothing, and the hit tests below always return false.
	 */
	public static void drawPlaceholder(DrawContext g,
								int visible) {
	
	}

	public static boolean isPlaceholderHit(int x, int y)
    {
    	return false;
    }

    public static boolean isPlaceholderTap(int x, int y)
    {
    	return false;
    }

	/**
	 * Only the dominant axis sets a flag, and a tie goes to the vertical axis. For example, dx 5
	 * and dy -10 sets upKey, and dx 0 with dy 0 also sets upKey. Flags from earlier calls stay set
	 * until clearInputFlags.
	 */
	public static void registerDirectionalInput(int dx, int dy) {
		if (Math.abs(0 - dx) > Math.abs(0 - dy)) {
			if (dx > 0) {
				rightKey = true;
				return;
			}
			leftKey = true;
			return;
		}
		if (dy > 0) {
			downKey = true;
			return;
		}
		upKey = true;
	}

	/**
	 * Resets the direction and centre flags. A release recorded since the last clear is promoted
	 * to releaseFlag, which these resets do not touch.
	 */
	public static void clearInputFlags() {
		leftKey = false;
		rightKey = false;
		upKey = false;
		downKey = false;
		centerKey = false;
		if (pendingRelease) {
			pendingRelease = false;
			releaseFlag = true;
		}
	}
    
	public static boolean isLeftPressed()
    {
    	return leftKey;
    }
    
    public static boolean isRightPressed()
    {
    	return rightKey;
    }
    
    /**
     * Always returns false; no held state is tracked.
     */
    public static boolean isActionHeld()
    {
    	return false;
    }
    
    public static boolean isUpPressed()
    {
    	return upKey;
    }
    
    public static boolean isDownPressed()
    {
    	return downKey;
    }
    
    public static boolean isCenterPressed()
    {
    	return centerKey;
    }
    
    /**
     * Stays true after clearInputFlags promotes a release, until clearReleaseFlag is called.
     */
    public static boolean wasReleased()
    {	
    	return releaseFlag;
    }
    
    public static void clearReleaseFlag() {
    	releaseFlag = false;
    }
    
    /**
     * Empty body: pointer movement is not tracked here, and list dragging goes through dragListTo
     * instead.
     */
    public static void onPointerMove(int x, int y) {
		
	}

	// nothing to do here 
    public static void onTick() {
		
	}

	/**
	 * Empty body; nothing is saved or released on pause.
	 */
	public static void onPause() {
		
	}
	
	/**
	 * Empty body; calling it draws nothing.
	 */
	public static void drawHudHook(DrawContext g) 
	{
	}
}
