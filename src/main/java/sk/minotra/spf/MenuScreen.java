/*
 * Runs the game's menu system as a small state machine: the integer state chooses which screen
 * tick repaints, paint draws and handleKey interprets. The screens are a four-tile start menu,
 * options, about, instructions, a quit prompt, a mode list, a friendly-match setup, a
 * continue-or-new-cup prompt, cup setup and a group table. Moving between screens goes through
 * changeState, which records the old and new screen; tick then advances scrollOffset so that paint
 * slides both screens sideways until the new one sits at x zero. Team, flag-sheet and match-time
 * choices are written straight into Settings and the shared ScreenUtil sprites. The menu hands
 * control to a GameScreen or ExtraModeScreen when it finishes.
 */
package sk.minotra.spf;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import engine.app.GameView;
import engine.graphics.Canvas;
import engine.graphics.Image;
import engine.input.KeyCodes;
import engine.input.KeyEvent;
import engine.sprite.SpriteSheet;

public final class MenuScreen implements GameListener {
	/**
	 * Static, so it outlives this instance: only the first MenuScreen ever ticked sees true, and
	 * later ones mark the application as resumed.
	 */
	private static boolean firstRun = true;
	/**
	 * Current screen code: 1 loads resources, 2 tiles, 3 options, 4 team picker, 5 about, 6 quit
	 * prompt, 7 mode list, 9 instructions, 10 friendly setup, 11 cup prompt, 21 cup setup, 22
	 * group table. startGame sets 0, which no branch of tick or paint handles.
	 */
	private int state;
	/**
	 * Screen being slid out, drawn by paintPrevious while scrollOffset is non-zero.
	 */
	private int previousState;
	/**
	 * Screen being slid in; changeState gives state the same value at the same moment.
	 */
	private int nextState;

	private MyApplication canvas;
	private int rowCount;

	/**
	 * Highlighted tile in state 2, from 0 to 3. It is passed unchanged to selectItem, so a tile's
	 * index is also its action.
	 */
	private int selectedIndex;
	/**
	 * True from changeState until the slide ends; it blocks key handling and the at-rest drawing
	 * of the current screen.
	 */
	private boolean transitioning;
	/**
	 * When true, the old screen leaves to the left and the new one comes in from the right;
	 * otherwise the reverse.
	 */
	private boolean slideBackwards;
	/**
	 * Slide distance in pixels. It grows by 20 per tick and resets to 0 once it reaches the screen
	 * width.
	 */
	private int scrollOffset;
	private boolean scrolling;
	/**
	 * Row picked in the continue-or-new-cup prompt: 0 for the first label, 1 for the second.
	 */
	private int cupOption;

	/**
	 * Layout values below are set by initLayout or by the state 1 branch of tick, and are read by
	 * the paint methods.
	 */
	private int menuX;
	private int menuY;
	private int textOffsetY;
	private int cursorY;
	private int labelY;
	private int arrowOffsetY;
	private int iconY;
	private int lineHeight;
	private int lineOffset;
	private int rowOffset;

	/**
	 * Player team in friendly setup, from 0 to 31. Its remainder by 8 is the flag frame and its
	 * eighth is the flag sheet.
	 */
	private int colorIndex;
	/**
	 * Opponent team in friendly setup, from 0 to 31. cycleSlot keeps it off Settings.playerTeam.
	 */
	private int teamIndex;
	/**
	 * Friendly setup row with focus. Only 0, 2 and 3 are reached, because row 1 holds a fixed
	 * label.
	 */
	private int selectedRow;
	/**
	 * Y of the first friendly setup row. selectMode sets it so that four rows are centred
	 * vertically.
	 */
	private int topY;
	private int rowStep;
	/**
	 * Frame of ScreenUtil.flagSprite for the player's flag, from 0 to 7 within the sheet chosen by
	 * stateIndex or Settings.playerFlagSheet.
	 */
	private int frameIndex;
	/**
	 * Which of the four flag sheets holds the player's flag. nextDress and previousDress step it
	 * whenever frameIndex wraps.
	 */
	private int stateIndex;
	/**
	 * Index of the sheet now in opponentFlagSprite, so loadCurrentImage can skip reloading.
	 * selectMode sets it to 4, which matches no sheet and so forces a load.
	 */
	private int loadedStates;
	/**
	 * Width of a five-character clock string. Friendly setup places the time at a fixed x with it,
	 * so the text does not shift as the digits change.
	 */
	private int timeWidth;
	/**
	 * Copy of the last time string from updateTimeText. It keeps the cup time for paintCup after
	 * nextDress and previousDress overwrite infoBuffer with a country name.
	 */
	private static StringBuffer timeBuffer = new StringBuffer();
	/**
	 * Fixed text centred in friendly setup row 1, between the two teams.
	 */
	private final String versionLabel;
	private int textX;

	private int optionIndex;
	private String[] optionLabels;
	private String[] optionValues;
	private String[] optionSideValues;
	private int flagFrameX;
	private String[] optionToggle;
	/**
	 * Team chosen in the team picker and cup setup, from 0 to 31. It selects the country name and
	 * the dress palette file, and it moves in step with frameIndex and stateIndex.
	 */
	private static int paletteIndex;
	private int maxRow;

	/**
	 * Static blink timer in paintTiles, counting 0..5 once per tile menu paint.
	 */
	private static int frameCounter;
	/**
	 * Either 0 or 4. It is added to the selected tile's label frame, so that label alternates
	 * between frames i and i + 4.
	 */
	private static int blinkToggle;

	/**
	 * Shared text buffer whose meaning depends on the last writer: showInstructions fills it with
	 * instructions, nextDress and previousDress with a country name, and updateTimeText with a
	 * time. The trophy screen shows it as a name and friendly setup shows it as the time.
	 */
	private static StringBuffer infoBuffer = new StringBuffer();
	private int timeIconX;
	/**
	 * Running y cursor of paintCup, reset at the start of every call.
	 */
	private static int rowY;
	/**
	 * Focused row of cup setup: 0 is the match time and 1 is the player's team.
	 */
	private static int cupSelection;
	private String quitText;
	private String[] continueLabels;
	/**
	 * Centred x positions for the two labels in the cup prompt, filled by selectMode.
	 */
	private int[] labelX;
	/**
	 * Text lines for cup setup. Slot 0 is a heading, or null to show the title; slot 3 is the
	 * group caption; slot 4 is the player's group name.
	 */
	private String[] infoValues;
	private int[] infoX;
	private int menuIndex;
	private boolean cupStarted;
	private boolean startNewCup;
	/**
	 * Set to true in the constructor. The back key in states 2 and 7 is drawn only when this is
	 * false.
	 */
	private boolean canReturn;

	/**
	 * Lays out a vertically centred column of rows buttons. Shifts bind looser than minus, so each
	 * a - b >> 1 halves the difference. For example, a 320-pixel screen with 30-pixel buttons,
	 * 10-pixel gaps and 3 rows gives menuY = (320 - 90 - 20) / 2 = 105.
	 */
	private void initLayout(final int rows) {
		// Focus returns to the first row whenever the row count changes.
		menuIndex = 0;
		rowCount = rows;
		maxRow = rowCount - 1;
		lineHeight = ScreenUtil.buttonHeight + ScreenUtil.buttonGap;
		// Vertical offset that centres an arrow on a button, raised by one pixel.
		lineOffset = (ScreenUtil.buttonHeight - ScreenUtil.arrowHeight >> 1) - 1;
		timeWidth = TextUtil.stringWidth("00:00");
		menuX = ScreenUtil.screenWidth - ScreenUtil.buttonWidth >> 1;
		menuY = ScreenUtil.screenHeight - rowCount * ScreenUtil.buttonHeight - maxRow * ScreenUtil.buttonGap >> 1;
		textX = (ScreenUtil.iconSheetWidth >> 3) + 5;
		textOffsetY = ScreenUtil.buttonHeight - TextUtil.fontHeight() >> 1;

	}

