/*
 * Runs the pre-match menu as a single screen in which an integer state chooses which page is
 * painted and how keys and touches are handled. The pages are the main tile grid, settings, team
 * choice, credits, quit confirmation, play menu, cup intro, instructions, friendly setup and a
 * continue-or-new-cup choice. The constructor sets state 1, and the first update lays out the
 * geometry, starts the music and moves to the grid. Each page change goes through setState, which
 * starts a horizontal slide: update advances it 20 pixels per call, paint draws the outgoing and
 * incoming pages at opposite offsets, and key input is ignored until the slide ends. Edited values
 * live in GameData and GameScreen statics, and starting a friendly or cup match frees the menu
 * assets and installs a new MatchScreen as the current screen.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import engine.app.GameCanvas;
import engine.graphics.DrawContext;
import engine.graphics.Image;
import engine.input.KeyCode;
import engine.input.KeyEvent;
import engine.input.KeyState;
import engine.sprite.Sprite;

import sk.minotra.spf.CupManager;
import sk.minotra.spf.GameData;
import sk.minotra.spf.MatchScreen;
import sk.minotra.spf.MyApplication;
import sk.minotra.spf.Screen;
import sk.minotra.spf.SongConfig;
import sk.minotra.spf.SoundPlayer;
import sk.minotra.spf.TextUtil;
import sk.minotra.spf.Texts;

/**
 * The states handled are 1 to 11, plus 0 once a match starts. paint, paintOutgoing, paintIncoming,
 * onKey and onPointerPressed all switch on the same numbers, so a new page needs a case in each of
 * them.
 */
public final class CupMenuScreen implements Screen
{


	//engine
	private MyApplication canvas = null;

	//base
	private int state;

	//main menu
	private int selectedIndex = 3;
	/**
	 * Highlighted row of the play menu, clamped to 0..3 by the up and down keys; confirmSelection
	 * branches on it.
	 */
	private int menuIndex = 0;
	/**
	 * This field is static, so it outlives each instance. It is true only until state 1 has run
	 * once in the process, which lets any later instance set MyApplication.returning.
	 */
	private static boolean firstRun = true;

	//state transitions
	private int slideOffset = 0;
	/**
	 * sliding makes update advance slideOffset. transitioning stops paint from drawing the current
	 * page's own content and makes onKey return at once. setState sets both flags, and update
	 * clears them together when the offset reaches the screen width.
	 */
	private boolean sliding = false;
	private boolean transitioning = false;
	/**
	 * When true, the outgoing page moves left and the incoming page enters from the right; when
	 * false, the movement is mirrored.
	 */
	private boolean slideLeft = false;
	/**
	 * After setState, pendingState equals state; paintIncoming reads it, while previousState names
	 * the page sliding out.
	 */
	private int pendingState;
	private int previousState;

	//messages
	private String questionText;

	//blink animation and kit flag
	private static int frameCounter;
	/**
	 * Either 0 or 4, added to the selected tile's icon frame. Like frameCounter it is static, so
	 * the blink timing carries over between instances.
	 */
	private static int blinkPhase;
	/**
	 * Flag sheet (0..2) and frame (0..9) for the team on the team page. nextKit and previousKit
	 * move them in step with kitSelect, so kitSelect stays equal to flagTile * 10 + flagFrame when
	 * they start from matching saved values.
	 */
	private int flagTile;
	private int flagFrame;

	private int itemOffsetY;
	/**
	 * Passed to MatchScreen. Every path into a cup match sets it true, and startFriendlyMatch sets
	 * it false.
	 */
	private boolean restartFlag = false;



	/**
	 * Selected row of the friendly setup page. Only 2 (opponent) and 3 (time) can be reached, and
	 * the up and down keys wrap between them.
	 */
	private int optionIndex = 2;
	/**
	 * Opponent team, 0..29. teamIndex / 10 picks the flag sheet and teamIndex % 10 the frame, so
	 * team 17 uses the second sheet, frame 7.
	 */
	private int teamIndex = 0;
	private int rowCount;
	private int visibleRows;
	private int panelX;
	private int panelY;
	private int textOffset;
	private int menuRow = 0;
	private int textBaseline;

	private int timeWidth;
	private int rowHeight;
	/**
	 * Shared by several pages: it holds the instructions source text, the team page's team name
	 * and the time shown on the friendly and cup pages. The paths into the team, friendly and cup
	 * pages each rewrite it before calling setState.
	 */
	private static StringBuffer textBuffer = new StringBuffer();
	/**
	 * Text and centred x position of the two rows on the continue-or-new-cup page;
	 * confirmSelection fills them.
	 */
	private String[] labels = new String[5];
	private int[] labelX = new int[5];
	/**
	 * Five lines of the cup intro page, each with a precomputed centred x. A null first entry
	 * makes paintMatchInfo draw the loaded text list in its place.
	 */
	private String[] subTitles = new String[5];
	private int[] subX = new int[5];
	/**
	 * Passed to MatchScreen. It is true only after continuing a saved cup through
	 * onOptionChosen(0).
	 */
	private boolean cupMode = false;
	private boolean canGoBack = true;
	/**
	 * 0 selects "continue" and 1 selects "new cup" on state 11; the keys clamp it to that range.
	 */
	private int choiceIndex = 0;
	/**
	 * Play menu labels, filled by loadMenuStrings.
	 */
	private String[] mainItems = new String[4];
	/**
	 * Settings page labels, right-aligned current values and the two sound-setting strings;
	 * openMenu(2) rebuilds all of them.
	 */
	private String[] optionItems = new String[4];
	private String[] optionValues = new String[4];
	private String[] optionChoices = new String[2];
	private static int tileFrame = 0;
	private static int yCursor;
	private int rowY;
	private int lineHeight;
	/**
	 * Vertical offset for rows. paintFriendlySetup uses it as its running row offset, and
	 * paintMatchInfo adds it to the time row; startNewCup resets it to 0 before state 8.
	 */
	private int scrollY;
	private int rowFlagX;
	private int arrowYOffset;
	private int textBaseYOffset;
	private int timeIconX;
	/**
	 * Index of the sheet last loaded into opponentStatesSprite. refreshFlagTiles compares it with
	 * teamIndex / 10; confirmSelection sets it to 4, a value that matches no sheet.
	 */
	private int lastStatesIndex;
	private int flagYOffset;
	private String versusText = "VS.";

	/**
	 * Team shown on the team page, 0..29, with wrapping. It is static, but confirmSelection
	 * reloads it from GameData.playerTeam each time the page opens.
	 */
	private static int kitSelect = 0;
	/**
	 * Friendly page row that an earlier tap selected. A tap changes a value only when it lands
	 * while this row is already selected.
	 */
	private int lastSelect;

	/**
	 * Only fetches the application singleton and initialises it; layout and assets wait for the
	 * first update in state 1.
	 */
	public CupMenuScreen()
	{
		canvas = MyApplication.getInstance();
		canvas.init();
		state = 1;
	}

	/**
	 * Reloads the text table before reading SUB_1..SUB_4, so the play menu shows the current
	 * language. It runs at startup and each time the play menu opens.
	 */
	private void loadMenuStrings()
	{
		Texts.reload();
		mainItems[0] = MyApplication.texts.get("SUB_1");
		mainItems[1] = MyApplication.texts.get("SUB_2");
		mainItems[2] = MyApplication.texts.get("SUB_3");
		mainItems[3] = MyApplication.texts.get("SUB_4");
	}

