/*
 * Runs the start-up sequence as a small state machine: the first update initialises the renderer
 * and lays out a two-by-three grid of language buttons, the player picks one by keys or touch, a
 * splash follows, and a sound question ends by handing control to a new MenuScreen. update counts
 * down the splash timer and requests repaints, render draws whichever state is current, and the
 * key and pointer handlers move the selection and call advanceState, which holds every transition
 * and its loading work. The grid layout fields are set in update, read by render and recomputed on
 * touch.
 */
package sk.minotra.spf;

import engine.app.Display;
import engine.graphics.Graphics;
import engine.input.KeyCodes;
import engine.input.KeyEvent;

/**
 * Start-up screen: language selection, splash and sound question.
 */
public final class GameScreen implements GameListener {

	/*
	 * STATES
	 */

	private static final int	STATE_INIT		= 1;
	
	private static final int	STATE_LANGUAGE	= 2;	// player picks the language

	private static final int	STATE_SOUND		= 3;	// player shall enable sound
	
	private static final int	STATE_SPLASH	= 4;

	private int					state;

	/**
	 * Reset to 2000 on every transition and reduced by delta in update, but only counted down
	 * while the splash is shown.
	 */
	private int					timeout;
	
	/**
	 * Index into the six-cell grid as column + row * 2, so 0..5; for example column 1, row 2 gives
	 * 5. It selects the highlighted button, the flag frame and the entry of Options.languageCodes.
	 */
	private int					selection	= 0;

	private int					column		= 0;

	private int					row			= 0;
	
	/**
	 * Fetched only after the language is chosen and resources are loaded.
	 */
	private String				musicPrompt;
	
	private MyApplication			app;

	private int					originX;

	private int					originY;

	private int					cellWidth;

	private int					cellHeight;

	private int					cursorX;

	private int					cursorY;

	public GameScreen() {
		this.app = MyApplication.getInstance();
		this.state = STATE_INIT;
	}

	/**
	 * update
	 */
	public void update(final long delta) {
		// Runs once; the early return means no timeout is counted during this call.
		if (this.state == STATE_INIT) {

			Renderer.init();
			Renderer.loadSelectionImages();

			// language grid: two columns, three rows, centered on screen
			originX = (Renderer.screenWidth - ((Renderer.buttonWidth << 1) + Renderer.gapX)) >> 1;
			originY = (Renderer.screenHeight - ((Renderer.buttonHeight * 3) + (Renderer.gapY << 1))) >> 1;
			cellHeight = Renderer.buttonHeight + Renderer.gapY;
			cellWidth = Renderer.buttonWidth + Renderer.gapX;

			this.state = STATE_LANGUAGE;
			
			((Display) this.app).repaint();
			return;
		}
		// only the splash advances on its own
		if (this.state > STATE_SOUND && timeout > 0) {
			this.timeout -= delta;
			if (this.timeout <= 0) {
				advanceState();
			}
		}
		((Display) this.app).repaint();
	}

	/**
	 * render
	 * 
	 */
	public void render(final Graphics g) {
		int i;
		switch (this.state) {
			case STATE_LANGUAGE:
				Renderer.beginFrame(g);
				Renderer.drawBackground(g, 0);
				cursorX = originX;
				cursorY = originY;
				// After each odd index the cursor wraps to the next row, giving two cells per row;
				// frame 1 highlights the selected button.
				for (i = 0; i < 6; i++) {
					Renderer.buttonSprite.setFrame(i == selection ? 1 : 0);

					Renderer.buttonSprite.setPosition(cursorX,  cursorY);
					Renderer.buttonSprite.paint(g);
					Renderer.flagSprite.setFrame(i);
					Renderer.flagSprite.setPosition(cursorX, cursorY);
					Renderer.flagSprite.paint(g);

					cursorX += cellWidth;
					if (i % 2 == 1) {
						cursorY += cellHeight;
						cursorX = originX;
					}
				}
				Renderer.endFrame(g);
				break;
			case STATE_SOUND:
				Renderer.beginFrame(g);
				Renderer.drawBackground(g, 0);
				// Sound
				Renderer.soundImage.draw(g,
						(Renderer.screenWidth - Renderer.soundImage.getWidth()) >> 1, 
						(Renderer.screenHeight - Renderer.soundImage.getHeight()) >> 1);

				Renderer.endFrame(g);
				
	
				Renderer.drawLeftSoftKey(g, 2);
				Renderer.drawRightSoftKey(g, 3);
				
				// The prompt is centred horizontally just below the bottom edge of the sound
				// image.
				TextRenderer.drawString(g,
						(Renderer.screenWidth - TextRenderer.stringWidth(musicPrompt)) >> 1,
						((Renderer.screenHeight - Renderer.soundImage.getHeight()) >> 1)
								+ Renderer.soundImage.getHeight(), musicPrompt);
				
				break;
			case STATE_SPLASH:
				g.setColor(0xE8FF00);
				g.fillRect(0, 0, Renderer.screenWidth, Renderer.screenHeight);
				Renderer.splashImage.draw(g,
						(Renderer.screenWidth - Renderer.splashImage.getWidth()) >> 1,
						(Renderer.screenHeight - Renderer.splashImage.getHeight()) >> 1);
			default:
		}
	}

