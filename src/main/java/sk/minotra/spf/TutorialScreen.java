/*
 * A tutorial scene that alternates between help pages and small practice exercises, one exercise
 * per page. The first update in the select phase loads resources and builds the arena, actors and
 * HUD, then switches to the help phase. Confirming a help page calls startMode with the current
 * page index, which positions actors and enters the game phase. From then on, update runs that
 * exercise's logic each tick and returns to help when the exercise's goal is met. The exercises
 * share static state: player, map, the controlled actor, stage and the hint arrays. Because of
 * that, startMode must run before any game-phase update or paint.
 */
package sk.minotra.spf;

import platform.graphics.Canvas;
import platform.input.KeyEvent;
import platform.input.Keys;

public final class TutorialScreen implements Scene
{
	/**
	 * Phases drive both update and paint. The help phase does no per-tick work. It repaints only
	 * from input handlers.
	 */
	private static final int k_PHASE_SELECT_MODE = 1;
	private static final int k_PHASE_GAME = 2;
	private static final int k_PHASE_HELP = 3;

	/**
	 * Mode numbers match the index passed to startMode, so help page N starts mode N.
	 */
	private static final int k_MODE_ROTATION = 0;
	private static final int k_MODE_MOVE_REFERENCE = 1;
	private static final int k_MODE_MOVE_SCREEN = 2;
	private static final int k_MODE_COLLECT = 3;
	private static final int k_MODE_SLIDE = 4;
	private static final int k_MODE_DESTROY = 5;
	private static final int k_MODE_SWITCH = 6;
	private static final int k_MODE_SHOOT = 7;

	private Image m_teamA, m_teamB;
	static Actor player;
	private static Actor target, bubbleA, bubbleB;
	/**
	 * Actor that receives action and switch input and gets the control marker. startMode resets it
	 * to player, and switchControlledActor rotates it among player, bubbleA and bubbleB.
	 */
	private static Actor m_currentlyUnderControl;
	static Actor m_selectedActor;
	static Arena map;

	private Panel hud;

	/**
	 * Progress counter within an exercise: a waypoint index for the rotation and move modes, and a
	 * count of scroll steps for the screen-move mode.
	 */
	private static int stage=0;
	private int startX, startY;
	private int hintOffsetX, hintOffsetY;
	private int hintPosX, hintPosY;
	private int touchX, touchY;

	/**
	 * Taken once at construction, so the divider lines use this value even if the layout is
	 * refreshed later.
	 */
	private int pageHeight = Display.pageHeight;
	private int scrollY=0;
	private int frameCounter=0;
	/**
	 * ballRadius is derived only once here. startMode recomputes it whenever it changes ballSize.
	 */
	private int ballSize=20, ballRadius= ballSize/2;

	private int leftSoftKey, rightSoftKey;

	private int phase, mode;
	private int frameTick;

	static boolean needsRedraw=false;
	private MyApplication app;

	private int tutorialIndex = 0;

	private int m_levelSetTextTimer;
	private int m_levelSetBarY;
	private int m_scrollArrowX, m_scrollUpArrowY, m_scrollDownArrowY;
	private String m_levelSetBannerText;
	private int m_levelSetBannerTextX;
	private String msgBuf;
	private int pickerCenterX;

	/**
	 * One flag per collect target. All three are set back to true each time the collect mode
	 * starts, and the mode ends when all are false.
	 */
	private static boolean aliveHint[] = {true, true, true};
	private static int hintX[] = new int[3]; // place hint
	private static int hintY[] = new int[3]; // place hint
	/**
	 * Only a default. Collect mode replaces it with the HUD margin before placing the hints.
	 */
	private static int hintMargin = 25;

	/**
	 * Starts in the select phase so that the first update loads resources and builds the objects
	 * the other phases need.
	 */
	public TutorialScreen()
	{
		int dx[] = {-30, 0, 30};
		int width = Display.width;
		int height = Display.height;
		leftSoftKey = 0;
		rightSoftKey = 2;
		frameTick = 0;
		app = MyApplication.getInstance();
		phase = k_PHASE_SELECT_MODE;
		needsRedraw=false;
	}