	/**
	 * Runs one-time setup in state 1, repaints the idle pages 2 and 8, and advances any running
	 * slide whatever the state.
	 */
	public final void update(long delta)
	{
		switch(state)
		{
			case 1:

				// Only an instance created after the first one sees true here. The flag is set
				// false again further down, so it holds true only during this block.
				MyApplication.returning = !firstRun;

				if (MyApplication.returning)
					GameCanvas.getInstance().repaint();
				firstRun = false;

				// The layout values below read sizes that loadMenuAssets sets, so it must run
				// first.
				GameScreen.loadMenuAssets();
				rowCount = 4;
				// The number of gaps between the four rows.
				visibleRows = rowCount - 1;
				rowHeight = GameScreen.itemHeight + GameScreen.itemSpacing;
				// Centres the arrow sprites in a row and lifts them one pixel: ((itemHeight -
				// arrowHeight) >> 1) - 1.
				itemOffsetY = (GameScreen.itemHeight - GameScreen.smallArrowsFrameHeight >> 1) - 1;
				// Width of a four-digit time, used as a fixed right-alignment width for the time
				// on the friendly page.
				timeWidth = TextUtil.stringWidth("00:00");

				// The shift binds after the subtraction, so this is (screenWidth - rightMargin) /
				// 2, which centres rows that are rightMargin wide. For example, 240 and 200 give
				// 20.
				panelX = GameScreen.screenWidth - GameScreen.rightMargin >> 1;
				// Centres four rows and three gaps vertically. With screenHeight 320, itemHeight
				// 30 and itemSpacing 10 it gives (320 - 120 - 30) >> 1 = 85.
				panelY = GameScreen.screenHeight
						- ((rowCount) * GameScreen.itemHeight)
						- ((visibleRows) * GameScreen.itemSpacing) >> 1;
				// Icon inset from the row's left edge: one eighth of the icon width plus 5, so a
				// 40-pixel icon gives 10.
				textOffset = (GameScreen.optionIconsFrameWidth >> 3) + 5;

				// Vertical offset that centres one line of text inside a row.
				textBaseline = GameScreen.itemHeight - TextUtil.fontHeight() >> 1;

				MyApplication.returning = false;

				// The song starts only when nothing is playing, so coming back with music still
				// running does not restart it.
				if (!SoundPlayer.isPlaying())
					SoundPlayer.play(SongConfig.songIndex, -1);

				lineHeight = GameScreen.itemHeight + GameScreen.itemSpacing;
				arrowYOffset = GameScreen.itemHeight - GameScreen.smallArrowsFrameHeight >> 1;
				rowFlagX = GameScreen.rightMargin - 40;
				textBaseYOffset = GameScreen.itemHeight - TextUtil.fontHeight() >> 1;
				panelX = GameScreen.screenWidth - GameScreen.rightMargin >> 1;
				// x of the clock icon on the friendly page: a quarter of the icon width to the
				// right of the row's left edge.
				timeIconX = (GameScreen.optionIconsFrameWidth >> 2) + (GameScreen.screenWidth - GameScreen.rightMargin >> 1);
				// Centres a flag frame vertically inside a row.
				flagYOffset = GameScreen.itemHeight - GameScreen.statesFrameHeight >> 1;
				canvas.repaint();
				state = 2;

				loadMenuStrings();
				GameData.loadSettings();
				break;

			case 2:

				// While idle, pages 2 and 8 ask for a repaint on every update, and the main grid's
				// blink counter only advances when it is painted. Other pages repaint only on
				// input.
				if (!transitioning)
					GameCanvas.getInstance().repaint();
				break;

			case 8:

				if (!transitioning)
					GameCanvas.getInstance().repaint();
				break;


		}
		// Each update moves the slide 20 pixels. On a 240-pixel screen the slide ends after 12
		// updates, when the offset of 240 resets to 0 and both flags clear, so paint and onKey
		// return to the settled page.
		if (sliding)
		{
		   	slideOffset += 20;
			if (slideOffset >= GameScreen.screenWidth)
			{
				slideOffset = 0;
				sliding = false;
				transitioning = false;
			}
			canvas.repaint();
		}
	}

	/**
	 * Draws the background, then both sliding pages while slideOffset is non-zero, then the
	 * current page (skipped while transitioning) and its soft buttons. The buttons are drawn at
	 * fixed positions, so they stay in place during a slide.
	 */
	public final void paint(DrawContext ctx)
	{
		GameScreen.drawBackground(ctx);

		// Right after setState the offset is still 0 until the next update, so that frame shows
		// only the background and the buttons.
		if (slideOffset != 0)
		{
			// For a left slide at offset 60 on a 240-pixel screen, the old page sits at -60 and
			// the new one at 180. The right slide mirrors this, at 60 and -180.
			if (slideLeft)
			{
				paintOutgoing(ctx, -slideOffset);
				paintIncoming(ctx, GameScreen.screenWidth - slideOffset);
			}
			else
			{
				paintOutgoing(ctx, slideOffset);
				paintIncoming(ctx, slideOffset - GameScreen.screenWidth);
			}
		}

		switch(state)
		{
			case 2:
				if (!transitioning)
					paintMainTiles(ctx, 0);
				if (!canGoBack)
					GameScreen.drawLeftButton(ctx, 2);
				GameScreen.drawRightButton(ctx, 1);
				break;
			case 3:
				if (!transitioning)
					paintSettings(ctx, 0);
				GameScreen.drawLeftButton(ctx, 2);
				break;
			case 4:
				if (!transitioning)
					paintTeamSelect(ctx, 0);
				GameScreen.drawRightButton(ctx, 4);
				GameScreen.drawLeftButton(ctx, 2);
				break;
			case 5:
				if (!transitioning)
					paintCredits(ctx, 0);
				GameScreen.drawRightButton(ctx, 4);
				break;
			case 6:
				if (!transitioning)
					paintQuit(ctx, 0);
				GameScreen.drawRightButton(ctx, 3);
				GameScreen.drawLeftButton(ctx, 2);
				break;
			case 7:
				if (!transitioning)
					paintPlayMenu(ctx, 0);
				if (!canGoBack)
					GameScreen.drawLeftButton(ctx, 2);
				GameScreen.drawRightButton(ctx, 4);
				break;
			case 8:
				if (!transitioning)
					paintMatchInfo(ctx, 0);
				GameScreen.drawLeftButton(ctx, 2);
				GameScreen.drawRightButton(ctx, 4);
				break;
			case 9:
				if (!transitioning)
					paintInstructions(ctx, 0);
				GameScreen.drawRightButton(ctx, 4);
				break;
			case 10:
				if (!transitioning)
					paintFriendlySetup(ctx, 0);
				GameScreen.drawRightButton(ctx, 4);
				GameScreen.drawLeftButton(ctx, 2);
				break;
			case 11:
				if (!transitioning)
					paintContinueNew(ctx, 0);
				GameScreen.drawRightButton(ctx, 4);
		}
	}

	/**
	 * Paints previousState's page at the given x offset. paintIncoming does the same for
	 * pendingState, and between them they cover pages 2 to 11.
	 */
	private void paintOutgoing(DrawContext ctx, int offX)
	{
		switch(previousState)
		{
			case 2:
				paintMainTiles(ctx, offX);
				break;
			case 3:
				paintSettings(ctx, offX);
				break;
			case 4:
				paintTeamSelect(ctx, offX);
				break;
			case 5:
				paintCredits(ctx, offX);
				break;
			case 6:
				paintQuit(ctx, offX);
				break;
			case 7:
				paintPlayMenu(ctx, offX);
				break;
			case 8:
				paintMatchInfo(ctx, offX);
				break;
			case 9:
				paintInstructions(ctx, offX);
				break;
			case 10:
				paintFriendlySetup(ctx, offX);
				break;
			case 11:
				paintContinueNew(ctx, offX);
				break;
		}
	}

	private void paintIncoming(DrawContext ctx, int offX)
	{
		switch(pendingState)
		{
			case 2:
				paintMainTiles(ctx, offX);
				break;
			case 3:
				paintSettings(ctx, offX);
				break;
			case 4:
				paintTeamSelect(ctx, offX);
				break;
			case 5:
				paintCredits(ctx, offX);
				break;
			case 6:
				paintQuit(ctx, offX);
				break;
			case 7:
				paintPlayMenu(ctx, offX);
				break;
			case 8:
				paintMatchInfo(ctx, offX);
				break;
			case 9:
				paintInstructions(ctx, offX);
				break;
			case 10:
				paintFriendlySetup(ctx, offX);
				break;
			case 11:
				paintContinueNew(ctx, offX);
		}
	}

	/**
	 * Fetches the question text on every paint and centres it both ways on the screen.
	 */
	private void paintQuit(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		questionText = MyApplication.texts.get("QUESTION_QUIT");
		TextUtil.drawString(ctx,
				offX + (GameScreen.screenWidth - TextUtil.stringWidth(questionText) >> 1),
				GameScreen.screenHeight >> 1, questionText);
	}