	/**
	 * Reloads the language, then refreshes the mode-list labels so they follow any language change
	 * made in options.
	 */
	private void loadSubLabels() {
		Language.reload();
		optionLabels[0] = MyApplication.texts.get("SUB_1");
		optionLabels[1] = MyApplication.texts.get("SUB_2");
		optionLabels[2] = MyApplication.texts.get("SUB_3");
		optionLabels[3] = MyApplication.texts.get("SUB_4");
	}

	/**
	 * Only sets defaults and sizes the label arrays. Resources load on the first tick, in state 1.
	 */
	public MenuScreen() {
		scrollOffset = 0;
		scrolling = false;
		transitioning = false;
		slideBackwards = false;
		optionIndex = 0;
		// Starts with tile 3 highlighted.
		selectedIndex = 3;
		menuIndex = 0;
		canvas = MyApplication.getInstance();
		canvas.resetInput();
		state = 1;
		cupOption = 0;
		labelX = new int[5];
		infoValues = new String[5];
		infoX = new int[5];
		continueLabels = new String[5];
		cupStarted = false;
		colorIndex = 0;
		selectedRow = 0;
		teamIndex = 0;
		topY = 0;
		canReturn = true;
		versionLabel = "VS.";
		optionLabels = new String[4];
		optionValues = new String[4];
		optionSideValues = new String[4];
		optionToggle = new String[2];
	}

	/**
	 * Called every frame. The first tick in state 1 loads menu resources and computes layout, then
	 * moves to state 2. States 2, 21 and 22 request a repaint on every tick, so their key handlers
	 * need not request one. A running slide moves 20 pixels per tick regardless of delta.
	 */
	public final void tick(final long delta) {
		switch (state) {
		case 1:
			// resumed is true only while this step runs, and only for menus built after the first.
			MyApplication.resumed = !firstRun;
			if (MyApplication.resumed)
				GameView.getInstance().requestRepaint();
			firstRun = false;
			ScreenUtil.loadMenuResources();
			// Three rows for the mode list. selectItem later switches to 4 for options and back to
			// 3.
			initLayout(3);
			MyApplication.resumed = false;
			stopSoundIfEnabled();
			rowStep = ScreenUtil.buttonHeight + ScreenUtil.buttonGap;
			arrowOffsetY = ScreenUtil.buttonHeight - ScreenUtil.arrowHeight >> 1;
			flagFrameX = ScreenUtil.buttonWidth - 40;
			labelY = ScreenUtil.buttonHeight - TextUtil.fontHeight() >> 1;
			menuX = ScreenUtil.screenWidth - ScreenUtil.buttonWidth >> 1;
			// Icon x for the friendly setup time row: a quarter of the icon sheet width past the
			// left edge of the button column.
			timeIconX = (ScreenUtil.iconSheetWidth >> 2) + (ScreenUtil.screenWidth - ScreenUtil.buttonWidth >> 1);
			iconY = ScreenUtil.buttonHeight - ScreenUtil.flagFrameHeight >> 1;
			((GameView) canvas).requestRepaint();
			state = 2;
			loadSubLabels();
			Settings.refresh();
			break;
		case 2:
			if (!transitioning)
				GameView.getInstance().requestRepaint();
			break;
		case 21:
			if (!transitioning)
				GameView.getInstance().requestRepaint();
			break;
		case 22:
			if (!transitioning)
				GameView.getInstance().requestRepaint();
			break;
		}
		// Slide step. For example, on a 240-pixel screen the slide takes 12 ticks: after the 12th,
		// scrollOffset reaches 240, is reset to 0, and transitioning clears so the new screen
		// draws at rest.
		if (scrolling) {
			scrollOffset += 20;
			if (scrollOffset >= ScreenUtil.screenWidth) {
				scrollOffset = 0;
				scrolling = false;
				transitioning = false;
			}

			((GameView) canvas).requestRepaint();
		}
	}

	/**
	 * During a slide, both screens are drawn at offsets set by scrollOffset and slideBackwards.
	 * After that, the switch draws the current screen at offset 0 only when no slide is running,
	 * but its soft-key labels are always drawn.
	 */
	public final void paint(final Canvas g) {
		ScreenUtil.clear(g);
		if (scrollOffset != 0)
			if (slideBackwards) {
				paintPrevious(g, -scrollOffset);
				paintNext(g, ScreenUtil.screenWidth - scrollOffset);

			} else {
				// Forward case: the old screen leaves to the right and the new one comes in from
				// the left edge, at x scrollOffset - width.
				paintPrevious(g, scrollOffset);
				paintNext(g, scrollOffset - ScreenUtil.screenWidth);

			}
		switch (state) {
		case 1:
			break;
		case 2:
			if (!transitioning)
				paintTiles(g, 0);
			if (!canReturn)
				ScreenUtil.paintBackKey(g, 2);
			ScreenUtil.paintSelectKey(g, 1);
			break;
		case 3:
			if (!transitioning)
				paintOptions(g, 0);
			ScreenUtil.paintBackKey(g, 2);
			break;
		case 4:
			if (!transitioning)
				paintTrophy(g, 0);
			ScreenUtil.paintSelectKey(g, 4);
			ScreenUtil.paintBackKey(g, 2);
			break;
		case 5:
			if (!transitioning)
				paintAbout(g, 0);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		case 6:
			if (!transitioning)
				paintQuit(g, 0);
			ScreenUtil.paintSelectKey(g, 3);
			ScreenUtil.paintBackKey(g, 2);
			break;
		case 7:
			if (!transitioning)
				paintMainMenu(g, 0);
			if (!canReturn)
				ScreenUtil.paintBackKey(g, 2);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		case 9:
			if (!transitioning)
				paintInstructions(g, 0);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		case 10:
			if (!transitioning)
				paintFriendlySetup(g, 0);
			ScreenUtil.paintSelectKey(g, 4);
			ScreenUtil.paintBackKey(g, 2);
			break;
		case 11:
			if (!transitioning)
				paintChoice(g, 0);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		case 21:
			if (!transitioning)
				paintCup(g, 0);
			ScreenUtil.paintBackKey(g, 2);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		case 22:
			if (!transitioning)
				paintStats(g, 0);
			ScreenUtil.paintBackKey(g, 2);
			ScreenUtil.paintSelectKey(g, 4);
			break;
		}
	}

	/**
	 * Draws the screen being left, at the same offset scheme as paintNext.
	 */
	private void paintPrevious(final Canvas g, final int xOffset) {
		switch (previousState) {
		case 2:
			paintTiles(g, xOffset);
			break;
		case 3:
			paintOptions(g, xOffset);
			break;
		case 4:
			paintTrophy(g, xOffset);
			break;
		case 5:
			paintAbout(g, xOffset);
			break;
		case 6:
			paintQuit(g, xOffset);
			break;
		case 7:
			paintMainMenu(g, xOffset);
			break;
		case 9:
			paintInstructions(g, xOffset);
			break;
		case 10:
			paintFriendlySetup(g, xOffset);
			break;
		case 11:
			paintChoice(g, xOffset);
			break;
		case 21:
			paintCup(g, xOffset);
			break;
		case 22:
			paintStats(g, xOffset);
			break;
		}
	}

	/**
	 * Draws the screen being entered, which nextState holds, matching
	 * changeState.
	 */
	private void paintNext(final Canvas g, final int xOffset) {
		switch (nextState) {
		case 2:
			paintTiles(g, xOffset);
			break;
		case 3:
			paintOptions(g, xOffset);
			break;
		case 4:
			paintTrophy(g, xOffset);
			break;
		case 5:
			paintAbout(g, xOffset);
			break;
		case 6:
			paintQuit(g, xOffset);
			break;
		case 7:
			paintMainMenu(g, xOffset);
			break;
		case 9:
			paintInstructions(g, xOffset);
			break;
		case 10:
			paintFriendlySetup(g, xOffset);
			break;
		case 11:
			paintChoice(g, xOffset);
			break;
		case 21:
			paintCup(g, xOffset);
			break;
		case 22:
			paintStats(g, xOffset);
			break;
		}
	}

