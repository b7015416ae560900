package sk.minotra.game;

import engine.app.GameCanvas;
import engine.graphics.DrawContext;
import sk.minotra.spf.Car;
import sk.minotra.spf.GameData;
import sk.minotra.spf.Geometry;
import sk.minotra.spf.MatchScreen;
import sk.minotra.spf.Paddle;
import sk.minotra.spf.Ring;
import sk.minotra.spf.Wanderer;

// Game screen: owns the two team lanes, the trays, the HUD mini-map and the Playfield instance.
public final class GameScene
{
	/**
	 * Read once when the class loads, so the display must already have a current screen by then;
	 * later resizes are not picked up.
	 */
	private static int screenW = GameCanvas.getInstance().getDisplay().getCurrent().getWidth();
	private static int screenH = GameCanvas.getInstance().getDisplay().getCurrent().getHeight();

	/**
	 * Scratch output of Geometry.unitVectorTo, reused each tick to avoid allocating.
	 */
	private static int[] tmpOffset = new int[2];
	//camera position in world coordinates
	public static int camX = 0;
	public static int camY = 0;

	private static int tmpX = 0;
	private static int tmpY = 0;

	//field centre point
	private static int centerX = 452 >> 1;
	private static int centerY = 664 >> 1;
	public static int worldW;
	public static int worldH;

	//id/y pairs for sorting actors by depth
	private static int slotIndex = 0;
	/**
	 * One entry per actor, 11 per team; syncPositions fills all 22 and draw walks all 22.
	 */
	private int[] slotY = new int[2 * 11];
	private int[] slotId = new int[2 * 11];

	//set when a team tray was pressed this frame
	private static boolean touching = false;

	private static boolean leftHeld = false;
	private static boolean rightHeld = false;
	/**
	 * Field outline and halfway line as x1,y1,x2,y2 in world pixels; initGeometry rewrites them in
	 * place, so it must run only once.
	 */
	private int[][] pathPoints =
	{
		{0, 0, 453, 0},     //top edge
		{453, 0, 453, 664}, //right edge
		{453, 664, 0, 664}, //bottom edge
		{0, 664, 0, 0},     //left edge
		{0, 664 >> 1, 453, 664 >> 1} //center line
	};

	private Ring leftLane; //team0 roster lane
	private Ring rightLane; // team1 roster lane

	private Paddle topBar; // top team strip
	private Paddle bottomBar; // bottom team strip

	private static Wanderer ball; // shared ball instance
	// roster index of the selected actor, -1 if none
	private int targetIndex = -1;
	// currently selected actor.
	private Car target;

	private static int lastIndex = -1;

	/**
	 * Sized 11 to match a roster; pickTarget ranks indices 0..9 only.
	 */
	private int[] sortedKeys = new int[2 * 5 + 1];
	private int[] distances = new int[2 * 5 + 1];

	//offsets of the 3 edge-arrow points along and across the screen border
	private static int[] arrowAlong =
	{
		0, 6, 12
	};
	private static int[] arrowAcross =
	{
		8, 0, 8
	};
	//screen points of the edge arrow
	private int[] dotX = new int[3];
	private int[] dotY = new int[3];
	private int bobPhase = 0;
	private int bobDir = 1;

	private int tileX; //ball tile column at the last pickup check
	private int tileY; //ball tile row at the last pickup check
	private int ownerTeam; //team index of the ball owner

	// ticks since the last pickup check
	private int idleTicks;

	private int[] savedOrder = new int[3];
	private boolean haveOrder = false;

	private boolean firing = false;
	private boolean pending = false;
	// screen x of the first grass tile.
	private int gridOffX;
	// screen y of the first grass tile.
	private int gridOffY;

	// the currently selected lane.
	private Ring selected;
	// lane queued by a tray press.
	private Ring pendingLane;
	// pickup chance in percent.
	private int pickupChance = 0;

	private Car focus;

	private Ring laneW; //teamB
	private Ring laneX; //teamA
	private static int scrollX;
	private static int scrollY;
	// camera centre x in world coordinates.
	private int camCenterX;
	// camera centre y in world coordinates.
	private int camCenterY;
	private int rowOffset;

	//HUD mini-map dot positions (11 players per team)
	private static byte[][] leftDots = new byte[2 * 5 + 1][3];
	private static byte[][] rightDots = new byte[2 * 5 + 1][3];
	private static int drawX;
	private static int drawY;
	private static int hudX;
	private static int hudY;
	private static int targetHudX;
	private static int targetHudY;
	private int railX;
	private static int wallY = 0;
	//angle offsets of the 3 direction triangle points
	private static int[] arcAngles =
	{
		-30, 0, 30
	};
	//screen points of the direction triangle
	private static int[] polyX = new int[3];
	private static int[] polyY = new int[3];
	private static int radius = 10;
	private static int labelY;

	public final void resetPending()
	{
		this.pending = false;
	}