	/**
	 * Game-phase logic per mode. Every game-phase path ends with a repaint, while the help phase
	 * returns early and repaints nothing here.
	 */
	public final void update(long ticks)
	{
		if (phase == k_PHASE_SELECT_MODE)
		{
			// This runs only once, because the branch switches phase to help at its end. Later
			// returns to help never rebuild these objects.
			Display.loadGameResources();

			// pouzit je tu ten isty sprite sheet pre hracov
			m_teamA = new Image(0, 4, null, Difficulty.level);
			m_teamB = new Image(1, 2, null, Difficulty.level);

			map = new Arena(Display.width>>1, 90, null);

			player = new Actor(0, 2, 2, m_teamA);
			target = new Actor(1, 4, 2, m_teamB);

			bubbleA = new Actor(1, 2, 2, m_teamA);
			bubbleB = new Actor(2, 2, 2, m_teamA);

			hud = new Panel(0,0, true);
			hud.init();

			updateHelpText();

			phase=k_PHASE_HELP;
		}
		else if (phase == k_PHASE_GAME)
		{
			// player and target advance every game tick whatever the mode, before the mode's own
			// checks.
			player.update();
			target.update();

			if (mode == k_MODE_ROTATION)
			{
				checkWaypoint();
			}
			else if (mode == k_MODE_MOVE_REFERENCE)
			{
				map.update();
				// The waypoint is only tested while the arena is holding something, so the player
				// must be dragged onto it.
				if (map.isHolding())
					checkWaypoint();
			}
			else if (mode == k_MODE_MOVE_SCREEN)
			{
				map.update();
				// Acts only when the arena is idle: state 0, nothing held and pointer state 0.
				if (	map.getState() == 0
						&& !map.isHolding()
						&& map.getPointerState() == 0)
				{
					// A release inside the current page band counts as one step and moves the band
					// up half a page. Four steps end the exercise.
					if (	map.getPointerY() > scrollY
							&& map.getPointerY() <= scrollY+Display.pageHeight)
					{
						stage++;
						scrollY-=Display.pageHeight>>1;
					}

					if (stage >= 4)
					{
						phase = k_PHASE_HELP;
						updateHelpText();
					}

					// Re-attaching the player on every idle tick keeps it ready to be dragged
					// again after a release.
					map.attach(player);
				}
			}
			else if (mode == k_MODE_COLLECT)
			{
				// frameTick cycles 0..9, and frameTick/5 picks sprite frame 0 or 1 for five ticks
				// each.
				if (++frameTick> 9)
					frameTick=0;

				map.update();

				collectHints();

				if (map.getState() == 0 && !map.isHolding()  && map.getPointerState()==0)
				{
					map.attach(player);
				}

				// When the HUD consumes the pointer while the arena is idle, the pointer is tested
				// against the hints a second time.
				if (hud.update( map.getPointerX(), map.getPointerY(), map.getPointerState() ) && map.getState() == 0)
				{
					collectHints();
				}

				// The exercise ends only when no hint is still alive.
				boolean gameFinished = true;
				for (int i=0; i<3; i++)
				{
					if (aliveHint[i])
					{
						gameFinished = false;
						break;
					}
				}
				if (gameFinished)
				{
					phase = k_PHASE_HELP;
					updateHelpText();
				}
			}
			else if (mode == k_MODE_SLIDE)
			{
				// frameCounter cycles 0..10, driving the held-target blink: yellow for values
				// 0..4, red for 5..10.
				if (++frameCounter > 10)
					frameCounter = 0;

				if (++frameTick> 9)
					frameTick=0;

				map.update();

				TutorialScreen.checkPickUp();

				// Ends once the flying player passes the drop hint row, which is 2*hintHeight
				// above the bottom, the same row drawDropHint uses. This mode uses a strict test.
				if (player.isFlying() && player.getY() > Display.height-(Display.hintHeight<<1))
				{
					phase = k_PHASE_HELP;
					updateHelpText();
				}
			}
			else if (mode == k_MODE_DESTROY)
			{
				if (++frameCounter > 10)
					frameCounter = 0;

				if (++frameTick> 9)
					frameTick=0;

				map.update();

				TutorialScreen.checkPickUp();

				// Same exit as the slide mode, but the test is inclusive, so reaching the hint row
				// exactly also counts.
				if (player.isFlying() && player.getY() >= Display.height-(Display.hintHeight<<1))
				{
					phase = k_PHASE_HELP;
					updateHelpText();
				}
			}
			else if (mode == k_MODE_SWITCH)
			{
				// Switch and shoot modes share this logic. The idle arena re-attaches whichever
				// actor is currently controlled.
				if (map.getState() == 0 && !map.isHolding() && map.getPointerState()==0)
				{
					map.attach( m_currentlyUnderControl );
				}

				// Bubbles that aren't under control are simulated by the arena instead of by
				// input.
				if (m_currentlyUnderControl != bubbleA)
					map.simulate(bubbleA);
				if (m_currentlyUnderControl != bubbleB)
					map.simulate(bubbleB);

				// Reset every tick, so a highlight shows only while a collision lasts. Later
				// checks overwrite earlier ones, so player wins over bubbleB, and bubbleB wins
				// over bubbleA.
				m_selectedActor = null;
				if (m_currentlyUnderControl.isFlying())
				{
					if (m_currentlyUnderControl.collidesWith(bubbleA))
						m_selectedActor = bubbleA;
					if (m_currentlyUnderControl.collidesWith(bubbleB))
						m_selectedActor = bubbleB;
					if (m_currentlyUnderControl.collidesWith(player))
						m_selectedActor = player;
				}

				map.update();

				bubbleA.update();
				bubbleB.update();

				// next phase?
				if (map.isHolding() && map.getHeldActor() != player)
				{
					tutorialIndex = 7;
					phase = k_PHASE_HELP;
					updateHelpText();
				}
			}
			else if (mode == k_MODE_SHOOT)
			{
				if (map.getState() == 0 && !map.isHolding()  && map.getPointerState()==0)
				{
					map.attach( m_currentlyUnderControl );
				}

				if (m_currentlyUnderControl != bubbleA)
					map.simulate(bubbleA);
				if (m_currentlyUnderControl != bubbleB)
					map.simulate(bubbleB);

				m_selectedActor = null;
				if (m_currentlyUnderControl.isFlying())
				{
					if (m_currentlyUnderControl.collidesWith(bubbleA))
						m_selectedActor = bubbleA;
					if (m_currentlyUnderControl.collidesWith(bubbleB))
						m_selectedActor = bubbleB;
					if (m_currentlyUnderControl.collidesWith(player))
						m_selectedActor = player;
				}

				map.update();

				bubbleA.update();
				bubbleB.update();

				// next phase?
				if (map.isHolding() && map.getHeldActor() == player)
				{
					tutorialIndex = 8;
					phase = k_PHASE_HELP;
					updateHelpText();
				}

			}

			// soft key icons
			leftSoftKey = 0;
			// Soft key icons are 0/2 normally and 3/1 while the controlled actor is flying.
			rightSoftKey = 2;
			if (m_currentlyUnderControl.isFlying() == true)
			{
				leftSoftKey = 3;
				rightSoftKey = 1;
			}
		} // k_PHASE_GAME
		else
		{
			return;
		}

		app.repaint();
	}