	/**
	 * Paints the four tiles with their icons and makes the selected icon blink. It is also called
	 * for slide frames, which advance the blink counter as well.
	 */
	private void paintMainTiles(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		// Offsets that centre an icon inside its tile background.
		final int figureOffsetX = (GameScreen.menuBgFrameWidth - GameScreen.menuIconsFrameWidth)
				>> 1;
		final int figureOffsetY = (GameScreen.menuBgFrameHeight - GameScreen.menuIconsFrameHeight)
				>> 1;

		// frameCounter cycles 0..5, so the selected icon toggles on every sixth call.
		if (++frameCounter > 5)
			frameCounter = 0;
		for (int i = 0; i < 4; i++)
		{
			// Tile 3 uses background frame 0 and the other tiles use frame 1.
			if (!(i == 3))
			{
				GameScreen.menuBgSprite.setFrame(1);
				GameScreen.menuBgSprite.setPosition(GameScreen.columnOffsets[i]
										+ offX, GameScreen.rowOffsets[i]);
				GameScreen.menuBgSprite.paint(ctx);
			}
			else
			{
				GameScreen.menuBgSprite.setFrame(0);
				GameScreen.menuBgSprite.setPosition(GameScreen.columnOffsets[i]
																	+ offX, GameScreen.rowOffsets[i]);
				GameScreen.menuBgSprite.paint(ctx);
			}
			// The selected icon alternates between frame i and frame i + 4, while unselected icons
			// stay on i + 4.
			if (i == selectedIndex)
			{
				if (frameCounter == 0)
					blinkPhase = blinkPhase == 0 ? 4 : 0;
				GameScreen.menuIconsSprite.setFrame(i + blinkPhase);
				GameScreen.menuIconsSprite.setPosition(GameScreen.columnOffsets[i]
										+ figureOffsetX
										+ offX,
										GameScreen.rowOffsets[i]
										+ figureOffsetY);
				GameScreen.menuIconsSprite.paint(ctx);
			}
			else
			{
				GameScreen.menuIconsSprite.setFrame(i + 4);
				GameScreen.menuIconsSprite.setPosition(GameScreen.columnOffsets[i]
										+ figureOffsetX
										+ offX,
										GameScreen.rowOffsets[i]
										+ figureOffsetY);
				GameScreen.menuIconsSprite.paint(ctx);
			}
		}
		GameScreen.drawBottomBar(ctx);
	}

	/**
	 * Cup intro page: a header, the player's country and team, the next-match line, then an
	 * editable match-time row. The row's arrows disappear at the 3:00 and 45:00 limits.
	 */
	private void paintMatchInfo(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		yCursor = GameScreen.titleY + GameScreen.titleHeight;
		// startNewCup leaves subTitles[0] null, so the else branch draws the START_CUP text list
		// and moves down by its height plus one line.
		if (subTitles[0] != null)
		{
			TextUtil.drawString(ctx, subX[0] + offX, yCursor,
					subTitles[0]);
			yCursor += (TextUtil.fontHeight() << 1);
		}
		else
		{
			GameScreen.drawTextList(ctx, offX, yCursor);
			yCursor += (GameScreen.getListTotalHeight() + TextUtil.fontHeight());
		}

		TextUtil.drawString(ctx, subX[1] + offX, yCursor, subTitles[1]);
		yCursor += TextUtil.fontHeight();
		TextUtil.drawString(ctx, subX[2] + offX, yCursor,
				subTitles[2]);
		yCursor += (TextUtil.fontHeight() << 1);
		TextUtil.drawString(ctx, subX[3] + offX, yCursor,
				subTitles[3]);
		yCursor += TextUtil.fontHeight();
		TextUtil.drawString(ctx, subX[4] + offX, yCursor,
				subTitles[4]);

		// Leaves three lines of space, less 10 pixels, before the time row.
		yCursor += TextUtil.fontHeight() * 3;
		yCursor = yCursor - 10;

		ctx.setColor(13426688);
		ctx.fillRect(panelX + offX, yCursor + scrollY, GameScreen.rightMargin,
				GameScreen.itemHeight);
		ctx.setColor(5398016);
		ctx.drawRect(panelX + offX, yCursor + scrollY, GameScreen.rightMargin,
				GameScreen.itemHeight);
		GameScreen.optionIconsSprite.setFrame(2);
		GameScreen.optionIconsSprite.setPosition(panelX + offX
				+ textOffset, yCursor + scrollY - 10);
		GameScreen.optionIconsSprite.paint(ctx);

		// The left arrow is hidden at 3:00 and the right arrow at 45:00, the same bounds that
		// decreaseDuration and increaseDuration clamp to.
		if (!(GameData.cupMinutes == 3 && GameData.cupSeconds == 0))
		{
			GameScreen.smallArrowsSprite.setFrame(0);
			GameScreen.smallArrowsSprite.setPosition(panelX + offX,
					yCursor + scrollY + arrowYOffset);
			GameScreen.smallArrowsSprite.paint(ctx);
		}
		if (!(GameData.cupMinutes == 45 && GameData.cupSeconds == 0))
		{
			GameScreen.smallArrowsSprite.setFrame(1);
			GameScreen.smallArrowsSprite.setPosition(panelX + GameScreen.rightMargin
					- GameScreen.smallArrowsFrameWidth + offX,
					yCursor + scrollY + arrowYOffset);
			GameScreen.smallArrowsSprite.paint(ctx);
		}
		// The text is right-aligned in the row, ending two pixels left of the right arrow.
		// textBuffer holds the cup time written by updateTimeText(true).
		TextUtil.drawString(ctx,
				panelX + offX + GameScreen.rightMargin
						- TextUtil.stringWidth(textBuffer.toString())
						- GameScreen.smallArrowsFrameWidth - 2,
				yCursor + scrollY + textBaseline,
				textBuffer.toString());
	}

	/**
	 * Draws the loaded instructions list, then scroll markers near the right side of a square box
	 * menuFrameWidth wide centred on screen. Frame 2 goes at the box's top unless scrollIndex is
	 * 0, and frame 3 at its bottom unless scrollIndex equals maxScrollIndex.
	 */
	private static void paintInstructions(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		GameScreen.drawTextList(ctx, offX, GameScreen.titleY + GameScreen.titleHeight);
		final int centerX = GameScreen.screenWidth
				- GameScreen.menuFrameWidth
				>> 1;
		final int centerY = GameScreen.screenHeight - GameScreen.menuFrameWidth
				>> 1;
		final int buttonX = centerX
				+ GameScreen.menuFrameWidth
				- (GameScreen.smallArrowsFrameWidth << 1);
		if (GameScreen.scrollIndex != 0)
		{
			GameScreen.smallArrowsSprite.setFrame(2);
			GameScreen.smallArrowsSprite.setPosition(buttonX + offX, centerY);
			GameScreen.smallArrowsSprite.paint(ctx);
		}
		if (GameScreen.scrollIndex != GameScreen.maxScrollIndex)
		{
			GameScreen.smallArrowsSprite.setFrame(3);
			GameScreen.smallArrowsSprite.setPosition(buttonX + offX, centerY
					+ GameScreen.menuFrameWidth - GameScreen.smallArrowsFrameHeight);
			GameScreen.smallArrowsSprite.paint(ctx);
		}
	}

	/**
	 * Four rows from mainItems with icons from iconsSprite. Passing null values means no
	 * right-hand values and no arrows.
	 */
	private void paintPlayMenu(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		paintList(ctx, GameScreen.iconsSprite, menuIndex, offX,
				mainItems, null);
	}

	/**
	 * The same row layout as the play menu, with values and arrows; menuRow marks the selected
	 * row.
	 */
	private void paintSettings(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		paintList(ctx, GameScreen.optionIconsSprite, menuRow, offX,
				optionItems, optionValues);
	}

	/**
	 * Two rows centred vertically. (screenHeight - 2 * rowHeight + itemSpacing) >> 1 is the top of
	 * two rows and one gap; with 320, 40 and 10 it gives 125. onPointerPressed uses the same
	 * formula to map taps.
	 */
	private void paintContinueNew(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		rowY = GameScreen.screenHeight - (rowHeight << 1)
				+ GameScreen.itemSpacing >> 1;
		for (int index = 0; index < 2; index++)
		{
			if (index == choiceIndex)
			{
				ctx.setColor(13426688);
			}
			else
				ctx.setColor(14479872);
			ctx.fillRect(panelX + offX, rowY, GameScreen.rightMargin,
					GameScreen.itemHeight);


			if (index == choiceIndex)
			{
				ctx.setColor(5398016);
				ctx.drawRect(panelX + offX, rowY, GameScreen.rightMargin,
						GameScreen.itemHeight);
			}
			TextUtil.drawString(ctx,
					labelX[index] + offX, rowY
							+ textBaseline, labels[index]);
			rowY += rowHeight;
		}
	}

