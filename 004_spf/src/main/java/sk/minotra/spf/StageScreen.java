package sk.minotra.spf;

import engine.graphics.GraphicsContext;
import engine.input.KeyData;
import engine.input.KeyInput;

public final class StageScreen implements Screen
{

	private int selectedIndex = 0, column = 0, row = 0, state;
	private MyApplication app;
	private final static int INIT_STATE = 1,
							SELECT_STATE = 2,
							MUSIC_STATE = 3,
							HELP_STATE = 4;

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
			Graphics.loadMenuResources();
			Graphics.loadStageResources();

			// Centres a grid two boxes wide and three high: (screen - (2 * box + spacing)) / 2.
			originX = ((Graphics.screenWidth - ((Graphics.boxWidth << 1) + Graphics.boxSpacingX)) >> 1);
			originY = (Graphics.screenHeight - ((Graphics.boxHeight * 3) + 2 * Graphics.boxSpacingY)) >> 1;
			cellHeight = Graphics.boxHeight + Graphics.boxSpacingY;
			cellWidth = Graphics.boxWidth + Graphics.boxSpacingX;

			state = SELECT_STATE;
			app.repaint();


			return;
		}
		// Only HELP_STATE is above MUSIC_STATE, so the help page advances on its own once the 2000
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

	public final void paint(GraphicsContext g)
	{
		switch(state)
		{
			case SELECT_STATE:
				Graphics.drawBackground(g);
				Graphics.drawTitle(g, 0);

				dx = originX;
				dy = originY;

				// Six boxes in two columns; after each odd index the next row starts at originX.
				for(int i = 0; i < 6; i++)
				{
					// Vykresli boxy pre levely a nastav ich na disabled/enabled
					Graphics.boxSprite.setFrame((i == selectedIndex) ? 1 : 0);
					Graphics.boxSprite.setPosition(dx, dy);
					Graphics.boxSprite.paint(g);
					Graphics.numberSprite.setFrame(i);
					Graphics.numberSprite.setPosition(dx, dy);
					Graphics.numberSprite.paint(g);

					dx += cellWidth;
					if(i % 2 == 1)
					{
						dx = originX;
						dy += cellHeight;
					}
				}
				Graphics.drawFooter(g);
				break;
			case MUSIC_STATE:
				Graphics.drawBackground(g);
				Graphics.drawTitle(g, 0);
				Graphics.musicImage.draw(g, (Graphics.screenWidth - Graphics.musicImage.getWidth()) >> 1, (Graphics.screenHeight - Graphics.musicImage.getHeight()) >> 1);
				Graphics.drawFooter(g);
				Graphics.drawLeftSoftkey(g, 2);
				Graphics.drawRightSoftkey(g, 3);
				TextUtil.drawString(g, (Graphics.screenWidth - TextUtil.stringWidth(message)) >> 1, ((Graphics.screenHeight - Graphics.musicImage.getHeight()) >> 1) + Graphics.musicImage.getHeight(), message);
				break;
			case HELP_STATE:
				// The help page paints its own plain fill instead of the shared background.
				g.setColor(0xE8FF00);
				g.fillRect(0, 0, Graphics.screenWidth, Graphics.screenHeight);
				Graphics.helpImage.draw(g, (Graphics.screenWidth - Graphics.helpImage.getWidth()) >> 1, (Graphics.screenHeight - Graphics.helpImage.getHeight()) >> 1);
				break;
		}

	}

	private void enableSound()
	{
		GameCore.soundEnabled = true;
		MyApplication.soundPlayer.stop();
		MyApplication.soundPlayer.play(0, -1);
	}

	private void disableSound()
	{
		GameCore.soundEnabled = false;
		MyApplication.soundPlayer.stop();
	}

	public final void onEnter()
	{

	}

	public final void onExit()
	{

	}

	public final void onKey(KeyData event)
	{
		switch(state)
		{
			case SELECT_STATE:
				// number keys '4'/'6' or game actions change the column
				if(event.keyCode == 52
				|| event.gameAction == 2)
				{
					column--;

					// Column stays in 0..1 and row in 0..2, so the index stays in 0..5 for the
					// stage array.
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

				// The index runs row by row, two per row: row 2, column 1 gives 5.
				selectedIndex = column+(row<<1);
				
				// Game action 8 or key '5' confirms the choice.
				if(event.gameAction == 8
				|| event.keyCode == 53)
				{
					advanceState();
				}
				break;
			case MUSIC_STATE:
				if(event.keyCode==KeyInput.SOFT_LEFT)
				{
					enableSound();
					advanceState();
				}
				else if(event.keyCode==KeyInput.SOFT_RIGHT)
				{
					disableSound();
					advanceState();
				}
				break;
			case HELP_STATE:
				if(event.gameAction == 8
				|| (event.keyCode == 53)
				|| event.keyCode == 100)
				{
					advanceState();
				}
		}
	}

	/**
	 * Every call resets the timer to 2000 ms; the order is select, help, music, then the menu.
	 */
	private void advanceState()
	{
		timer = 2000;
		switch(state)
		{
			case SELECT_STATE:
				GameCore.stageIndex = selectedIndex;
				GameCore.stage = GameCore.stages[selectedIndex];
				Settings.save();

				// The music question is read here so the music page can draw it later.
				message = MyApplication.settings.getString("ENABLE_MUSIC");

				Graphics.releaseStageResources();
				Graphics.loadHelpResources();
				
				state = HELP_STATE;
				break;
			case MUSIC_STATE:
				// Leaving for the menu frees the resources, starts the game core and moves to
				// MenuScreen; state 0 matches no case, so this screen does nothing further.
				Graphics.releaseResources();
				GameCore.initialize();

				MyApplication.nextScreen = new MenuScreen();
				MyApplication.currentScreen = MyApplication.nextScreen;
				MyApplication.lastScreen = null;
				
				System.gc();
				state = 0;
				break;
			case HELP_STATE:
				Graphics.loadMusicResources();
				state = MUSIC_STATE;
				break;
		}
	}

	private String message;

	public final void onKeyReleased(KeyData event)
	{
	}

	public final void onPointerPressed(int x, int y)
	{
		if(state == SELECT_STATE)
		{
			// Layout is worked out again here so a tap before the first layout still tests against
			// the right grid.
			originX = ((Graphics.screenWidth - ((Graphics.boxWidth << 1) + Graphics.boxSpacingX)) >> 1);
			originY = (Graphics.screenHeight - ((Graphics.boxHeight * 3) + 2 * Graphics.boxSpacingY)) >> 1;
			cellHeight = (Graphics.boxHeight + Graphics.boxSpacingY);
			cellWidth = (Graphics.boxWidth + Graphics.boxSpacingX);

			// hit test against the 2x3 grid of boxes
			if ( ( x > originX && x < originX + (cellWidth << 1) - Graphics.boxSpacingX )
					&& ( y > originY && y < originY + (3 * cellHeight) - Graphics.boxSpacingY ) )
			{
				// A tap in the gap between boxes still falls into the cell to its left or above.
				column = (x - originX) / cellWidth;
				row = (y - originY) / cellHeight;
				selectedIndex = column+(row<<1);
				advanceState();
			}
		}
		
		if(state == MUSIC_STATE)
		{
			if(Graphics.isLeftSoftkeyHit(x, y))
			{
				enableSound();
				advanceState();
			}
			else if(Graphics.isRightSoftkeyHit(x, y))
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