	/**
	 * Draws the running exercise with controls and a page banner, or the help window with its page
	 * picker and scroll arrows.
	 */
	public final void paint(Canvas g)
	{
		if (phase == k_PHASE_GAME)
		{
			TutorialScreen.drawBackground(g);

			if (mode == k_MODE_ROTATION)
			{
				drawControlledMarker(g);
				drawWaypointHint(g);
				player.paint(g,0,0);
			}
			else if (mode == k_MODE_MOVE_REFERENCE)
			{
				drawControlledMarker(g);
				drawWaypointHint(g);
				map.paint(0,0,g);
				player.paint(g,0,0);
			}
			else if (mode == k_MODE_MOVE_SCREEN)
			{
				drawControlledMarker(g);

				// divider
				g.setColor(0xFFFFFF);
				g.drawLine(0, scrollY+pageHeight, Display.width, scrollY+pageHeight);
				g.drawLine(0, scrollY, Display.width, scrollY);

				Display.divider.draw(g,0, scrollY + pageHeight - (Display.dividerHeight>>1) - 3);
				Display.divider.draw(g,Display.width - Display.dividerWidth, scrollY + pageHeight - (Display.dividerHeight>>1) - 3);

				map.paint(0,0,g);
				player.paint(g,0,0);
				player.paintMarker(g,0,0);
			}
			else if (mode == k_MODE_COLLECT)
			{
				// The map is drawn under or over the player depending on its elevation. Above one
				// tile height it paints after the actors and the HUD foreground, so it covers
				// them.
				hud.paintBackground(g, 0,0);

				if (map.getElevation() <= Display.tileSize)
					map.paint(0,0,g);

				// actors over hint
				player.paint(g,0,0);
				player.paintMarker(g,0,0);

				hud.paintForeground(g, 0, 0);

				if (map.getElevation() > Display.tileSize)
					map.paint(0,0,g);

				drawCollectHints(g);
			}
			else if (mode == k_MODE_SLIDE)
			{
				drawTargetBall(g);

				drawDropHint(g);

				drawControlledMarker(g);

				map.paint(0,0,g); // gotta be below player!
				target.paint(g,0,0);
				player.paint(g,0,0);
			}
			else if (mode == k_MODE_DESTROY)
			{
				drawTargetBall(g); // must be before player! it is kind of background
				drawDropHint(g);

				drawControlledMarker(g);

				map.paint(0,0,g); // gotta be below player!
				target.paint(g,0,0);
				player.paint(g,0,0);
			}
			else if (mode == k_MODE_SWITCH)
			{
				drawControlledMarker(g);
				drawSelectedActor(g);
				map.paint(0,0,g);

				player.paint(g,0,0);
				bubbleA.paint(g,0,0);
				bubbleB.paint(g,0,0);

				m_currentlyUnderControl.paintMarker(g,0,0);
			}
			else if (mode == k_MODE_SHOOT)
			{
				drawControlledMarker(g);
				drawSelectedActor(g);
				map.paint(0,0,g);

				player.paint(g,0,0);
				bubbleA.paint(g,0,0);
				bubbleB.paint(g,0,0);

				m_currentlyUnderControl.paintMarker(g,0,0);
			}
			
			Display.drawControls(g);			
			Display.drawSoftKeys(g, leftSoftKey, rightSoftKey);
			
			// Banner: a dark fill over the full height, then a yellow fill one pixel shorter,
			// which leaves a dark bottom line.
			g.setClip(0,0, Display.width, Display.bannerHeight);
	
			g.setColor(0x030203);
			g.fillRect(0,0, Display.width, Display.bannerHeight);
	
			g.setColor(0xFAFD01);
			g.fillRect(0,0, Display.width, Display.bannerHeight-1);
	
			// Centres the text vertically: with a 20 px banner and 8 px text, cY = 6.
			int cY = (Display.bannerHeight - TextDraw.getHeight()) >> 1;
			TextDraw.drawString(g, m_levelSetBannerTextX, cY, m_levelSetBannerText);
			
			Display.drawButtons(g,4);
		} // k_PHASE_GAME

		if (phase == k_PHASE_HELP)
		{
			TutorialScreen.drawBackground(g);

			Display.drawWindow(g,11,12);
			Display.drawTitle(g,2);
			Display.drawButtons(g,4);

			// The closing page has no picker and no scroll arrows, only its text.
			if (tutorialIndex == 8) // over
			{
				Display.drawText(g,0, Display.getTextY());
			}
			else
			{
			if (tutorialIndex < 7)
			{
				// Picker: the two arrows sit 10 px either side of the screen centre, with the page
				// number (index+1) centred between them.
				pickerCenterX = Display.width  >> 1;

				Display.arrows.setFrame(0); // left arrow
				Display.arrows.setPosition(pickerCenterX-10-Display.arrowWidth, m_levelSetBarY);
				Display.arrows.paint(g);

				Display.arrows.setFrame(1); // right arrow
				Display.arrows.setPosition(pickerCenterX+10, m_levelSetBarY);
				Display.arrows.paint(g);

				msgBuf = ""+(tutorialIndex+1);
				int dx = TextDraw.stringWidth(msgBuf);
				dx >>= 1;

				int cY = (Display.arrowHeight - TextDraw.getHeight())>>1;

				TextDraw.drawString(g, pickerCenterX-dx, m_levelSetBarY+cY, msgBuf);
			}
			
			
			// Text starts at the layout's own Y unless that falls above the picker bar. In that
			// case it starts one text line below the bar.
			if (Display.getTextY() > m_levelSetBarY)
				Display.drawText(g, 0, Display.getTextY());
			else
				Display.drawText(g, 0, m_levelSetBarY + TextDraw.getHeight() );
			
			if (Display.canScrollUp() == true)
			{
				Display.arrows.setFrame(2);
				Display.arrows.setPosition(m_scrollArrowX, m_scrollUpArrowY);
				Display.arrows.paint(g);
			}
			if (Display.canScrollDown() == true)
			{
				Display.arrows.setFrame(3);
				Display.arrows.setPosition(m_scrollArrowX, m_scrollDownArrowY);
				Display.arrows.paint(g);
			}

			}
		} // k_PHASE_HELP
	}

