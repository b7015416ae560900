/*
 * Runs the startup flow as a small state machine. State 1 loads assets and lays out a 3×2 language
 * grid on the first update, state 2 takes the language choice, state 4 shows a splash image, state
 * 3 asks whether to enable music, and state 0 is left once the menu screen is installed. Key and
 * pointer handlers move the selection and call advanceState, which does each transition's loading
 * work and arms a 2000 ms timer. update counts that timer down only in state 4, so the splash
 * moves on by itself or on a confirm key.
 */
package sk.minotra.spf;

import platform.app.AppHost;
import platform.graphics.Graphics;
import platform.input.KeyCodes;
import platform.input.KeyEvent;

public final class MainScreen implements Screen {

	private int selectedIndex = 0;
	private int state;
	/**
	 * Milliseconds left before state 4 advances on its own; every advanceState call rearms it to
	 * 2000.
	 */
	private int timer;
	private MyApplication app = MyApplication.getInstance();
	/**
	 * column (0..2) and row (0..1) are clamped by handleKey and set by pointerPressed;
	 * selectedIndex is recomputed from them as column + row * 3, which matches the six frames
	 * painted in state 2.
	 */
	private int column = 0;
	private int row = 0;
	/**
	 * Sits half a cell below the panel bottom; it is the formation's y and the offset added into
	 * boardTop.
	 */
	private int baseY;
	private String message;
	private int boardLeft;
	private int boardTop;
	private int cellWidth;
	private int cellHeight;
	private int slotX;
	private int slotY;

	public MainScreen() {
		this.state = 1;
	}

	public final void update(long deltaMs) {
		if (this.state == 1) {
			// Paint has no case for state 1, so nothing is drawn until this setup has filled the
			// layout fields and switched to state 2.
			GameAssets.init();
			GameAssets.loadLang();
			// The gaps are half the icon height, so a 40×40 icon gives 20-pixel gaps and 60×60
			// cells.
			GameAssets.langGapX = GameAssets.langIconHeight >> 1;
			GameAssets.langGapY = GameAssets.langIconHeight >> 1;
			this.cellHeight = GameAssets.langIconHeight + GameAssets.langGapY;
			this.cellWidth = GameAssets.langIconWidth + GameAssets.langGapX;
			GameAssets.layoutPanel(GameAssets.panelRowCount * GameAssets.panelRowHeight + this.cellHeight + GameAssets.panelPadding, "PRO FOOTBALL 2018");
			this.baseY = GameAssets.getPanelBottom() + this.cellHeight / 2;
			// Shift binds after subtraction, so this is (screenWidth - 3 icons - 2 gaps) / 2; for
			// example 240 - 120 - 40 = 80 gives boardLeft 40, centring the three columns.
			this.boardLeft = GameAssets.screenWidth - GameAssets.langIconWidth * 3 - (GameAssets.langGapX << 1) >> 1;
			// Centres two icon rows and one gap vertically within the panel rows' height, then
			// moves the result down by baseY.
			this.boardTop = (GameAssets.panelRowCount * GameAssets.panelRowHeight - (GameAssets.langIconHeight << 1) - GameAssets.langGapY >> 1) + this.baseY;
			this.state = 2;
			((AppHost) this.app).requestRepaint();
		} else {
			// Only state 4 passes state > 3, so no countdown runs during the music prompt; once
			// the timer drops to zero or below, advanceState moves on and rearms it.
			if (this.state > 3 && this.timer > 0) {
				this.timer = (int) (this.timer - deltaMs);
				if (this.timer <= 0) {
					this.advanceState();
				}
			}

			((AppHost) this.app).requestRepaint();
		}
	}

	public final void paint(Graphics g) {
		switch (this.state) {
			case 2: {
				GameAssets.drawBackgroundFill(g);
				GameAssets.drawPanel(g);
				GameAssets.drawFormation(g, this.baseY);
				this.slotX = this.boardLeft;
				this.slotY = this.boardTop;

				// Frame i goes to column i % 3 and row i / 3, so frame 4 sits at column 1, row 1;
				// the selection frame is drawn after its icon so it lies on top.
				for (int i = 0; i < 6; i++) {
					GameAssets.langSprite.setFrame(i);
					GameAssets.langSprite.setPosition(this.slotX + i % 3 * this.cellWidth, this.slotY + i / 3 * this.cellHeight);
					GameAssets.langSprite.paint(g);
					if (this.selectedIndex == i) {
						GameAssets.selectionFrame.draw(g, this.slotX + i % 3 * this.cellWidth + GameAssets.selectionOffsetX, this.slotY + i / 3 * this.cellHeight + GameAssets.selectionOffsetY);
					}
				}

				break;
			}
			case 3: {
				GameAssets.drawBackgroundFill(g);
				GameAssets.drawPanel(g);
				GameAssets.musicIcon.draw(g, GameAssets.screenWidth - GameAssets.musicIcon.getWidth() >> 1, GameAssets.screenHeight - GameAssets.musicIcon.getHeight() >> 1);
				// The prompt text is centred horizontally on the line directly below the centred
				// music icon.
				TextRenderer.drawString(g, GameAssets.screenWidth - TextRenderer.stringWidth(this.message) >> 1, (GameAssets.screenHeight - GameAssets.musicIcon.getHeight() >> 1) + GameAssets.musicIcon.getHeight(), this.message);
				GameAssets.drawSideButtonLeft(g, 4);
				GameAssets.drawSideButtonRight(g, 5);
				break;
			}
			case 4: {
				GameAssets.drawBackground(g);
				GameAssets.splashImage.draw(g, GameAssets.screenWidth - GameAssets.splashImage.getWidth() >> 1, GameAssets.screenHeight - GameAssets.splashImage.getHeight() >> 1);
			}
		}

	}