	/**
	 * initGeometry must run before Playfield is built, because worldW and worldH are only set
	 * there.
	 */
	public GameScene()
	{
		initGeometry();

		leftLane = new Ring(0, 0 + 4, this, GameData.formation); //teamA: 11 selectable actors
		rightLane = new Ring(1, 2, this, GameData.opponentFormation); //teamB: 11 selectable actors

		// top/bottom team trays
		topBar = new Paddle(0 + ((453 - 7 * GameScreen.goalDnFrameWidth) >> 1), 0, true);
		bottomBar = new Paddle(0 + ((453 - 7 * GameScreen.goalDnFrameWidth) >> 1), 620, false);

		ball = new Wanderer(worldW >> 1, worldH >> 1, this);
	}

	public final Paddle getTopBar()
	{
		return topBar;
	}

	public final Paddle getBottomBar()
	{
		return bottomBar;
	}

	// main match tick: lanes, tray input, ball pickup, camera and HUD.
	public final void update()
	{
		// keep the two lane objects ticking before handling input.
		leftLane.update(false, false);
		rightLane.update(false, false);

		// The Playfield moves before tray hits and the camera are checked, so both use this tick's
		// ball position.
		ball.update();

		// top tray pressed this frame -> select the lane of side 2.
		touching = false;
		if(topBar.checkHitTop(Wanderer.getTileX(), Wanderer.getTileY() + 10, Wanderer.getHeight(), GameScreen.footballFrameWidth >> 1))
		{
			// Both fields get the lane whose side is not 2, so a tray press also changes the lane
			// getSelected returns.
			pendingLane = (leftLane.getMode() != 2 ? leftLane : rightLane);
			selected = (leftLane.getMode() != 2 ? leftLane : rightLane);
			pendingLane.incrementGoals(1);
			touching = true;
		}

		// bottom tray pressed this frame -> select the lane of side 4.
		if(bottomBar.checkHitTop(Wanderer.getTileX(), Wanderer.getTileY() - 10, Wanderer.getHeight(), GameScreen.footballFrameWidth >> 1)) //pressed
		{
			pendingLane = (leftLane.getMode() != 4 ? leftLane : rightLane);
			selected = (leftLane.getMode() != 4 ? leftLane : rightLane);
			pendingLane.incrementGoals(1);
			touching = true;
		}

		// Left and right input only counts when the x is outside the tray span and no tray was
		// pressed this tick, so one tap never does both.
		leftHeld = false;
		rightHeld = false;
		if((Wanderer.getTileX() >= topBar.getCenterOffset() && Wanderer.getTileX() <= topBar.getRightEdge()) == false) //not on avatars
		{
			if(Wanderer.isOutOfBounds() && !touching)
			{
				rightHeld = true;
			}
			if(Wanderer.isOutOfBoundsX() && !touching)
			{
				leftHeld = true;
			}
		}

		// ball pickup search. Only runs while the owner has no priority and only every 20 ticks.
		if(!(Wanderer.getGrabbed() == null || Wanderer.getGrabbed().isSpecialType()))
		{
			if(++idleTicks >= 20)
			{
				tileX = Wanderer.getColumn();
				tileY = Wanderer.getRow();
				ownerTeam = Wanderer.getGrabbed().getTeam().getNumber();
				// Pickup chance in percent. For team 0 it grows with aiSkill[2]; for the other
				// team it shrinks with aiSkill[4], 5 points per skill step.
				pickupChance = ((ownerTeam == 0) ?
					(MatchScreen.cpuStealChance + GameData.attributes[2] * 5) :
					(MatchScreen.playerStealChance - GameData.attributes[4] * 5));

				Car actor;
				// Scans the other team's roster from index 10 down to 0.
				for(int i = 2 * 5; i >= 0; --i)
				{
					actor = ((ownerTeam == 0) ? rightLane : leftLane).getSlot(i);

					// stop scanning the opposing roster at the first team-0 actor that is not busy.
					if((actor.getTeam().getNumber() == 0) && !actor.isEngaged())
					{
						break;
					}

					// actor must be on the same tile and inside the pickup radius.
					if(actor.getCellX() == tileX && actor.getCellY() == tileY && Math.abs(actor.getPosX() - Wanderer.getTileX()) < 12 && Math.abs(actor.getPosY() - Wanderer.getTileY()) < 12)
					{
						// Any actor in reach restarts the 20-tick wait, whether or not it wins the
						// ball.
						idleTicks = 0;
						// priority actors take the ball at once.
						if(actor.isSpecialType())
						{
							Wanderer.getGrabbed().setBusy(false);
							Wanderer.getGrabbed().setControlled(false);
							ball.grab(actor);
							break;
						}
						else if(Geometry.random(100) < pickupChance)
						{
							// random roll succeeded; clear owner flags and give ball.
							Wanderer.getGrabbed().setBusy(false);
							Wanderer.getGrabbed().setControlled(false);
							ball.grab(actor);
							break;
						}
					}
				}
			}
		}

		// smooth camera follow toward the ball; short distance centers immediately.
		camCenterX = camX + (screenW >> 1);
		camCenterY = camY + (screenH >> 1);
		// Within 16 px on both axes the camera snaps to the ball, which stops it creeping around
		// the target.
		if(Math.abs(camCenterX - Wanderer.getTileX()) < 16 && Math.abs(camCenterY - Wanderer.getTileY()) < 16)
		{
			camX = Wanderer.getTileX() - (screenW >> 1);
			camY = Wanderer.getTileY() - (screenH >> 1);
		}
		else
		{
			Geometry.unitVectorTo(tmpOffset, camCenterX, camCenterY, Wanderer.getTileX(), Wanderer.getTileY());

			// The camera is kept in 10-bit fixed point while the step is added. Adding offset << 6
			// moves it by offset/16 px; for example, an offset of 256 moves it 16 px. The fraction
			// is dropped again when the result is shifted back.
			tmpX = camX << 10;
			tmpY = camY << 10;
			tmpX += tmpOffset[0] << 6;
			tmpY += tmpOffset[1] << 6;

			camX = tmpX >> 10;
			camY = tmpY >> 10;
		}

		// Sorting happens in update so draw can use slotId without sorting again.
		syncPositions();
		// Must follow the camera move so the grass matches this tick's camX and camY.
		setGridOffset(camX, camY);
		updateHud();
	}