	/**
	 * Centred question text for state 6. The text is looked up again on every paint.
	 */
	private void paintQuit(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);

		quitText = MyApplication.texts.get("QUESTION_QUIT");
		TextUtil.drawString(g, xOffset + (ScreenUtil.screenWidth - TextUtil.stringWidth(quitText) >> 1),
		    ScreenUtil.screenHeight >> 1, quitText);
	}

	/**
	 * Four tiles. Tile 3 uses background frame 0 and the other tiles use frame 1. An unselected
	 * label uses frame i + 4; the selected one blinks between i and i + 4. frameCounter also
	 * advances when this runs for a slide, so blink speed follows the paint rate.
	 */
	private void paintTiles(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		final int dx = ScreenUtil.tileWidth - ScreenUtil.tileLabelWidth >> 1;
		final int dy = ScreenUtil.tileHeight - ScreenUtil.tileLabelHeight >> 1;
		frameCounter++;
		// Wraps after 5, so blinkToggle flips once every six tile paints.
		if (frameCounter > 5)
			frameCounter = 0;
		for (int i = 0; i < 4; i++) {
			if (i != 3) {
				ScreenUtil.tileSprite.setFrame(1);
				ScreenUtil.tileSprite.setPosition(ScreenUtil.tileX[i] + xOffset, ScreenUtil.tileY[i]);
				ScreenUtil.tileSprite.paint(g);
			} else {
				ScreenUtil.tileSprite.setFrame(0);
				ScreenUtil.tileSprite.setPosition(ScreenUtil.tileX[i] + xOffset, ScreenUtil.tileY[i]);
				ScreenUtil.tileSprite.paint(g);

			}
			if (i == selectedIndex) {
				// the selected tile's label blinks between its two frames
				if (frameCounter == 0)
					blinkToggle = blinkToggle == 0 ? 4 : 0;
				ScreenUtil.tileLabelSprite.setFrame(i + blinkToggle);
				ScreenUtil.tileLabelSprite.setPosition(ScreenUtil.tileX[i] + dx + xOffset, ScreenUtil.tileY[i] + dy);
				ScreenUtil.tileLabelSprite.paint(g);

			} else {
				ScreenUtil.tileLabelSprite.setFrame(i + 4);
				ScreenUtil.tileLabelSprite.setPosition(ScreenUtil.tileX[i] + dx + xOffset, ScreenUtil.tileY[i] + dy);
				ScreenUtil.tileLabelSprite.paint(g);

			}
		}

		ScreenUtil.paintFrame(g);
	}

	/**
	 * Group table for state 22, drawn from MyApplication.cup's own data.
	 */
	private static void paintStats(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		MyApplication.cup.paintGroupTable(g, xOffset, ScreenUtil.tableTop(), ScreenUtil.panelSize, true);
	}

	/**
	 * Cup setup. Below a heading come two buttons: the match time, with arrows hidden at the 3:00
	 * and 45:00 limits, and the player's country and flag. Then the dress drawn over the group
	 * panel, and the group caption and name. Rows use rowOffset, which startCup zeroes and
	 * paintFriendlySetup also writes.
	 */
	private void paintCup(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		rowY = ScreenUtil.headerY + ScreenUtil.headerHeight + 5;
		// startCup sets slot 0 to null, so cup setup shows the title image rather than a text
		// line.
		if (infoValues[0] != null) {
			TextUtil.drawString(g, infoX[0] + xOffset, rowY, infoValues[0]);
			rowY += TextUtil.fontHeight() << 1;
		} else {
			ScreenUtil.paintTitle(g, xOffset, rowY);
			rowY += ScreenUtil.titleHeight() + TextUtil.fontHeight();
		}
		for (int i = 0; i < 2; i++) {
			if (i == cupSelection) {
				g.setColor(13426688);
				g.fillRect(menuX + xOffset, rowY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
				g.setColor(5398016);
				g.drawRect(menuX + xOffset, rowY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			} else {
				g.setColor(14479872);
				g.fillRect(menuX + xOffset, rowY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			}

			// Team row: the name comes from paletteIndex and the flag frame from frameIndex, both
			// moved together by nextDress and previousDress.
			if (i == 1) {
				TextUtil.drawString(g, menuX + xOffset + ScreenUtil.arrowWidth + 2, rowY + labelY,
				    Settings.countryNames[paletteIndex]);
				ScreenUtil.flagFrame.draw(g, xOffset + flagFrameX, rowY + iconY);
				ScreenUtil.flagSprite.setFrame(frameIndex);
				ScreenUtil.flagSprite.setPosition(xOffset + flagFrameX, rowY + iconY);
				ScreenUtil.flagSprite.paint(g);
			}
			if (i == 0) {
				ScreenUtil.optionIcons.setFrame(2);
				ScreenUtil.optionIcons.setPosition(menuX + xOffset + textX, rowY + rowOffset - 10);
				ScreenUtil.optionIcons.paint(g);
				// Time text is right-aligned inside the button, just left of the right arrow.
				TextUtil.drawString(g, menuX + xOffset + ScreenUtil.buttonWidth - TextUtil.stringWidth(timeBuffer.toString())
				    - ScreenUtil.arrowWidth - 2, rowY + rowOffset + textOffsetY, timeBuffer.toString());
			}

			if (i == cupSelection) {
				// The team row always has both arrows. The time row loses its left arrow at
				// exactly 3:00.
				if (i == 1 || Settings.cupMinutes != 3 || Settings.cupSeconds != 0) {
					ScreenUtil.arrowSprite.setFrame(0);
					ScreenUtil.arrowSprite.setPosition(menuX + xOffset, rowY + rowOffset + arrowOffsetY);
					ScreenUtil.arrowSprite.paint(g);
				}
				if (i == 1 || Settings.cupMinutes != 45 || Settings.cupSeconds != 0) {
					ScreenUtil.arrowSprite.setFrame(1);
					ScreenUtil.arrowSprite.setPosition(menuX + ScreenUtil.buttonWidth - ScreenUtil.arrowWidth + xOffset,
					    rowY + rowOffset + arrowOffsetY);
					ScreenUtil.arrowSprite.paint(g);
				}
			}
			rowY += ScreenUtil.buttonHeight + 10;
		}

		// Centres the dress horizontally in a group-panel-wide area ending at the button column's
		// right edge, with the dress's bottom on the panel's bottom.
		final int halfW = (ScreenUtil.groupPanelWidth - ScreenUtil.dressWidth) >> 1;
		final int bx = (menuX + ScreenUtil.buttonWidth - ScreenUtil.groupPanelWidth) + halfW;
		ScreenUtil.dressImage.draw(g, bx + xOffset, (rowY + ScreenUtil.groupPanelHeight) - ScreenUtil.dressHeight);
		final int rx = menuX + ScreenUtil.buttonWidth - ScreenUtil.groupPanelWidth;
		ScreenUtil.groupPanel.draw(g, rx + xOffset, rowY);
		// The x positions were measured from the strings that startCup set. Slot 4 changes on
		// every cup-setup key while infoX[4] keeps its startCup value.
		TextUtil.drawString(g, infoX[3] + xOffset, rowY, infoValues[3]);
		rowY += TextUtil.fontHeight();
		TextUtil.drawString(g, infoX[4] + xOffset, rowY, infoValues[4]);
		rowY += TextUtil.fontHeight();
	}

	/**
	 * Instruction page: the title plus scroll arrows at the right of the centred square panel. The
	 * up arrow shows unless at the first line and the down arrow unless at the last.
	 */
	private static void paintInstructions(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintTitle(g, xOffset, ScreenUtil.headerY + ScreenUtil.headerHeight);
		// Panel left edge plus panel width minus two arrow widths.
		final int sx = (ScreenUtil.screenWidth - ScreenUtil.panelSize >> 1) + ScreenUtil.panelSize - (ScreenUtil.arrowWidth << 1);
		final int sy = ScreenUtil.screenHeight - ScreenUtil.panelSize >> 1;

		if (ScreenUtil.scrollLine != 0) {
			ScreenUtil.arrowSprite.setFrame(2);
			ScreenUtil.arrowSprite.setPosition(sx + xOffset, sy);
			ScreenUtil.arrowSprite.paint(g);
		}
		if (ScreenUtil.scrollLine != ScreenUtil.maxScrollLine) {
			ScreenUtil.arrowSprite.setFrame(3);
			ScreenUtil.arrowSprite.setPosition(sx + xOffset, (sy + ScreenUtil.panelSize) - ScreenUtil.arrowHeight);
			ScreenUtil.arrowSprite.paint(g);
		}
		ScreenUtil.paintFrame(g);
	}

	/**
	 * Mode list. Only rowCount labels are drawn, so with initLayout(3) the fourth loaded label is
	 * not shown.
	 */
	private void paintMainMenu(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		paintList(g, ScreenUtil.subMenuIcons, menuIndex, xOffset, optionLabels, null);
	}

	/**
	 * Options list with values right-aligned. Row 2 is the match time, whose arrows paintList
	 * hides at the limits.
	 */
	private void paintOptions(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		paintList(g, ScreenUtil.optionIcons, optionIndex, xOffset, optionValues, optionSideValues);
	}

	/**
	 * Two-button prompt centred vertically. Both buttons plus one gap measure 2 * lineHeight -
	 * buttonGap, which is why the gap is added back before halving.
	 */
	private void paintChoice(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		cursorY = (ScreenUtil.screenHeight - (lineHeight << 1) + ScreenUtil.buttonGap) >> 1;
		for (int i = 0; i < 2; i++) {
			if (i == cupOption)
				g.setColor(13426688);
			else
				g.setColor(14479872);
			g.fillRect(menuX + xOffset, cursorY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			if (i == cupOption) {
				g.setColor(5398016);
				g.drawRect(menuX + xOffset, cursorY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			}
			TextUtil.drawString(g, labelX[i] + xOffset, cursorY + textOffsetY, continueLabels[i]);
			cursorY += lineHeight;
		}
	}

	/**
	 * Draws rowCount buttons from menuY downward: a fill, an outline on the selected row, an icon
	 * frame equal to the row index, and the label. When values is non-null, it also draws a
	 * right-aligned value with left and right arrows. Callers must pass arrays with at least
	 * rowCount entries.
	 */
	private void paintList(final Canvas g, final SpriteSheet icons, final int selected, final int xOffset,
	    final String[] labels, final String[] values) {
		cursorY = menuY;
		for (int i = 0; i < rowCount; i++) {
			if (i == selected)
				g.setColor(13426688);
			else
				g.setColor(14479872);
			g.fillRect(menuX + xOffset, cursorY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			if (i == selected) {
				g.setColor(5398016);
				g.drawRect(menuX + xOffset, cursorY, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			}
			icons.setFrame(i);
			icons.setPosition(menuX + xOffset + textX, cursorY - ScreenUtil.iconOffsetY);
			icons.paint(g);
			if (labels[i] != null)
				TextUtil.drawString(g, menuX + xOffset + textX + ScreenUtil.iconWidth, cursorY + textOffsetY, labels[i]);
			if (values != null)
				TextUtil.drawString(g, menuX + xOffset + ScreenUtil.buttonWidth - TextUtil.stringWidth(values[i])
				    - ScreenUtil.arrowWidth - 2, cursorY + textOffsetY, values[i]);
			if (values != null) {
				ScreenUtil.arrowSprite.setFrame(0);
				ScreenUtil.arrowSprite.setPosition(menuX + xOffset, cursorY + lineOffset);
				// Only row 2 has limits: its left arrow hides at 3:00 and its right arrow at 45:00
				// match time.
				if (i != 2 || Settings.matchMinutes != 3 || Settings.matchSeconds != 0)
					ScreenUtil.arrowSprite.paint(g);
				ScreenUtil.arrowSprite.setFrame(1);
				ScreenUtil.arrowSprite.setPosition(menuX + xOffset + ScreenUtil.buttonWidth - ScreenUtil.arrowWidth,
				    cursorY + lineOffset);
				if (i != 2 || Settings.matchMinutes != 45 || Settings.matchSeconds != 0)
					ScreenUtil.arrowSprite.paint(g);
			}
			cursorY += lineHeight;
		}
	}

	/**
	 * About page: the logo centred under the header, then credits and the app's MIDlet-Version
	 * property wrapped to the panel width, each line centred.
	 */
	private static void paintAbout(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		final int sx = (ScreenUtil.screenWidth - ScreenUtil.logo.getWidth()) >> 1;
		final int sy = ScreenUtil.headerY + ScreenUtil.headerHeight;
		ScreenUtil.logo.draw(g, sx + xOffset, sy);
		final String s = "SUPER POCKET FOOTBALL 2015\n NORTHWIND GAMES \n V "
		    + ((MIDlet) GameView.getInstance()).getAppProperty("MIDlet-Version");
		final Vector lines = TextUtil.wrap(s, ScreenUtil.panelSize - 10);
		for (int i = 0; i < lines.size(); i++)
			TextUtil.drawString(g, (ScreenUtil.screenWidth - TextUtil.stringWidth(lines.elementAt(i).toString()) >> 1)
			    + xOffset, sy + ScreenUtil.logo.getHeight() + i * TextUtil.fontHeight(), lines.elementAt(i).toString());

		ScreenUtil.paintFrame(g);
	}

	/**
	 * Points flagSprite at one of four eight-frame sheets by Settings.playerFlagSheet. Values
	 * outside 0 to 3 leave it unchanged.
	 */
	private static void loadStateImage() {
		if (Settings.playerFlagSheet == 0) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesI.png"), 8, 1);
		} else if (Settings.playerFlagSheet == 1) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesII.png"), 8, 1);
		} else if (Settings.playerFlagSheet == 2) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIII.png"), 8, 1);
		} else if (Settings.playerFlagSheet == 3) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIV.png"), 8, 1);
		}
	}

	/**
	 * Loads the opponent flag sheet matching teamIndex / 8, but only when it differs from
	 * loadedStates. For example, teamIndex 19 needs sheet 2, which is reloaded only if
	 * loadedStates is not 2. System.gc runs after each load to reclaim the replaced sheet.
	 */
	private void loadCurrentImage() {
		if ((teamIndex / 8 == 0) && (loadedStates != 0)) {
			ScreenUtil.opponentFlagSprite = new SpriteSheet(new Image("/StatesI.png"), 8, 1);
			loadedStates = 0;
			System.gc();
		} else if ((teamIndex / 8 == 1) && (loadedStates != 1)) {
			ScreenUtil.opponentFlagSprite = new SpriteSheet(new Image("/StatesII.png"), 8, 1);
			loadedStates = 1;
			System.gc();
		} else if ((teamIndex / 8 == 2) && (loadedStates != 2)) {
			ScreenUtil.opponentFlagSprite = new SpriteSheet(new Image("/StatesIII.png"), 8, 1);
			loadedStates = 2;
			System.gc();
		} else if ((teamIndex / 8 == 3) && (loadedStates != 3)) {
			ScreenUtil.opponentFlagSprite = new SpriteSheet(new Image("/StatesIV.png"), 8, 1);
			loadedStates = 3;
			System.gc();
		}
	}

	/**
	 * Friendly setup has four rows: player team and flag, the fixed label, opponent team and flag,
	 * and match time. Rows are spaced by rowStep from topY. Only the focused row gets an outline
	 * and arrows.
	 */
	private void paintFriendlySetup(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		rowOffset = 0;
		for (int i = 0; i < 4; i++) {
			if (i == selectedRow) {
				g.setColor(13426688);
				g.fillRect(menuX + xOffset, topY + rowOffset, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
				g.setColor(5398016);
				g.drawRect(menuX + xOffset, topY + rowOffset, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			} else {
				g.setColor(14479872);
				g.fillRect(menuX + xOffset, topY + rowOffset, ScreenUtil.buttonWidth, ScreenUtil.buttonHeight);
			}
			// The player's flag frame is frameIndex. State 10 sets it to colorIndex % 8, with the
			// matching sheet picked by loadStateImage.
			if (i == 0) {
				TextUtil.drawString(g, menuX + xOffset + ScreenUtil.arrowWidth + 2, topY + rowOffset + labelY,
				    Settings.countryNames[colorIndex]);
				ScreenUtil.flagFrame.draw(g, xOffset + flagFrameX, topY + rowOffset + iconY);
				ScreenUtil.flagSprite.setFrame(frameIndex);
				ScreenUtil.flagSprite.setPosition(xOffset + flagFrameX, topY + rowOffset + iconY);
				ScreenUtil.flagSprite.paint(g);
			}
			if (i == 1)
				TextUtil.drawString(g, (ScreenUtil.screenWidth - TextUtil.stringWidth(versionLabel) >> 1) + xOffset, topY
				    + rowOffset + labelY, versionLabel);
			if (i == 2) {
				TextUtil.drawString(g, menuX + xOffset + ScreenUtil.arrowWidth + 2, topY + rowOffset + labelY,
				    Settings.countryNames[teamIndex]);
				ScreenUtil.flagFrame.draw(g, xOffset + flagFrameX, topY + rowOffset + iconY);
				// teamIndex % 8 is the frame in the sheet loadCurrentImage picked by teamIndex / 8.
				ScreenUtil.opponentFlagSprite.setFrame(teamIndex % 8);
				ScreenUtil.opponentFlagSprite.setPosition(xOffset + flagFrameX, topY + rowOffset + iconY);
				ScreenUtil.opponentFlagSprite.paint(g);
			}
			// Arrows
			if (i == selectedRow) {
				// the time row hides the left arrow at the 3:00 minimum
				if (Settings.matchMinutes != 3 || Settings.matchSeconds != 0 || i == 2 || i == 0)
				{
					ScreenUtil.arrowSprite.setFrame(0);
					ScreenUtil.arrowSprite.setPosition(menuX + xOffset, topY + rowOffset + arrowOffsetY);
					ScreenUtil.arrowSprite.paint(g);
				}
				// the time row hides the right arrow at the 45:00 maximum
				if (Settings.matchMinutes != 45 || Settings.matchSeconds != 0 || i == 2 || i == 0)
				{
					ScreenUtil.arrowSprite.setFrame(1);
					ScreenUtil.arrowSprite.setPosition(menuX + ScreenUtil.buttonWidth - ScreenUtil.arrowWidth + xOffset,
					    topY + rowOffset + arrowOffsetY);
					ScreenUtil.arrowSprite.paint(g);
				}
			}
			if (i == 3) {
				ScreenUtil.optionIcons.setFrame(2);
				ScreenUtil.optionIcons.setPosition(xOffset + timeIconX, topY + rowOffset - ScreenUtil.iconOffsetY);
				ScreenUtil.optionIcons.paint(g);

				// infoBuffer holds the match time here because selectMode and the time handlers
				// ran updateTimeText last. nextDress and previousDress are not used in state 10.
				TextUtil.drawString(g, menuX + ScreenUtil.buttonWidth + xOffset - timeWidth - ScreenUtil.arrowWidth, topY
				    + rowOffset + labelY, infoBuffer.toString());
			}
			rowOffset += rowStep;
		}
	}

	/**
	 * Team picker: the title, the country name held in infoBuffer, the player's flag framed by
	 * left and right arrows, then the dress over the group panel.
	 */
	private void paintTrophy(final Canvas g, final int xOffset) {
		ScreenUtil.paintBackground(g, xOffset);
		ScreenUtil.paintFrame(g);
		// Shifts bind looser than minus, so this centres the flag frame horizontally.
		int x = ScreenUtil.screenWidth - ScreenUtil.flagFrameWidth >> 1;
		int y = ScreenUtil.headerY + ScreenUtil.headerHeight;
		ScreenUtil.paintTitle(g, xOffset, y);
		y += ScreenUtil.titleHeight() + TextUtil.fontHeight();
		TextUtil.drawString(g, (ScreenUtil.screenWidth - TextUtil.stringWidth(infoBuffer.toString()) >> 1) + xOffset, y,
		    infoBuffer.toString());
		y += TextUtil.fontHeight();
		ScreenUtil.flagFrame.draw(g, x + xOffset, y);
		ScreenUtil.flagSprite.setFrame(frameIndex);
		ScreenUtil.flagSprite.setPosition(xOffset + x, y);
		ScreenUtil.flagSprite.paint(g);
		// Arrows
		ScreenUtil.arrowSprite.setFrame(0);
		ScreenUtil.arrowSprite.setPosition(x - ScreenUtil.arrowWidth + xOffset, y + lineOffset);
		ScreenUtil.arrowSprite.paint(g);
		ScreenUtil.arrowSprite.setFrame(1);
		ScreenUtil.arrowSprite.setPosition(x + ScreenUtil.flagFrameWidth + xOffset, y + lineOffset);
		ScreenUtil.arrowSprite.paint(g);
		y += ScreenUtil.flagFrameHeight;
		final int bx = ScreenUtil.screenWidth - ScreenUtil.dressWidth >> 1;
		ScreenUtil.dressImage.draw(g, bx + xOffset, (y + ScreenUtil.groupPanelHeight) - ScreenUtil.dressHeight);
		x = ScreenUtil.screenWidth - ScreenUtil.groupPanelWidth >> 1;
		ScreenUtil.groupPanel.draw(g, x + xOffset, y);
	}

	/**
	 * Starts a slide. The state switches at once, so later keys and paints see the new screen,
	 * while previousState keeps the old one for paintPrevious. slideIn sets the direction. tick
	 * then moves the slide forward.
	 */
	private void changeState(final int nextState, final boolean slideIn, final boolean slideOut) {
		transitioning = true;
		scrolling = true;
		slideBackwards = slideIn;
		previousState = state;
		this.nextState = state = nextState;
	}

	/**
	 * Gives up the menu: frees its resources, resets the match and score, and installs a
	 * GameScreen built from the cup flags. State 0 keeps this object idle.
	 */
	private void startGame() {
		ScreenUtil.freeMenuResources();
		Settings.refresh();
		Settings.resetMatch();
		Settings.resetScore();
		MyApplication.currentScreen = MyApplication.gameScreen = new GameScreen(0, cupStarted, startNewCup);
		MyApplication.menuScreen = null;
		state = 0;
	}

	/**
	 * Tile actions: 0 instructions, 1 about, 2 options, 3 mode list, 4 quit prompt. Each new
	 * screen slides in with slideIn true.
	 */
	private void selectItem(final int index) {
		switch (index) {
		case 0:
			showInstructions(ScreenUtil.panelSize - 10, ScreenUtil.textAreaHeight);
			changeState(9, true, false);
			break;
		case 1:
			changeState(5, true, false);
			break;
		case 2:
			Language.reload();
			Settings.loadOptions();

			optionValues[0] = MyApplication.texts.get("OPTIONS_1");
			optionValues[1] = MyApplication.texts.get("12");
			optionValues[2] = MyApplication.texts.get("OPTIONS_3");
			optionValues[3] = MyApplication.texts.get("OPTIONS_4");

			optionToggle[0] = MyApplication.texts.get("10");
			optionToggle[1] = MyApplication.texts.get("11");
			// Side values are indexed by language, control mode and the sound flag. The time
			// placeholder is replaced by updateTimeText two steps later.
			optionSideValues[0] = Settings.languageNames[Settings.languageIndex];
			optionSideValues[1] = Settings.soundEnabled ? optionToggle[0] : optionToggle[1];
			optionSideValues[2] = "00:00";
			optionSideValues[3] = Settings.controlNames[Settings.controlMode];
			// Four rows for options. This must come before the state change so the first paint
			// uses the new menuY.
			initLayout(4);
			updateTimeText(false);
			changeState(3, true, false);
			break;
		case 3:
			loadSubLabels();
			initLayout(3);
			changeState(7, true, false);
			break;
		case 4:
			changeState(6, true, false);
			break;

		}
	}

	/**
	 * Joins the four instruction texts, with a blank line between them, and hands the result to
	 * ScreenUtil.prepareText with the caller's two sizes. It also overwrites the shared
	 * infoBuffer.
	 */
	public static void showInstructions(final int x, final int y) {
		infoBuffer.setLength(0);
		infoBuffer.append(MyApplication.texts.get("INSTRUCTIONS_GOAL")).append("\n \n");
		infoBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CONTROLS")).append("\n \n");
		infoBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CONTROLS_KEY")).append("\n \n");
		infoBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CUP"));
		ScreenUtil.prepareText(infoBuffer.toString(), x, y);
	}

	/**
	 * Steps the team back by one, wrapping 0 to 31. frameIndex steps with it, and when it drops
	 * below 0 it wraps to 7 and stateIndex moves to the previous of the four sheets. For example,
	 * team 8 with frame 0 and sheet 1 becomes team 7 with frame 7 and sheet 0, which loads the
	 * first sheet.
	 */
	private void previousDress() {
		paletteIndex--;
		if (paletteIndex < 0)
			paletteIndex = 31;
		frameIndex--;

		if (frameIndex < 0) {
			frameIndex = 7;
			stateIndex--;
			if (stateIndex < 0)
				stateIndex = 3;
			if (stateIndex == 0) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesI.png"), 8, 1);
			} else if (stateIndex == 1) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesII.png"), 8, 1);
			} else if (stateIndex == 2) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIII.png"), 8, 1);
			} else if (stateIndex == 3) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIV.png"), 8, 1);
			}
		}

		// Puts the country name into the shared buffer, loads the dress for team n from palette
		// file n + 1, and commits the team and sheet to Settings at once.
		infoBuffer.setLength(0);
		infoBuffer.append(Settings.countryNames[paletteIndex]);
		ScreenUtil.dressImage = MyApplication.loadPalettedImage((paletteIndex + 1) + ".pal", "/dress.p");
		Settings.playerTeam = paletteIndex;
		Settings.playerFlagSheet = stateIndex;
		((GameView) canvas).requestRepaint();
	}

	/**
	 * Mirror of previousDress. For example, team 31 with frame 7 and sheet 3 wraps to team 0 with
	 * frame 0 and sheet 0. The three indexes stay in step only if they start aligned, as resetCup
	 * ensures.
	 */
	private void nextDress() {
		paletteIndex++;
		if (paletteIndex > 31)
			paletteIndex = 0;
		frameIndex++;

		if (frameIndex > 7) {
			frameIndex = 0;
			stateIndex++;
			if (stateIndex > 3)
				stateIndex = 0;
			if (stateIndex == 0) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesI.png"), 8, 1);
			} else if (stateIndex == 1) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesII.png"), 8, 1);
			} else if (stateIndex == 2) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIII.png"), 8, 1);
			} else if (stateIndex == 3) {
				ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIV.png"), 8, 1);
			}
		}

		infoBuffer.setLength(0);
		infoBuffer.append(Settings.countryNames[paletteIndex]);

		ScreenUtil.dressImage = MyApplication.loadPalettedImage((paletteIndex + 1) + ".pal", "/dress.p");
		Settings.playerTeam = paletteIndex;
		Settings.playerFlagSheet = stateIndex;

		((GameView) canvas).requestRepaint();
	}

	/**
	 * Ignores keys during a slide, then dispatches on state. Each branch checks game actions and
	 * number key codes so both navigation styles work. Most branches return right after handling a
	 * key.
	 */
	public final void handleKey(final KeyEvent e) {
		// the first key press switches the sound on
		if (!MyApplication.isSoundUnlocked()) {
			MyApplication.setSoundUnlocked(true);
			MyApplication.sound.setVolume(100);
			stopSoundIfEnabled();
		}
		if (transitioning)
			return;
		if (state == 2) {
			// State 2 moves across the tiles as a grid, with 0 above 3 and 1 above 2. Right from 1
			// also goes to 2.
			if (e.gameAction == 2 || e.gameAction == 52 || e.keyCode == 52) {
				if (selectedIndex == 2) {
					selectedIndex = 3;
					return;
				} else if (selectedIndex == 1) {
					selectedIndex = 0;
					return;
				}
			} else if (e.gameAction == 5 || e.gameAction == 54 || e.keyCode == 54) {
				if (selectedIndex == 3) {
					selectedIndex = 2;
					return;
				} else if (selectedIndex == 0) {
					selectedIndex = 1;
					return;
				} else if (selectedIndex == 1) {
					selectedIndex = 2;
					return;
				}
			} else if (e.gameAction == 6 || e.gameAction == 56 || e.keyCode == 56) {
				if (selectedIndex == 1) {
					selectedIndex = 2;
					return;
				} else if (selectedIndex == 0) {
					selectedIndex = 3;
					return;
				}
			} else if (e.gameAction == 1 || e.gameAction == 50 || e.keyCode == 50) {
				if (selectedIndex == 3) {
					selectedIndex = 0;
					return;
				} else if (selectedIndex == 2) {
					selectedIndex = 1;
					return;
				}
			} else if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				selectItem(4);
				return;
			} else if (e.keyCode == 53 || e.gameAction == 8) {
				selectItem(selectedIndex);
				return;
			} else if (!canReturn && e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {

				selectItem(selectedIndex);
				return;
			}
		} else if (state == 11) {
			if (e.gameAction == 1 || e.gameAction == 50) {
				if (--cupOption < 0)
					cupOption = 0;
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.gameAction == 6 || e.gameAction == 56) {
				if (++cupOption > 1)
					cupOption = 1;
				((GameView) canvas).requestRepaint();
				return;
			}
			// Confirms the prompt. The second choice clears the saved cup and starts cup setup.
			// The first loads the saved cup and goes straight to a match.
			if (e.keyCode == 53 || e.gameAction == 8) {
				switch (cupOption) {
				case 1:
					Settings.save();
					Settings.clearCup();
					MyApplication.cup.reset();
					cupStarted = true;
					startNewCup = false;
					startCup();
					break;
				case 0:
					System.out.println("cup 1");
					Settings.loadCup();
					System.out.println("cup 2");
					Settings.save();
					System.out.println("cup 3");
					startNewCup = true;
					System.out.println("cup 4");
					enterCupMode();
					System.out.println("cup 5");
				}
			} else if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack)
				changeState(7, false, true);
		} else if (state == 9) {
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(2, false, true);
				return;
			} else if (e.keyCode == 50 || e.gameAction == 1) {
				ScreenUtil.scrollUp();
				((GameView) canvas).requestRepaint();
				return;
			} else if (e.keyCode == 56 || e.gameAction == 6) {
				ScreenUtil.scrollDown();
				((GameView) canvas).requestRepaint();
				return;
			}
		} else if (state == 4) {
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(7, false, true);
				return;
			} else if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				// Saves and clears any cup progress when the team changes, before committing the
				// new team.
				if (paletteIndex != Settings.playerTeam) {
					Settings.save();
					Settings.clearCup();
				}
				Settings.playerTeam = paletteIndex;
				Settings.playerFlagSheet = stateIndex;
				changeState(7, false, true);
				return;
			} else if (e.gameAction == 5) {
				nextDress();
				return;
			} else if (e.gameAction == 2) {
				previousDress();
				return;
			}
		} else if (state == 5) {
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(2, false, true);
				return;
			}
		} else if (state == 3) {
			if (e.keyCode == 50 || e.gameAction == 1) {
				if (--optionIndex < 0)
					optionIndex = 0;
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.keyCode == 56 || e.gameAction == 6) {
				if (++optionIndex > 3)
					optionIndex = 3;
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.keyCode == 54 || e.gameAction == 5) {
				// Right cycles each option forward, wrapping: 6 languages and 3 control modes. The
				// sound row toggles and the time row adds 30 seconds.
				if (optionIndex == 0) {
					if (++Settings.languageIndex > 5)
						Settings.languageIndex = 0;
					optionSideValues[0] = Settings.languageNames[Settings.languageIndex];
				} else if (optionIndex == 1)
					toggleOption();
				else if (optionIndex == 2)
					increaseTime();
				else if (optionIndex == 3) {
					if (++Settings.controlMode > 2)
						Settings.controlMode = 0;
					optionSideValues[3] = Settings.controlNames[Settings.controlMode];
				}
			} else if (e.keyCode == 52 || e.gameAction == 2) {
				if (optionIndex == 0) {
					if (--Settings.languageIndex < 0)
						Settings.languageIndex = 5;
					optionSideValues[0] = Settings.languageNames[Settings.languageIndex];
				} else if (optionIndex == 1)
					toggleOption();
				else if (optionIndex == 2)
					decreaseTime();
				else if (optionIndex == 3) {
					if (--Settings.controlMode < 0)
						Settings.controlMode = 2;
					optionSideValues[3] = Settings.controlNames[Settings.controlMode];
				}
			}
			((GameView) canvas).requestRepaint();
			// Saving options also applies the chosen language name and reloads the texts before
			// returning to the tiles.
			if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				Settings.saveOptions();
				Settings.language = Settings.languageNames[Settings.languageIndex];
				Language.reload();
				changeState(2, false, true);
				return;
			}
		} else if (state == 6) {
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(2, false, true);
				return;
			} else if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				MyApplication.sound.stop();
				GameView.getInstance().exit();
				return;
			}
		} else if (state == 7) {
			if (e.keyCode == 53 || e.gameAction == 8) {
				selectMode();
				return;
			}

			if (!canReturn && e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {

				selectMode();
				return;
			} else if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(2, false, true);
				return;
			} else if (e.keyCode == 50 || e.gameAction == 1) {
				if (--menuIndex < 0)
					menuIndex = 0;
				((GameView) canvas).requestRepaint();
				return;
			} else if (e.keyCode == 56 || e.gameAction == 6) {
				// Focus is clamped to the current row count rather than wrapping.
				if (++menuIndex > rowCount - 1)
					menuIndex = rowCount - 1;
				((GameView) canvas).requestRepaint();
				return;
			}
		} else if (state == 22) {
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack)
				changeState(21, false, true);
			else if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				// Picks the next opponent from the cup, then starts the match.
				Settings.opponentTeam = MyApplication.cup.nextOpponent();
				enterCupMode();
				return;
			}
			return;
		} else if (state == 21) {
			// No repaint here: tick repaints state 21 on every tick.
			if (e.gameAction == 1 || e.gameAction == 50 || e.keyCode == 50) {
				if (--cupSelection < 0)
					cupSelection = 0;
			} else if (e.gameAction == 6 || e.gameAction == 56 || e.keyCode == 56) {
				if (++cupSelection > 1)
					cupSelection = 1;
			}
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack)
				changeState(7, false, true);
			else if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				// Commits the chosen team to the cup and draws the groups before showing the group
				// table.
				Settings.playerTeam = paletteIndex;
				Settings.playerFlagSheet = stateIndex;
				MyApplication.cup.setPlayerTeam(Settings.playerTeam);
				MyApplication.cup.drawGroups();
				changeState(22, true, false);
			} else if (e.gameAction == 5 || e.gameAction == 54 || e.keyCode == 54) { // change setup
				if (cupSelection == 1)
					nextDress();
				if (cupSelection == 0) {
					// Adds 30 seconds to the cup time, capped at 45:00. For example, 44:30 becomes
					// 45:00, and 45:00 would reach 45:30 but the second check puts it back to
					// 45:00.
					Settings.cupSeconds += 30;
					if (Settings.cupSeconds >= 60) {
						Settings.cupSeconds = 0;
						Settings.cupMinutes++;
						if (Settings.cupMinutes > 45) {
							Settings.cupMinutes = 45;
							Settings.cupSeconds = 0;
						}
					}

					if (Settings.cupMinutes == 45) {
						Settings.cupSeconds = 0;
					}

					updateTimeText(true);
				}

			} else if (e.gameAction == 2 || e.gameAction == 52 || e.keyCode == 52) {
				if (cupSelection == 1)
					previousDress();
				if (cupSelection == 0) {
					// Takes 30 seconds from the cup time, with a floor of 3:00. For example, 3:30
					// becomes 3:00, while 3:00 would become 2:30 and is clamped back to 3:00.
					Settings.cupSeconds -= 30;
					if (Settings.cupSeconds < 0) {
						Settings.cupSeconds = 30;
						Settings.cupMinutes--;
						if (Settings.cupMinutes < 3) {
							Settings.cupMinutes = 3;
							Settings.cupSeconds = 0;
						}
					}
					updateTimeText(true);
				}
			}
			// Runs after any cup-setup key, so the group name follows the current team.
			Settings.playerTeam = paletteIndex;
			infoValues[4] = MyApplication.cup.groupName(Settings.playerTeam);
			return;
		} else if (state == 10) {
			if (e.keyCode == 52 || e.gameAction == 2) {
				if (selectedRow == 0) {
					colorIndex--;
					if (colorIndex < 0)
						colorIndex = 31;
					// Example: colorIndex 13 shows frame 5 of sheet 1.
					frameIndex = colorIndex % 8;
					Settings.playerTeam = colorIndex;
					Settings.playerFlagSheet = colorIndex >> 3;
					// Moves the opponent in the opposite direction from the player, so they do not
					// meet head-on.
					cycleSlot(true);
					loadStateImage();
				} else if (selectedRow == 2) {
					teamIndex--;
					if (teamIndex < 0)
						teamIndex = 31;
					// Moves the opponent past the player's team in the direction it was moving.
					// For example, with the player on 5, going left from 6 lands on 5 and is
					// pushed on to 4.
					cycleSlot(false);
					loadCurrentImage();
				} else if (selectedRow == 3)
					decreaseTime();
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.keyCode == 54 || e.gameAction == 5) {
				if (selectedRow == 0) {
					colorIndex++;
					if (colorIndex > 31)
						colorIndex = 0;
					frameIndex = colorIndex % 8;
					Settings.playerTeam = colorIndex;
					Settings.playerFlagSheet = colorIndex >> 3;
					cycleSlot(false);
					loadStateImage();
				} else if (selectedRow == 2) {
					teamIndex++;
					if (teamIndex > 31)
						teamIndex = 0;
					cycleSlot(true);
					loadCurrentImage();
				} else if (selectedRow == 3)
					increaseTime();
				((GameView) canvas).requestRepaint();
				return;
			}
			// Vertical moves cycle through rows 0, 2 and 3, skipping the label row.
			if (e.keyCode == 50 || e.gameAction == 1) {
				if (selectedRow == 0) {
					selectedRow = 3;
				} else {
					if (selectedRow == 2)
						selectedRow = 0;
					else if (selectedRow == 3)
						selectedRow = 2;
				}
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.keyCode == 56 || e.gameAction == 6) {
				if (selectedRow == 0) {
					selectedRow = 2;
				} else {
					if (selectedRow == 2)
						selectedRow = 3;
					else if (selectedRow == 3)
						selectedRow = 0;
				}
				((GameView) canvas).requestRepaint();
				return;
			}
			if (e.keyCode == KeyCodes.softBack || e.gameAction == KeyCodes.softBack) {
				changeState(7, false, true);
				return;
			}
			// Starting a friendly fixes the opponent, clears the cup flag and hands over to the
			// game.
			if (e.keyCode == KeyCodes.softSelect || e.gameAction == KeyCodes.softSelect) {
				Settings.resetScore();
				cupStarted = false;
				Settings.opponentTeam = teamIndex;
				startGame();
				return;
			}
		}
	}

	/**
	 * Prepares cup setup for team 0. It resets the team indexes, prepares the start text, measures
	 * centred x positions for the info lines, loads the first flag sheet and the team's dress, and
	 * starts the slide to state 21. The dress size is stored for the layout math in paintCup and
	 * paintTrophy.
	 */
	private void startCup() {
		rowOffset = 0;
		resetCup();
		ScreenUtil.prepareLocalizedText("START_CUP", ScreenUtil.panelSize - 4, TextUtil.fontHeight() << 1);
		infoValues[0] = null;
		infoX[0] = 0;

		infoValues[1] = MyApplication.texts.getCaption("COUNTRY");
		infoX[1] = ScreenUtil.screenWidth - TextUtil.stringWidth(infoValues[1]) >> 1;

		infoValues[2] = Settings.countryNames[Settings.playerTeam];
		infoX[2] = ScreenUtil.screenWidth - TextUtil.stringWidth(infoValues[2]) >> 1;

		infoValues[3] = MyApplication.texts.getCaption("GROUP");
		infoX[3] = ScreenUtil.screenWidth - TextUtil.stringWidth(infoValues[3]) >> 1;

		infoValues[4] = MyApplication.cup.groupName(Settings.playerTeam);
		infoX[4] = ScreenUtil.screenWidth - TextUtil.stringWidth(infoValues[4]) >> 1;

		updateTimeText(true);
		// After resetCup, playerTeam is 0, so this always picks the first sheet here.
		final int index = Settings.playerTeam / 8;
		if (index == 0) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesI.png"), 8, 1);
		}
		if (index == 1) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesII.png"), 8, 1);
		}
		if (index == 2) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIII.png"), 8, 1);
		}
		if (index == 3) {
			ScreenUtil.flagSprite = new SpriteSheet(new Image("/StatesIV.png"), 8, 1);
		}
		changeState(21, true, false);
		ScreenUtil.dressImage = MyApplication.loadPalettedImage((paletteIndex + 1) + ".pal", "/dress.p");
		ScreenUtil.dressWidth = ScreenUtil.dressImage.getWidth();
		ScreenUtil.dressHeight = ScreenUtil.dressImage.getHeight();
	}

	/**
	 * Flips sound and its shown label. Turning sound on restarts playback, and turning it off
	 * stops it.
	 */
	private void toggleOption() {
		Settings.soundEnabled = !Settings.soundEnabled;
		optionSideValues[1] = Settings.soundEnabled ? optionToggle[0] : optionToggle[1];
		if (Settings.soundEnabled)
			stopSoundIfEnabled();
		else
			MyApplication.sound.stop();
	}

	/**
	 * Puts the player on team 0 and aligns every index that tracks the team, keeping the nextDress
	 * and previousDress stepping in sync.
	 */
	private void resetCup() {
		Settings.playerTeam = 0;
		Settings.playerFlagSheet = 0;
		colorIndex = 0;
		frameIndex = 0;
		stateIndex = 0;
		paletteIndex = 0;
	}

	/**
	 * Mode list actions: 0 friendly setup, 1 cup, 2 extra mode. The extra mode leaves the menu at
	 * once.
	 */
	private void selectMode() {
		if (menuIndex == 0) {
			resetCup();
			// A value no sheet uses, so loadCurrentImage loads the opponent sheet for sure.
			loadedStates = 4;
			cycleSlot(true);
			loadStateImage();
			loadCurrentImage();
			updateTimeText(false);

			// Centres four rows and three gaps. For example, 320 - 4 * 30 - 3 * 10 = 170, halved
			// to 85.
			topY = (ScreenUtil.screenHeight - 4 * ScreenUtil.buttonHeight - 3 * ScreenUtil.buttonGap) >> 1;
			selectedRow = 0;
			changeState(10, true, false);
		} else if (menuIndex == 1) {
			cupStarted = true;
			startNewCup = false;
			if (Settings.hasSavedCup()) {
				System.out.println("cup existuje a ideme pokracovat");
			} else
				System.out.println("cup neexistuje a teda je problme");
			// Without a saved cup there is nothing to continue, so cup setup opens directly.
			if (!Settings.hasSavedCup()) {
				startCup();
				return;
			}
			continueLabels[0] = MyApplication.texts.get("CONTINUE");
			labelX[0] = ScreenUtil.screenWidth - TextUtil.stringWidth(continueLabels[0]) >> 1;
			continueLabels[1] = MyApplication.texts.get("NEW_CUP");
			labelX[1] = ScreenUtil.screenWidth - TextUtil.stringWidth(continueLabels[1]) >> 1;
			changeState(11, true, false);
		} else if (menuIndex == 2) {
			ScreenUtil.freeMenuResources();
			MyApplication.currentScreen = MyApplication.extraScreen = new ExtraModeScreen();
			MyApplication.menuScreen = null;
		}
	}

	// keeps the opponent from being the player's own team
	private void cycleSlot(final boolean nextDirection) {
		// Only acts on a clash, and moves at most one step, with wrap-around from 0 to 31.
		if (teamIndex == Settings.playerTeam)
			if (nextDirection) {
				teamIndex++;
				if (teamIndex > 31)
					teamIndex = 0;
			} else {
				teamIndex--;
				if (teamIndex < 0)
					teamIndex = 31;
			}
	}

	public final void keyReleased(final KeyEvent event) {
	}

	/**
	 * Marks cup play, prepares the cup match in Settings and starts the game. startGame resets the
	 * match a second time.
	 */
	private void enterCupMode() {
		Settings.resetMatch();

		cupStarted = true;

		Settings.prepareCupMatch();
		startGame();
	}

	/**
	 * Adds 30 seconds to the match time, capped at 45:00. It then refreshes the options value and
	 * the shared time text.
	 */
	private void increaseTime() {
		Settings.matchSeconds += 30;
		if (Settings.matchSeconds >= 60) {
			Settings.matchSeconds = 0;
			Settings.matchMinutes++;
			if (Settings.matchMinutes > 45) {
				Settings.matchMinutes = 45;
				Settings.matchSeconds = 0;
			}
		}

		if (Settings.matchMinutes == 45) {
			Settings.matchSeconds = 0;
		}

		updateTimeText(false);
	}

	/**
	 * Takes 30 seconds from the match time, with a floor of 3:00. For example, 4:00 becomes 3:30.
	 */
	private void decreaseTime() {
		Settings.matchSeconds -= 30;
		if (Settings.matchSeconds < 0) {
			Settings.matchSeconds = 30;
			Settings.matchMinutes--;
			if (Settings.matchMinutes < 3) {
				Settings.matchMinutes = 3;
				Settings.matchSeconds = 0;
			}
		}
		updateTimeText(false);
	}

	/**
	 * Formats minutes, a colon and seconds. Seconds are always 0 or 30 here, so only zero needs
	 * padding: 7:30 or 10:00. Only match time updates the options row. Both modes copy the result
	 * into timeBuffer.
	 */
	private void updateTimeText(final boolean isCupMode) {
		infoBuffer.setLength(0);
		if (isCupMode) {
			infoBuffer.append(Settings.cupMinutes).append(":");
			if (Settings.cupSeconds == 0) {
				infoBuffer.append("00");
			} else {
				infoBuffer.append(Settings.cupSeconds);
			}
		} else {
			infoBuffer.append(Settings.matchMinutes).append(":");
			if (Settings.matchSeconds == 0) {
				infoBuffer.append("00");
			} else {
				infoBuffer.append(Settings.matchSeconds);
			}
			optionSideValues[2] = infoBuffer.toString();
		}
		timeBuffer.setLength(0);
		timeBuffer.append(infoBuffer);
	}

	public final void showNotify() {
	}

	/**
	 * Stops playback unconditionally, unlike stopSoundIfEnabled.
	 */
	public final void stopSound() {
		MyApplication.sound.stop();
	}

	/**
	 * When sound is on, restarts playback from a stopped state with arguments 0 and -1, so a track
	 * is never layered over one already playing.
	 */
	private static void stopSoundIfEnabled() {
		if (Settings.soundEnabled) {
			MyApplication.sound.stop();
			MyApplication.sound.play(0, -1);
		}
	}

}