	/**
	 * Draws the selection only while the controlled actor is colliding with something this tick.
	 */
	private static void drawSelectedActor(Canvas g)
	{
		if (m_selectedActor == null)
			return;

		GameScene.drawSelection(m_selectedActor, 0,0, 1, g);
	}

	/**
	 * Fills the screen with a flat colour, then stacks five background tiles down the left edge.
	 */
	private static void drawBackground(Canvas g)
	{
		// Fill the background
		g.setClip(0,0,Display.width, Display.height);
		g.setColor(0xD3E062);
		g.fillRect(0,0,Display.width, Display.height);

		// Draw the background canvas tiles
		for(int y = 0 ; y < 5 ;  y++)
			Display.background.draw(g,0,  0+y*Display.backgroundTileHeight);
	}

	//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private void collectHints()
	{
		touchX = map.getPointerX();
		touchY = map.getPointerY();
		for (int i=0; i<3; i++)
		{
			if (	touchX > hintX[i]
					&& touchX < hintX[i] + Display.hintWidth
					&& touchY > hintY[i]
					&& touchY < hintY[i] + Display.hintHeight)
			{
				// collision between touchX&touchY and the hint
				aliveHint[i] = false;
			}
		}
	}

	/**
	 * Advances stage when the player's position is within half a tile of the current waypoint's
	 * tile centre on both axes. For example, with tileSize 32 that means less than 16 px. Stage 0
	 * is the top centre, stage 1 the bottom left and stage 2 the bottom right, which returns to
	 * help instead of advancing.
	 */
	private void checkWaypoint()
	{
		// animation for hint
		if (++frameTick> 9)
			frameTick=0; // cycle

		if (stage == 0)
		{
			// Waypoint centre = tile top-left plus half a tile. The top-left matches what
			// drawWaypointHint uses for the same stage.
			int dx = Math.abs(startX + (Display.tileSize>>1) - player.getX());
			int dy = Math.abs(10     + (Display.tileSize>>1) - player.getY());

			if (dx<Display.tileSize>>1 && dy<Display.tileSize>>1)
				stage++;
		}
		else if (stage == 1)
		{
			int dx = Math.abs(10 + (Display.tileSize>>1) - player.getX());
			int dy = Math.abs(startY + (Display.tileSize>>1) - player.getY());

			if (dx<Display.tileSize>>1 && dy<Display.tileSize>>1)
				stage++;
		}
		else if (stage == 2)
		{
			int dx = Math.abs(Display.width - (Display.tileSize>>1) - 10 - player.getX());
			int dy = Math.abs(startY + (Display.tileSize>>1) - player.getY());

			if (dx<Display.tileSize>>1 && dy<Display.tileSize>>1)
			{
				phase = k_PHASE_HELP;
				updateHelpText();
			}
		}
	}