	public final Ring getSelected()
	{
		return selected;
	}

	public final void setSelected(Ring lane)
	{
		selected = lane;
	}

	public final boolean isFiring()
	{
		return firing;
	}

	public static int getScrollX()
	{
		return scrollX;
	}

	public static int getScrollY()
	{
		return scrollY;
	}

	public final Ring getLaneX()
	{
		return laneX;
	}

	public final Ring getLaneW()
	{
		return laneW;
	}

	public final Car getFocus()
	{
		return focus;
	}

	public final void onRelease(boolean flag, Car first, Car second)
	{
		firing = false;
	}

	public static void resetSkip(boolean flag)
	{
		rightHeld = false;
	}

	public static void resetSkipAlt(boolean flag)
	{
		rightHeld = false;
	}

	public static boolean isLeftHeld()
	{
		return leftHeld;
	}

	public static boolean isRightHeld()
	{
		return rightHeld;
	}

	public static boolean isTouching()
	{
		return touching;
	}

	//centre camera on the field
	public static void centerCamera()
	{
		// 226 and 332 are half of the 453 x 664 field, rounded down.
		camX = 226 - (screenW >> 1);
		camY = 332 - (screenH >> 1);
	}

	//centre camera on the Playfield position
	public static void centerOnPlayer()
	{
		camX = Wanderer.getTileX() - (screenW >> 1);
		camY = Wanderer.getTileY() - (screenH >> 1);
	}

	public static void alignBottomLeft()
	{
		camX = Wanderer.getTileX() - 25;
		camY = Wanderer.getTileY() - screenH + 25;
	}

	public static void alignBottomRight()
	{
		camX = Wanderer.getTileX() - screenW + 25;
		camY = Wanderer.getTileY() - screenH + 25;
	}

	public static void alignLeftSide()
	{
		camX = Wanderer.getTileX() - GameScreen.teamFrameWidth;
		camY = Wanderer.getTileY() - GameScreen.teamFrameHeight - GameScreen.lineSpacing - 10;
	}

	public static void alignRightSide()
	{
		camX = Wanderer.getTileX() - screenW + GameScreen.teamFrameWidth;
		camY = Wanderer.getTileY() - GameScreen.teamFrameHeight - GameScreen.lineSpacing - 10;
	}

	public static void alignLeftEdge()
	{
		camX = Wanderer.getTileX() - screenW + GameScreen.teamFrameWidth;
	}

	public static void alignRightEdge()
	{
		camX = Wanderer.getTileX() - GameScreen.teamFrameWidth;
	}

	public static Wanderer getBall()
	{
		return ball;
	}

	//draw an arrow at the screen border pointing at the given world point
	public final void drawEdgeArrow(DrawContext g, int tx, int ty, int colorMode)
	{
		// The arrow may sit on any screen border, so the clip is reset to the whole screen.
		g.setClip(0, 0, screenW, screenH);
		int dx = Wanderer.getTileX() - tx;
		int dy = Wanderer.getTileY() - ty + GameScreen.lineSpacing;
		int adx = Math.abs(dx);
		int ady = Math.abs(dy);

		//target is on screen -> no arrow
		if((adx < (screenW >> 1)) && (ady < (screenH >> 1)))
		{
			return;
		}

		//distance outside the visible half-frame
		int adjX = adx - (screenW >> 1);
		if(adjX < 0)
		{
			adjX = 0;
		}
		int adjY = ady - (screenH >> 1);
		if(adjY < 0)
		{
			adjY = 0;
		}

		//3 arrow points on the dominant axis, clamped to the frame
		for(int i = 0; i < 3; ++i)
		{
			// The axis with the larger overshoot picks the border. A tie goes to the left or right
			// border.
			if(adjX < adjY) //dominant: vertical
			{
				if(dy > 0)
				{
					// The position along the border is clamped so the arrow stays inside the
					// screen.
					dotX[i] = arrowAlong[i] + Math.max(0, Math.min(tx - camX, screenW - 8));
					dotY[i] = arrowAcross[i];
				}
				else
				{
					dotX[i] = arrowAlong[i] + Math.max(0, Math.min(tx - camX, screenW - 8));
					dotY[i] = screenH - 1 - arrowAcross[i];
				}
			}
			else //dominant: horizontal
			{
				if(dx > 0)
				{
					dotX[i] = arrowAcross[i];
					dotY[i] = arrowAlong[i] + Math.max(0, Math.min(ty - camY, screenH - 4));
				}
				else
				{
					dotX[i] = screenW - 1 - arrowAcross[i];
					dotY[i] = arrowAlong[i] + Math.max(0, Math.min(ty - camY, screenH - 4));
				}
			}
		}
		
		// On the top border the arrow is pushed down by lineSpacing, matching the lineSpacing
		// added to dy.
		if(dy > 0)
		{
			dotY[0] += GameScreen.lineSpacing;
			dotY[1] += GameScreen.lineSpacing;
			dotY[2] += GameScreen.lineSpacing;
		}

		if(colorMode == 0) //blue
		{
			g.setColor(0xFF);
		}
		else //fill gray
		{
			g.setColor(0xAAAAAA);
		}
		g.fillTriangle(dotX, dotY);
	}

