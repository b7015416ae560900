/*
 * Loads the game's images and sprite sheets into shared static fields and derives layout numbers
 * from them and from the display size read when the class loads. init() sets the margins, the
 * bottom-corner buttons, the bar and shade buffers, and renders the top bar image. The group
 * loaders (language, menu, tutorial, ground and teams) fill their own fields, and the matching
 * release methods null them and call System.gc() to free memory. Drawing helpers read these
 * fields, so each must run after its group is loaded and before it is released. The rest of the
 * class wraps text into a scrollable window of lines, lays out a titled panel, and keeps
 * swipe-direction flags that registerSwipe sets and clearSwipes resets.
 */
package sk.minotra.spf;

import java.util.Vector;

import engine.app.AppRuntime;
import engine.game.Sprite;
import engine.ui.Graphics;
import engine.ui.Image;

/**
 * All state is static and shared by every caller, so a later load overwrites whatever an earlier
 * load left in the same fields.
 */
public final class GameAssets {
    /**
     * Read once, when the class is initialised; every layout value below is derived from these two
     * sizes, so a later change of the display's size does not reach them.
     */
    static int screenWidth = AppRuntime.getInstance().getDisplay().getCurrent().getWidth();
    static int screenHeight = AppRuntime.getInstance().getDisplay().getCurrent().getHeight();
    /**
     * Set by init from the bar background's height; pauseY adds it, so init must run before the
     * tutorial or ground loads or the pause icon is placed as if the bar had zero height.
     */
    static int barHeight;
    public static int marginLarge;
    public static int marginTiny;
    public static int buttonQuarterHeight;
    public static int marginMedium;
    public static int marginSmall;
    private static int buttonInset;
    public static int contentWidth;
    public static int submenuInnerHeight;
    public static int marginCompact;
    public static Image barBackImage;
    public static int barBackWidth;
    /**
     * Number of bar background tiles needed to span the screen: screenWidth / barBackWidth + 1,
     * e.g. 240 / 50 + 1 = 5 tiles covering 250 px.
     */
    public static int barBackTileCount;
    public static int menuVisibleItems;
    /**
     * Matches the 13 rows allocated for spriteMetrics.
     */
    public static int spriteMetricCount;
    /**
     * One twentieth of the power bar's width, e.g. 100 px gives 5 px per step.
     */
    public static int powerStep;
    /**
     * Screen-wide buffer of barHeight rows; barGraphics is kept so callers can paint into it
     * without fetching a new Graphics.
     */
    static Image barImage;
    static Graphics barGraphics;
    public static Sprite submenuPassiveSprite;
    public static int submenuPassiveWidth;
    public static int submenuPassiveHeight;
    private static Image topBarImage;
    public static Image titleImage;
    public static int titleX;
    public static int titleHeight;
    private static Image bottomImage;
    private static Sprite topBarSprite;
    private static int topBarTileWidth;
    public static int topBarHeight;
    /**
     * Offset that centres one text line vertically inside the top bar, set by createTopBar.
     */
    public static int topBarTextY;
    private static Sprite menuSprite;
    public static int menuSpriteWidth;
    private static int menuSpriteHeight;
    private static int menuSpriteX;
    private static int menuSpriteY;
    public static Sprite uiButtonsSprite;
    /**
     * Left edge of the bottom-right button: the screen width less one button and one margin.
     */
    private static int rightButtonX;
    private static int buttonY;
    public static int uiButtonWidth;
    public static int uiButtonHeight;
    /**
     * Button margins are a quarter of the button's size, e.g. a 48 x 40 button gets 12 px
     * horizontally and 10 px vertically.
     */
    private static int buttonMarginX;
    private static int buttonMarginY;
    public static Sprite pointsSprite;
    public static Image logoImage;
    public static Image soundImage;
    public static Sprite menuButtonSprite;
    public static int menuButtonWidth;
    public static int menuButtonHeight;
    public static Image playButtonImage;
    public static int playButtonWidth;
    public static int playButtonHeight;
    public static Image buttonSelectorImage;
    public static int buttonSelectorWidth;
    public static int buttonSelectorHeight;
    public static Image playSelectorImage;
    public static int playSelectorWidth;
    public static int playSelectorHeight;
    private static Sprite menuIconsSprite;
    private static Sprite bigArrowsSprite;
    public static Sprite smallArrowsSprite;
    public static int smallArrowWidth;
    public static int smallArrowHeight;
    private static Sprite iconsSprite;
    public static Sprite submenuButtonSprite;
    public static int submenuButtonWidth;
    public static int submenuButtonHeight;
    public static Sprite spareSprite;
    public static Sprite statesSprite;
    public static int stateWidth;
    public static int stateHeight;
    public static Image stateSelectorImage;
    public static Image playerColorImage;
    public static int playerColorWidth;
    public static int playerColorHeight;
    public static Sprite coinSprite;
    public static int coinWidth;
    public static int coinHeight;
    public static Image mapImage;
    public static int mapWidth;
    public static int mapHeight;
    public static Sprite smallPointsSprite;
    public static Image grassImage;
    public static int grassWidth;
    public static int grassHeight;
    public static Sprite goalDownSprite;
    public static int goalUpWidth;
    public static Sprite goalDownBottomSprite;
    public static int goalDownWidth;
    public static Image dotImage;
    public static int dotWidth;
    public static Sprite midCircleSprite;
    private static int midCircleWidth;
    public static int midCircleHeight;
    public static Sprite goalUpSprite;
    public static Sprite goalUpBottomSprite;
    public static int goalUpHeight;
    private static Sprite standShadowSprite;
    private static int standShadowWidth;
    private static int standShadowHeight;
    public static Image pauseImage;
    public static int pauseWidth;
    public static int pauseHeight;
    private static int pauseX;
    private static int pauseY;
    private static Sprite flagBackSprite;
    private static int flagBackTileWidth;
    public static int flagBackTileHeight;
    public static Sprite cornerSprite;
    public static int cornerWidth;
    public static int cornerHeight;
    public static Sprite cornerFlagSprite;
    public static int cornerFlagHeight;
    public static Sprite currentStandSprite;
    public static Sprite awayOlhSprite;
    public static Sprite awayOlSprite;
    public static Sprite awayOldSprite;
    public static Sprite homeOlhSprite;
    public static Sprite homeOlSprite;
    public static Sprite homeOldSprite;
    public static Sprite awayStandUpSprite;
    public static Sprite awayStandDownSprite;
    public static Sprite awayStandLeftSprite;
    public static Sprite awayStandLeftUpSprite;
    public static Sprite awayStandLeftDownSprite;
    public static Sprite homeStandUpSprite;
    public static Sprite homeStandDownSprite;
    public static Sprite homeStandLeftSprite;
    public static Sprite homeStandLeftUpSprite;
    public static Sprite homeStandLeftDownSprite;
    public static Sprite spareTeamSprite;
    public static Sprite awayRunUpSprite;
    public static Sprite awayRunLeftUpSprite;
    public static Sprite awayRunLeftSprite;
    public static Sprite awayRunLeftDownSprite;
    public static Sprite awayRunDownSprite;
    public static Sprite awayShotSprite;
    public static Sprite homeRunUpSprite;
    public static Sprite homeRunLeftUpSprite;
    public static Sprite homeRunLeftSprite;
    public static Sprite homeRunLeftDownSprite;
    public static Sprite homeRunDownSprite;
    public static Sprite homeShotSprite;
    public static Sprite languageSprite;
    public static int languageWidth;
    public static int languageHeight;
    public static Image flagSelectorImage;
    private static int flagSelectorWidth;
    private static int flagSelectorHeight;
    /**
     * Offsets that centre the selector frame over a flag frame; negative when the selector is
     * larger, e.g. flag 40 px and selector 44 px give -2.
     */
    public static int flagSelectorOffsetX;
    public static int flagSelectorOffsetY;
    public static Image ballImage;
    public static int ballWidth;
    public static int ballHeight;
    public static int ballHalfWidth;
    public static int playerWidth;
    public static int playerHeight;
    public static int playerHalfWidth;
    public static int playerHalfHeight;
    public static int playerThreeQuarterHeight;
    public static Image ballShadowImage;
    private static int ballShadowWidth;
    private static int ballShadowHeight;
    public static int ballShadowHalfWidth;
    private static Sprite tableSprite;
    public static int tableTileWidth;
    public static int tableTileHeight;
    /**
     * Half the height difference between the ball shadow and the ball, so the two can share a
     * centre line.
     */
    public static int ballShadowOffsetY;
    /**
     * Wrapped lines of the current text; set by setText or setTextByKey, and its elements are read
     * as strings.
     */
    static Vector textLines;
    public static Sprite selectorSprite;
    static int selectorWidth;
    static int selectorHeight;
    static int selectorHalfWidth;
    static int selectorHalfHeight;
    static int selectorQuarterHeight;
    public static Image arrowImage;
    static int arrowWidth;
    public static Sprite sideAdSprite;
    public static int sideAdWidth;
    public static int sideAdHeight;
    /**
     * sideAdCount tiles of sideAdHeight, started at sideAdStartY so the overhang is split evenly
     * between both ends of the 636 span.
     */
    public static int sideAdStartY;
    public static int sideAdCount;
    public static Image adImage;
    static int adWidth;
    static int adHeight;
    public static Image secondAdImage;
    static int secondAdWidth;
    static int secondAdHeight;
    /**
     * adCount tiles of adWidth starting at adStartX, centred on the 382 px pitch width; the start
     * is negative when the tiles overhang.
     */
    static int adStartX;
    static int adCount;
    public static Image spareImage;
    public static Sprite groundSprite;
    public static int groundWidth;
    public static int groundHeight;
    public static Sprite formationSprite;
    private static int formationWidth;
    private static int formationHeight;
    public static int formationHalfWidth;
    public static int formationHalfHeight;
    public static Image clockImage;
    public static int clockWidth;
    public static int clockHeight;
    public static Image powerImage;
    public static int powerWidth;
    public static int powerHeight;
    public static int powerHalfWidth;
    public static Sprite crossSprite;
    /**
     * Horizontal pitch between cross markers: one frame width plus 6 px of gap.
     */
    public static int crossSpacing;
    public static int crossHeight;
    private static Image gameFlagImage;
    public static Image coneImage;
    public static int coneWidth;
    public static int coneHeight;
    public static Image reserveImage;
    private static Image hiddenImage;
    private static Image backupImage;
    private static Sprite backupSprite;
    /**
     * A point just past the right and bottom screen edges, by half a player's width and by a full
     * player height, for placing a player out of sight.
     */
    public static int offscreenX;
    public static int offscreenY;
    public static int midCircleX;
    public static int midCircleY;
    public static Image listArrowImage;
    public static int listArrowWidth;
    public static int listArrowHeight;
    public static Image editImage;
    public static int editWidth;
    public static int editHeight;
    public static Image versusImage;
    public static int versusWidth;
    public static int versusHeight;
    public static Sprite jerseySprite;
    public static int jerseyWidth;
    public static int jerseyHeight;
    private static Image shadeImage;
    private static int shadeWidth;
    private static int shadeHeight;
    public static Sprite leftBarFlagSprite;
    public static int leftBarFlagWidth;
    public static Sprite rightBarFlagSprite;
    public static int rightBarFlagWidth;
    public static Sprite barFlagsSprite;
    public static int barFlagsWidth;
    public static int ballTextOffsetY;
    /**
     * One row per player animation holding width, height, half width and half height, filled by
     * computeSpriteMetrics.
     */
    public static int[][] spriteMetrics;
    /**
     * 2 on screens at least 360 px wide, otherwise 1, set by init.
     */
    public static int scale;
    /**
     * Tile counts for the stand shadows, each two more than fits on screen so a row or column
     * shifted by part of a tile still reaches the far edge.
     */
    private static int shadowColumns;
    private static int shadowRows;
    /**
     * Screen positions of the left and top stands, set from the camera by setStandShadowOffset and
     * read by drawStandShadows.
     */
    private static int leftStandX;
    private static int leftStandY;
    private static int topStandX;
    private static int topStandY;
    /**
     * Scratch cursors for the shadow loops, kept as fields rather than locals.
     */
    private static int shadowDrawX;
    private static int shadowDrawY;
    private static int tileDrawX;
    private static int tileDrawY;
    static int textMode;
    private static String currentLine;
    private static int lineCount;
    /**
     * Text window state: visibleLines lines are shown from index firstLine, and scrolling keeps 0
     * <= firstLine <= maxFirstLine, where maxFirstLine is lineCount - visibleLines or 0 when
     * everything fits.
     */
    private static int visibleLines;
    static int firstLine;
    static int maxFirstLine;
    /**
     * Top y that would centre all wrapped lines on screen; negative when the text is taller than
     * the screen.
     */
    private static int textTopY;
    /**
     * Per-line x offset that centres that line across the full screen width.
     */
    private static int[] lineX;
    private static int lineY;
    private static int textHeight;
    /**
     * Pointer y at which dragText last scrolled; callers set it when a drag starts so the first
     * move is measured from there.
     */
    public static int dragY;
    static boolean textActive;
    /**
     * Direction flags set by registerSwipe; they accumulate until clearSwipes resets all four.
     */
    private static boolean swipeLeft;
    private static boolean swipeRight;
    private static boolean swipeUp;
    private static boolean swipeDown;
    private static boolean touchLocked;
    private static boolean actionPending;
    private static int pointerX;
    private static int pointerY;
    private static int pointerState;
    public static boolean touchEnabled;
    private static boolean pointerDragged;
    private static int[] pointerStart;
    private static int minSwipeDistance;
    private static int maxSwipeDistance;
    /**
     * Shared scratch cursor used by drawFlagBackground and createTopBar.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Size of the flag background grid in tiles, 10 columns by 6 rows.
     */
    private static int flagColumns;
    public static int flagRows;
    /**
     * Panel layout set by setPanel: vertical position, height and the centred title's coordinates.
     */
    private static int panelOffset;
    private static int panelY;
    private static int panelHeight;
    private static String panelTitle;
    private static int panelTitleX;
    private static int panelTitleY;
    /**
     * Shade tiles needed to cover the screen, each count one more than fits so partial tiles reach
     * the edge.
     */
    private static int shadeColumns;
    private static int shadeRows;