	/**
	 * hintPosX/Y is the waypoint tile's top-left. hintOffsetX/Y, set in startMode, centres the
	 * smaller hint sprite inside that tile.
	 */
	private void drawWaypointHint(Canvas g)
	{
		// hint position
		if (stage == 0)
		{
			hintPosX = startX;
			hintPosY = 10;
		}
		else if (stage == 1)
		{
			hintPosX = 10;
			hintPosY = startY;
		}
		else if (stage == 2)
		{
			hintPosX = Display.width - Display.tileSize-10;
			hintPosY = startY;
		}

		// draw hint
		Display.hintSprite.setFrame(frameTick/5);
		Display.hintSprite.setPosition(hintPosX + hintOffsetX, hintPosY + hintOffsetY);
		Display.hintSprite.paint(g);
	}

	private void drawCollectHints(Canvas g)
	{
		for (int i=0; i<3; i++)
		{
			if (aliveHint[i])
			{
				Display.hintSprite.setFrame(frameTick/5);
				Display.hintSprite.setPosition(hintX[i], hintY[i]);
				Display.hintSprite.paint(g);
			}
		}
	}

	private static void drawControlledMarker(Canvas g)
	{
		GameScene.drawMarker(g, m_currentlyUnderControl,0,0);
	}

	private void drawTargetBall(Canvas g)
	{
		// Drawn only while the arena holds the target, as a ball centred on the pointer whose
		// colour alternates with frameCounter.
		if (map.isHolding() && map.getHeldActor() == target)
		{
			if (frameCounter < 5)
				g.setColor(0xffff00);
			else
				g.setColor(0xff0000);
			
			g.fillArc( map.getPointerX() - ballRadius, map.getPointerY() - ballRadius, ballSize, ballSize, 0, 360);
		}
	}

	/**
	 * Lets the user re-grab the standing player. The pointer must be in the same arena cell as the
	 * player and less than 10 px from it on both axes. The currently held actor is then released
	 * and the player attached in its place.
	 */
	private static void checkPickUp()
	{
		if (player.isFlying() == true)
			return;

		// manual pick up
		if (map.getHeldActor() == null)
			return;
		int col = map.getColumn();
		int row = map.getRow();
		if (player.isStanding() && player.getColumn() == col && player.getRow() == row)
		{
			if (Math.abs(player.getX() - map.getPointerX()) < 10
					&& Math.abs(player.getY() - map.getPointerY()) < 10)
			{
				map.getHeldActor().setGrabbed(false);
				map.attach(player);
			}
		}
	}

	/**
	 * Shown only while the player is flying. It marks the row that ends the slide and destroy
	 * modes.
	 */
	private void drawDropHint(Canvas g)
	{
		if (player.isFlying() == false)
			return;

		Display.hintSprite.setFrame(frameTick/5);
		Display.hintSprite.setPosition((Display.width - Display.hintWidth)>>1, Display.height - (Display.hintHeight<<1));
		Display.hintSprite.paint(g);
	}