	//screen offset of the first grass tile
	public final void setGridOffset(int camX, int camY)
	{
		// Java's % keeps the sign of camX, so a positive result is moved back one tile. For
		// example, with tiles 32 px wide, camX 40 gives -8 and camX -5 gives 5 - 32 = -27. The
		// first tile therefore always starts at or left of 0.
		gridOffX = -(camX % GameScreen.grassWidth);
		if(gridOffX > 0)
		{
			gridOffX -= GameScreen.grassWidth;
		}
		gridOffY = -(camY % GameScreen.grassHeight);
		if(gridOffY > 0)
		{
			gridOffY -= GameScreen.grassHeight;
		}
	}

	//one row of grass, two tiles wide
	private void drawGrassRow(DrawContext g, int y)
	{
		GameScreen.grassImage.draw(g, gridOffX, y);
		GameScreen.grassImage.draw(g, gridOffX + GameScreen.grassWidth, y);
	}

	//grass, actor markers, field lines, goals and corners
	public final void drawFrame(DrawContext g, int camX, int camY)
	{
		// Four rows two tiles wide are drawn from gridOffY; that only fills the screen if it is at
		// most about three tiles high and two tiles wide.
		rowOffset = gridOffY;
		drawGrassRow(g, rowOffset);
		rowOffset += GameScreen.grassHeight;
		drawGrassRow(g, rowOffset);
		rowOffset += GameScreen.grassHeight;
		drawGrassRow(g, rowOffset);
		rowOffset += GameScreen.grassHeight;
		drawGrassRow(g, rowOffset);

		if(MatchScreen.state != 9)
		{
			GameScreen.shadowImage.draw(g, Wanderer.getTileX() - camX - (GameScreen.shadowWidth >> 1), Wanderer.getTileY() - camY - GameScreen.footballStartY);
		}
		for(int i = 2 * 5; i >= 0; --i)
		{
			GameScreen.shadowImage.draw(g, leftLane.getSlot(i).getPosX() - camX - (GameScreen.shadowWidth >> 1), leftLane.getSlot(i).getPosY() - camY - GameScreen.shadowHeight);
			GameScreen.shadowImage.draw(g, rightLane.getSlot(i).getPosX() - camX - (GameScreen.shadowWidth >> 1), rightLane.getSlot(i).getPosY() - camY - GameScreen.shadowHeight);
		}

		//field lines
		g.setColor(0xFFFFFF);
		for(int i = 0; i < 5; ++i)
		{
			g.drawLine(pathPoints[i][0] - camX, pathPoints[i][1] - camY, pathPoints[i][2] - camX, pathPoints[i][3] - camY);
		}

		//top goal, then the flipped bottom goal
		GameScreen.midCircleSprite.setFlipped(false);
		GameScreen.midCircleSprite.setFrame(0);
		GameScreen.midCircleSprite.setPosition(GameScreen.midCircleX - camX, GameScreen.midCircleY - camY);
		GameScreen.midCircleSprite.paint(g);
		GameScreen.midCircleSprite.setFlipped(true);
		GameScreen.midCircleSprite.setFrame(0);
		GameScreen.midCircleSprite.setPosition(GameScreen.midCircleX - camX, GameScreen.midCircleY + GameScreen.midCircleFrameHeight - camY);
		GameScreen.midCircleSprite.paint(g);

		//the four corners
		GameScreen.cornerSprite.setFrame(0);
		GameScreen.cornerSprite.setPosition(-camX, -camY);
		GameScreen.cornerSprite.paint(g);
		GameScreen.cornerSprite.setFrame(1);
		GameScreen.cornerSprite.setPosition(-camX + 453 - GameScreen.cornerFrameWidth, -camY);
		GameScreen.cornerSprite.paint(g);
		GameScreen.cornerSprite.setFrame(2);
		GameScreen.cornerSprite.setPosition(-camX, -camY + 664 - GameScreen.cornerFrameHeight);
		GameScreen.cornerSprite.paint(g);
		GameScreen.cornerSprite.setFrame(3);
		GameScreen.cornerSprite.setPosition(-camX + 453 - GameScreen.cornerFrameWidth, -camY + 664 - GameScreen.cornerFrameHeight);
		GameScreen.cornerSprite.paint(g);
	}