	private void chooseMusicOn() {
		Settings.musicEnabled = true;
		if (true != false) {
			MyApplication.music.stop();
			MyApplication.music.play(0, -1);
		}

	}

	private void chooseMusicOff() {
		Settings.musicEnabled = false;
		MyApplication.music.stop();
	}

	public final void handleKey(KeyEvent key) {
		switch (this.state) {
			case 2: {
				// Each direction steps column or row by one and clamps it, so the cursor stops at
				// the grid edges rather than wrapping; selectedIndex is recomputed after any key.
				if ((key.keyCode == 52 || key.gameAction == 2) && --this.column < 0) {
					this.column = 0;
				}

				if ((key.keyCode == 54 || key.gameAction == 5) && ++this.column > 2) {
					this.column = 2;
				}

				if ((key.keyCode == 50 || key.gameAction == 1) && --this.row < 0) {
					this.row = 0;
				}

				if ((key.keyCode == 56 || key.gameAction == 6) && ++this.row > 1) {
					this.row = 1;
				}

				this.selectedIndex = this.column + this.row * 3;
				if (key.gameAction == 8 || key.keyCode == 53) {
					this.advanceState();
				}
				break;
			}
			case 3: {
				// Any key other than the two soft keys leaves the prompt waiting, since no timer
				// runs in state 3.
				if (key.keyCode == KeyCodes.LEFT_SOFT_KEY) {
					this.chooseMusicOn();
					this.advanceState();
				} else if (key.keyCode == KeyCodes.RIGHT_SOFT_KEY) {
					this.chooseMusicOff();
					this.advanceState();
				}
				break;
			}
			case 4:
				// Only game action 8 or key codes 53 and 100 skip the splash early; otherwise the
				// timer in update ends it.
				if (key.gameAction != 8 && key.keyCode != 53 && key.keyCode != 100) {
					break;
				}

				this.advanceState();
		}

	}

	private void advanceState() {
		// The rearm only has an effect when entering state 4, the only state whose timer update
		// counts down.
		this.timer = 2000;
		switch (this.state) {
			case 2:
				Settings.language = this.selectedIndex;
				Settings.languageCode = Settings.languageCodes[Settings.language];
				// Localization is loaded before ENABLE_MUSIC is read, so the prompt comes in the
				// newly chosen language.
				Localization.load();
				this.message = MyApplication.strings.getText("ENABLE_MUSIC");
				GameAssets.unloadLang();
				GameAssets.loadLetterImage();
				this.state = 4;
				break;
			case 3:
				// Leaving the flow: saves settings, installs a new MenuScreen as both current
				// screen and main menu, and parks this screen in state 0, where it neither paints
				// nor reacts to input.
				GameAssets.unloadSound();
				Settings.save();
				MyApplication.currentScreen = MyApplication.mainMenu = new MenuScreen();
				MyApplication.previousScreen = null;
				System.gc();
				this.state = 0;
				break;
			case 4:
				GameAssets.loadSound();
				// The panel height fits the music icon, the padding and three text lines.
				GameAssets.layoutPanel(GameAssets.musicIcon.getHeight() + GameAssets.panelPadding + TextRenderer.lineHeight() * 3, MyApplication.strings.getFormattedText("OPTIONS_2"));
				this.state = 3;
		}

	}

	public final void keyReleased(KeyEvent keyEvent) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void pointerPressed(int x, int y) {
		// The hit box spans three full cells by two, gaps included, so a tap in a gap picks the
		// cell before it; boardLeft 40, cellWidth 60 and x 170 give column (170 - 40) / 60 = 2. A
		// tap confirms at once, unlike keys.
		if (this.state == 2 && x > this.boardLeft && x < this.boardLeft + this.cellWidth * 3 && y > this.boardTop && y < this.boardTop + (this.cellHeight << 1)) {
			this.column = (x - this.boardLeft) / this.cellWidth;
			this.row = (y - this.boardTop) / this.cellHeight;
			this.selectedIndex = this.column + this.row * 3;
			this.advanceState();
		}

		// Checked after the grid test; a grid tap leads to state 4, not 3, so one tap cannot also
		// answer the music prompt.
		if (this.state == 3) {
			if (GameAssets.isLeftButtonHit(x, y)) {
				this.chooseMusicOn();
				this.advanceState();
			} else if (GameAssets.isRightButtonHit(x, y)) {
				this.chooseMusicOff();
				this.advanceState();
			}
		}

	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public final void onDestroy() {
	}
}