	/**
	 * Shared row painter. It fills each of rowCount rows, outlines the selected one, draws icon
	 * frame row at the left and the label after the icon. When values is given, it also draws the
	 * value right-aligned between a left and a right arrow. texts, and values when given, must
	 * have rowCount entries; a null text entry is skipped.
	 */
	private void paintList(DrawContext ctx, Sprite icons, int selected,
			int offX, String[] texts, String[] values)
	{
		rowY = panelY;
		for (int row = 0; row < rowCount; row++)
		{
			if (row == selected)
			{
				ctx.setColor(13426688);
			}
			else
			{
				ctx.setColor(14479872);
			}
			ctx.fillRect(panelX + offX, rowY, GameScreen.rightMargin,
					GameScreen.itemHeight);
			if (row == selected)
			{
				ctx.setColor(5398016);
				ctx.drawRect(panelX + offX, rowY, GameScreen.rightMargin,
						GameScreen.itemHeight);
			}
			icons.setFrame(row);
			icons.setPosition(panelX + offX + textOffset, rowY
					- GameScreen.optionIconsPadding);
			icons.paint(ctx);
			if (texts[row] != null)
			{
				TextUtil.drawString(ctx,
						panelX + offX + textOffset
								+ GameScreen.optionIconsFrameWidth, rowY
								+ textBaseline, texts[row]);
			}
			if (values != null)
			{
				TextUtil.drawString(ctx,
						panelX + offX + GameScreen.rightMargin
								- TextUtil.stringWidth(values[row])
								- GameScreen.smallArrowsFrameWidth - 2,
						rowY + textBaseline, values[row]);
			}
			if (values != null)
			{
				GameScreen.smallArrowsSprite.setFrame(0);
				GameScreen.smallArrowsSprite.setPosition(panelX + offX, rowY
						+ itemOffsetY);
				// Only row 2, the time row, has limits: its left arrow hides at a 3:00 match time
				// and its right arrow at 45:00.
				if (!(row == 2 && GameData.matchMinutes == 3 && GameData.matchSeconds == 0))
					GameScreen.smallArrowsSprite.paint(ctx);
				GameScreen.smallArrowsSprite.setFrame(1);
				GameScreen.smallArrowsSprite.setPosition(panelX + offX
						+ GameScreen.rightMargin - GameScreen.smallArrowsFrameWidth, rowY
						+ itemOffsetY);
				if (!(row == 2 && GameData.matchMinutes == 45 && GameData.matchSeconds == 0))
					GameScreen.smallArrowsSprite.paint(ctx);
			}
			rowY += rowHeight;
		}
	}

	/**
	 * Builds the credits text on every paint and appends the MIDlet-Version application property.
	 * It wraps the text to menuFrameWidth - 10 and centres each line under the logo.
	 */
	private static void paintCredits(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);

		final int centerX = GameScreen.screenWidth
				- GameScreen.logoImage.getWidth()
				>> 1;
		int topY = GameScreen.titleHeight;
		GameScreen.logoImage.draw(ctx, centerX
				+ offX, topY);
		final StringBuffer str = new StringBuffer();
		str.append("SUPER POCKET FOOTBALL 2013\n EXAMPLE GAMES LTD. \n V ");
		str.append(((MIDlet) GameCanvas.getInstance())
				.getAppProperty("MIDlet-Version"));
		final Vector lines = TextUtil.wrapText(str.toString(),
				GameScreen.menuFrameWidth - 10);
		for (int i = 0; i < lines.size(); i++)
		{
			TextUtil.drawString(ctx, (GameScreen.screenWidth
					- TextUtil.stringWidth(lines.elementAt(i).toString())
					>> 1)
					+ offX, topY
					+ GameScreen.logoImage.getHeight()
					+ (i * TextUtil.fontHeight()),
					lines.elementAt(i).toString());
		}
	}

	/**
	 * Loads the flag sheet for the saved player flag tile into statesSprite. A value outside 0..2
	 * leaves the current sprite in place.
	 */
	private static void loadStateFrames()
	{
		if (GameData.savedFlagTile == 0)
			GameScreen.statesSprite = new Sprite(new Image("/StatesI.png"), 10,
					1);
		else if (GameData.savedFlagTile == 1)
			GameScreen.statesSprite = new Sprite(new Image("/StatesII.png"), 10,
					1);
		else if (GameData.savedFlagTile == 2)
			GameScreen.statesSprite = new Sprite(new Image("/StatesIII.png"), 10,
					1);
	}

	/**
	 * Reloads opponentStatesSprite only when teamIndex moves into another block of ten, then
	 * requests a collection to drop the old image. For example, stepping from 9 to 10 loads the
	 * second sheet, while 10 to 11 loads nothing.
	 */
	private void refreshFlagTiles()
	{
		if (teamIndex / 10 == 0 && lastStatesIndex != 0)
		{
			GameScreen.opponentStatesSprite = new Sprite(new Image("/StatesI.png"), 10,
					1);
			lastStatesIndex = 0;
			System.gc();
		}
		else if (teamIndex / 10 == 1 && lastStatesIndex != 1)
		{
			GameScreen.opponentStatesSprite = new Sprite(new Image("/StatesII.png"), 10,
					1);
			lastStatesIndex = 1;
			System.gc();
		}
		else if (teamIndex / 10 == 2 && lastStatesIndex != 2)
		{
			GameScreen.opponentStatesSprite = new Sprite(new Image("/StatesIII.png"), 10,
					1);
			lastStatesIndex = 2;
			System.gc();
		}
	}

	/**
	 * Row 0 shows the player's team with its saved flag, row 1 the centred versus text, row 2 the
	 * opponent with its flag and row 3 the match time. scrollY serves as the running row offset
	 * and is left at four line heights afterwards.
	 */
	private void paintFriendlySetup(DrawContext ctx, int offX)
	{
		GameScreen.drawMenuPanel(ctx, offX);
		GameScreen.drawBottomBar(ctx);
		scrollY = 0;

			for (int i = 0; i < 4; i++)
			{
				if (i == optionIndex)
				{
					ctx.setColor(13426688);
				}
				else
				{
					ctx.setColor(14479872);
				}
				ctx.fillRect(panelX + offX, panelY + scrollY,
						GameScreen.rightMargin, GameScreen.itemHeight);
				if (i == optionIndex)
				{
					ctx.setColor(5398016);
					ctx.drawRect(panelX + offX, panelY
							+ scrollY, GameScreen.rightMargin,
							GameScreen.itemHeight);
				}
				if (i == 1)
					TextUtil.drawString(ctx, (GameScreen.screenWidth - TextUtil.stringWidth(versusText) >> 1)
							+ offX, panelY + scrollY
							+ textBaseYOffset, versusText);
				if (i == 0)
				{
					TextUtil.drawString(ctx, panelX + offX
							+ GameScreen.smallArrowsFrameWidth + 2, panelY
							+ scrollY + textBaseYOffset,
							GameData.teamNames[GameData.playerTeam]);
					GameScreen.statSelImage.draw(ctx, offX
							+ rowFlagX, panelY + scrollY
							+ flagYOffset);
					GameScreen.statesSprite.setFrame(GameData.savedFlagFrame);
					GameScreen.statesSprite.setPosition(offX + rowFlagX, panelY
							+ scrollY + flagYOffset);
					GameScreen.statesSprite.paint(ctx);
				}

				if (i == 2)
				{
					TextUtil.drawString(ctx, panelX + offX
							+ GameScreen.smallArrowsFrameWidth + 2, panelY
							+ scrollY + textBaseYOffset,
							GameData.teamNames[teamIndex]);
					GameScreen.statSelImage.draw(ctx, offX
							+ rowFlagX, panelY + scrollY
							+ flagYOffset);
					GameScreen.opponentStatesSprite.setFrame(teamIndex % 10);
					GameScreen.opponentStatesSprite.setPosition(offX + rowFlagX, panelY
							+ scrollY + flagYOffset);
					GameScreen.opponentStatesSprite.paint(ctx);
				}
				// The selected row gets arrows. On the opponent row they always show; on the time
				// row they hide at the 3:00 and 45:00 match-time limits.
				if (i == optionIndex)
				{
					if (!(GameData.matchMinutes == 3 && GameData.matchSeconds == 0) || i == 2)
					{
						GameScreen.smallArrowsSprite.setFrame(0);
						GameScreen.smallArrowsSprite.setPosition(panelX + offX,
								panelY + scrollY + arrowYOffset);
						GameScreen.smallArrowsSprite.paint(ctx);
					}
					if (!(GameData.matchMinutes == 45 && GameData.matchSeconds == 0) || i == 2)
					{
						GameScreen.smallArrowsSprite.setFrame(1);
						GameScreen.smallArrowsSprite.setPosition(panelX + GameScreen.rightMargin
								- GameScreen.smallArrowsFrameWidth + offX,
								panelY + scrollY + arrowYOffset);
						GameScreen.smallArrowsSprite.paint(ctx);
					}
				}

				if (i == 3)
				{
					GameScreen.optionIconsSprite.setFrame(2);
					GameScreen.optionIconsSprite.setPosition(offX + timeIconX,
							panelY + scrollY - GameScreen.optionIconsPadding);
					GameScreen.optionIconsSprite.paint(ctx);
					// The text is right-aligned using the fixed width of "00:00" rather than the
					// text's own width, so its start stays put as the value changes.
					TextUtil.drawString(ctx, panelX + GameScreen.rightMargin + offX
							- timeWidth - GameScreen.smallArrowsFrameWidth, panelY
							+ scrollY + textBaseYOffset,
							textBuffer.toString());
				}
				scrollY += lineHeight;
			}

	}