	//HUD mini-map positions of all actors, the ball and the selected actor
	public final void updateHud()
	{
		for(int i = 2 * 5; i >= 0; --i)
		{
			// The world is scaled to the map size. For example, with mapWidth 40, x 226 maps to
			// 226*40/453 = 19.
			leftDots[i][0] = (byte) (leftLane.getSlot(i).getPosX() * GameScreen.mapWidth / 453);
			leftDots[i][1] = (byte) (leftLane.getSlot(i).getPosY() * GameScreen.mapHeight / 664);
			// A selected actor gets a 4 px dot; the others get 2 px.
			leftDots[i][2] = (byte) (leftLane.getSlot(i).isAttached() ? 4 : 2);
			if(leftDots[i][0] < 0)
			{
				leftDots[i][0] = 0;
			}
			if(leftDots[i][1] < 0)
			{
				leftDots[i][1] = 0;
			}

			rightDots[i][0] = (byte) (rightLane.getSlot(i).getPosX() * GameScreen.mapWidth / 453);
			rightDots[i][1] = (byte) (rightLane.getSlot(i).getPosY() * GameScreen.mapHeight / 664);
			rightDots[i][2] = (byte) (rightLane.getSlot(i).isAttached() ? 4 : 2);
			if(rightDots[i][0] < 0)
			{
				rightDots[i][0] = 0;
			}
			if(rightDots[i][1] < 0)
			{
				rightDots[i][1] = 0;
			}
		}

		//off the map unless the ball is free
		hudX = -99;
		hudY = -99;
		if(!Wanderer.isGrabbed())
		{
			hudX = Wanderer.getTileX() * GameScreen.mapWidth / 453;
			hudY = Wanderer.getTileY() * GameScreen.mapHeight / 664;
		}

		targetHudX = -99;
		targetHudY = -99;
		if(target != null)
		{
			targetHudX = target.getPosX() * GameScreen.mapWidth / 453;
			targetHudY = target.getPosY() * GameScreen.mapHeight / 664;
		}
	}

	//depth sort of all 22 actors by y; right lane ids are offset by 100
	public final void syncPositions()
	{
		slotIndex = 0;
		for(int i = 0; i < 11; ++i)
		{
			slotY[slotIndex] = MatchScreen.getBoard().leftLane.getSlot(i).getPosY();
			slotId[slotIndex] = MatchScreen.getBoard().leftLane.getSlot(i).getIndex();
			slotIndex++;
			slotY[slotIndex] = MatchScreen.getBoard().rightLane.getSlot(i).getPosY();
			// Right lane ids are shifted by 100 so one sorted array can hold both teams; draw
			// undoes this with the < 100 test.
			slotId[slotIndex] = MatchScreen.getBoard().rightLane.getSlot(i).getIndex() + 100;
			slotIndex++;
		}
		// Sorts all 22 pairs, indices 0..21, by y so that lower actors are drawn later and appear
		// in front.
		Geometry.sortPairs(slotId, slotY, 0, 21);
	}

	//rail row above the top edge or below the bottom edge
	private void drawRails(DrawContext g, boolean top)
	{
		if(top)
		{
			// The top rail is only visible when the camera is at or above the field's top edge.
			if(camY > 0)
			{
				return;
			}
			railX = GameScreen.ad1OffsetX;
			for(int i = 0; i < GameScreen.ad1Count; ++i)
			{
				GameScreen.ad1Image.draw(g, railX - camX, (-GameScreen.ad1Height << 1) - camY);
				railX += GameScreen.ad1Width;
			}
			return;
		}
		railX = GameScreen.ad1OffsetX;
		for(int i = 0; i < GameScreen.ad1Count; ++i)
		{
			GameScreen.ad1Image.draw(g, railX - camX, GameScreen.ad1Height - camY + 664);
			railX += GameScreen.ad1Width;
		}
	}

	//wall column left or right of the field
	private static void drawSideWalls(DrawContext g, boolean left)
	{
		if(left)
		{
			wallY = GameScreen.ad2OffsetY;
			GameScreen.ad2Sprite.setFrame(1);
			for(int i = 0; i < GameScreen.ad2Count; ++i)
			{
				// Left walls sit 40 px plus a wall width outside x 0; right walls sit 40 px past x
				// 453.
				GameScreen.ad2Sprite.setPosition(-40 - GameScreen.ad2FrameWidth - camX, wallY - camY);
				GameScreen.ad2Sprite.paint(g);
				wallY += GameScreen.ad2Step;
			}
			return;
		}
		wallY = GameScreen.ad2OffsetY;
		GameScreen.ad2Sprite.setFrame(0);
		for(int i = 0; i < GameScreen.ad2Count; ++i)
		{
			GameScreen.ad2Sprite.setPosition(453 - camX + 40, wallY - camY);
			GameScreen.ad2Sprite.paint(g);
			wallY += GameScreen.ad2Step;
		}
	}