	/**
	 * Recomputes the help layout for the 11x12-character window drawn in paint, then loads the
	 * page text for tutorialIndex. Any index outside 0..8 leaves the previous text in place.
	 */
	private void updateHelpText()
	{
		m_levelSetTextTimer = 0;
		m_levelSetBarY = ((Display.height - (12*Display.charHeight))>>1) + 5;
		// Places the scroll arrows 2 px inside the window's right edge. For example, width 240 and
		// charWidth 8 give a window from 76 to 164, so x = 162 - arrowWidth.
		m_scrollArrowX = ( (Display.width - (11*Display.charWidth))/2 ) + (11*Display.charWidth) - Display.arrowWidth - 2;
		m_scrollUpArrowY = ((Display.height - (12*Display.charHeight))/2) + 2;
		// The down arrow sits 4 px above the window's bottom edge, measured from its own height.
		m_scrollDownArrowY = m_scrollUpArrowY + (12*Display.charHeight) - Display.arrowHeight - 4;

		if (tutorialIndex == 0)
			Display.setText(
					"TUTORIAL_1",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 1)
			Display.setText(
					"TUTORIAL_2",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 2)
			Display.setText(
					"TUTORIAL_3",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 3)
			Display.setText(
					"TUTORIAL_4",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 4)
			Display.setText(
					"TUTORIAL_5",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 5)
			Display.setText(
					"TUTORIAL_6",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 6)
			Display.setText(
					"TUTORIAL_7",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 7)
			Display.setText(
					"TUTORIAL_8",
					Display.charWidth*10,
					Display.charHeight*10);
		else if (tutorialIndex == 8)
			Display.setText(
					"TUTORIAL_OVER",
					Display.charWidth*10,
					Display.charHeight*10);
	}

	/**
	 * Shared setup runs first, then the branch for whatMode places actors and selects the mode. It
	 * always ends in the game phase, even if no branch matched.
	 */
	private void startMode(int whatMode)
	{
		hintOffsetX = (Display.tileSize - Display.hintWidth)>>1;
		hintOffsetY = (Display.tileSize - Display.hintHeight)>>1;
		startX = (Display.width - Display.tileSize)>>1;

		// The banner shows the page number capped at 7: index 2 gives "3 / 7", and index 7 gives
		// "7 / 7".
		m_levelSetBannerText = ""+(tutorialIndex+(1)>7?7:tutorialIndex+(1))+" / 7";
		int dx = TextDraw.stringWidth(m_levelSetBannerText);
		m_levelSetBannerTextX = (Display.width - dx)>>1;

		startY = Display.height - Display.hintHeight*3;

		// Every mode starts with the player controlled. The switch and shoot setups repeat this
		// explicitly.
		m_currentlyUnderControl = player;

		if (whatMode == 0)
		{
			player.stop();
			player.setPosition(Display.width>>1,Display.height>>1);
			player.resetState();
			player.disableControl();

			stage = 0;
			mode=k_MODE_ROTATION;
		}
		else if  (whatMode == 1)
		{
			player.stop();
			player.setPosition(Display.width>>1,Display.height - Display.tileSize - 10);
			map.reset();
			map.setPosition(Display.width>>1,Display.height>>1);
			map.setMode(0);
			player.resetState();

			stage=0;
			mode=k_MODE_MOVE_REFERENCE;
		}
		else if (whatMode == 2)
		{
			player.enableControl();
			player.setPosition(Display.width>>1,Display.height - Display.tileSize + 10);
			map.setPosition(Display.width>>1,50);
			map.setMode(0);
			player.stop();
			map.attach(player);
			// The scroll band starts three pages above the player, so the scroll-step test in
			// update measures pointer releases against a band far up the screen.
			scrollY=player.getY()-3*Display.pageHeight;

			stage=0;
			mode=k_MODE_MOVE_SCREEN;
		}
		else if (whatMode == 4)
		{
			map.reset();
			player.stop();
			player.setPosition(Display.width>>1, Display.height - Display.tileSize - 10);
			player.resetState();
			// The player is sent moving straight up, while the held target is moved sideways
			// toward x = 200.
			player.moveTo( player.getX(), 0);
			map.attach(target);
			target.setPosition(50,100);
			target.moveTo(200, target.getY());
			player.disableControl();

			stage = 2;
			mode=k_MODE_SLIDE;
		}
		else if (whatMode == 3)
		{
			// Three hints are placed in one row, 3*hintHeight from the top: at the HUD margin, at
			// the centre, and at the mirrored margin on the right.
			aliveHint[0] = true;
			aliveHint[1] = true;
			aliveHint[2] = true;
			hintMargin = hud.getMargin();
			hintX[0] = hintMargin;
			hintY[0] = Display.hintHeight * 3;
			hintX[1] = (Display.width - Display.hintWidth) >> 1;
			hintY[1] = Display.hintHeight * 3;
			hintX[2] = Display.width - Display.hintWidth - hintMargin;
			hintY[2] = Display.hintHeight * 3;

			player.enableControl();
			player.setPosition(Display.width>>1, (Display.height>>1) + Display.tileSize);
			map.setPosition(Display.width>>1,50);
			map.setMode(0);
			player.stop();
			map.attach(player);

			ballSize=20;
			ballRadius = ballSize/2;

			stage=0;
			mode=k_MODE_COLLECT;
		}
		else if (whatMode == 5)
		{
			map.reset();
			player.stop();
			player.setPosition(Display.width>>1, Display.height - Display.tileSize - 10);
			player.resetState();
			player.moveTo( player.getX(), 0);
			map.attach(target);
			target.setPosition(100,100);
			target.moveTo(200, target.getY());
			player.disableControl();

			// The destroy mode uses a much larger ball than collect. The slide mode doesn't set
			// ballSize, so it keeps whatever value is already stored.
			ballSize = 150;
			ballRadius = ballSize/2;

			stage = 2;
			mode=k_MODE_DESTROY;
		}
		else if (whatMode == 7)
		{
			bubbleA.setPosition(30+10,50+30);
			bubbleB.setPosition(Display.width-30-10, 50+30);

			player.stop();
			player.setPosition(Display.width>>1, Display.height - Display.tileSize - 10);
			player.resetState();
			player.moveTo( player.getX(), 0);
			player.enableControl();

			m_currentlyUnderControl = player;

			mode=k_MODE_SHOOT;
		}
		else if (whatMode == 6)
		{
			map.reset();
			bubbleA.setPosition(30+10,50+30);
			bubbleB.setPosition(Display.width-30-10, 50+30);

			player.stop();
			player.setPosition(Display.width>>1, Display.height - Display.tileSize - 10);
			player.resetState();
			player.moveTo( player.getX(), 0);
			map.attach(player);

			player.enableControl();

			m_currentlyUnderControl = player;

			mode=k_MODE_SWITCH;
		}

		phase=k_PHASE_GAME;
	}