	/**
	 * enableSound
	 */
	private void enableSound() {
		Options.soundEnabled = true;
		MyApplication.soundManager.stop();
		MyApplication.soundManager.play(0, -1);
	}

	/**
	 * disableSound
	 */
	private void disableSound() {
		Options.soundEnabled = false;
		MyApplication.soundManager.stop();
	}

	/**
	 * keyPressed
	 */
	public void onKeyPressed(final KeyEvent ke) {
		switch (this.state) {

			case STATE_LANGUAGE:
				// Each direction clamps column to 0..1 and row to 0..2, so a press at an edge
				// leaves the cursor where it is.
				if (ke.keyCode == 102 || ke.gameAction == 2) {
					if (--column < 0) {
						column = 0;
					}
				}
				if (ke.keyCode == 104 || ke.gameAction == 5) {
					if (++column > 1) {
						column = 1;
					}
				}
				if (ke.keyCode == 116 || ke.gameAction == 1) {
					if (--row < 0) {
						row = 0;
					}
				}
				if (ke.keyCode == 98 || ke.gameAction == 6) {
					if (++row > 2) {
						row = 2;
					}
				}
				
				// Recomputed after every key, including keys that moved nothing.
				selection = column + (row << 1);
				
				if (ke.gameAction == 8 || ke.keyCode == 103) {
					advanceState();
				}
				break;
	
			case STATE_SOUND:
				if (ke.keyCode == KeyCodes.RIGHT_SOFT_KEY) {
					enableSound();
					advanceState();
				} else if (ke.keyCode == KeyCodes.LEFT_SOFT_KEY) {
					disableSound();
					advanceState();
				}
				break;
	
			case STATE_SPLASH:
				if (ke.gameAction == 8 || ke.keyCode == 103 || ke.keyCode == 100) {
					advanceState();
				}
		}

	}

	/**
	 * keyReleased
	 */
	public void onKeyReleased(final KeyEvent ke) {
	}

	/**
	 * advanceState
	 */
	private void advanceState() {
		timeout = 2000;
		switch (this.state) {

			case STATE_LANGUAGE:

				Options.languageIndex = selection;
				Options.languageCode = Options.languageCodes[Options.languageIndex];

				// Must follow setting languageCode so the loaded texts and musicPrompt match the
				// chosen language.
				ResourceLoader.load();

				musicPrompt = MyApplication.texts.getText("ENABLE_MUSIC");
				
				Renderer.loadResources();
				Renderer.loadSplashImage();
				// The order is language, then splash, then sound, then done.
				this.state = STATE_SPLASH;
				break;

			case STATE_SOUND:
				Renderer.releaseSoundScreen();
				Options.save();
				// State 0 matches no case, so afterwards render draws nothing and keys are
				// ignored.
				MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
				MyApplication.previousScreen = null;

				System.gc();
				// this screen is finished
				this.state = 0;
				break;

			case STATE_SPLASH:
				Renderer.prepareSoundScreen();
				this.state = STATE_SOUND;
			default:
		}
	}

	/**
	 * pointerPressed
	 */
	public void onPointerPressed(final int x, final int y) {
		if (this.state == STATE_LANGUAGE) {

			originX = (Renderer.screenWidth - ((Renderer.buttonWidth << 1) + Renderer.gapX)) >> 1;
			originY = (Renderer.screenHeight - ((Renderer.buttonHeight * 3) + (Renderer.gapY << 1))) >> 1;
			cellHeight = Renderer.buttonHeight + Renderer.gapY;
			cellWidth = Renderer.buttonWidth + Renderer.gapX;


			// Bounds are strict and drop the trailing gap; with origin 15, cell width 110 and gap
			// 10, x must lie in 16..224. A touch inside a gap between buttons still selects the
			// cell to its left or above, since the division includes the gap.
			if (x > originX &&
					x < originX + (cellWidth << 1) - Renderer.gapX &&
					y > originY &&
					y < originY + (cellHeight * 3) - Renderer.gapY) {
				column = (x - originX) / cellWidth;
				row = (y - originY) / cellHeight;
				
				selection = column + (row << 1);
				advanceState();
			}
		}
		// A touch that just chose a language has moved the state to splash, so this block never
		// runs in the same call.
		if (this.state == STATE_SOUND) {
			if (Renderer.isRightSoftKeyHit(x, y)) {
				enableSound();
				advanceState();
				return;
			}
			if (Renderer.isLeftSoftKeyHit(x, y)) {
				disableSound();
				advanceState();
				return;
			}
		}
	}

	/**
	 * pointerReleased
	 */
	public void onPointerReleased(final int x, final int y) {
	}

	/**
	 * onHide
	 */
	public void onHide() {
	}

	/**
	 * onShow
	 */
	public void onShow() {
	}

	@Override
	public void onPause() {
	}

}