	// scene renderer. Draw order is terrain, walls, trays, actors, ball and HUD.
	public final void draw(DrawContext g)
	{
		// draw grass first so field objects render on top.
		drawFrame(g, camX, camY);

		drawSideWalls(g, true);

		drawRails(g, true);

		// team trays.
		topBar.drawFrame(g, camX, camY);

		bottomBar.drawFrame(g, camX, camY);
		topBar.drawBack(g, camX, camY);
		bottomBar.drawBack(g, camX, camY);

		drawSelector(g, MatchScreen.getBoard().target, camX, camY);

		// ball below the threshold height is drawn behind the actors.
		if(Wanderer.isGrabbed() == false && Wanderer.getHeight() < GameScreen.teamFrameHeight)
		{
			Wanderer.draw(-camX, -camY, g);
		}

		// depth-sorted actor pass.
		for(int i = 0; i < 22; ++i)
		{
			if(slotId[i] < 100)
			{
				MatchScreen.getBoard().leftLane.getSlot(slotId[i]).draw(g, camX, camY);
			}
			else
			{
				MatchScreen.getBoard().rightLane.getSlot(slotId[i] - 100).draw(g, camX, camY);
			}
		}

		// ball at or above the threshold height is drawn in front of the actors.
		if(Wanderer.isGrabbed() == false && Wanderer.getHeight() >= GameScreen.teamFrameHeight)
		{
			Wanderer.draw(-camX, -camY, g);
		}

		// foreground side walls.
		drawSideWalls(g, false);

		drawRails(g, false);

		// edge arrow pointing at the selected actor.
		if(target != null)
		{
			drawEdgeArrow(g, target.getPosX(), target.getPosY(), 0);
		}

		// tray foreground.
		topBar.drawFront(g, camX, camY);
		bottomBar.drawFront(g, camX, camY);

		// The locals shadow the statics from here on; the values are the same because nothing
		// above changes them.
		final int camX = GameScene.camX;
		final int camY = GameScene.camY;

		// bounce offset for the owner arrow.
		bobPhase += bobDir;
		if(bobPhase > 5)
		{
			bobDir = -bobDir;
		}
		if(bobPhase < 0)
		{
			bobDir = -bobDir;
		}

		// bouncing arrow above the ball owner.
		if(Wanderer.isGrabbed())
		{
			GameScreen.arrowImage.draw(g, Wanderer.getGrabbed().getPosX() - camX - (GameScreen.arrowWidth >> 1), Wanderer.getGrabbed().getPosY() - camY - GameScreen.teamFrameHeight - 20 + bobPhase);
		}

		// HUD mini-map origin: x=1, y=screenHeight-mapHeight-1.
		int mapX = 1;
		int mapY = GameScreen.screenHeight - GameScreen.mapHeight - 1;
		GameScreen.mapImage.draw(g, mapX, mapY);

		for(int i = 2 * 5; i >= 0; --i)
		{
			// team A dot color 0x00FF0000.
			drawX = mapX + leftDots[i][0];
			drawY = mapY + leftDots[i][1];
			g.setColor(0xFF0000); //pen
			g.fillRect(drawX, drawY, leftDots[i][2], leftDots[i][2]); //draw rect in HUD coords, x y w h

			// team B dot color 0x000000FF.
			drawX = mapX + rightDots[i][0];
			drawY = mapY + rightDots[i][1];
			g.setColor(0xFF); //pen
			g.fillRect(drawX, drawY, rightDots[i][2], rightDots[i][2]);
		}

		// ball marker color 0x00FFFFFF.
		g.setColor(0xFFFFFF); //pen
		// hudX and hudY are -99 while the ball is owned, so the 2 px marker lands off the map.
		g.fillRect(hudX + 0x1, hudY + mapY, 2, 2); //draw rect in HUD coords, x y w h

		// selected actor marker color 0.
		g.setColor(0); //pen
		g.fillRect(targetHudX + 0x1, targetHudY + mapY, 0x4, 0x4); //draw rect in HUD coords, x y w h

		// info of the selected actor.
		if(target != null)
		{
			target.drawLabel(g, camX, camY);
		}
	}

	//selection marker above an actor
	public static void drawLabel(Car actor, int camX, int camY, int text, DrawContext g)
	{
		labelY = actor.getPosY() - camY - 8;
		GameScreen.selectorSprite.setFrame(1);
		GameScreen.selectorSprite.setPosition(actor.getPosX() - camX - (GameScreen.selectorFrameWidth >> 1), labelY);
		GameScreen.selectorSprite.paint(g);
	}