	/**
	 * Drops every reference, including the static ones, so the next tutorial rebuilds them, then
	 * frees resources and installs a fresh main menu as the current scene.
	 */
	private void exitToMenu()
	{
		m_teamA = m_teamB = null;
		map = null;
		player = null;
		target = null;
		bubbleA = bubbleB = null;
		hud = null;
		System.gc();

		Display.freeGameResources();
		MyApplication.currentScene = MyApplication.mainMenu = new MainMenu();
		MyApplication.previousScene = null;
	}

	/**
	 * Used by the in-game back key, the menu button and pause. It leaves the exercise state as it
	 * is.
	 */
	private void showHelp()
	{
		phase=k_PHASE_HELP;
		updateHelpText();
		app.repaint();
	}

    /**
     * In help, gameAction 5 and 2 page forward and back within 0..6. Fire starts the page's mode
     * or, on the closing page, exits. Other keys scroll the text or go back to the menu. In game,
     * back opens help, and the remaining keys act or switch actors.
     */
    public final void keyPressed(KeyEvent event)
    {
		if( phase == k_PHASE_HELP)
		{
			if (tutorialIndex < 7)
			{
				if ( event.gameAction == 5)
				{
					if (tutorialIndex == 8) // over
						return;
					if (++tutorialIndex > 6)
						tutorialIndex=6;
					updateHelpText();
					app.repaint();
					return;
				}
				else if ( event.gameAction == 2)
				{
					if (tutorialIndex == 8) // over
						return;
					if (--tutorialIndex < 0)
						tutorialIndex = 0;
					updateHelpText();
					app.repaint();
					return;
				}
			}

			if ( (event.keyCode == Keys.FIRE
			||    event.gameAction == Keys.FIRE ))
			{
				if (tutorialIndex == 8) {
					exitToMenu();
				} else {
					startMode(tutorialIndex);
					// The next page is preselected so that returning to help after the exercise
					// shows the following page. The cap is 7 here.
					if (++tutorialIndex > 7)
						tutorialIndex = 7;
				}
				return;
			}
				
			if (event.keyCode == 56 || event.gameAction == 6)
			{
				Display.scrollDown();
				app.repaint();
			}
			else if (event.keyCode == 50 || event.gameAction == 1)
			{
				Display.scrollUp();
				app.repaint();
			}
			else if (event.keyCode == Keys.BACK || event.gameAction == Keys.BACK)
			{
				exitToMenu();
			}
		}
		else if( phase == k_PHASE_GAME)
		{
			if (event.keyCode == Keys.BACK
			||  event.gameAction == Keys.BACK)
			{
				showHelp();
			}
			else if (event.keyCode == 53
					|| event.gameAction == 8)
			{
				m_currentlyUnderControl.performAction();
			}
			else if (event.keyCode == 49
					)
			{
				// Switching is only allowed in the shoot mode and only while the controlled actor
				// is on the ground.
				if ( mode == k_MODE_SHOOT && m_currentlyUnderControl.isFlying() == false )
					TutorialScreen.switchControlledActor();
			}
			else if (event.keyCode == 49)
			{
				m_currentlyUnderControl.performAction();
			}
		}

    }

