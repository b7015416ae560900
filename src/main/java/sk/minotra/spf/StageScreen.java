/*
 * Runs the first-start flow as a small state machine: a 2x3 grid of six language boxes, then a
 * logo page, then a prompt to turn music on or off. It ends by installing a CupMenuScreen as the
 * application's current screen. update performs the one-time INIT work, loading layout and
 * language assets and computing the grid geometry. advanceState makes every transition, loading
 * and releasing assets as it goes, and key presses, taps and the logo timer move the flow forward
 * only through it.
 */
package sk.minotra.spf;

import engine.graphics.DrawContext;
import engine.input.KeyCode;
import engine.input.KeyEvent;
import sk.minotra.game.CupMenuScreen;
import sk.minotra.game.GameScreen;

public final class StageScreen implements Screen
{

	/**
	 * selectedIndex is kept equal to column + 2*row, with column in 0..1 and row in 0..2, which
	 * gives the six boxes 0 to 5.
	 */
	private int selectedIndex = 0, column = 0, row = 0, state;
	private MyApplication app;
	private final static int INIT_STATE = 1,
							SELECT_STATE = 2,
							MUSIC_STATE = 3,
							LOGO_STATE = 4;

	public StageScreen()
	{
		app = MyApplication.getInstance();
		state = INIT_STATE;
	}

	private int timer;

	public final void update(long time)
	{
		if(state == INIT_STATE)
		{
			GameScreen.initMainLayout();
			GameScreen.loadLangAssets();

			// Centres the whole grid. With 50 px frames, 10 px spacing and a 240 px screen,
			// originX = (240 - 110) >> 1 = 65 and cellWidth = 60.
			originX = ((GameScreen.screenWidth - ((GameScreen.langFrameWidth << 1) + GameScreen.boxSpacingX)) >> 1);
			originY = (GameScreen.screenHeight - ((GameScreen.langFrameHeight * 3) + 2 * GameScreen.boxSpacingY)) >> 1;
			cellHeight = GameScreen.langFrameHeight + GameScreen.boxSpacingY;
			cellWidth = GameScreen.langFrameWidth + GameScreen.boxSpacingX;

			// Changing state before returning makes the INIT work run on the first update only.
			state = SELECT_STATE;
			app.repaint();


			return;
		}
		// Only LOGO_STATE is above MUSIC_STATE, so the logo page advances on its own once the 2000
		// ms timer runs out.
		if(state>MUSIC_STATE)
		{
			if(timer>0)
			{
				timer -= time;
				if(timer<=0)
				{
					advanceState();
				}
			}
		}
		app.repaint();
	}

	private int originX, originY, cellWidth, cellHeight, dx, dy;

	public final void paint(DrawContext g)
	{
		switch(state)
		{
			case SELECT_STATE:
				GameScreen.drawBackground(g);
				GameScreen.drawMenuPanel(g, 0);

				dx = originX;
				dy = originY;

				// Boxes are drawn left then right on each row. After each odd index the position
				// returns to originX one cell lower, so index 5 lands in the right column of the
				// third row.
				for(int i = 0; i < 6; i++)
				{
					// Vykresli boxy pre levely a nastav ich na disabled/enabled
					GameScreen.langSelectorSprite.setFrame((i == selectedIndex) ? 1 : 0);
					GameScreen.langSelectorSprite.setPosition(dx, dy);
					GameScreen.langSelectorSprite.paint(g);
					GameScreen.langSprite.setFrame(i);
					GameScreen.langSprite.setPosition(dx, dy);
					GameScreen.langSprite.paint(g);

					dx += cellWidth;
					if(i % 2 == 1)
					{
						dx = originX;
						dy += cellHeight;
					}
				}
				GameScreen.drawBottomBar(g);
				break;
			case MUSIC_STATE:
				GameScreen.drawBackground(g);
				GameScreen.drawMenuPanel(g, 0);
				GameScreen.soundImage.draw(g, (GameScreen.screenWidth - GameScreen.soundImage.getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.soundImage.getHeight()) >> 1);
				GameScreen.drawBottomBar(g);
				GameScreen.drawLeftButton(g, 2);
				GameScreen.drawRightButton(g, 3);
				TextUtil.drawString(g, (GameScreen.screenWidth - TextUtil.stringWidth(message)) >> 1, ((GameScreen.screenHeight - GameScreen.soundImage.getHeight()) >> 1) + GameScreen.soundImage.getHeight(), message);
				break;
			case LOGO_STATE:
				// The logo page paints its own plain fill instead of the shared background.
				g.setColor(0xE8FF00);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				GameScreen.logoImage.draw(g, (GameScreen.screenWidth - GameScreen.logoImage.getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.logoImage.getHeight()) >> 1);
				break;
		}

	}

	private void enableSound()
	{
		GameData.soundEnabled = true;
		MyApplication.soundPlayer.stop();
		MyApplication.soundPlayer.play(0, -1);
	}