	//selection marker under an actor plus a triangle showing its direction
	public static void drawSelector(DrawContext g, Car actor, int camX, int camY)
	{
		if(actor == null)
		{
			return;
		}

		// The selector is centred under the actor, 4 px above its half-height.
		final int y = actor.getPosY() - camY - (GameScreen.selectorFrameHeight >> 1) - 4;
		GameScreen.selectorSprite.setFrame(0);
		GameScreen.selectorSprite.setPosition(actor.getPosX() - camX - (GameScreen.selectorFrameWidth >> 1), y);
		GameScreen.selectorSprite.paint(g);
		
		for(int i = 0; i < 3; ++i)
		{
			// The tip reaches 41 px and the sides 25 px. Each is pulled in by 3 px, and the y
			// reach is cut to 3/4 for the tilted view. The sin and cos values are shifted right by
			// 9.
			radius = (i != 1) ? 25 : 41;
			int angle = arcAngles[i] + actor.getHeading();
			polyX[i] = (actor.getPosX() - camX) + ((Geometry.cos(angle) * (radius - 3)) >> 9);
			polyY[i] = (actor.getPosY() - camY) + ((Geometry.sin(angle) * (((radius - 3) >> 2) * 3)) >> 9) - 5;
		}
		g.setColor(0x9103FD);
		g.fillTriangle(polyX, polyY);
	}

	//team A lane
	public final Ring getHomeTeam()
	{
		return leftLane;
	}

	//team B lane
	public final Ring getAwayTeam()
	{
		return rightLane;
	}

	//the selected lane (the last scorer): the other lane kicks off
	public final Ring getStartingTeam()
	{
		return selected;
	}

	public final void setStartingTeam(Ring lane)
	{
		selected = lane;
	}

	//stops every actor of both lanes
	public final void stopPlayers()
	{
		leftLane.stopSlots();
		rightLane.stopSlots();
	}

	//every actor of both lanes back to its start cell
	public final void resetPlayers()
	{
		for(int i = 2 * 5; i >= 0; --i)
		{
			leftLane.getSlot(i).resetPosition();
			rightLane.getSlot(i).resetPosition();
		}
	}

	private void initGeometry()
	{
		int x = 0;
		int y = 0;

		// centerY is computed from the centerX that has already been rotated, not from the
		// original value.
		centerX = rotateX(centerX, centerY);
		centerY = rotateY(centerX, centerY);

		for(int i = 0; i < 5; ++i)
		{
			for(int xy = 0; xy < (2); ++xy)
			{
				x = pathPoints[i][(xy << 1) + 0];
				y = pathPoints[i][(xy << 1) + 1];
				pathPoints[i][(xy << 1) + 0] = rotateX(x,y);
				pathPoints[i][(xy << 1) + 1] = rotateY(x,y);
			}
		}

		// Field size is taken from the rotated outline before it is shifted. worldW is the right
		// edge x minus the top-left x; worldH is the bottom y minus the top y.
		worldW = pathPoints[1][2] - pathPoints[0][0];
		worldH = pathPoints[2][3] - pathPoints[0][3];

		for(int i = 0; i < 5; ++i)
		{
			for(int xy = 0; xy < (2); ++xy)
			{
				// Moves the outline so the top-left corner of the top edge becomes world 0,0.
				pathPoints[i][(xy << 1) + 0] -= pathPoints[0][0];
				pathPoints[i][(xy << 1) + 1] -= pathPoints[0][3];
			}
		}
	}

	//x of a point rotated by the fixed angle 0 (fixed point, >> 8)
	private static int rotateX(int x, int y)
	{
		// A rotation by a fixed angle of 0, with sin and cos values shifted right by 8.
		return (x * Geometry.cos(0L) >> 8) - (y * Geometry.sin(0L) >> 8);
	}

	//y of a point rotated by the fixed angle 0 (fixed point, >> 8)
	private static int rotateY(int x, int y)
	{
		return (x * Geometry.sin(0L) >> 8) + (y * Geometry.cos(0L) >> 8);
	}

	//currently selected actor
	public final Car getTarget()
	{
		return target;
	}

	public final void clearTarget()
	{
		target = null;
	}

	// cycles the selection through the 3 left lane actors nearest to the Playfield position.
	public final void pickTarget()
	{
		// Only indices 9..0 are ranked, so the keeper (10) is never selected by cycling.
		for(int i = 9; i >= 0; --i)
		{
			sortedKeys[i] = i;
			distances[i] = Geometry.distance(leftLane.getSlot(i).getPosX(), leftLane.getSlot(i).getPosY(), Wanderer.getTileX(), Wanderer.getTileY());
		}

		Geometry.sortPairs(sortedKeys, distances, 0, 9);

		// compare stored top-3 order against the current nearest order.
		if(haveOrder && (savedOrder[0] != sortedKeys[0] || savedOrder[1] != sortedKeys[1] || savedOrder[2] != sortedKeys[2]))
		{
			haveOrder = false;
		}
		if(!haveOrder)
		{
			savedOrder[0] = sortedKeys[0];
			savedOrder[1] = sortedKeys[1];
			savedOrder[2] = sortedKeys[2];
			lastIndex = -1;
			haveOrder = true;
		}

		// cycle through the 3 nearest entries.
		if(++lastIndex > (3 - 1))
		{
			lastIndex = 0;
		}

		selectActor(0, sortedKeys[lastIndex]);
	}

	public void selectActor(int what, int index)
	{
		// At most one left lane actor stays selected: the previous one is deselected first.
		if(targetIndex != -1)
		{
			// deselect old target actor.
			leftLane.deactivateSlot(targetIndex);
		}
		// select new target actor and cache its index.
		leftLane.activateSlot(index);
		target = leftLane.getSlot(index);
		targetIndex = index;
	}