/**
 * Shows the header list, the centred team name from textBuffer, the flag with an arrow on each
 * side, then the kit images. dressImage is placed so that its bottom lines up with the bottom of
 * playerColorImage.
 */
private void paintTeamSelect(DrawContext ctx, int offX)
{
	GameScreen.drawMenuPanel(ctx, offX);
	GameScreen.drawBottomBar(ctx);
	final int flagX = GameScreen.screenWidth - GameScreen.statesFrameWidth
			>> 1;
	final int headerY = GameScreen.titleY + GameScreen.titleHeight;
	GameScreen.drawTextList(ctx, offX, headerY);
	final int teamY = headerY + (GameScreen.getListTotalHeight() + TextUtil
			.fontHeight());
	TextUtil.drawString(ctx, (GameScreen.screenWidth
			- TextUtil.stringWidth(textBuffer.toString())
			>> 1)
			+ offX, teamY,
			textBuffer.toString());
	final int flagY = teamY + TextUtil.fontHeight();
	GameScreen.statSelImage.draw(ctx, flagX + offX, flagY);
	GameScreen.statesSprite.setFrame(flagFrame);
	GameScreen.statesSprite.setPosition(offX + flagX, flagY);
	GameScreen.statesSprite.paint(ctx);
	GameScreen.smallArrowsSprite.setFrame(0);
	GameScreen.smallArrowsSprite.setPosition(flagX - GameScreen.smallArrowsFrameWidth + offX, flagY
			+ itemOffsetY);
	GameScreen.smallArrowsSprite.paint(ctx);
	GameScreen.smallArrowsSprite.setFrame(1);
	GameScreen.smallArrowsSprite.setPosition(flagX + GameScreen.statesFrameWidth + offX, flagY
			+ itemOffsetY);
	GameScreen.smallArrowsSprite.paint(ctx);
	final int kitY = flagY + GameScreen.statesFrameHeight;
	final int dressX = GameScreen.screenWidth - GameScreen.dressWidth
			>> 1;
	GameScreen.dressImage.draw(ctx, dressX + offX, kitY
			+ GameScreen.playerColorHeight - GameScreen.dressHeight);
	final int centerX = GameScreen.screenWidth
			- GameScreen.playerColorWidth
			>> 1;
	GameScreen.playerColorImage.draw(ctx, centerX + offX, kitY);
}

	/**
	 * Switches state at once and starts a slide away from the old page, with toLeft choosing the
	 * direction. Every caller that moves deeper passes true, and every caller that goes back
	 * passes false.
	 */
	private void setState(int newState, boolean toLeft, boolean reverse)
	{
		transitioning = true;
		sliding = true;
		slideLeft = toLeft;
		previousState = state;
		pendingState = newState;
		state = newState;
	}

	/**
	 * Frees the menu assets, reloads settings, prepares both the cup and the friendly match data,
	 * and makes a new MatchScreen built with restartFlag and cupMode the current screen. State 0
	 * has no case in update, paint or onKey.
	 */
	private void startMatch()
	{
		GameScreen.releaseMenuAssets();
		GameData.loadSettings();
		GameData.prepareCupMatch();
		GameData.prepareFriendlyMatch();
		MyApplication.currentScreen = MyApplication.matchView = new MatchScreen(0, restartFlag,
				cupMode);
		MyApplication.nextScreen = null;
		state = 0;
	}

	/**
	 * Maps a tile index to its page: 0 instructions (9), 1 credits (5), 2 settings (3), 3 play
	 * menu (7), 4 quit confirmation (6). Any other value does nothing.
	 */
	private void openMenu(int index)
	{

		switch(index)
		{
			case 0:
				showInstructions(GameScreen.menuFrameWidth - 10,
						GameScreen.textAreaHeight);
				setState(9, true, false);
				break;
			case 1:
				setState(5, true, false);
				break;
			case 2:
				// Labels and current values are rebuilt on every open; updateTimeText replaces the
				// "00:00" placeholder straight away.
				Texts.reload();
				GameData.loadOptions();
				optionItems[0] = MyApplication.texts.get("OPTIONS_1");
				optionItems[1] = MyApplication.texts.get("12");
				optionItems[2] = MyApplication.texts.get("OPTIONS_3");
				optionItems[3] = MyApplication.texts.get("OPTIONS_4");
				optionChoices[0] = MyApplication.texts.get("10");
				optionChoices[1] = MyApplication.texts.get("11");
				optionValues[0] = GameData.languageCodes[GameData.languageIndex];
				optionValues[1] = GameData.soundEnabled
						? optionChoices[0]
						: optionChoices[1];
				optionValues[2] = "00:00";
				optionValues[3] = GameData.difficultyNames[GameData.difficulty];
				updateTimeText(false);

				setState(3, true, false);
				break;
			case 3:
				loadMenuStrings();
				setState(7, true, false);
				break;
			case 4:
				setState(6, true, false);
				break;
		}
	}



	/**
	 * Joins the five instruction texts, with a blank line between each, in the shared textBuffer
	 * and passes the result to GameScreen.loadTextList with the given width and y.
	 */
	public static void showInstructions(int width,
			int y) {
		textBuffer.setLength(0);
		textBuffer.append(MyApplication.texts
				.get("INSTRUCTIONS_GOAL")).append("\n \n");
		textBuffer.append(MyApplication.texts
				.get("INSTRUCTIONS_CONTROLS")).append("\n \n");
		textBuffer.append(MyApplication.texts
				.get("INSTRUCTIONS_CONTROLS_KEY")).append("\n \n");
		textBuffer.append(MyApplication.texts
				.get("INSTRUCTIONS_MENU")).append("\n \n");
		textBuffer.append(MyApplication.texts
				.get("INSTRUCTIONS_CUP"));
		GameScreen.loadTextList(textBuffer.toString(), width, y);

	}


	/**
	 * Steps to the previous team, wrapping 0 to 29, and moves the flag frame back with it. When
	 * the frame wraps from 0 to 9, the sheet index also steps back and its image is reloaded:
	 * kitSelect 10 (sheet 1, frame 0) becomes 9 (sheet 0, frame 9).
	 */
	private void previousKit()
	{
		if (--kitSelect < 0)
			kitSelect = 29;

		if (--flagFrame < 0)
		{
			flagFrame = 9;
			if (--flagTile < 0)
			{
				flagTile = 2;
			}
			if (flagTile == 0)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesI.png"), 10,
						1);
			}

			else if (flagTile == 1)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesII.png"), 10,
						1);
			}

			else if (flagTile == 2)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesIII.png"), 10,
						1);
			}
		}

		textBuffer.setLength(0);
		textBuffer.append(GameData.teamNames[kitSelect]);
		// kitSelect + 1 is added before the string concatenation, so team 0 loads "1.pal".
		GameScreen.dressImage = MyApplication.loadPalettedImage(kitSelect + 1 + ".pal", "/dress.p");
		canvas.repaint();
	}

	/**
	 * Mirror of previousKit: team 29 wraps to 0, frame 9 to 0 and sheet 2 to 0, with the sheet
	 * image reloaded on each frame wrap.
	 */
	private void nextKit()
	{
		if (++kitSelect > 29)
			kitSelect = 0;

		if (++flagFrame > 9)
		{
			flagFrame = 0;
			if (++flagTile > 2)
			{
				flagTile = 0;
			}
			if (flagTile == 0)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesI.png"),
						10, 1);
			}

			else if (flagTile == 1)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesII.png"),
						10, 1);
			}

			else if (flagTile == 2)
			{
				GameScreen.statesSprite = new Sprite(new Image("/StatesIII.png"),
						10, 1);
			}
		}
		textBuffer.setLength(0);
		textBuffer.append(GameData.teamNames[kitSelect]);
		GameScreen.dressImage = MyApplication.loadPalettedImage(kitSelect + 1 + ".pal", "/dress.p");
		canvas.repaint();
	}

	/**
	 * Returns at once while a slide runs; otherwise dispatches on state. Each branch tests a key
	 * code together with a game action, so either one triggers it.
	 */
	public final void onKey(KeyEvent event)
	{
		if (transitioning)
			return;

				// Grid moves go only to neighbouring tiles. gameAction 2 moves 2 to 3 and 1 to 0;
				// gameAction 5 moves 3 to 2, 0 to 1 and 1 to 2. gameAction 6 moves 1 to 2 and 0 to
				// 3; gameAction 1 moves 3 to 0 and 2 to 1.
				if (state == 2)
				{
					if (event.gameAction == 2
							|| event.keyCode == 52)
					{
						if (selectedIndex == 2)
						{
							selectedIndex = 3;
						}
						else if (selectedIndex == 1)
						{
							selectedIndex = 0;
						}
					}
					else if (event.gameAction == 5
							|| event.keyCode == 54)
					{
						if (selectedIndex == 3)
						{
							selectedIndex = 2;
						}
						else if (selectedIndex == 0)
						{
							selectedIndex = 1;
						}
						else if (selectedIndex == 1)
						{
							selectedIndex = 2;
						}
					}
					else if (event.gameAction == 6
							|| event.keyCode == 56)
					{
						if (selectedIndex == 1)
						{
							selectedIndex = 2;
						}
						else if (selectedIndex == 0)
						{
							selectedIndex = 3;
						}
					}
					else if (event.gameAction == 1
							|| event.keyCode == 50)
					{
						if (selectedIndex == 3)
						{
							selectedIndex = 0;
						}
						else if (selectedIndex == 2)
						{
							selectedIndex = 1;
						}
					}
					else if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						// Back on the grid opens the quit confirmation rather than leaving at
						// once.
						openMenu(4);
					}
					else if ((event.keyCode == 53)
							|| (event.gameAction == 8))
					{
						openMenu(selectedIndex);
					}
					else if (!canGoBack
							&& (event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						openMenu(selectedIndex);
					}
				}
				else if (state == 11)
				{
					if (event.gameAction == 1
							|| event.keyCode == 50)
					{
						// choiceIndex stays clamped to 0..1, matching the two rows of
						// paintContinueNew.
						if (--choiceIndex < 0)
							choiceIndex = 0;
						canvas.repaint();
					}
					else if (event.gameAction == 6
							|| event.keyCode == 56)
					{
						if (++choiceIndex > 1)
							choiceIndex = 1;
						canvas.repaint();
					}
					else if ((event.keyCode == 53)
							|| (event.gameAction == 8))
					{
						onOptionChosen(choiceIndex);
					}
					else if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(7, false, true);
					}
				}

				else if (state == 9)
				{
					if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(2, false, true);
					}
					else if ((event.keyCode == 50)
							|| (event.gameAction == 1))
					{
						GameScreen.scrollListUp();
						canvas.repaint();
					}
					else if ((event.keyCode == 56)
							|| (event.gameAction == 6))
					{
						GameScreen.scrollListDown();
						canvas.repaint();
					}
				}

				else if (state == 4)
				{
					if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(7, false, true);
					}

					else if ((event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						// Picking a team other than the stored one resets and stores the cup. When
						// a cup table exists, it also resets the table and clears CupManager.
						if (kitSelect != GameData.playerTeam)
						{
							GameData.resetCup();
							GameData.storeCup();
							if (MyApplication.cupTable != null)
							{
							MyApplication.cupTable.reset();
							CupManager.clear();
							}
						}
						// Team, sheet and frame are saved together, so the next confirmSelection
						// restores a matching team and flag.
						GameData.playerTeam = kitSelect;
						GameData.savedFlagTile = flagTile;
						GameData.savedFlagFrame = flagFrame;
						GameData.saveSettings();
						setState(7, false, true);
					}
					else if (event.gameAction == 5)
					{
						nextKit();
					}
					else if (event.gameAction == 2)
					{
						previousKit();
					}
				}

				else if (state == 5)
				{
					if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(2, false, true);
					}
				}


				else if (state == 3)
				{
					if ((event.keyCode == 50)
							|| (event.gameAction == 1))
					{
						if (--menuRow < 0)
							menuRow = 0;
						canvas.repaint();
					}
					else if ((event.keyCode == 56)
							|| (event.gameAction == 6))
					{
						if (++menuRow > 3)
							menuRow = 3;
						canvas.repaint();
					}
					else
					{
						// Keys other than up and down land here. keyCode 54 or gameAction 5 steps
						// the selected setting forward, and keyCode 52 or gameAction 2 steps it
						// back.
						if ((event.keyCode == 54) || (event.gameAction == 5))
						{
							if (menuRow == 0)
							{
								nextLanguage();
							}
							else if (menuRow == 1)
							{
								toggleSound();
							}
							else if (menuRow == 2)
							{
								increaseTime();
							}
							else if (menuRow == 3)
							{
								nextDifficulty();
							}
						}
						else if ((event.keyCode == 52) || (event.gameAction == 2))
						{
							if (menuRow == 0)
							{
								previousLanguage();
							}
							else if (menuRow == 1)
							{
								toggleSound();
							}
							else if (menuRow == 2)
							{
								decreaseTime();
							}
							else if (menuRow == 3)
							{
								previousDifficulty();
							}
						}
						// A repaint follows any key that reaches this branch, including keys that
						// change nothing.
						canvas.repaint();
						if ((event.keyCode == KeyCode.SELECT)
								|| (event.gameAction == KeyCode.SELECT))
						{
							// Select saves the settings, applies the chosen language code and
							// reloads the texts before returning to the grid.
							GameData.saveSettings();
							GameData.languageCode = GameData.languageCodes[GameData.languageIndex];
							Texts.reload();
							setState(2, false, true);
						}
					}
				}


				else if (state == 6)
				{
					if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(2, false, true);
					}
					else if ((event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						// The music stops before the application quits.
						SoundPlayer.stop();
						GameCanvas.getInstance().quit();
					}
				}


				else if (state == 7)
				{
					if ((event.keyCode == 53)
							|| (event.gameAction == 8))
					{
						confirmSelection();
					}
					else if (!canGoBack
							&& (event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						confirmSelection();
					}
					else if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(2, false, true);
					}
					else if ((event.keyCode == 50)
							|| (event.gameAction == 1))
					{
						if (--menuIndex < 0)
							menuIndex = 0;
						canvas.repaint();
					}
					else if ((event.keyCode == 56)
							|| (event.gameAction == 6))
					{
						if (++menuIndex > 3)
							menuIndex = 3;
						canvas.repaint();
					}
				}

				else if (state == 8)
				{
					if ((event.keyCode == KeyCode.BACK)
							|| (event.gameAction == KeyCode.BACK))
					{
						setState(7, false, true);
					}
					else if ((event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						// The cup opponent is the team in cup table entry 1.
						GameData.opponentTeam = MyApplication.cupTable.getEntry(
								1).getTeamIndex();
						startCupMatch();
					}
					else if ((event.gameAction == 5)
							|| (event.keyCode == 54))
					{
						increaseDuration();
					}
					else if ((event.gameAction == 2)
							|| (event.keyCode == 52))
					{
						decreaseDuration();
					}
				}

				else if (state == 10)
				{
					if (event.keyCode == 52
							|| event.gameAction == 2)
					{
						if (optionIndex == 2)
							previousOpponent();

						else if (optionIndex == 3)
							decreaseTime();

						canvas.repaint();
					}
					else if (event.keyCode == 54
							|| event.gameAction == 5)
					{
						if (optionIndex == 2)
							nextOpponent();

						else if (optionIndex == 3)
							increaseTime();

						canvas.repaint();
					}
					else if (event.keyCode == 50
							|| event.gameAction == 1)
					{
						// The cursor wraps between rows 2 and 3; rows 0 and 1 cannot be selected.
						if (--optionIndex < 2)
							optionIndex = 3;
						canvas.repaint();
					}
					else if (event.keyCode == 56
							|| event.gameAction == 6)
					{
						if (++optionIndex > 3)
							optionIndex = 2;
						canvas.repaint();
					}
					else if ((event.keyCode == KeyCode.BACK)
						|| (event.gameAction == KeyCode.BACK))
					{
						setState(7, false, true);
					}
					else if ((event.keyCode == KeyCode.SELECT)
							|| (event.gameAction == KeyCode.SELECT))
					{
						startFriendlyMatch();
					}
				}

	}

			/**
			 * Choice 0 continues the saved cup straight into a match with cupMode true. Choice 1
			 * wipes cup progress, sets up groups and matches when CupManager needs it, begins a
			 * cup and shows the cup intro page.
			 */
			private void onOptionChosen(int chosen) {
				if (chosen == 0) {
					GameData.loadCup();
					GameData.storeCup();
					cupMode = true;
					startCupMatch();

				} else {
					GameData.resetCup();
					MyApplication.cupTable.reset();
					CupManager.clear();
					GameData.storeCup();

					restartFlag = true;
					cupMode = false;
					if (CupManager.needsSetup()) {
						MyApplication.cupTable.initGroups();
						MyApplication.cupTable.initMatches();
						CupManager.setup();
					}
					CupManager.begin();
					startNewCup();
				}
			}

			/**
			 * Prepares state 8: it loads the START_CUP text list, fills the centred lines with the
			 * player's team and the next match, and writes the cup time into textBuffer.
			 */
			private void startNewCup() {
				scrollY = 0;
				// a new cup starts without the attribute points spent in the last one
				GameData.attributes = new int[GameData.attributes.length];

				GameScreen.loadLocalizedList("START_CUP", GameScreen.menuFrameWidth - 4, TextUtil.fontHeight()
						<< 1);

				// null makes paintMatchInfo draw the text list in place of the first line.
				subTitles[0] = null;
				subX[0] = 0;
				subTitles[1] = MyApplication.texts.get("COUNTRY");
				subX[1] = GameScreen.screenWidth - TextUtil.stringWidth(subTitles[1]) >> 1;
				subTitles[2] = GameData.teamNames[GameData.playerTeam];
				subX[2] = GameScreen.screenWidth - TextUtil.stringWidth(subTitles[2]) >> 1;
				subTitles[3] = MyApplication.texts.get("NEXT_MATCH");
				subX[3] = GameScreen.screenWidth - TextUtil.stringWidth(subTitles[3]) >> 1;
				subTitles[4] = CupManager.getNextMatchText();
				subX[4] = GameScreen.screenWidth - TextUtil.stringWidth(subTitles[4]) >> 1;
				updateTimeText(true);
				setState(8, true, false);
			}

	/**
	 * Flips sound, updates the displayed value and starts or stops the looping song to match. Both
	 * directions on the settings row call this.
	 */
	private void toggleSound()
	{
		GameData.soundEnabled = !GameData.soundEnabled;
		optionValues[1] = GameData.soundEnabled
			? optionChoices[0]
					: optionChoices[1];
		if (GameData.soundEnabled)
		{
			SoundPlayer.play(SongConfig.songIndex, -1);
		}
		else
			SoundPlayer.stop();
	}

	private void nextLanguage()
	{
				// Six language codes, wrapping from 5 to 0. The displayed code changes here, but
				// texts reload only when the settings are confirmed.
				if (++GameData.languageIndex > 5)
					GameData.languageIndex = 0;
				optionValues[0] = GameData.languageCodes[GameData.languageIndex];

	}

	private void previousLanguage()
	{
		// Wraps from 0 to 5, the reverse of nextLanguage.
		if (--GameData.languageIndex < 0)
			GameData.languageIndex = 5;
		optionValues[0] = GameData.languageCodes[GameData.languageIndex];
	}


	private void previousDifficulty()
	{
		// Three difficulty names wrap from 0 to 2.
		if (--GameData.difficulty < 0)
			GameData.difficulty = 2;
		optionValues[3] = GameData.difficultyNames[GameData.difficulty];
	}

	private void nextDifficulty()
	{
		// Wraps from 2 to 0, the reverse of previousDifficulty.
		if (++GameData.difficulty > 2)
			GameData.difficulty = 0;
		optionValues[3] = GameData.difficultyNames[GameData.difficulty];

	}

	private void previousOpponent()
	{
		// Steps back with wrapping, moves once more past the player's own team, then refreshes the
		// flag sheet.
		if (--teamIndex < 0)
			teamIndex = 29;
		skipPlayerTeam(false);
		refreshFlagTiles();
	}

	private void nextOpponent()
	{
		// Steps forward with wrapping, moves once more past the player's own team, then refreshes
		// the flag sheet.
		if (++teamIndex > 29)
			teamIndex = 0;
		skipPlayerTeam(true);
		refreshFlagTiles();
	}

	private void confirmSelection()
	{

				// Acts on the play menu row: 0 friendly setup, 1 cup, 2 tutorial screen, 3 team
				// page.
				if (menuIndex == 0)
				{
					// forces the opponent flag sheet to be reloaded
					lastStatesIndex = 4;
					// Moves off the player's team in case teamIndex starts on it, then loads both
					// flag sheets and the match time before showing the page.
					skipPlayerTeam(true);
					loadStateFrames();
					refreshFlagTiles();
					updateTimeText(false);
					setState(10, true, false);
				}
				else if (menuIndex == 1)
				{
				// Cup setup runs before the check for a saved cup, so both the new-cup path and
				// the choice page start from a begun cup.
				restartFlag = true;
				cupMode = false;
				if (CupManager.needsSetup())
				{
					MyApplication.cupTable.initGroups();
					MyApplication.cupTable.initMatches();
					CupManager.setup();
				}
				CupManager.begin();


			// Without a saved cup the intro page opens directly; with one, the continue-or-new
			// choice (state 11) comes first.
			if (!GameData.hasSavedCup())
			{
				startNewCup();
			}
			else
			{
				labels[0] = MyApplication.texts.get("CONTINUE");
				labelX[0] = GameScreen.screenWidth - TextUtil.stringWidth(labels[0]) >> 1;
				labels[1] = MyApplication.texts.get("NEW_CUP");
				labelX[1] = GameScreen.screenWidth - TextUtil.stringWidth(labels[1]) >> 1;

				setState(11, true, false);
				}
			}
			else if (menuIndex == 2)
			{
				// The tutorial replaces this screen through MyApplication.currentScreen after the
				// menu assets are freed.
				GameScreen.releaseMenuAssets();
				MyApplication.currentScreen = MyApplication.resultView = new TutorialScreen();
				MyApplication.nextScreen = null;
			}
			else if (menuIndex == 3)
			{
				// Reloads saved settings so the page starts from the stored team and flag. The
				// dress size is cached for paintTeamSelect's layout.
				GameData.loadSettings();
				kitSelect = GameData.playerTeam;
				flagTile = GameData.savedFlagTile;
				flagFrame = GameData.savedFlagFrame;
				System.out.println("iFlagTile: " + flagTile);
				System.out.println("iFlagFrame: " + flagFrame);
				loadStateFrames();
				GameScreen.dressImage = MyApplication.loadPalettedImage(kitSelect + 1 + ".pal", "/dress.p");
				GameScreen.dressWidth = GameScreen.dressImage.getWidth();
				GameScreen.dressHeight = GameScreen.dressImage.getHeight();
				GameScreen.loadLocalizedList("SUB_5", GameScreen.menuFrameWidth - 4, TextUtil.fontHeight() << 1);
				textBuffer.setLength(0);
				textBuffer.append(GameData.teamNames[kitSelect]);
				setState(4, true, false);
			}
		}

	// skips the player's own team when choosing the opponent
	private void skipPlayerTeam(boolean forward)
	{
		// One extra step is enough because only one team is skipped. With player team 29, stepping
		// forward from 28 lands on 29 and moves on to 0.
		if (teamIndex == GameData.playerTeam)
		{
			if (forward)
			{
				++teamIndex;
				if (teamIndex > 29)
					teamIndex = 0;
			}
			else
			{
				--teamIndex;
				if (teamIndex < 0)
					teamIndex = 29;
			}
		}
	}

	public final void onKeyReleased(KeyEvent event)
	{
	}

	/**
	 * On the instructions page a release scrolls the list, working with dragAnchor set in
	 * onPointerPressed. A repaint and a collection request follow only when dragListTo returns
	 * true.
	 */
	public final void onPointerReleased(int x, int y)
	{
		switch(state)
		{
			case 9:
				if (GameScreen.dragListTo(y))
				{
					GameCanvas.getInstance().repaint();
					System.gc();
				}
				break;

		}
	}

	/**
	 * Touch counterpart of onKey; unlike onKey it does not check transitioning. Soft-key areas are
	 * tested first, then row or tile hits using the same geometry as the painters.
	 */
	public final void onPointerPressed(int x, int y)
	{
		switch(state)
		{
			case 2:

				if (GameScreen.isRightTouchArea(x, y))
				{
					openMenu(4);
					return;
				}

				// A tap inside a tile both selects and opens it.
				for (int i = 0; i < 4; ++i)
				{
					if (x > GameScreen.columnOffsets[i]
							&& x < GameScreen.columnOffsets[i]
									+ GameScreen.menuBgFrameWidth
							&& y > GameScreen.rowOffsets[i]
									&& y < GameScreen.rowOffsets[i]
											+ GameScreen.menuBgFrameHeight)
					{
						selectedIndex = i;
						openMenu(selectedIndex);
					}
				}
			break;
			case 3:
				if (GameScreen.isLeftTouchArea(x, y))
				{
					GameData.saveSettings();
					GameData.languageCode = GameData.languageCodes[GameData.languageIndex];
					Texts.reload();
					setState(2, false, true);
					return;
				}
				else
				{
					final int itemHeight = GameScreen.itemHeight + GameScreen.itemSpacing;
					// The row index uses row height plus gap, so a tap in the gap below a row
					// counts as that row. With panelY 85, step 40 and y 170 it gives row 2.
					if (y > panelY && y < panelY + (itemHeight << 2))
					{
						menuRow = (y - panelY) / itemHeight;
						GameCanvas.getInstance().repaint();
					}
					// The value change uses menuRow even when the tap missed the rows. A tap in
					// the left half of the screen steps back and one in the right half steps
					// forward.
					if (menuRow == 0)
					{
						if (x < GameScreen.screenWidth >> 1)
						{
							previousLanguage();
						}
						else
						{
							nextLanguage();
						}
					}
					if (menuRow == 1)
					{
						toggleSound();
					}
					if (menuRow == 2)
					{
						if (x < GameScreen.screenWidth >> 1)
						{
							decreaseTime();
						}
						else
						{
							increaseTime();
						}
						updateTimeText(false);
					}
					if (menuRow == 3)
					{
						if (x < GameScreen.screenWidth >> 1)
						{
							previousDifficulty();
						}
						else
						{
							nextDifficulty();
						}
					}
					GameCanvas.getInstance().repaint();
					return;
				}

			case 4:
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(7, false, true);
				}
				else if (GameScreen.isLeftTouchArea(x, y))
				{
					// This runs the same reset-and-save sequence as the select key in onKey.
					if (kitSelect != GameData.playerTeam)
					{
						GameData.resetCup();
						GameData.storeCup();
						if (MyApplication.cupTable != null)
						{
						MyApplication.cupTable.reset();
						CupManager.clear();
						}
					}
					GameData.playerTeam = kitSelect;
					GameData.savedFlagTile = flagTile;
					GameData.savedFlagFrame = flagFrame;
					GameData.saveSettings();
					setState(7, false, true);
				}
				else if (x < GameScreen.screenWidth >> 1)
				{
					previousKit();
				}
				else
				{
					nextKit();
				}
				break;
			case 5:
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(2, false, true);
				}
				break;
			case 6:
				if (GameScreen.isLeftTouchArea(x, y))
				{
					GameCanvas.getInstance().quit();
					return;
				}
				else if (GameScreen.isRightTouchArea(x, y))
				{
					setState(2, false, true);
				}
				break;
			case 7:
			{
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(2, false, true);
					return;
				}
				final int itemHeight = GameScreen.itemHeight + GameScreen.itemSpacing;
				if (y > panelY && y < panelY + (itemHeight << 2))
				{
					// The tapped row is selected and confirmed in one step.
					menuIndex = (y - panelY) / itemHeight;
					confirmSelection();
					GameCanvas.getInstance().repaint();
					return;
				}
				break;
			}
			case 8:
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(7, false, true);
					return;
				}
				else if (GameScreen.isLeftTouchArea(x, y))
				{
					GameData.opponentTeam = MyApplication.cupTable.getEntry(1).getTeamIndex();
					// startMatch itself calls prepareCupMatch, and restartFlag is already true on
					// every path that opens state 8.
					startMatch();
					return;
				}
				else if (x < GameScreen.screenWidth >> 1)
				{
					decreaseDuration();
				}
				else
				{
					increaseDuration();
				}

				break;
			case 9:
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(2, false, true);
					return;
				}
				else
				{
					// Records where the drag began, for onPointerReleased.
					GameScreen.dragAnchor = y;
				}
				break;
			case 10:
			{
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(7, false, true);
					return;
				}
				else if (GameScreen.isLeftTouchArea(x, y))
				{
					startFriendlyMatch();
					return;
				}
				int itemHeight = GameScreen.itemHeight
						+ GameScreen.itemSpacing;
				// Only rows 2 and 3 can be tapped; they start two row steps below panelY.
				int startY = panelY + (itemHeight << 1);
				int row;
				if (y > startY && (row = (y - startY) / itemHeight) < 2)
				{
					optionIndex = row + 2;
					GameCanvas.getInstance().repaint();
				}
				// The first tap on a row only selects it. Later taps while it stays selected
				// change its value according to the half of the screen they land in.
				if (lastSelect == optionIndex)
				{
					if (x < GameScreen.screenWidth >> 1)
					{
						if (optionIndex == 2)
							previousOpponent();

						else
							decreaseTime();
						GameCanvas.getInstance().repaint();
					}
					else
					{
						if (optionIndex == 2)
							nextOpponent();

						else
							increaseTime();
						GameCanvas.getInstance().repaint();
					}
				}
				else
					lastSelect = optionIndex;
				break;
			}
			case 11:
			{
				if (GameScreen.isRightTouchArea(x, y))
				{
					setState(7, false, true);
				}
				int itemHeight = GameScreen.itemHeight + GameScreen.itemSpacing;
				// Same top-of-rows formula as paintContinueNew, so taps match the painted rows.
				int centerY = GameScreen.screenHeight
						- ((2) * itemHeight)
						+ GameScreen.itemSpacing >> 1;
				if (y > centerY && y < centerY + (itemHeight << 1))
				{
					choiceIndex = (y - centerY) / itemHeight;
					onOptionChosen(choiceIndex);
					GameCanvas.getInstance().repaint();
				}
				break;
			}

		}
	}

	/**
	 * Registers '4' and '6' for key repeat. Their char values, 52 and 54, are the key codes onKey
	 * tests, so holding them keeps stepping values.
	 */
	public final void onEnter()
	{
		KeyState.getInstance().addRepeatKey('4');
		KeyState.getInstance().addRepeatKey('6');
	}

	/**
	 * Prepares the cup match data and sets restartFlag before handing over to startMatch.
	 */
	private void startCupMatch()
	{
		GameData.prepareCupMatch();
		restartFlag = true;
		startMatch();
	}

	/**
	 * Sets the opponent from teamIndex and clears restartFlag before starting.
	 */
	private void startFriendlyMatch()
	{
		GameData.prepareFriendlyMatch();
		restartFlag = false;
		GameData.opponentTeam = teamIndex;
		startMatch();
	}

	/**
	 * Adds 30 seconds, carrying into the minutes and capping at 45:00. For example, 44:30 becomes
	 * 45:00, and at 45:00 the added 30 seconds is cleared again.
	 */
	private void increaseTime()
	{
		if ((GameData.matchSeconds += 30) >= 60)
		{
			GameData.matchSeconds = 0;
			if (++GameData.matchMinutes > 45)
			{
				GameData.matchMinutes = 45;
				GameData.matchSeconds = 0;
			}
		}
		if (GameData.matchMinutes == 45)
		{
			GameData.matchSeconds = 0;
		}
		updateTimeText(false);
	}

	/**
	 * Subtracts 30 seconds with a borrow and stops at 3:00: 4:00 becomes 3:30, 3:30 becomes 3:00,
	 * and 3:00 stays 3:00. Seconds stay at 0 or 30 as long as they start there.
	 */
	private void decreaseTime()
	{
		if ((GameData.matchSeconds -= 30) < 0)
		{
			GameData.matchSeconds = 30;
			if (--GameData.matchMinutes < 3)
			{
				GameData.matchMinutes = 3;
				GameData.matchSeconds = 0;
			}
		}
		updateTimeText(false);
	}

	/**
	 * Same stepping as decreaseTime, but on the cup time fields, and it refreshes the cup-time
	 * text.
	 */
	private void decreaseDuration()
	{
		if ((GameData.cupSeconds -= 30) < 0)
		{
			GameData.cupSeconds = 30;
			if (--GameData.cupMinutes < 3)
			{
				GameData.cupMinutes = 3;
				GameData.cupSeconds = 0;
			}
		}
		updateTimeText(true);
	}

	/**
	 * Same stepping and 45:00 cap as increaseTime, but on the cup time fields.
	 */
	private void increaseDuration()
	{
		if ((GameData.cupSeconds += 30) >= 60)
		{
			GameData.cupSeconds = 0;
			if (++GameData.cupMinutes > 45)
			{
				GameData.cupMinutes = 45;
				GameData.cupSeconds = 0;
			}
		}
		if (GameData.cupMinutes == 45)
			GameData.cupSeconds = 0;
		updateTimeText(true);
	}

	/**
	 * Writes minutes:seconds into textBuffer, using "00" for zero seconds, for example 12:00 or
	 * 3:30. Only the match-time form is also copied into the settings value for row 2.
	 */
	private void updateTimeText(boolean cupTime)
	{
		textBuffer.setLength(0);
		if (cupTime)
		{
			textBuffer.append(GameData.cupMinutes).append(":");
			if (GameData.cupSeconds == 0)
				textBuffer.append("00");
			else
				textBuffer.append(GameData.cupSeconds);
		}
		else
		{
			textBuffer.append(GameData.matchMinutes).append(":");
			if (GameData.matchSeconds == 0)
			{
				textBuffer.append("00");
			}
			else
				textBuffer.append(GameData.matchSeconds);
			optionValues[2] = textBuffer.toString();
		}
	}

	/**
	 * Stops the music when the screen is left.
	 */
	public final void onExit()
	{
		SoundPlayer.stop();
	}

	public final void onPause()
	{


	}
}