    /**
     * Only flags a redraw for the game keys; it does not repaint.
     */
    public final void keyReleased(KeyEvent event)
    {
		if( phase == k_PHASE_GAME)
		{
			if (event.keyCode == 53
			|| event.gameAction == 8)
			{
				needsRedraw = true;
			}
			if (event.keyCode == 49)
			{
				needsRedraw = true;
			}
			if (event.keyCode == 55 )
			{
				needsRedraw = true;
			}
		}
    }

	public final void pointerReleased(int x, int y)
	{
		Display.pointerReleased(x,y);
	}

    public final void pointerPressed(int x, int y)
    {
		Display.pointerPressed();

		if( phase == k_PHASE_HELP)
		{
			if (Display.isConfirmPressed(x,y))
			{
				if (tutorialIndex == 8) {
					exitToMenu();
				} else {
					startMode(tutorialIndex);
					// The pointer path caps the next page at 6, unlike the key path, which caps it
					// at 7.
					if (++tutorialIndex > 6) {
						tutorialIndex = 6;
					}
				}
			}
			else if (Display.isBackPressed(x,y))
			{
				exitToMenu();
			} else if (tutorialIndex < 7){
			// Outside the buttons, a tap on the left half pages back and a tap on the right half
			// pages forward, both clamped to 0..6.
			if (x < Display.width>>1)
			{
				if (tutorialIndex == 8) // over
					return;
				if (--tutorialIndex < 0)
					tutorialIndex = 0;
				updateHelpText();
				app.repaint();
				return;
			}
			else {
				if (tutorialIndex == 8) // over
					return;
				if (++tutorialIndex > 6)
					tutorialIndex=6;
				updateHelpText();
				app.repaint();
			}
}
		}
		else
		{
			if (Display.isMenuPressed(x, y))
			{
				showHelp();
			}
			if (Display.isScrollPressed(x, y))
			{
				Display.scroll(x, y);
			}

			// The null check covers pointer presses that arrive before any mode has set a
			// controlled actor.
			if (m_currentlyUnderControl != null) {
	            if (Display.isSwitchPressed(x, y)) {
	                if ( mode == k_MODE_SHOOT && m_currentlyUnderControl.isFlying() == false )
	                    TutorialScreen.switchControlledActor();
	            }

	            if (Display.isActionPressed(x, y))
	                m_currentlyUnderControl.performAction();
			}
		}

    }

    /**
     * Re-runs the display and text layout and requests a redraw, for example after the screen size
     * changes.
     */
    public final void refresh()
    {
		Display.initLayout();
		Display.layoutText();
        needsRedraw = true;
    }

	/**
	 * Stops the sound and drops back to the help page, so resuming doesn't continue an exercise
	 * mid-move.
	 */
	public final void pause()
	{
		Sound.stop();

		showHelp();
	}

	public final void resume()
	{
		// Restarts sound only if it isn't already playing, so repeated resumes don't restart it.
		if (Sound.isPlaying() == false)
		{
			Sound.play();
		}
	}

	/**
	 * Rotates control player → bubbleA → bubbleB → player. The previous actor is released, and the
	 * new one is stopped before it gets control. An actor outside these three is left unchanged.
	 */
	public static void switchControlledActor()
	{
		if (m_currentlyUnderControl == player)
		{
			player.release();
			m_currentlyUnderControl = bubbleA;
			bubbleA.stop();
			bubbleA.enableControl();
		}
		else if (m_currentlyUnderControl == bubbleA)
		{
			bubbleA.release();
			m_currentlyUnderControl = bubbleB;
			bubbleB.stop();
			bubbleB.enableControl();
		}
		else if (m_currentlyUnderControl == bubbleB)
		{
			bubbleB.release();
			m_currentlyUnderControl = player;
			player.stop();
			player.enableControl();
		}
	}

}