	public static int computeRowX(int side, int index)
	{
		final int slot = laneOffset(index);

		// The value 4 mirrors the table value as 224 minus it; any other value returns it
		// unchanged.
		if(side == 4)
		{
			return 224 - slot;
		}
		else
		{
			return slot;
		}
	}

	public static int computeRowY(int side, int index)
	{
		// Same mirroring as computeRowX.
		final int laneHeight = laneHeight(index);

		if(side == 4)
		{
			return 224 - laneHeight;
		}
		else
		{
			return laneHeight;
		}
	}

	public static int computeRowYAlt(int side, int index)
	{
		final int laneHeight = laneHeight(index);

		if(side == 4)
		{
			return 224 - laneHeight;
		}
		else
		{
			return laneHeight;
		}
	}

	//grid of 15 columns with 30x44 cells
	public static int gridIndex(int x, int y)
	{
		return (y * 15 + x);
	}

	public static int gridCell(int x, int y)
	{
		int col = x / 30;
		int row = y / 44;
		return (row * 15 + col);
	}
	/**
	 * Defined for 1..26; any other value returns 0.
	 */
	public static int laneOffset(int n)
	{
		switch(n)
		{
			case 0x1:
			{
				return 0x7;
			}
			case 0x2:
			{
				return 0x58;
			}
			case 0x3:
			{
				return 0x54;
			}
			case 0x4:
			{
				return 0x52;
			}
			case 0x5:
			{
				return 0x50;
			}
			case 0x6:
			{
				return 0x4C;
			}
			case 0x7:
			{
				return 0x76;
			}
			case 0x8:
			{
				return 0x72;
			}
			case 0x9:
			{
				return 0x70;
			}
			case 0xA:
			{
				return 0x6E;
			}
			case 0xB:
			{
				return 0x6A;
			}
			case 0xC:
			{
				return 0x94;
			}
			case 0xD:
			{
				return 0x90;
			}
			case 0xE:
			{
				return 0x8E;
			}
			case 0xF:
			{
				return 0x8C;
			}
			case 0x10:
			{
				return 0x88;
			}
			case 0x11:
			{
				return 0xB2;
			}
			case 0x12:
			{
				return 0xAE;
			}
			case 0x13:
			{
				return 0xAC;
			}
			case 0x14:
			{
				return 0xAA;
			}
			case 0x15:
			{
				return 0xA6;
			}
			case 0x16:
			{
				return 0xD0;
			}
			case 0x17:
			{
				return 0xCC;
			}
			case 0x18:
			{
				return 0xCA;
			}
			case 0x19:
			{
				return 0xC8;
			}
			case 0x1A:
			{
				return 0xC4;
			}
			default:
			{
				return 0;
			}
		}
	}

	/**
	 * Defined for 1..26; any other value returns 0.
	 */
	private static int laneHeight(int n)
	{
		switch(n)
		{
			case 0x1:
			{
				return 0x7;
			}
			case 0x2:
			{
				return 0x1C;
			}
			case 0x3:
			{
				return 0x18;
			}
			case 0x4:
			{
				return 0x16;
			}
			case 0x5:
			{
				return 0x14;
			}
			case 0x6:
			{
				return 0x10;
			}
			case 0x7:
			{
				return 0x2B;
			}
			case 0x8:
			{
				return 0x27;
			}
			case 0x9:
			{
				return 0x25;
			}
			case 0xA:
			{
				return 0x23;
			}
			case 0xB:
			{
				return 0x1F;
			}
			case 0xC:
			{
				return 0x49;
			}
			case 0xD:
			{
				return 0x45;
			}
			case 0xE:
			{
				return 0x43;
			}
			case 0xF:
			{
				return 0x41;
			}
			case 0x10:
			{
				return 0x3D;
			}
			case 0x11:
			{
				return 0x58;
			}
			case 0x12:
			{
				return 0x54;
			}
			case 0x13:
			{
				return 0x52;
			}
			case 0x14:
			{
				return 0x50;
			}
			case 0x15:
			{
				return 0x4C;
			}
			case 0x16:
			{
				return 0x85;
			}
			case 0x17:
			{
				return 0x81;
			}
			case 0x18:
			{
				return 0x7F;
			}
			case 0x19:
			{
				return 0x7D;
			}
			case 0x1A:
			{
				return 0x79;
			}
			default:
			{
				return 0;
			}
		}
	}

	//grid cell center coordinates
	public static int cellCenterX(int n)
	{
		// Inverse of gridCell: the centre of cell 32 is 75, 110.
		return (n % 15) * 30 + 15;
	}
	public static int cellCenterY(int n)
	{
		return (n / 15) * 44 + 22;
	}
	public static int cellColumn(int n)
	{
		return n % 15;
	}
	public static int cellRow(int n)
	{
		return n / 15;
	}
	public static int cellLeft(int n)
	{
		return ((n % 15) * 30);
	}
	public static int cellTop(int n)
	{
		return ((n / 15) * 44);
	}
}