    static {
        ((AppRuntime) MyApplication.getAppContext()).getDisplay().getCurrent().getWidth();
        ((AppRuntime) MyApplication.getAppContext()).getDisplay().getCurrent().getHeight();
        // Asset references start empty; the load methods fill them and the release methods empty
        // them again.
        barBackImage = null;
        menuVisibleItems = 7;
        int[] columnOffsets = {5, 60, 75, 10};
        int[] rowOffsets = {20, 40, 90, 85};
        spriteMetricCount = 13;
        new StringBuffer();
        new StringBuffer();
        titleImage = null;
        bottomImage = null;
        menuSprite = null;
        uiButtonsSprite = null;
        pointsSprite = null;
        logoImage = null;
        soundImage = null;
        menuButtonSprite = null;
        playButtonImage = null;
        buttonSelectorImage = null;
        playSelectorImage = null;
        menuIconsSprite = null;
        bigArrowsSprite = null;
        smallArrowsSprite = null;
        iconsSprite = null;
        submenuButtonSprite = null;
        spareSprite = null;
        statesSprite = null;
        stateSelectorImage = null;
        playerColorImage = null;
        coinSprite = null;
        mapImage = null;
        grassImage = null;
        goalDownSprite = null;
        goalDownBottomSprite = null;
        dotImage = null;
        midCircleSprite = null;
        goalUpSprite = null;
        goalUpBottomSprite = null;
        pauseImage = null;
        cornerSprite = null;
        cornerFlagSprite = null;
        awayOlhSprite = null;
        awayOlSprite = null;
        awayOldSprite = null;
        homeOlhSprite = null;
        homeOlSprite = null;
        homeOldSprite = null;
        awayStandUpSprite = null;
        awayStandDownSprite = null;
        awayStandLeftSprite = null;
        awayStandLeftUpSprite = null;
        awayStandLeftDownSprite = null;
        homeStandUpSprite = null;
        homeStandDownSprite = null;
        homeStandLeftSprite = null;
        homeStandLeftUpSprite = null;
        homeStandLeftDownSprite = null;
        spareTeamSprite = null;
        awayRunUpSprite = null;
        awayRunLeftUpSprite = null;
        awayRunLeftSprite = null;
        awayRunLeftDownSprite = null;
        awayRunDownSprite = null;
        awayShotSprite = null;
        homeRunUpSprite = null;
        homeRunLeftUpSprite = null;
        homeRunLeftSprite = null;
        homeRunLeftDownSprite = null;
        homeRunDownSprite = null;
        homeShotSprite = null;
        languageSprite = null;
        flagSelectorImage = null;
        ballImage = null;
        ballShadowImage = null;
        // Starts empty with lineCount and visibleLines at 0, so drawText draws nothing until text
        // is set.
        textLines = new Vector<>();
        selectorSprite = null;
        arrowImage = null;
        sideAdSprite = null;
        sideAdCount = 0;
        adImage = null;
        secondAdImage = null;
        spareImage = null;
        groundSprite = null;
        formationSprite = null;
        clockImage = null;
        powerImage = null;
        crossSprite = null;
        reserveImage = null;
        hiddenImage = null;
        backupImage = null;
        backupSprite = null;
        listArrowImage = null;
        editImage = null;
        versusImage = null;
        jerseySprite = null;
        // 13 animations by 4 metrics, all zero until computeSpriteMetrics runs.
        spriteMetrics = new int[13][4];
        // Default until init chooses 1 or 2 from the screen width.
        scale = 1;
        textMode = 0;
        lineCount = 0;
        visibleLines = 0;
        firstLine = 0;
        maxFirstLine = 0;
        textTopY = 0;
        textActive = false;
        swipeLeft = false;
        swipeRight = false;
        swipeUp = false;
        swipeDown = false;
        touchLocked = false;
        actionPending = false;
        pointerX = 0;
        pointerY = 0;
        pointerState = 0;
        touchEnabled = false;
        pointerDragged = false;
        pointerStart = new int[2];
        minSwipeDistance = 50;
        maxSwipeDistance = 150;
        // The flag background is a 10 x 6 grid of frame tiles.
        flagColumns = 10;
        flagRows = 6;
        panelTitle = null;
    }