	private void disableSound()
	{
		GameData.soundEnabled = false;
		MyApplication.soundPlayer.stop();
	}

	public final void onEnter()
	{

	}

	public final void onExit()
	{

	}

	public final void onKey(KeyEvent event)
	{
		switch(state)
		{
			case SELECT_STATE:
				// number keys '4'/'6' or game actions change the column
				if(event.keyCode == 52
				|| event.gameAction == 2)
				{
					column--;

					if(column < 0)
					{
						column = 0;
					}
				}
				
				if(event.keyCode == 54 
				|| event.gameAction == 5)
				{
					column++;

					if(column > 1)
					{
						column = 1;
					}
				}

				// number keys '2'/'8' or game actions change the row
				if(event.keyCode == 50
				|| event.gameAction == 1)
				{
					row--;
					if(row < 0)
					{
						row = 0;
					}
				}
				
				if(event.keyCode == 56
				|| event.gameAction == 6)
				{
					row++;
					if(row > 2)
					{
						row = 2;
					}
				}

				// Recomputed after every key, so reaching row 2, column 1 selects index 5.
				selectedIndex = column+(row<<1);
				
				if(event.gameAction == 8
				|| event.keyCode == 53)
				{
					advanceState();
				}
				break;
			case MUSIC_STATE:
				if(event.keyCode==KeyCode.SELECT)
				{
					enableSound();
					advanceState();
				}
				else if(event.keyCode==KeyCode.BACK)
				{
					disableSound();
					advanceState();
				}
				break;
			case LOGO_STATE:
				if(event.gameAction == 8
				|| (event.keyCode == 53)
				|| event.keyCode == 100)
				{
					advanceState();
				}
		}
	}

	/**
	 * Every call resets the timer to 2000 ms; the order is select, logo, music, then the menu.
	 */
	private void advanceState()
	{
		// The logo page counts down from this value; in MUSIC_STATE and state 0 update leaves it
		// untouched.
		timer = 2000;
		switch(state)
		{
			case SELECT_STATE:
				GameData.languageIndex = selectedIndex;
				GameData.languageCode = GameData.languageCodes[selectedIndex];
				// Texts are reloaded before the prompt string is fetched, so message comes out in
				// the newly chosen language.
				Texts.reload();

				message = MyApplication.texts.get("ENABLE_MUSIC");

				// Language art is released before the logo is loaded, and leaving the logo page
				// loads the sound art.
				GameScreen.releaseLangAssets();
				GameScreen.loadLogoImage();
				
				state = LOGO_STATE;
				break;
			case MUSIC_STATE:
				// Leaving for the menu frees the resources, saves the settings and moves to
				// the menu; state 0 matches no case, so this screen does nothing further.
				GameScreen.releaseSoundAssets();
				GameData.saveSettings();

				MyApplication.nextScreen = new CupMenuScreen();
				MyApplication.currentScreen = MyApplication.nextScreen;
				MyApplication.lastScreen = null;
				
				System.gc();
				state = 0;
				break;
			case LOGO_STATE:
				GameScreen.loadSoundAssets();
				state = MUSIC_STATE;
				break;
		}
	}

	private String message;

	public final void onKeyReleased(KeyEvent event)
	{
	}

	public final void onPointerPressed(int x, int y)
	{
		if(state == SELECT_STATE)
		{
			// Recomputed with the same formulas as INIT, so hit tests match the painted grid.
			originX = ((GameScreen.screenWidth - ((GameScreen.langFrameWidth << 1) + GameScreen.boxSpacingX)) >> 1);
			originY = (GameScreen.screenHeight - ((GameScreen.langFrameHeight * 3) + 2 * GameScreen.boxSpacingY)) >> 1;
			cellHeight = (GameScreen.langFrameHeight + GameScreen.boxSpacingY);
			cellWidth = (GameScreen.langFrameWidth + GameScreen.boxSpacingX);

			// hit test against the 2x3 grid of boxes
			if ( ( x > originX && x < originX + (cellWidth << 1) - GameScreen.boxSpacingX )
					&& ( y > originY && y < originY + (3 * cellHeight) - GameScreen.boxSpacingY ) )
			{
				column = (x - originX) / cellWidth;
				row = (y - originY) / cellHeight;
				selectedIndex = column+(row<<1);
				advanceState();
			}
		}
		
		// This check runs after the select branch. A tap that advances from SELECT leaves the
		// state at LOGO_STATE, so the same tap cannot also answer the music prompt.
		if(state == MUSIC_STATE)
		{
			if(GameScreen.isLeftTouchArea(x, y))
			{
				enableSound();
				advanceState();
			}
			else if(GameScreen.isRightTouchArea(x, y))
			{
				disableSound();
				advanceState();
			}
		}
	}

	public final void onPointerReleased(int x, int y)
	{

	}

	public final void onPause()
	{
	}

}