    /**
     * Must run before the drawing helpers because it loads the title, table, bottom-button and bar
     * sheets and sets the margins and the top bar.
     */
    public static void init() {
        marginMedium = 10;
        marginSmall = 5;
        marginTiny = 2;
        marginLarge = 12;
        buttonInset = 4;
        // Usable width, the screen less 12 px, e.g. 240 becomes 228.
        contentWidth = screenWidth - 12;
        marginCompact = 8;
        // loadTitle also builds the top bar; it returns early if the title is already loaded.
        loadTitle();
        // The table sheet is a 3 x 3 grid whose corner, edge and middle frames drawTable arranges
        // into a frame.
        tableTileWidth = (tableSprite = new Sprite(new Image("/table.png"), 3, 3)).getWidth();
        tableTileHeight = tableSprite.getHeight();
        uiButtonWidth = (uiButtonsSprite = new Sprite(new Image("/ui-buttons1.png"), 15, 1)).getWidth();
        // Button height is stored first, then shifted right by 2 to a quarter, e.g. 40 gives 10.
        buttonQuarterHeight = (uiButtonHeight = uiButtonsSprite.getHeight()) >> 2;
        buttonMarginX = uiButtonWidth >> 2;
        buttonMarginY = uiButtonHeight >> 2;
        // Places the right button one margin in from the right edge and both buttons one margin up
        // from the bottom, e.g. 240 - 48 - 12 = 180 and 320 - 40 - 10 = 270.
        rightButtonX = screenWidth - uiButtonWidth - buttonMarginX;
        buttonY = screenHeight - uiButtonHeight - buttonMarginY;
        submenuPassiveWidth = (submenuPassiveSprite = new Sprite(new Image("/ui-submenu-butt-pasive.png"), 2, 1)).getWidth();
        submenuPassiveHeight = submenuPassiveSprite.getHeight();
        shadeWidth = (shadeImage = new Image("/black50.png")).getWidth();
        shadeHeight = shadeImage.getHeight();
        loadGrass();
        barBackWidth = (barBackImage = new Image("/bar-back.png")).getWidth();
        barHeight = barBackImage.getHeight();
        // One extra tile so a partial tile reaches the right edge.
        barBackTileCount = screenWidth / barBackWidth + 1;
        // The bar buffer is as wide as the screen and as tall as the bar background image.
        barGraphics = (barImage = new Image(screenWidth, barHeight)).getGraphics();
        if (screenWidth >= 360) {
            scale = 2;
        } else {
            scale = 1;
        }
        // E.g. a 32 px shade tile on a 240 px screen gives 240 / 32 + 1 = 8 columns, covering 256
        // px.
        shadeColumns = screenWidth / shadeWidth + 1;
        shadeRows = screenHeight / shadeHeight + 1;
        // Rebuilds the top bar after the margins and scale are set, replacing the image loadTitle
        // made.
        createTopBar();
    }

    /**
     * Returns early while titleImage is loaded, so repeated calls from init and loadMenuAssets
     * reuse the images; releaseMenuAssets nulls titleImage so the next call reloads.
     */
    private static void loadTitle() {
        if (titleImage != null) {
            return;
        }
        titleHeight = (titleImage = new Image("/title.png")).getHeight();
        titleX = titleImage.getHeight() >> 1;
        titleX = 0;
        bottomImage = new Image("/bottom.png");
        // Two frames stacked vertically: drawMenuSprite paints one above and one below a filled
        // middle block.
        menuSpriteWidth = (menuSprite = new Sprite(new Image("/menu_spr.png"), 1, 2)).getWidth();
        menuSpriteHeight = menuSprite.getHeight();
        // Shift binds looser than minus, so this is (screenWidth - menuSpriteWidth) >> 1, e.g.
        // (240 - 100) >> 1 = 70; the next line does the same with the frame width for the vertical
        // anchor.
        menuSpriteX = screenWidth - menuSpriteWidth >> 1;
        menuSpriteY = screenHeight - menuSpriteWidth >> 1;
        // The top bar depends on TextRenderer's line height for its text offset, so the renderer
        // must be usable before this runs.
        createTopBar();
    }

    /**
     * Loads the six-frame language flag sheet, its selector and the 3 x 3 frame tiles;
     * drawFlagBackground needs the frame tiles loaded first.
     */
    public static void loadLanguageAssets() {
        languageWidth = (languageSprite = new Sprite(new Image("/lang.png"), 6, 1)).getWidth();
        languageHeight = languageSprite.getHeight();
        flagSelectorWidth = (flagSelectorImage = new Image("/ui-flags-selector.png")).getWidth();
        flagSelectorHeight = flagSelectorImage.getHeight();
        flagSelectorOffsetX = languageWidth - flagSelectorWidth >> 1;
        flagSelectorOffsetY = languageHeight - flagSelectorHeight >> 1;
        flagBackTileWidth = (flagBackSprite = new Sprite(new Image("/ui-flags-back.png"), 3, 3)).getWidth();
        flagBackTileHeight = flagBackSprite.getHeight();
    }

    /**
     * Releases only the language sheet; the selector and frame tiles stay loaded. languageSprite
     * must be non-null, so this belongs after loadLanguageAssets.
     */
    public static void releaseLanguageAssets() {
        languageSprite.release();
        languageSprite = null;
        System.gc();
    }

    public static void loadSoundImage() {
        soundImage = new Image("/snd.png");
    }

    public static void releaseSoundImage() {
        soundImage = null;
        System.gc();
    }

    /**
     * Calls loadTitle first because releaseMenuAssets drops the title and menu sprite, which this
     * group needs again.
     */
    public static void loadMenuAssets() {
        loadTitle();
        menuButtonWidth = (menuButtonSprite = new Sprite(new Image("/ui-menu-butt.png"), 3, 1)).getWidth();
        menuButtonHeight = menuButtonSprite.getHeight();
        playButtonWidth = (playButtonImage = new Image("/ui-menu-play.png")).getWidth();
        playButtonHeight = playButtonImage.getHeight();
        buttonSelectorWidth = (buttonSelectorImage = new Image("/ui-menu-butt-selector.png")).getWidth();
        buttonSelectorHeight = buttonSelectorImage.getHeight();
        playSelectorWidth = (playSelectorImage = new Image("/ui-menu-play-selector.png")).getWidth();
        playSelectorHeight = playSelectorImage.getHeight();
        menuIconsSprite = new Sprite(new Image("/MnuIcons.png"), 8, 1);
        bigArrowsSprite = new Sprite(new Image("/menuArrowsBig.png"), 4, 1);
        smallArrowWidth = (smallArrowsSprite = new Sprite(new Image("/menuArrowsSml.png"), 4, 1)).getWidth();
        smallArrowHeight = smallArrowsSprite.getHeight();
        iconsSprite = new Sprite(new Image("/icons2.png"), 4, 1);
        submenuButtonWidth = (submenuButtonSprite = new Sprite(new Image("/ui-submenu-butt.png"), 8, 1)).getWidth();
        submenuButtonHeight = submenuButtonSprite.getHeight();
        listArrowWidth = (listArrowImage = new Image("/ui-polozka-sipka.png")).getWidth();
        listArrowHeight = listArrowImage.getHeight();
        editWidth = (editImage = new Image("/ui-submenu-edit.png")).getWidth();
        editHeight = editImage.getHeight();
        stateWidth = (statesSprite = new Sprite(new Image("/StatesI.png"), 8, 1)).getWidth();
        stateHeight = statesSprite.getHeight();
        stateSelectorImage = new Image("/statSel.png");
        playerColorWidth = (playerColorImage = new Image("/PLclrI.png")).getWidth();
        playerColorHeight = playerColorImage.getHeight();
        // Submenu button height less buttonInset on top and bottom, e.g. 30 - (4 << 1) = 22;
        // buttonInset comes from init.
        submenuInnerHeight = submenuButtonHeight - (buttonInset << 1);
        ballWidth = (ballImage = new Image("/lopta.png")).getWidth();
        ballHeight = ballImage.getHeight();
        ballHalfWidth = ballWidth / 2;
        // Centres the ball icon on a text line: (lineHeight - ballHeight) >> 1, e.g. (16 - 10) >>
        // 1 = 3.
        ballTextOffsetY = TextRenderer.getLineHeight() - ballHeight >> 1;
        versusWidth = (versusImage = new Image("/ui-submenu-vs.png")).getWidth();
        versusHeight = versusImage.getHeight();
        jerseyWidth = (jerseySprite = new Sprite(new Image("/ui-dresy.png"), 16, 1)).getWidth();
        jerseyHeight = jerseySprite.getHeight();
        // Cleared only after every menu image has been loaded.
        MyApplication.menuAssetsPending = false;
    }

    /**
     * Calls release() on the sheets loaded by loadMenuAssets, so it needs them non-null; only
     * menuSprite is null-checked. Play button, selectors, small arrows, submenu button, list
     * arrow, edit, ball, versus and jersey stay loaded.
     */
    public static void releaseMenuAssets() {
        menuButtonSprite.release();
        menuButtonSprite = null;
        menuIconsSprite.release();
        menuIconsSprite = null;
        bigArrowsSprite.release();
        bigArrowsSprite = null;
        iconsSprite.release();
        iconsSprite = null;
        statesSprite.release();
        statesSprite = null;
        stateSelectorImage = null;
        playerColorImage = null;
        if (menuSprite != null) {
            menuSprite.release();
        }
        bottomImage = null;
        menuSprite = null;
        // With the title gone, the next loadTitle call reloads the title, bottom image and menu
        // sprite.
        titleImage = null;
        System.gc();
        System.gc();
    }

    public static void fillBackground(Graphics g) {
        g.setColor(5727744);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Frame 0 is drawn just above the middle block, frame 1 just below it, and the block itself is
     * a square of menuSpriteWidth filled with a flat colour; offsetX slides all three sideways.
     */
    public static void drawMenuSprite(Graphics g, int offsetX) {
        menuSprite.setFrame(0);
        menuSprite.setPosition(menuSpriteX + offsetX, menuSpriteY - menuSpriteHeight);
        menuSprite.paint(g);
        menuSprite.setFrame(1);
        menuSprite.setPosition(menuSpriteX + offsetX, menuSpriteY + menuSpriteWidth);
        menuSprite.paint(g);
        g.setColor(15269632);
        g.fillRect(menuSpriteX + offsetX, menuSpriteY, menuSpriteWidth, menuSpriteWidth);
    }

    public static void loadLogo() {
        logoImage = new Image("/l.png");
    }

    /**
     * Team numbers become palette file names such as "3.pal", and each animation is decoded from
     * one shared .p resource through that palette, so both teams share artwork and differ only in
     * colours. Run sheets have 6 frames, shot 5, stand and the ol sheets 2.
     */
    public static void loadTeams(int homeTeam, int awayTeam) {
        System.out.println("load team 1: " + homeTeam);
        System.out.println("load team 2: " + awayTeam);
        String homePalette = homeTeam + ".pal";
        String awayPalette = awayTeam + ".pal";
        homeRunDownSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/rd.p"), 6, 1);
        homeRunUpSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/ru.p"), 6, 1);
        homeRunLeftSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/rll.p"), 6, 1);
        homeRunLeftDownSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/rld.p"), 6, 1);
        homeRunLeftUpSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/rlu.p"), 6, 1);
        homeShotSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/s.p"), 5, 1);
        homeStandUpSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/su.p"), 2, 1);
        homeStandDownSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/sd.p"), 2, 1);
        homeStandLeftSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/sll.p"), 2, 1);
        homeStandLeftUpSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/slu.p"), 2, 1);
        homeStandLeftDownSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/sld.p"), 2, 1);
        homeOlhSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/olh.p"), 2, 1);
        homeOlSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/ol.p"), 2, 1);
        homeOldSprite = new Sprite(MyApplication.loadPalettedImage(homePalette, "/old.p"), 2, 1);
        awayRunDownSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/rd.p"), 6, 1);
        awayRunUpSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/ru.p"), 6, 1);
        awayRunLeftSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/rll.p"), 6, 1);
        awayRunLeftDownSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/rld.p"), 6, 1);
        awayRunLeftUpSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/rlu.p"), 6, 1);
        awayShotSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/s.p"), 5, 1);
        awayStandUpSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/su.p"), 2, 1);
        awayStandDownSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/sd.p"), 2, 1);
        awayStandLeftSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/sll.p"), 2, 1);
        awayStandLeftUpSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/slu.p"), 2, 1);
        awayStandLeftDownSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/sld.p"), 2, 1);
        awayOlhSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/olh.p"), 2, 1);
        awayOlSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/ol.p"), 2, 1);
        awayOldSprite = new Sprite(MyApplication.loadPalettedImage(awayPalette, "/old.p"), 2, 1);
        // Starts on the away team's stand-up sheet.
        currentStandSprite = awayStandUpSprite;
        // Player size is taken from the home run-up sheet, e.g. 32 px tall gives half 16 and three
        // quarters 24.
        playerWidth = homeRunUpSprite.getWidth();
        playerHeight = homeRunUpSprite.getHeight();
        playerHalfWidth = playerWidth >> 1;
        playerHalfHeight = playerHeight >> 1;
        playerThreeQuarterHeight = 3 * playerHeight / 4;
        // Depends on the player size just read, so it must follow it.
        offscreenX = screenWidth + playerHalfWidth;
        offscreenY = screenHeight + playerHeight;
        System.out.println("idx1: " + homeTeam);
        System.out.println("idx2: " + awayTeam);
        // teams 1-8 live in the first flag sheet, the rest in the second
        if ((leftBarFlagSprite = new Sprite(new Image("/bar-flagL" + (homeTeam <= 8 ? 1 : 2) + ".png"), 8, 1)).getImage().isLoaded()) {
            leftBarFlagWidth = leftBarFlagSprite.getWidth();
        } else {
            leftBarFlagSprite = null;
        }
        if ((rightBarFlagSprite = new Sprite(new Image("/bar-flagR" + (awayTeam <= 8 ? 1 : 2) + ".png"), 8, 1)).getImage().isLoaded()) {
            rightBarFlagWidth = rightBarFlagSprite.getWidth();
        } else {
            rightBarFlagSprite = null;
        }
        // The combined 16-frame flag sheet is loaded only when the left sheet failed; a failed
        // right sheet alone does not trigger it.
        if (leftBarFlagSprite == null) {
            barFlagsWidth = (barFlagsSprite = new Sprite(new Image("/bar-flags.png"), 16, 1)).getWidth();
        }
        // Measures the home sheets just loaded, so it must come last.
        computeSpriteMetrics();
    }

    /**
     * Loads what the tutorial needs and fixed palettes, "1.pal" for home and "2.pal" for away,
     * instead of chosen teams.
     */
    public static void loadTutorialAssets() {
        System.out.println("tutorial 1");
        loadGrass();
        System.out.println("tutorial 2");
        tableTileWidth = (tableSprite = new Sprite(new Image("/table.png"), 3, 3)).getWidth();
        tableTileHeight = tableSprite.getHeight();
        System.out.println("tutorial 3");
        powerWidth = (powerImage = new Image("/power.png")).getWidth();
        powerHeight = powerImage.getHeight();
        powerHalfWidth = powerWidth >> 1;
        powerStep = powerWidth / 20;
        System.out.println("tutorial 4");
        crossSprite = new Sprite(new Image("/x.png"), 2, 1);
        System.out.println("tutorial 5");
        crossSpacing = crossSprite.getWidth() + 6;
        crossHeight = crossSprite.getHeight();
        System.out.println("tutorial 6");
        selectorWidth = (selectorSprite = new Sprite(new Image("/selector.png"), 2, 1)).getWidth();
        selectorHeight = selectorSprite.getHeight();
        selectorHalfWidth = selectorWidth >> 1;
        selectorQuarterHeight = (selectorHalfHeight = selectorHeight >> 1) >> 1;
        // Goal height is the sum of the top and bottom goal sheets, so it is reset before adding.
        goalUpHeight = 0;
        goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
        goalUpHeight += goalUpSprite.getHeight();
        goalUpBottomSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        goalUpHeight += goalUpBottomSprite.getHeight();
        goalUpWidth = goalUpBottomSprite.getWidth();
        ballImage = new Image("/lopta.png");
        coneWidth = (coneImage = new Image("/kuzelka.png")).getWidth();
        coneHeight = coneImage.getHeight();
        pauseWidth = (pauseImage = new Image("/pause.png")).getWidth();
        pauseHeight = pauseImage.getHeight();
        // The pause icon sits a quarter of its width in from the right edge and below the bar,
        // e.g. 240 - 24 - 6 = 210 and barHeight + 6.
        pauseX = screenWidth - pauseWidth - (pauseWidth >> 2);
        pauseY = barHeight + (pauseWidth >> 2);
        System.out.println("tutorial 7");
        homeRunDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rd.p"), 6, 1);
        homeRunUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/ru.p"), 6, 1);
        homeRunLeftSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rll.p"), 6, 1);
        homeRunLeftDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rld.p"), 6, 1);
        homeRunLeftUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rlu.p"), 6, 1);
        homeRunDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rd.p"), 6, 1);
        homeRunUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/ru.p"), 6, 1);
        homeRunLeftSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rll.p"), 6, 1);
        homeRunLeftDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rld.p"), 6, 1);
        homeRunLeftUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/rlu.p"), 6, 1);
        awayRunDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/rd.p"), 6, 1);
        awayRunUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/ru.p"), 6, 1);
        awayRunLeftSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/rll.p"), 6, 1);
        awayRunLeftDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/rld.p"), 6, 1);
        awayRunLeftUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/rlu.p"), 6, 1);
        awayShotSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/s.p"), 5, 1);
        // Home stand and ol sheets are not loaded here; they keep earlier values, and
        // computeSpriteMetrics skips rows 5 to 12 while homeStandUpSprite is null.
        homeShotSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/s.p"), 5, 1);
        awayStandUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/su.p"), 2, 1);
        awayStandDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sd.p"), 2, 1);
        awayStandLeftSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sll.p"), 2, 1);
        awayStandLeftUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/slu.p"), 2, 1);
        awayStandLeftDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/sld.p"), 2, 1);
        currentStandSprite = awayStandUpSprite;
        // Here the player size comes from the away run-down sheet rather than the home run-up
        // sheet used by loadTeams.
        playerWidth = awayRunDownSprite.getWidth();
        playerHeight = awayRunDownSprite.getHeight();
        playerHalfWidth = playerWidth >> 1;
        playerHalfHeight = playerHeight >> 1;
        playerThreeQuarterHeight = 3 * playerHeight / 4;
        computeSpriteMetrics();
        System.out.println("tutorial 8");
    }

    /**
     * Drops the references without calling release(); grass, table, cones, pause and the player
     * sheets stay loaded.
     */
    public static void releaseTutorialAssets() {
        powerImage = null;
        crossSprite = null;
        selectorSprite = null;
        goalUpSprite = null;
        goalUpBottomSprite = null;
        ballImage = null;
        System.gc();
    }

    /**
     * Draws an 11 x 13 tile frame centred on screen: corners use frames 0, 2, 6, 8, edges 1, 7, 3,
     * 5, and the 9 x 11 interior is filled with a flat colour rather than tile 4.
     */
    public static void drawTable(Graphics g, int unusedX, int unusedY) {
        // E.g. 16 px tiles on a 240 px screen: (240 - 176) >> 1 = 32.
        int left = screenWidth - 11 * tableTileWidth >> 1;
        int top = screenHeight - 13 * tableTileHeight >> 1;
        tableSprite.setFrame(0);
        tableSprite.setPosition(left, top);
        tableSprite.paint(g);
        tableSprite.setFrame(6);
        tableSprite.setPosition(left, top + tableTileHeight * 12);
        tableSprite.paint(g);
        // Columns 1 to 9 fill the top and bottom edges between the corners at columns 0 and 10.
        for (int column = 1; column < 10; column++) {
            tableSprite.setFrame(1);
            tableSprite.setPosition(left + tableTileWidth * column, top);
            tableSprite.paint(g);
            tableSprite.setFrame(7);
            tableSprite.setPosition(left + tableTileWidth * column, top + tableTileHeight * 12);
            tableSprite.paint(g);
        }
        // Rows 1 to 11 fill the left and right edges between the corners at rows 0 and 12.
        for (int row = 1; row < 12; row++) {
            tableSprite.setFrame(3);
            tableSprite.setPosition(left, top + row * tableTileHeight);
            tableSprite.paint(g);
            tableSprite.setFrame(5);
            tableSprite.setPosition(left + tableTileWidth * 10, top + row * tableTileHeight);
            tableSprite.paint(g);
        }
        tableSprite.setFrame(2);
        tableSprite.setPosition(left + tableTileWidth * 10, top);
        tableSprite.paint(g);
        tableSprite.setFrame(8);
        tableSprite.setPosition(left + tableTileWidth * 10, top + tableTileHeight * 12);
        tableSprite.paint(g);
        g.setColor(15269632);
        g.fillRect(left + tableTileWidth, top + tableTileHeight, tableTileWidth * 9, tableTileHeight * 11);
    }

    /**
     * Needs setStandShadowOffset and loadGroundAssets to have run; each stand is skipped once it
     * has scrolled fully off the screen.
     */
    public static void drawStandShadows(Graphics g) {
        // left stand: a column of tiles going down
        if (leftStandX >= -standShadowWidth) {
            shadowDrawY = leftStandY;
            shadowDrawX = leftStandX;
            // Each row puts frame 2 at the stand's edge and two frame 3 tiles to its left; the
            // loop stops early once the next row would start below the screen.
            for (int row = 0; row < shadowRows; row++) {
                standShadowSprite.setFrame(2);
                standShadowSprite.setPosition(shadowDrawX, shadowDrawY);
                standShadowSprite.paint(g);
                standShadowSprite.setFrame(3);
                standShadowSprite.setPosition(shadowDrawX - standShadowWidth, shadowDrawY);
                standShadowSprite.paint(g);
                standShadowSprite.setPosition(shadowDrawX - (standShadowWidth << 1), shadowDrawY);
                standShadowSprite.paint(g);
                if ((shadowDrawY += standShadowHeight) > screenHeight) {
                    break;
                }
            }
        }
        // top stand: a row of tiles going right
        if (topStandY >= -standShadowHeight) {
            shadowDrawY = topStandY;
            shadowDrawX = topStandX;
            // Each column puts frame 1 at the stand's edge and two frame 3 tiles above it,
            // stopping once the next column would start past the right edge.
            for (int column = 0; column < shadowColumns; column++) {
                standShadowSprite.setFrame(1);
                standShadowSprite.setPosition(shadowDrawX, shadowDrawY);
                standShadowSprite.paint(g);
                standShadowSprite.setFrame(3);
                standShadowSprite.setPosition(shadowDrawX, shadowDrawY - standShadowHeight);
                standShadowSprite.paint(g);
                standShadowSprite.setPosition(shadowDrawX, shadowDrawY - (standShadowHeight << 1));
                standShadowSprite.paint(g);
                if ((shadowDrawX += standShadowWidth) > screenWidth) {
                    return;
                }
            }
        }
    }

    /**
     * Fills a 3 x 3 block of frame 3 tiles ending at the origin, e.g. 16 px tiles cover -48 to 0
     * on both axes, shifted left and up by the given offset.
     */
    public static void drawShadowTiles(Graphics g, int offsetX, int offsetY) {
        tileDrawX = -standShadowWidth * 3;
        tileDrawY = -standShadowHeight * 3;
        for (int row = 0; row < 3; row++) {
            tileDrawX = -standShadowWidth * 3;
            for (int column = 0; column < 3; column++) {
                standShadowSprite.setFrame(3);
                standShadowSprite.setPosition(tileDrawX - offsetX, tileDrawY - offsetY);
                standShadowSprite.paint(g);
                tileDrawX += standShadowWidth;
            }
            tileDrawY += standShadowHeight;
        }
    }

    /**
     * The stands move with the camera, while their along-edge start only wraps by one tile, so
     * tiles repeat seamlessly, e.g. cameraY 37 with 16 px tiles gives -5. A negative camera value
     * gives a positive start, e.g. -5 gives 5.
     */
    public static void setStandShadowOffset(int cameraX, int cameraY) {
        leftStandX = -cameraX;
        leftStandY = -(cameraY % standShadowHeight);
        topStandX = -(cameraX % standShadowWidth);
        topStandY = -cameraY;
    }

    /**
     * Loads the full match scene: pitch markings, goals, ball, ads, stand shadows, both teams
     * through loadTeams, and the clock, pause and power overlays.
     */
    public static void loadGroundAssets() {
        System.out.println("load groundu - in()");
        coinWidth = (coinSprite = new Sprite(new Image("/coin.png"), 7, 1)).getWidth();
        coinHeight = coinSprite.getHeight();
        System.out.println("1");
        mapWidth = (mapImage = new Image("/map.png")).getWidth();
        mapHeight = mapImage.getHeight();
        // A 16 x 2 frame sheet.
        smallPointsSprite = new Sprite(new Image("/gp-small-points.png"), 16, 2);
        pointsSprite = new Sprite(new Image("/pt.png"), 3, 1);
        new Image("/pts1.png");
        new Image("/pts2.png");
        new Image("/pts3.png");
        System.out.println("2");
        ballWidth = (ballImage = new Image("/lopta.png")).getWidth();
        ballHeight = ballImage.getHeight();
        ballHalfWidth = ballWidth / 2;
        System.out.println("3");
        loadGrass();
        System.out.println("4");
        goalDownSprite = new Sprite(new Image("/goalDn.png"), 3, 1);
        System.out.println("5");
        goalDownWidth = (goalDownBottomSprite = new Sprite(new Image("/goalDnBtm.png"), 3, 1)).getWidth();
        goalUpHeight = 0;
        System.out.println("6");
        goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
        goalUpHeight += goalUpSprite.getHeight();
        goalUpBottomSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        goalUpHeight += goalUpBottomSprite.getHeight();
        goalUpWidth = goalUpBottomSprite.getWidth();
        dotWidth = (dotImage = new Image("/dot.png")).getWidth();
        System.out.println("7");
        // Two frames stacked vertically, so midCircleY below centres twice the frame height.
        midCircleWidth = (midCircleSprite = new Sprite(new Image("/midCyrcle.png"), 1, 2)).getWidth();
        midCircleHeight = midCircleSprite.getHeight();
        cornerWidth = (cornerSprite = new Sprite(new Image("/crnr.png"), 4, 1)).getWidth();
        cornerHeight = cornerSprite.getHeight();
        cornerFlagHeight = (cornerFlagSprite = new Sprite(new Image("/vlajecky-spr.png"), 2, 1)).getHeight();
        ballShadowWidth = (ballShadowImage = new Image("/lopta-tien.png")).getWidth();
        ballShadowHeight = ballShadowImage.getHeight();
        ballShadowHalfWidth = ballShadowWidth >> 1;
        System.out.println("8");
        selectorWidth = (selectorSprite = new Sprite(new Image("/selector.png"), 2, 1)).getWidth();
        selectorHeight = selectorSprite.getHeight();
        selectorHalfWidth = selectorWidth >> 1;
        selectorQuarterHeight = (selectorHalfHeight = selectorHeight >> 1) >> 1;
        arrowWidth = (arrowImage = new Image("/arrow.png")).getWidth();
        // Uses the ball image just loaded above, so this line must come after it.
        ballShadowOffsetY = ballShadowHeight - ballImage.getHeight() >> 1;
        System.out.println("9");
        groundWidth = (groundSprite = new Sprite(new Image("/grnd.png"), 1, 1)).getWidth();
        groundHeight = groundSprite.getHeight();
        formationWidth = (formationSprite = new Sprite(new Image("/ui-submenu-formation1.png"), 2, 1)).getWidth();
        formationHeight = formationSprite.getHeight();
        formationHalfWidth = formationWidth >> 1;
        formationHalfHeight = formationHeight >> 1;
        System.out.println("formacie: " + groundWidth);
        adWidth = (adImage = new Image("/ad1.png")).getWidth();
        adHeight = adImage.getHeight();
        secondAdWidth = (secondAdImage = new Image("/ad12.png.png")).getWidth();
        secondAdHeight = secondAdImage.getHeight();
        // enough ad tiles to cover the 382 px pitch width
        if ((adCount = 382 / adWidth) * adWidth < 382) {
            adCount++;
        }
        System.out.println("Pitch.PITCH_W: 382");
        System.out.println("iNumbX*iAdW: " + (adCount * adWidth));
        adStartX = 382 - adCount * adWidth >> 1;
        System.out.println("iStartAddX: " + adStartX);
        sideAdSprite = new Sprite(new Image("/ad3.png"), 2, 1);
        new Image("/dekor2.png");
        sideAdWidth = sideAdSprite.getWidth();
        sideAdHeight = sideAdSprite.getHeight();
        // Two extra tiles beyond what fits, e.g. 40 px tiles: 636 / 40 + 2 = 17 tiles, 680 px,
        // starting at (636 - 680) >> 1 = -22.
        sideAdCount = 636 / sideAdHeight + 2;
        sideAdStartY = 636 - sideAdCount * sideAdHeight >> 1;
        leftStandY = 0;
        System.out.println("citame tiene");
        standShadowWidth = (standShadowSprite = new Sprite(new Image("/stdnshdw.png"), 2, 2)).getWidth();
        standShadowHeight = standShadowSprite.getHeight();
        // Needs the shadow tile size just read.
        shadowRows = screenHeight / standShadowHeight + 2;
        shadowColumns = screenWidth / standShadowWidth + 2;
        System.out.println("11");
        // Team settings are passed with one added, so palette names and the bar-flag threshold of
        // 8 are counted from 1.
        loadTeams(MatchSettings.homeTeam + 1, MatchSettings.awayTeam + 1);
        System.out.println("11.1");
        clockWidth = (clockImage = new Image("/bar-clock.png")).getWidth();
        clockHeight = clockImage.getHeight();
        System.out.println("11.2");
        pauseWidth = (pauseImage = new Image("/pause.png")).getWidth();
        pauseHeight = pauseImage.getHeight();
        pauseX = screenWidth - pauseWidth - (pauseWidth >> 2);
        pauseY = barHeight + (pauseWidth >> 2);
        System.out.println("11.3");
        System.out.println("11.4");
        powerWidth = (powerImage = new Image("/power.png")).getWidth();
        powerHeight = powerImage.getHeight();
        powerHalfWidth = powerWidth >> 1;
        powerStep = powerWidth / 20;
        gameFlagImage = new Image("/GamFlag.png");
        // Centres the circle horizontally in 382 px and its two stacked frames vertically in 636.
        midCircleX = 382 - midCircleWidth >> 1;
        midCircleY = 636 - (midCircleHeight << 1) >> 1;
        System.out.println("load groundu - out()");
    }

    /**
     * Shared by init, the tutorial and the ground loaders, so each of them reloads the grass.
     */
    private static void loadGrass() {
        grassWidth = (grassImage = new Image("/grass.png")).getWidth();
        grassHeight = grassImage.getHeight();
    }

    /**
     * The frame picks one of the 15 images in the button sheet; the left button sits one margin in
     * from the left edge.
     */
    public static void drawLeftButton(Graphics g, int frame) {
        uiButtonsSprite.setFrame(frame);
        uiButtonsSprite.setPosition(buttonMarginX, buttonY);
        uiButtonsSprite.paint(g);
    }

    public static void drawRightButton(Graphics g, int frame) {
        uiButtonsSprite.setFrame(frame);
        uiButtonsSprite.setPosition(rightButtonX, buttonY);
        uiButtonsSprite.paint(g);
    }

    /**
     * Hit area is the whole bottom-left strip up to one button plus one margin wide, e.g. 48 + 12
     * = 60: x 60 hits and x 61 misses, as long as y is at or below the buttons' top edge.
     */
    public static boolean isLeftButtonHit(int x, int y) {
        if (x > 0 + uiButtonWidth + buttonMarginX) {
            return false;
        }
        if (y < screenHeight - uiButtonHeight - buttonMarginY) {
            return false;
        }
        return true;
    }

    /**
     * Hit area runs from the button's left edge to the right edge of the screen, at or below the
     * buttons' top edge.
     */
    public static boolean isRightButtonHit(int x, int y) {
        if (x < rightButtonX) {
            return false;
        }
        if (y < screenHeight - uiButtonHeight - buttonMarginY) {
            return false;
        }
        return true;
    }

    public static int getTextTopY() {
        return textTopY;
    }

    /**
     * Looks up the localised string for the key, then lays it out like setText.
     */
    public static void setTextByKey(String key, int maxWidth, int maxHeight) {
        firstLine = 0;
        lineCount = 0;
        maxFirstLine = 0;
        // Lines that fit in maxHeight, then clamped to the line count, e.g. 100 px with 16 px
        // lines gives 6; 10 lines then allow scrolling up to firstLine 4, while 3 lines give 3
        // visible and no scrolling.
        visibleLines = maxHeight / TextRenderer.getLineHeight();
        textHeight = (lineCount = (textLines = TextRenderer.wrapText(MyApplication.localization.getText(key), maxWidth)).size()) * TextRenderer.getLineHeight();
        visibleLines = visibleLines > lineCount ? lineCount : visibleLines;
        if (lineCount > visibleLines) {
            maxFirstLine = lineCount - visibleLines;
        }
        // Centres the full text, not only the visible window, so it goes negative when the text is
        // taller than the screen.
        textTopY = screenHeight - lineCount * TextRenderer.getLineHeight() >> 1;
        lineX = new int[lineCount];
        // Centres each line on the screen width rather than on maxWidth; drawText adds its x on
        // top.
        for (int line = lineCount - 1; line >= 0; line--) {
            lineX[line] = screenWidth - TextRenderer.getStringWidth((String) textLines.elementAt(line)) >> 1;
        }
    }

    public static int getVisibleTextHeight() {
        return visibleLines * TextRenderer.getLineHeight();
    }

    /**
     * Same layout as setTextByKey, with the string given directly; it resets scrolling to the
     * first line.
     */
    public static void setText(String text, int maxWidth, int maxHeight) {
        firstLine = 0;
        lineCount = 0;
        maxFirstLine = 0;
        visibleLines = maxHeight / TextRenderer.getLineHeight();
        lineCount = (textLines = TextRenderer.wrapText(text, maxWidth)).size();
        visibleLines = visibleLines > lineCount ? lineCount : visibleLines;
        textHeight = lineCount * TextRenderer.getLineHeight();
        if (lineCount > visibleLines) {
            maxFirstLine = lineCount - visibleLines;
        }
        textTopY = screenHeight - lineCount * TextRenderer.getLineHeight() >> 1;
        lineX = new int[lineCount];
        for (int line = lineCount - 1; line >= 0; line--) {
            lineX[line] = screenWidth - TextRenderer.getStringWidth((String) textLines.elementAt(line)) >> 1;
        }
    }

    /**
     * Draws the visible window from the top y given; x shifts the centred positions, and setText
     * must have run so lineX matches textLines.
     */
    public static void drawText(Graphics g, int x, int y) {
        lineY = y;
        System.out.println("iStartLine: " + firstLine);
        System.out.println("iLineOnScreen: " + visibleLines);
        for (int line = firstLine; line < firstLine + visibleLines; line++) {
            System.out.println("i: " + line);
            currentLine = textLines.elementAt(line).toString();
            TextRenderer.drawString(g, x + lineX[line], lineY, currentLine);
            lineY += TextRenderer.getLineHeight();
        }
    }

    /**
     * The top y comes from the full line count, as in textTopY, so the window starts where centred
     * text would begin, at the centred x of each line.
     */
    public static void drawTextCentered(Graphics g) {
        lineY = screenHeight - textLines.size() * TextRenderer.getLineHeight() >> 1;
        for (int line = firstLine; line < firstLine + visibleLines; line++) {
            currentLine = textLines.elementAt(line).toString();
            TextRenderer.drawString(g, lineX[line], lineY, currentLine);
            lineY += TextRenderer.getLineHeight();
        }
    }

    public static int getTextHeight() {
        return textHeight;
    }

    /**
     * Clamped at the first line.
     */
    public static void scrollUp() {
        if (--firstLine < 0) {
            firstLine = 0;
        }
    }

    /**
     * Clamped at maxFirstLine, so text that fits never moves.
     */
    public static void scrollDown() {
        if (++firstLine > maxFirstLine) {
            firstLine = maxFirstLine;
        }
    }

    public static boolean canScrollUp() {
        if (firstLine != 0) {
            return true;
        }
        return false;
    }

    /**
     * False when maxFirstLine is 0, i.e. when all lines fit.
     */
    public static boolean canScrollDown() {
        if (firstLine != maxFirstLine) {
            return true;
        }
        return false;
    }

    // scrolls one line once the drag has moved at least a line height
    public static boolean dragText(int y) {
        // A positive delta means the pointer moved up, which scrolls down, e.g. dragY 200, y 180,
        // 16 px lines: delta 20 scrolls one line and moves dragY to 180. Only one line scrolls per
        // call, and movement past that line is dropped. Returns true only when it scrolled.
        int delta;
        if (Math.abs(delta = dragY - y) >= TextRenderer.getLineHeight()) {
            if (delta > 0) {
                scrollDown();
            }
            if (delta < 0) {
                scrollUp();
            }
            dragY = y;
            return true;
        }
        return false;
    }

    public static void drawPointerControls(Graphics g, int x, int y) {}

    public static boolean isPointerPressHandled(int x, int y) {
        return false;
    }

    public static boolean isPointerReleaseHandled(int x, int y) {
        return false;
    }

    public static boolean isPointerDragHandled(int x, int y) {
        return false;
    }

    public static boolean isPointerTapHandled(int x, int y) {
        return false;
    }

    /**
     * The larger axis wins and ties go vertical, so (0, 0) sets swipeUp; e.g. (30, -10) sets
     * swipeRight. Flags from earlier calls stay set until clearSwipes.
     */
    public static void registerSwipe(int deltaX, int deltaY) {
        if (Math.abs(0 - deltaX) > Math.abs(0 - deltaY)) {
            if (deltaX > 0) {
                swipeRight = true;
                return;
            }
            swipeLeft = true;
            return;
        }
        if (deltaY > 0) {
            swipeDown = true;
            return;
        }
        swipeUp = true;
    }

    /**
     * Callers call this after reading the flags, so a swipe is acted on only once.
     */
    public static void clearSwipes() {
        swipeLeft = false;
        swipeRight = false;
        swipeUp = false;
        swipeDown = false;
    }

    public static boolean isSwipeLeft() {
        return swipeLeft;
    }

    public static boolean isSwipeRight() {
        return swipeRight;
    }

    public static boolean isSwipeDown() {
        return swipeDown;
    }

    public static boolean isSwipeUp() {
        return swipeUp;
    }

    public static boolean isActionPending() {
        return actionPending;
    }

    public static void clearActionPending() {
        actionPending = false;
    }

    public static void onPointerMoved(int x, int y) {}

    public static void updateTouch() {}

    public static void resetTouch() {}

    public static void drawTouchOverlay(Graphics g) {}

    /**
     * Needs loadLanguageAssets. The 10-column grid is centred horizontally and starts at top, e.g.
     * 24 px tiles on a 240 px screen start at x 0.
     */
    public static void drawFlagBackground(Graphics g, int top) {
        int startX;
        drawX = startX = screenWidth - flagColumns * flagBackTileWidth >> 1;
        drawY = top;
        for (int row = 0; row < flagRows; row++) {
            for (int column = 0; column < flagColumns; column++) {
                int lastColumn = flagColumns - 1;
                int lastRow = flagRows - 1;
                // corner, edge or middle tile of the 3x3 frame sheet
                flagBackSprite.setFrame(column == 0 && row == 0 ? 0
                        : column != lastColumn && row == 0 ? 1
                        : column == lastColumn && row == 0 ? 2
                        : column == 0 && row == lastRow ? 6 : column != lastColumn && row == lastRow ? 7 : column == lastColumn && row == lastRow ? 8
                        : column == 0 ? 3 : column == lastColumn ? 5 : 4);
                flagBackSprite.setPosition(drawX, drawY);
                flagBackSprite.paint(g);
                drawX += flagBackTileWidth;
            }
            // Each row restarts at the grid's left edge.
            drawX = startX;
            drawY += flagBackTileHeight;
        }
    }

    /**
     * Centres the panel vertically, e.g. (320 - 200) >> 1 = 60. The title is centred horizontally
     * and its line centred within the top bar's height; a null title keeps the old title
     * coordinates, which drawPanel then ignores.
     */
    public static void setPanel(int height, String title) {
        panelHeight = height;
        panelOffset = 0;
        panelY = screenHeight - panelHeight >> 1;
        panelTitle = title;
        if (title != null) {
            panelTitleX = screenWidth - TextRenderer.getStringWidth(panelTitle) >> 1;
            panelTitleY = panelY + (topBarHeight - TextRenderer.getLineHeight() >> 1);
        }
    }

    public static int getPanelY() {
        return panelY;
    }

    /**
     * Content starts below the top bar, and its height is what is left of the panel.
     */
    public static int getPanelContentY() {
        return panelY + topBarHeight;
    }

    public static int getPanelContentHeight() {
        return panelHeight - topBarHeight;
    }

    /**
     * Three full-width fills, each one pixel shorter, leave two one-pixel stripes at the panel's
     * bottom edge. Then the top bar image from createTopBar and the optional title are drawn over
     * the top.
     */
    public static void drawPanel(Graphics g) {
        g.setColor(1977391);
        g.fillRect(0, panelY, screenWidth, panelHeight);
        g.setColor(2175028);
        g.fillRect(0, panelY, screenWidth, panelHeight - 1);
        g.setColor(2899524);
        g.fillRect(0, panelY, screenWidth, panelHeight - 2);
        topBarImage.draw(g, 0, panelY);
        if (panelTitle != null) {
            TextRenderer.drawString(g, panelTitleX, panelTitleY, panelTitle);
        }
    }

    /**
     * Uses the same colour as the panel's main fill.
     */
    public static void fillDarkBackground(Graphics g) {
        g.setColor(2899524);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // pre-renders the top bar, built symmetrically from both screen edges
    private static void createTopBar() {
        topBarTileWidth = (topBarSprite = new Sprite(new Image("/ui-menu-butt-top1x4.png"), 4, 1)).getWidth();
        topBarTextY = (topBarHeight = topBarSprite.getHeight()) - TextRenderer.getLineHeight() >> 1;
        Graphics g = (topBarImage = new Image(screenWidth, topBarHeight)).getGraphics();
        int tileCount;
        int edgeTiles = (tileCount = (screenWidth / topBarTileWidth + 2) / 2 + 1) / 4;
        int middleTiles = tileCount - 2 - edgeTiles;
        drawX = 0;
        // A 128 px screen has no edge tiles and 3 extra fill tiles, e.g. 16 px tiles: 1 edge
        // becomes 0, fill 3 becomes 6.
        if (screenWidth == 128) {
            edgeTiles = 0;
            middleTiles += 3;
        }
        for (int tile = 0; tile < edgeTiles; tile++) {
            topBarSprite.setFrame(0);
            topBarSprite.setPosition(drawX, 0);
            topBarSprite.paint(g);
            topBarSprite.setFrame(0);
            topBarSprite.setPosition(screenWidth - drawX - topBarTileWidth, 0);
            topBarSprite.paint(g);
            drawX += topBarTileWidth;
        }
        topBarSprite.setFrame(1);
        topBarSprite.setPosition(drawX, 0);
        topBarSprite.paint(g);
        topBarSprite.setFrame(3);
        topBarSprite.setPosition(screenWidth - drawX - topBarTileWidth, 0);
        topBarSprite.paint(g);
        drawX += topBarTileWidth;
        for (int tile = 0; tile < middleTiles; tile++) {
            topBarSprite.setFrame(2);
            topBarSprite.setPosition(drawX, 0);
            topBarSprite.paint(g);
            topBarSprite.setFrame(2);
            topBarSprite.setPosition(screenWidth - drawX - topBarTileWidth, 0);
            topBarSprite.paint(g);
            drawX += topBarTileWidth;
        }
    }

    /**
     * Covers the screen by drawing the shade tile across the whole grid, which reaches slightly
     * past the right and bottom edges.
     */
    public static void drawShade(Graphics g) {
        for (int column = 0; column < shadeColumns; column++) {
            for (int row = 0; row < shadeRows; row++) {
                shadeImage.draw(g, column * shadeWidth, row * shadeHeight);
            }
        }
    }

    // per animation: width, height, half width, half height
    private static void computeSpriteMetrics() {
        // Only home sheets are measured. Rows 0 to 4 are run down, up, left, left-down and
        // left-up; halves round down, e.g. width 25 gives 12.
        spriteMetrics[0][0] = homeRunDownSprite.getWidth();
        spriteMetrics[0][1] = homeRunDownSprite.getHeight();
        spriteMetrics[0][2] = spriteMetrics[0][0] >> 1;
        spriteMetrics[0][3] = spriteMetrics[0][1] >> 1;
        spriteMetrics[1][0] = homeRunUpSprite.getWidth();
        spriteMetrics[1][1] = homeRunUpSprite.getHeight();
        spriteMetrics[1][2] = spriteMetrics[1][0] >> 1;
        spriteMetrics[1][3] = spriteMetrics[1][1] >> 1;
        spriteMetrics[2][0] = homeRunLeftSprite.getWidth();
        spriteMetrics[2][1] = homeRunLeftSprite.getHeight();
        spriteMetrics[2][2] = spriteMetrics[2][0] >> 1;
        spriteMetrics[2][3] = spriteMetrics[2][1] >> 1;
        spriteMetrics[3][0] = homeRunLeftDownSprite.getWidth();
        spriteMetrics[3][1] = homeRunLeftDownSprite.getHeight();
        spriteMetrics[3][2] = spriteMetrics[3][0] >> 1;
        spriteMetrics[3][3] = spriteMetrics[3][1] >> 1;
        spriteMetrics[4][0] = homeRunLeftUpSprite.getWidth();
        spriteMetrics[4][1] = homeRunLeftUpSprite.getHeight();
        spriteMetrics[4][2] = spriteMetrics[4][0] >> 1;
        spriteMetrics[4][3] = spriteMetrics[4][1] >> 1;
        // Rows 5 to 9 are stand up, down, left, left-down and left-up; skipped when stand sheets
        // are absent, as after loadTutorialAssets, leaving earlier values.
        if (homeStandUpSprite != null) {
            spriteMetrics[5][0] = homeStandUpSprite.getWidth();
            spriteMetrics[5][1] = homeStandUpSprite.getHeight();
            spriteMetrics[5][2] = spriteMetrics[5][0] >> 1;
            spriteMetrics[5][3] = spriteMetrics[5][1] >> 1;
            spriteMetrics[6][0] = homeStandDownSprite.getWidth();
            spriteMetrics[6][1] = homeStandDownSprite.getHeight();
            spriteMetrics[6][2] = spriteMetrics[6][0] >> 1;
            spriteMetrics[6][3] = spriteMetrics[6][1] >> 1;
            spriteMetrics[7][0] = homeStandLeftSprite.getWidth();
            spriteMetrics[7][1] = homeStandLeftSprite.getHeight();
            spriteMetrics[7][2] = spriteMetrics[7][0] >> 1;
            spriteMetrics[7][3] = spriteMetrics[7][1] >> 1;
            spriteMetrics[8][0] = homeStandLeftDownSprite.getWidth();
            spriteMetrics[8][1] = homeStandLeftDownSprite.getHeight();
            spriteMetrics[8][2] = spriteMetrics[8][0] >> 1;
            spriteMetrics[8][3] = spriteMetrics[8][1] >> 1;
            spriteMetrics[9][0] = homeStandLeftUpSprite.getWidth();
            spriteMetrics[9][1] = homeStandLeftUpSprite.getHeight();
            spriteMetrics[9][2] = spriteMetrics[9][0] >> 1;
            spriteMetrics[9][3] = spriteMetrics[9][1] >> 1;
        }
        // Rows 10 to 12 come from the olh, ol and old sheets but are gated on homeStandUpSprite
        // too, so they are filled only when stand sheets are loaded.
        if (homeStandUpSprite != null) {
            spriteMetrics[10][0] = homeOlhSprite.getWidth();
            spriteMetrics[10][1] = homeOlhSprite.getHeight();
            spriteMetrics[10][2] = spriteMetrics[10][0] >> 1;
            spriteMetrics[10][3] = spriteMetrics[10][1] >> 1;
            spriteMetrics[11][0] = homeOlSprite.getWidth();
            spriteMetrics[11][1] = homeOlSprite.getHeight();
            spriteMetrics[11][2] = spriteMetrics[11][0] >> 1;
            spriteMetrics[11][3] = spriteMetrics[11][1] >> 1;
            spriteMetrics[12][0] = homeOldSprite.getWidth();
            spriteMetrics[12][1] = homeOldSprite.getHeight();
            spriteMetrics[12][2] = spriteMetrics[12][0] >> 1;
            spriteMetrics[12][3] = spriteMetrics[12][1] >> 1;
        }
    }
}
