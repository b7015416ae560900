/*
 * Models one car on a race track: its position in pixels and in fixed point with 10 fractional
 * bits, its heading as an angle and as a 256-scaled direction vector, and its charge-and-fire,
 * hook flight and skid states. Each tick update() takes one of three paths: a hook flight that
 * ends the tick early, AI steering toward a goal point for uncommanded cars, or keyboard and
 * config input for commanded cars. It then charges the shot, applies speed with screen-bound
 * checks and refreshes targetAngle and the 30 by 44 pixel grid cell. draw() reads the targetAngle
 * and flags that update() leaves behind to choose sprites and to layer the Chaser in front of or
 * behind the car. Much state is shared through static fields on Game, GameConfig, Chaser and
 * Cursor, including GameConfig.racerSprite, which draw calls reassign.
 */
package sk.minotra.spf;

import engine.app.GameHost;
import engine.gfx.Graphics;
import engine.input.KeyState;
import engine.sprite.AnimatedSprite;

public final class Racer
{
	private AnimatedSprite sprite = null;
	private int phase = 0;
	/**
	 * Heading in degrees, derived from dirX/dirY by updateTargetAngle; it is -1 until setKind or
	 * setPosition runs. update() refreshes it at the end of each tick that is not a hook flight,
	 * and draw() picks sprite sectors and Chaser layering from it.
	 */
	private int targetAngle = -1;
	private Race track;
	private Racer target;
	private int x;
	private int y;
	/**
	 * Position shifted left by 10 bits, so 1024 units are one pixel; velocities are added here and
	 * x/y are read back with >> 10, which keeps sub-pixel motion between ticks.
	 */
	private int fixedX;
	private int fixedY;
	private int goalX;
	private int goalY;
	private int startIndex = -1;
	private int endIndex = -1;
	private int speed = 0;
	private int tickCounter;
	private int animFrame;
	/**
	 * Heading vector where 256 is a full component, as the ±256 values in the setters show;
	 * velocity is this times speed, in fixed units.
	 */
	private int dirX;
	private int dirY;
	private int carVal;
	private boolean active;
	private int wideKind;
	private int sourceCellP;
	private int targetCell;
	private boolean slowed;
	private boolean ready = true;
	/**
	 * Ticks counted since the last shot or markBusy; update() sets ready again once it reaches
	 * cooldownMax.
	 */
	private int cooldown;
	private int cooldownMax = 10;
	private int index = 0;
	/**
	 * Grid cell of the pixel position, 30 pixels wide and 44 high; for example x 95 and y 100 give
	 * cell 3, 2.
	 */
	private int cellX;
	private int cellY;
	private int nextFixedX;
	private int nextFixedY;
	private int vx;
	private int vy;
	private boolean firstOfClass;
	private boolean lastOfClass;
	private boolean isVisible;
	/**
	 * Ticks the charge has stayed at its maximum; after 5 the charge drops back to 0 and builds
	 * again.
	 */
	private int chargeHold;
	private int shotDelay;
	private int charge = 0;
	private boolean locked = false;
	private boolean blocked = false;
	private boolean inFlight = false;
	/**
	 * Unit vector toward the hook point, set at launch and restored as the heading when the flight
	 * ends.
	 */
	private int[] launchDir = new int[2];
	private boolean hold = false;
	private boolean skidding = false;
	/**
	 * Side chosen at startSkid: 0 when x is below 226, else 1; it decides where skid turns clamp.
	 */
	private int lane = 0;
	/**
	 * Set on the racer that update() picks as the aim target, and makes draw() show a marker or
	 * indicator for it.
	 */
	private boolean targeted = false;
	private boolean frozen = false;
	/**
	 * When true, update() reads input instead of following the goal point; snapToTarget sets it
	 * and clearCommand clears it.
	 */
	private boolean commanded = false;
	private boolean canMove = false;
	private int angle = 0;
	private int shadowX = 0;
	private int shadowY = 0;
	private int[] scratch = new int[2];
	private int prevAngle = 0;
	private int angleDiff = 0;
	private int tilt = 0;
	private int distance;
	private boolean charging = false;
	/**
	 * Static, so every Racer shares it; update() copies its contents into dirX/dirY straight after
	 * filling it.
	 */
	private static int[] pathBuf = new int[2];
	private int chargeMax;
	private int[] aimBuf = new int[2];
	/**
	 * Per-tick step multiplier during a hook flight; it starts at 40 and drops by 2 each tick, so
	 * a flight lasts at most 20 updates.
	 */
	private int flightTicks;
	private int hitX;
	private int hitY;
	private Chaser hook;
	private int tier;
	private int addonSpeed;
	/**
	 * Frame index for the flight sprite: 0 at launch, 1 once flightTicks has fallen to 38 or less,
	 * which already happens on the first flight update.
	 */
	private int lowSpeed = 0;
	/**
	 * Facing picked in draw(); in the normal and flight paths 0 is down, 1 down-side, 2 side, 3
	 * up-side and 4 up. drawSprite uses it as the overlay frame and paints only for values below
	 * 3.
	 */
	private int spriteDir = 0;
	private boolean mirrored = false;
	private int side;
	private int dir;
	private int screenX;
	private int screenY;
	private int spriteDirAdjustY = 0;
	private int spriteDirAdjustX = 0;
	/**
	 * Vertical bob added in drawSprite: -2 on animation pose 2, -1 on pose 5, else 0.
	 */
	private int slowDown = 0;

	public final void freeze()
	{
		this.frozen=true;
	}

	public final boolean isFrozen()
	{
		return this.frozen;
	}

	public final void unfreeze()
	{
		this.frozen=false;
	}

	/**
	 * track is stored before setKind, because setKind does nothing while track is null. The
	 * overlay sprite starts as GameConfig.shadowSprite, which drawSprite paints.
	 */
	public Racer(int index, int sourceCell, int carVal, Race currentRace)
	{
		this.carVal = carVal;
		this.index = index;
		this.track=currentRace;
		setKind(carVal);
		this.active = false;
		this.slowed = false;
		this.ready = true;
		this.isVisible = false;
		this.cooldown=0;
		Geometry.random(3);
		isPlayer();
		this.phase = 0;
		this.sprite = GameConfig.shadowSprite;
	}

	/**
	 * Looks up the visual, start cell and home cell for this kind on the track's side, then places
	 * the car on the start cell in pixel, fixed and grid coordinates.
	 */
	public final void setKind(int kind)
	{
		if (this.track == null)
		{
			return;
		}

		this.carVal = kind;

		sourceCellP = Grid.lookupVisual(this.track.getSide(), this.carVal);
		wideKind = Grid.lookupStartCell(this.track.getSide(), this.carVal);
		targetCell = Grid.lookupHomeCell(this.track.getSide(), this.carVal);
		x = Grid.cellToX(wideKind);
		y = Grid.cellToY(wideKind);
		cellX=x / 30;
		cellY=y / 44;
		fixedX = x << 10;
		fixedY = y << 10;
		// Side 4 starts heading down the screen (dirY +256); every other side starts heading up.
		if (this.track.getSide() == 4)
		{
			dirX = 0;
			dirY = 256;

		}
		else
		{
			dirX = 0;
			dirY = -256;

		}
		updateTargetAngle();

		// angle is chosen by team rather than by side, so it can differ from the dirX/dirY heading
		// until the next update or turn.
		if(this.track.getTeam()==0)
		{
			angle=90;
		}
		else
		{
			angle=270;
		}

		// firstOfClass is true for 2, 7, 12, 17 and 22, and lastOfClass for 6, 11, 16, 21 and 26:
		// the two ends of the five classes used by getMatchup and getTier.
		int tmp = this.carVal;
		this.firstOfClass = tmp == 2 || tmp==7 || tmp == 12 || tmp==17 || tmp ==22 ;
		this.lastOfClass = tmp == 6 || tmp == 11 || tmp == 16 || tmp == 21 || tmp == 26;

	}

	/**
	 * Moves the car to its home cell (targetCell) instead of the start cell, with the same heading
	 * rules as setKind. It then also sets targetAngle to the team angle, overriding the angle just
	 * derived from dirX/dirY. track must be non-null.
	 */
	public final void rebuildFromCode()
	{

		x = Grid.cellToX(targetCell);
		y = Grid.cellToY(targetCell);
		cellX=x / 30;
		cellY=y / 44;
		fixedX = x << 10;
		fixedY = y << 10;

		if (this.track.getSide() == 4)
		{
			dirX = 0;
			dirY = 256;

		}
		else
		{
			dirX = 0;
			dirY = -256;

		}
		updateTargetAngle();

		if(this.track.getTeam()==0)
		{
			angle=90;
			this.targetAngle=angle;
		}
		else
		{
			angle=270;
			this.targetAngle=angle;
		}
	}

	/**
	 * Resets the heading to the side's default but leaves angle unchanged; track must be non-null.
	 */
	public final void setPosition(int newX, int newY)
	{
		this.x = newX;
		this.y = newY;

		cellX=x / 30;
		cellY=y / 44;

		fixedX = this.x << 10;
		fixedY = this.y << 10;

		if (this.track.getSide() == 4)
		{
			dirX = 0;
			dirY = 256;

		}
		else
		{
			dirX = 0;
			dirY = -256;

		}
		updateTargetAngle();

	}

	private void updateTargetAngle()
	{
		this.targetAngle = Geometry.angleOf(dirY, dirX);
	}

	public final boolean isVisible()
	{
		return this.isVisible;
	}

	public final void setVisible(boolean vis)
	{
		this.isVisible = vis;
	}

	public final boolean isSlowed()
	{
		return this.slowed;
	}

	public final void setSlowed(boolean slow)
	{
		this.slowed = slow;
	}

	public final void clearSlowed()
	{
		this.slowed = false;
	}

	/**
	 * The argument is not read; the car stays not ready until update() has counted cooldownMax
	 * ticks, 10 by default.
	 */
	public final void markBusy(boolean busy)
	{
		this.cooldown=0;
		this.ready = false;
	}

	public final boolean isReady()
	{
		return this.ready;
	}

	public final int getAngle()
	{
		return this.angle;
	}

	public final int getKind()
	{
		return this.wideKind;
	}

	public final int getVisual()
	{
		return this.sourceCellP;
	}

	public final int getCellIndex()
	{
		return Grid.cellIndex(cellX, cellY);
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final boolean isActive()
	{
		return this.active;
	}

	public final Race getTrack()
	{
		return this.track;
	}

	public final int getCellX()
	{
		return cellX;
	}

	public final int getCellY()
	{
		return cellY;
	}

	public final int getX()
	{
		return this.x;
	}

	public final int getY()
	{
		return this.y;
	}

	public final boolean isCommanded()
	{
		return this.commanded;
	}

	/**
	 * Turns the car to targetAngle and hands it to input control, so the next update() takes the
	 * commanded branch. The player car (carVal 1) starts stopped and the others start moving.
	 */
	public final void snapToTarget()
	{
		this.angle=this.targetAngle;
		if(this.isPlayer())
		{
			this.canMove=false;
		}
		else
		{
			this.canMove=true;
		}
		this.commanded = true;
	}

	public final void clearCommand()
	{
		this.commanded = false;
	}

	public final int getIndex()
	{
		return this.index;
	}

	/**
	 * Looks at the grid's other race, whichever of the first and second races is not this car's
	 * track. It reports whether any of racers 0 to 10 there is less than 2 cell-distance units
	 * away. Inactive cars always answer false.
	 */
	public final boolean hasNearbyRival()
	{
		if(!this.active)
		{
			return false;
		}

		Race oTrack = Game.getGrid().getFirstRace()==this.track?Game.getGrid().getSecondRace():Game.getGrid().getFirstRace();

		for(int i=0;i<11;i++)
		{
			Racer oPiece = oTrack.getRacer(i);

			// only rivals ahead in the track's running direction count
			if( (this.track.getSide() != 2 || oPiece.y >=this.y) && (this.track.getSide() != 4 || oPiece.y <=this.y) )
			{

				int iDist = Geometry.cellDistance(this.cellX,this.cellY,oPiece.cellX, oPiece.cellY);

				if(iDist<2)
				{
					return true;
				}

			}
		}
		return false;
	}

	public final void stopMoving()
	{
		this.canMove = false;
	}

	public final boolean canMoveNow()
	{
		return this.canMove;
	}

	/**
	 * Builds a point offset from the car along the given angle, with the cos and sin values
	 * multiplied by 8 and divided by 256. The unit vector from the car to that point becomes the
	 * new heading. Because the offsets are truncated to whole pixels, the heading snaps to the
	 * directions those small integer offsets can express.
	 */
	public final void steerTo(int rotation)
	{
		this.shadowX = this.x
				+ (Geometry.cos(rotation) << 3 >> 8);
	    this.shadowY = this.y
				+ (Geometry.sin(rotation) << 3 >> 8);
		
		Geometry.unitVectorTo(scratch, x, y, shadowX, shadowY);
	
		this.dirX = scratch[0];
		this.dirY = scratch[1];
	}

	public final void planMove(boolean idleMode)
	{
		AiController.planUnit(this,true,idleMode);
	}

	/**
	 * Advances the car one tick. A hook flight handles itself and returns early. Otherwise the
	 * cooldown ticks, the heading comes from the goal point or from input, the charge grows, speed
	 * is applied with per-axis bounds, and targetAngle and the cell are refreshed from the result.
	 */
	public final void update()
	{
		// A flight step is dir times flightTicks fixed units, which shrinks as flightTicks falls:
		// with a 256 component and 40 ticks the first step is 10240 units, 10 pixels.
		if (this.inFlight)
		{

			this.fixedX += this.dirX * this.flightTicks;
			this.fixedY += this.dirY * this.flightTicks;

			this.x = this.fixedX >> 10;
			this.y = this.fixedY >> 10;
			// Within 6 pixels of the recorded hook point on both axes the flight ends. If the
			// Chaser's current piece is also within 10 pixels, that piece is deactivated, the
			// Chaser is reset and the hook is attached to this car.
			if (Math.abs(this.x - this.hitX) < 6
					&& Math.abs(this.y - this.hitY) < 6)
			{
				if(Chaser.hasTarget())
				{
					if (Math.abs(this.x - Chaser.getPiece().x) < 10
							&& Math.abs(this.y - Chaser.getPiece().y) < 10)
					{
						Chaser.getPiece().active = false;
						Chaser.reset();
						this.hook.attachTo(this);
					}
				}
				this.dirX = this.launchDir[0];
				this.dirY=this.launchDir[1];
				this.angle = targetAngle;
				this.hook = null;
				this.inFlight = false;
			}

			// The countdown ends flights that never come close to the hook point, after 20
			// updates.
			this.flightTicks -= 2;
			if (this.flightTicks <= 0)
			{
				this.dirX = this.launchDir[0];
				this.dirY=this.launchDir[1];
				this.angle = targetAngle;
				this.hook = null;
				this.inFlight = false;
			}
			if (this.flightTicks <= 38)
			{
				this.lowSpeed = 1;

			}
			return;
		}

		// Cooldown from fire() or markBusy: with cooldownMax 10, the car is ready again on the
		// 10th update.
		if (!this.ready)
		{
			this.cooldown++;
			if (this.cooldown >= this.cooldownMax)
			{
				this.ready = true;

			}
		}

		if (!this.commanded)
		{
			// prevAngle keeps last tick's heading, so the turn size can be measured after the new
			// goal vector is applied.
			this.prevAngle = this.targetAngle;
			this.speed = 0;
			int[] aPath;
			if (Game.getGrid() != null)
			{
				// Within 3 pixels of the goal on both axes there is no path, and with no grid
				// there is none either. The car is then marked blocked, and an uncommanded blocked
				// car gets no speed below.
				aPath = (Math.abs(this.goalX - this.x) < 3 && Math
						.abs(this.goalY - this.y) < 3) ? null
						: Geometry.unitVectorTo(pathBuf,
								this.x, this.y, this.goalX, this.goalY);
			}
			else
			{
				aPath = null;
			}
			// canMove is only switched on here; a blocked car keeps whatever value it had.
			if (aPath != null)
			{
				this.dirX = aPath[0];
				this.dirY = aPath[1];
				this.blocked = false;
				this.canMove = true;

			}
			else
			{
				this.blocked = true;

			}
			this.updateTargetAngle();
			// An active AI car whose heading swung by more than 30 degrees turns only 10 degrees,
			// and steerTo rebuilds dir from that angle. Example: prev 40, new 0 gives diff 40 with
			// prev larger and diff under 180, so angle drops by 10. Prev 350, new 10 gives diff
			// 340, so angle rises by 10, the short way across 0.
			if (this.active && (this.angleDiff = Math.abs(this.prevAngle-this.targetAngle))> 30 && !this.isPlayer())
			{
				if (this.prevAngle>this.targetAngle&&this.angleDiff<180)
				{

					this.angle -= 5 + 5;
					this.angle %= 360;
					steerTo(this.angle);
				}
				else
				{

					this.angle += 5 + 5;
					this.angle %= 360;
					steerTo(this.angle);
				}


			}
		}
		else
		{
			// Commanded cars read the keypad and the configured turn, accelerate and brake
			// controls. Several of these can match in one tick, and the last matching assignment
			// to canMove wins.
			KeyState ks = GameHost.getInstance().getInput().getKeyState();

			// digit key codes ('6', '4', '8', '2') and the matching cursor codes
			if (ks.isDown(54) ||ks.isDown(5))
			{
				turnRight();
			}

			if (ks.isDown(52) ||ks.isDown(2))
			{
				turnLeft();
			}
			if (GameConfig.isTurnLeftPressed())
			{
				turnLeft();
			}
			if (GameConfig.isTurnRightPressed())
			{
				turnRight();
			}
			if(Game.getGrid()!=null)
			{
				if(GameConfig.isAcceleratePressed())
				{
					this.canMove = true;
				}
				if(GameConfig.isBrakePressed())
				{
					this.canMove = false;
				}
				
				// The '8' keys brake and the '2' keys accelerate; on a grid this holds only in
				// mode 2.
				if ((ks.isDown(56)||ks.isDown(6) )&& Game.mode == 2)
				{
					this.canMove = false;
				}
				if ((ks.isDown(50)|| ks.isDown(1) )&& Game.mode == 2)
				{
					this.canMove = true;
				}
				// This branch runs only while commanded is true, so on a grid the player car
				// always ends this step with canMove false.
				if(this.commanded&&this.isPlayer())
				{
					this.canMove=false;
				}
			}
			else
			{
				if(GameConfig.isAcceleratePressed())
				{
					this.canMove = true;
				}
				if(GameConfig.isBrakePressed())
				{
					this.canMove = false;
				}
				if ((ks.isDown(56)||ks.isDown(6)))
				{
					this.canMove = false;
				}
				if ((ks.isDown(50)||ks.isDown(1)))

				{
					this.canMove = true;

				}
			}
			
			// With a track owner, a pending fire triggers only while charging, which handleTap
			// started; Game.fired records that a shot went out.
			if (this.track.getOwner() != null)
			{
				if ((Game.firePressed||GameConfig.isFireRequested()) && this.charging)
				{

					GameConfig.clearFireRequest();

					this.fire();
					Game.firePressed = false;
					this.charging = false;
					Game.fired = true;
				}

				// Picks the aim target among track racers 0 to 9 other than this one. The bearing
				// must lie within 35 degrees of angle, with the extra tests covering the wrap at
				// 0/360, and the folded angle difference must beat the best so far, which starts
				// at 22. Example: angle 350 and bearing 10 give lMax 385, which exceeds 370; the
				// difference 340 folds to 20, under 22, so that racer is taken.
				Racer oRival = null;
				int lMax = this.angle + 35;
				int lMin = this.angle - 35;
				
				int iBestDiff = 22;
				for (int i = 9; i >= 0; i--)
				{
					this.track.getRacer(i).targeted = false;
					if (this.track.getRacer(i) != this)
					{
						Geometry.vectorTo(this.aimBuf, 
								this.x, this.y, this.track.getRacer(i).x, this.track.getRacer(i).y);
						// targetAngle is borrowed here for each bearing; the updateTargetAngle
						// call at the end of update() restores it from dir.
						this.targetAngle = Geometry.angleOf(this.aimBuf[1],
								this.aimBuf[0]);
						if (lMin < this.targetAngle && lMax > this.targetAngle || lMin < this.targetAngle - 360 || lMax > this.targetAngle + 360)
						{

							int iDiff = Math.abs(this.angle
									- this.targetAngle);
							if (iDiff > 180)
							{
								iDiff = 360 - iDiff;
							}
							
							if (iBestDiff > iDiff)
							{
								// A newly better racer takes the flag from the previous choice, so
								// only the final choice keeps the flag set in this loop.
								if (oRival != null)
								{
									oRival.targeted = false;
								}
								iBestDiff = iDiff;
								oRival = this.track.getRacer(i);
							}
						}


						if (oRival != null && this.active )
						{
							oRival.targeted = true;
						}
					}
				}
				// null when no racer fell inside the cone, which makes fire() shoot straight along
				// the car's angle.
				this.target = oRival;
			}
			else
			{

				// Without an owner, firing goes through Cursor.firePending instead.
				if (Cursor.firePending && this.charging)
				{

					GameConfig.clearFireRequest();

					this.fire();
					Cursor.firePending = false;
					this.charging = false;
				}	
			}
			// Commanded cars move along their angle: Steering turns it into the dir vector used
			// for movement below.
			if(!this.inFlight)
			{
				Steering.toVector(scratch, this.angle);
				this.dirX= scratch[0];
				this.dirY=scratch[1];
			}
		}
		// Charge grows by 2 per tick while charging, up to maxCharge, or maxChargeBonus in mode 9
		// on a grid. At the top it holds for 5 ticks and then restarts from 0, so firing after the
		// hold uses the restarted, small charge.
		if (this.charging && this.active)
		{
			this.chargeMax = GameConfig.maxCharge;
			if (Game.getGrid() != null && Game.mode == 9)
			{

				this.chargeMax = GameConfig.maxChargeBonus;
			}
			charge += 2;
			if (this.charge >= this.chargeMax)
			{
				this.charge = this.chargeMax;
				this.chargeHold++;
				if (this.chargeHold >= 5)
				{
					this.charge = 0;
					this.chargeHold = 0;
				}
			}
		}
		this.tier = this.track.getTeam() == 0 ? Frames.teamASpeedBonus[0]
				: Frames.teamBSpeedBonus[0];
		this.speed = 0;
		// The car moves only if it may move, is not on hold (boost or skid), and either has a path
		// or is commanded; otherwise speed stays 0.
		if(this.canMove && (!this.blocked || this.commanded) && !this.hold)
		{
			// tickCounter cycles 0 to 5. animFrame cycles 0 to 11, and its half (0 to 5) is the
			// sprite frame, so each pose shows for two ticks.
			if (this.tickCounter++ > 4)
			{
				this.tickCounter = 0;

			}
			this.animFrame++;
			if (this.animFrame > 11)
			{
				this.animFrame = 0;

			}
			this.slowDown = 0;
			if (this.animFrame >> 1 == 2)
			{
				this.slowDown = -2;
			}
			if (this.animFrame >> 1 == 5)
			{
				this.slowDown = -1;
			}
			// Speed rules, with later ones winning: base 10 plus the team tier, 25 when slowed,
			// the forced addonSpeed for the player car, and, for an active car on a grid, its
			// race's own speed plus tier.
			this.speed = 10 + this.tier;
			if (this.slowed)
			{
				this.speed = 25;

			}
			if(this.isPlayer())
			{
				this.speed=this.addonSpeed;
			}
			if (Game.getGrid() != null && this.active)
			{

				if (this.track == Game.getGrid().getFirstRace())
				{

					this.speed = Game.firstRaceSpeed
							+ this.tier;
				}
				else
				{

					this.speed = Game.secondRaceSpeed
							+ this.tier;
				}

			}

			// Velocity is in fixed units per tick: dirY -256 at speed 10 gives vy -2560, which is
			// 2.5 pixels upward.
			this.vx = this.dirX * this.speed;
			this.vy = this.dirY * this.speed;

			this.nextFixedX = this.fixedX + this.vx;
			this.nextFixedY = this.fixedY + this.vy;

			// Each axis is checked and applied on its own, so a car at one edge still slides along
			// the other axis. On a grid the limits are 453 and 664 pixels, widened by screenMargin
			// at both ends, with y shifted 10 down.
			if (Game.getGrid() != null)
			{
				if (this.nextFixedX >> 10 > -GameConfig.screenMargin
						&& this.nextFixedX >> 10 < 453
						+ GameConfig.screenMargin)
				{

					this.fixedX += this.vx;
					this.x = this.fixedX >> 10;

				}
				if (this.nextFixedY >> 10 > -GameConfig.screenMargin + 10
						&& this.nextFixedY >> 10 < 664
						+ GameConfig.screenMargin + 10)
				{

					this.fixedY += this.vy;
					this.y = this.fixedY >> 10;
				}

			}

			else
			{
				// Without a grid the car stays inside the screen, with y kept from spriteHeight up
				// to screenHeight.
				if (this.nextFixedX >> 10 > 0
						&& this.nextFixedX >> 10 < GameConfig.screenWidth)
				{

					this.fixedX += this.vx;
					this.x = this.fixedX >> 10;
				}

				if (!(this.nextFixedY >> 10 < GameConfig.spriteHeight)
						&& !(this.nextFixedY >> 10 >= GameConfig.screenHeight))
				{

					this.fixedY += this.vy;

					this.y = this.fixedY >> 10;

				}
			}
		}

		// Refreshing here makes targetAngle follow the heading used this tick, which draw() relies
		// on.
		this.updateTargetAngle();

		cellX=this.x/30;
		cellY=this.y/44;
	}

	/**
	 * True when the Chaser's piece is on the other track and its distance lies strictly between
	 * one and four sprite widths; with spriteWidth 20, distances 21 to 79 count.
	 */
	private boolean isNearHook(Chaser chaser)
	{

		if (Chaser.getPiece() == null)
		{

			return false;
		}

		if (this.track == Chaser.getPiece().track)
		{

			return false;
		}
		this.distance = Geometry.distance(
				this.x, this.y,
				Chaser.getPiece().x,
				Chaser.getPiece().y);

		if (
				this.distance > GameConfig.spriteWidth && this.distance < GameConfig.spriteWidth
				<< 2)
		{
			return true;

		}
		else
		{

			return false;
		}
	}

	/**
	 * Steps angle down by 10, wrapping below 0 to 350, so multiples of 10 stay multiples of 10.
	 * While skidding, tilt follows by -10 and stops at -90, where angle snaps to 270 in lane 0 or
	 * 90 in lane 1.
	 */
	private void turnLeft()
	{
		 if(!this.skidding)
		 {
			 this.angle -= 5 + 5;
		 	 if(this.angle<0)
		 	 {
		 		 this.angle=350;
		 	 }
		 }
		 else
		 {
			 this.angle -= 5 + 5;
			 this.tilt-= 5 + 5;
		 	 if(this.angle<0)
		 	 {
		 		 this.angle=350;
		 	 }
		 	 if(this.lane==0)
		 	 {
			 	 if(this.tilt<=-90)
			 	 {
			 		 this.tilt=-90;
			 		 this.angle=270;
			 	 }
		 	 }
		 	 else
		 	 {
		 		 if(this.tilt<=-90)
		 		 {
		 			 this.tilt=-90;
		 			 this.angle=90;
		 		 }
		 	 }
		 }
	}

	/**
	 * Mirror of turnLeft: +10, with 360 wrapping to 0. While skidding, tilt stops at +90 with
	 * angle snapped to 90 in lane 0 or 270 in lane 1.
	 */
	private void turnRight()
	{
		 if(!this.skidding)
		 {
			 this.angle += 5 + 5;
		 	 if(this.angle>=360)
		 	 {
		 		 this.angle=0;
		 	 }
		 }
		 else
		 {
			 this.angle += 5 + 5;
			 this.tilt+= 5 + 5;
		 	 if(this.angle>=360)
		 	 {
		 		 this.angle=0;
		 	 }
		 	 if(this.lane==0)
		 	 {
			 	 if(this.tilt>=90)
			 	 {
			 		 this.angle=90;
			 		 this.tilt=90;
			 	 }
		 	 }
		 	 else
		 	 {
		 		 if(this.tilt>=90)
		 		 {
		 			 this.angle=270;
		 			 this.tilt=90;
		 		 }
		 	 }
		 }
	}

	/**
	 * Every tap clears the charge. An active car starts charging, and a later fire request seen in
	 * update() releases the shot. An inactive car near the hook launches toward it when the Chaser
	 * has a target. Otherwise, on a grid the turn ends, and without a grid the Cursor moves to its
	 * next turn only when the Chaser's piece is on this car's track.
	 */
	public final void handleTap()
	{
		this.charge = 0;

		if (Game.getGrid() != null)
		{

			if (this.active)
			{

				Game.firePressed = false;
				GameConfig.clearFireRequest();
				this.charging = true;
			}

			else
			{

				if (!this.isNearHook(Grid.getChaser()))

				{

					Game.getGrid().endTurn();
				}

				else
				{

					if (Chaser.hasTarget())
					{

						this.launchToward(Grid.getChaser());
					}
				}
			}

		}

		else
		{
			if (this.active)
			{

				Cursor.firePending = false;
				this.charging = true;
			}

			else
			{

				if (this.isNearHook(Cursor.chaser))
				{

					if (Chaser.hasTarget())
					{

						this.launchToward(Cursor.chaser);
					}
				}

				else
				{

					if (Cursor.chaser != null)
					{

						if (Chaser.getPiece() != null)
						{

							if (Chaser.getPiece().track == this.track)
							{

								Cursor.nextTurn();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same cone test as update()'s target search, but 30 degrees each side and without choosing
	 * the closest; a racer never counts as aiming at itself.
	 */
	public final boolean isAimingAt(Racer target)
	{

		int lMax = this.angle + 30;
		int lMin = this.angle - 30;
		if (target == this)
		{

			return false;
		}

		else
		{

			Geometry.vectorTo(this.aimBuf,
					this.x, this.y, target.x, target.y);
			int iAngle = Geometry.angleOf(this.aimBuf[1],
					this.aimBuf[0]);
			if (lMin < iAngle && lMax > iAngle || lMin < iAngle - 360 || lMax > iAngle + 360)
			{

				return true;
			}
			else
			{

				return false;
			}
		}
	}

	/**
	 * Starts a hook flight: records the Chaser position as the hit point, points dir and
	 * targetAngle at it, and resets flightTicks to 40 so that update() runs the flight path. The
	 * chaser is kept so the landing in update() can attach it.
	 */
	private void launchToward(Chaser chaser)
	{
		this.lowSpeed = 0;

		this.inFlight = true;
		this.flightTicks = 40;

		Geometry.unitVectorTo(launchDir,
				this.x, this.y, Chaser.getPosX(), Chaser.getPosY());

		this.targetAngle = Geometry.angleOf(launchDir[1], launchDir[0]);

		this.dirX = launchDir[0];
		this.dirY=launchDir[1];
		this.hitX = Chaser.getPosX();
		this.hitY = Chaser.getPosY();
		this.hook = chaser;

	}

	/**
	 * Speed the player car uses in update(), unless the grid race speed overrides it for an active
	 * car.
	 */
	public final void setForcedSpeed(int forcedSpeed)
	{
		this.addonSpeed=forcedSpeed;
	}

	/**
	 * Commanded cars and the player car always count as busy; other cars count as busy only while
	 * blocked at their goal.
	 */
	public final boolean isBusy()
	{
		if(this.commanded)
		{
			return true;
		}
		else
		{
			if(this.isPlayer())
			{
				return true;
			}
			else
			{
				return this.blocked;
			}
		}
	}

	/**
	 * Releases the charged shot; an inactive car does nothing and gets false. It also restarts the
	 * cooldown, so the car is not ready for cooldownMax ticks.
	 */
	private boolean fire()
	{
		if (!this.active)
		{

			return false;
		}

		// A shot by the team 0 player car on a grid ends the turn.
		if(this.isPlayer()&&this.track.getTeam()==0&&Game.getGrid()!=null)
		{
			Game.getGrid().endTurn();
		}
		this.ready = false;
		this.cooldown=0;

		// Delay grows with charge: 20 at no charge, 60 at half of maxCharge, 100 at full. The
		// product is formed before dividing, so small charges still count. Since the cap is
		// maxChargeBonus in mode 9, the delay can pass 100 there when that bonus is larger.
		this.shotDelay = 20 + this.charge * 80
				/ GameConfig.maxCharge;
		if (this.track.getOwner() != null)
		{
			// With a target, the slow effect moves from the previously shot piece to the new
			// target, and Chaser remembers the target for the next shot.
			if (target != null)
			{

				if (Chaser.getPreviousPiece() != null)
				{

					Chaser.getPreviousPiece().slowed = false;
					Chaser.setPreviousPiece(null);
				}
				Grid.getChaser().shootAt(target,
						this.shotDelay);
				target.slowed = true;
				Chaser.setPreviousPiece(target);
				this.markBusy(false);
		
			}
			else
			{
				// No target: shoot along the car's angle.
				Steering.toVector(scratch, this.angle);
				Grid.getChaser().shoot(scratch[0],scratch[1], shotDelay);
			}
		}
		else
		{
			// Without a track owner, the Cursor's chaser shoots, toward Cursor.target when one is
			// set.
			if(Cursor.target!=null)
			{
				Geometry.unitVectorTo(scratch,this.x,this.y,Cursor.target.x,Cursor.target.y);
				Cursor.chaser.shoot(scratch[0],scratch[1], this.shotDelay);	
			}
			else
			{
				Steering.toVector(scratch, this.angle);
				Cursor.chaser.shoot(scratch[0],scratch[1], this.shotDelay);
			}
		}
		this.charge = 0;

		return true;
	}

	@SuppressWarnings("unused")
	public final int getScreenX(int currentLevel, int lead)
	{

		// The heading shifts the point by dir * lead / 256, so a component of 256 with lead 8
		// moves it 8 px.
		return this.x + (this.dirX * lead >> 8)
				+ (GameConfig.spriteWidth >> 1)
				- GameConfig.spriteOffsetX 
				;
	}

	/**
	 * Applies the same lead shift as getScreenX to y, minus the level offset. spriteHeight/2 minus
	 * spriteHeight lifts the point by half a sprite, for example 20 pixels for a height of 40.
	 */
	public final int getScreenY(int currentLevel, int lead)
	{

		return this.y - currentLevel
				+ (this.dirY * lead >> 8)
				+ (GameConfig.spriteHeight >> 1) - GameConfig.spriteHeight
				;
	}

	public final int getTargetAngle()
	{
		return this.targetAngle;
	}

	/**
	 * Faces the given pixel and rounds angle down to a multiple of 10 to match the 10-degree turn
	 * steps: a bearing of 137 gives 130, while targetAngle keeps 137.
	 */
	public final void aimAt(int fPixelX, int fPixelY)
	{
		Geometry.unitVectorTo(scratch,
				this.x, this.y, fPixelX, fPixelY);

		this.targetAngle = Geometry.angleOf(scratch[1],
				scratch[0]);

		this.angle=(this.targetAngle/10)*10;
	}

	/**
	 * Draws the car and the Chaser hooked to it. On a grid, a car whose screen position is outside
	 * the visible area is skipped after its target marker. Three cases follow: the uncommanded
	 * player car, skidding or flying cars, and the normal sector-based car.
	 */
	public final void draw(Graphics graphic, int xOffset, int yOffset)
	{
		this.screenX = this.x - xOffset;
		this.screenY = this.y - yOffset;
		// The marker is drawn when both axes are on screen, as the racer itself needs below;
		// otherwise the indicator is drawn.
		if (this.targeted)
		{
			if (Game.getGrid() != null)
			{
				if ((this.screenY >= 0 && this.screenY <= GameConfig.visibleMaxY)
						&& (this.screenX >= -GameConfig.spriteOffsetX && this.screenX <= GameConfig.visibleMaxX))
				{
					Grid.drawMarker(this, xOffset, yOffset, 1,graphic);
				}
				else
				{
					Game.getGrid().drawIndicator(graphic, this.x, this.y, 1);
				}
			}
		}
		if (Game.getGrid() != null)
		{
			boolean paint = true;
			
  			paint = 

  				(this.screenY >= 0 && this.screenY <= GameConfig.visibleMaxY)
				&& (this.screenX >= -GameConfig.spriteOffsetX && this.screenX <= GameConfig.visibleMaxX);					

			if (!paint)
			{
				return;
			}
		}

		// The uncommanded player car uses the team's up sprite on side 4 and its down sprite
		// otherwise, whatever its angle.
		if (this.isPlayer()&&!this.commanded)
        {
			this.dir = this.track.getTeam();
        	this.side = this.track.getSide();

        	if(this.side==4)
        	{
        		this.spriteDir=4;
	        	GameConfig.racerSprite = dir == 0 ? GameConfig.teamAUp : GameConfig.teamBUp;
	   
        	}
        	else
        	{
        		this.spriteDir=0;
	        	GameConfig.racerSprite = dir == 0 ? GameConfig.teamADown : GameConfig.teamBDown;
	        	
        	}
        	
        	if (Chaser.hasTarget())
        	{
				if(Chaser.getPiece()==this)
        		{
					if(this.targetAngle>=179&&this.targetAngle<=359)
					{
					 Chaser.draw(-xOffset, -yOffset,graphic);
					}
        		}
        	}
        	GameConfig.racerSprite.setFrame(animFrame >> 1);
        	GameConfig.racerSprite.setPosition(this.x - xOffset
			  - GameConfig.spriteOffsetX,
			  this.y - yOffset
			  - GameConfig.spriteHeight);
        	GameConfig.racerSprite.paint(graphic);
        	this.drawSprite(graphic, xOffset, yOffset);
        	
        	if (this.targetAngle>=0&&this.targetAngle<=180)
        	{
        		if (Chaser.hasTarget())
	        	{
   	   	  			if(Chaser.getPiece()==this)
    	    		{
    	   	  			Chaser.draw(-xOffset, -yOffset,graphic);
 	    	    	}
        		}
        	}
        }
		else
		{
			
			// paint here only means skidding; the skid pose comes from which side of x 226 the car
			// is on and from targetAngle.
			boolean paint=skidding;
			if(paint)
			{
				GameConfig.racerSprite = pickSprite(this.track.getTeam(),0);
      			mirrored=false;
      			
      			// Left of x 226, only angles 270 to 360 and 0 to 90 are drawn, unmirrored: 270 to
      			// 330 use the up pose, 330 to 30 the side pose and 30 to 90 the down pose. To the
      			// right, 90 to 270 are drawn mirrored: 90 to 150 down, 150 to 210 side and 210 to
      			// 270 up. The Chaser is drawn before the car for up poses and after it otherwise.
      			if(this.x<226)
      			{
      		  		GameConfig.racerSprite.setMirrored(false);
      				if(this.targetAngle<=90&&this.targetAngle>=0||(this.targetAngle<=360&&this.targetAngle>=270))
      			  	{	
      	      			if(this.targetAngle>=270&&this.targetAngle<=330)
           				{
      	      				GameConfig.racerSprite = pickSprite(this.track.getTeam(),0);
           					this.spriteDir = 3;
      	      			}
      		  			else if(this.targetAngle>330&&this.targetAngle<=360||(this.targetAngle>=0&&this.targetAngle<=30))
 	      		  		{
		      				GameConfig.racerSprite = pickSprite(this.track.getTeam(),1);
		      				this.spriteDir = 2;
 	      		  		}
      			  		else
      			  		if(this.targetAngle>30&&this.targetAngle<=90)
	      				{
	      		  			GameConfig.racerSprite = pickSprite(this.track.getTeam(),2);
	      		  			this.spriteDir = 1 ;
	      				}
      		  			if(this.targetAngle>=270&&this.targetAngle<=330)
		      			{
      			  			Chaser.draw(-xOffset, -yOffset,graphic);
		      			}
     		  			GameConfig.racerSprite.setFrame(1);
     		  			GameConfig.racerSprite.setPosition(this.x - xOffset
     		  				- GameConfig.spriteOffsetX,
     		  				this.y - yOffset
     		  				- GameConfig.spriteHeight);
     		  			GameConfig.racerSprite.paint(graphic);
     		  			if(this.targetAngle<270||this.targetAngle>330)
		      			{
      			  			Chaser.draw(-xOffset, -yOffset,graphic);
		      			}
      		  		}
      			}
      			else
      			{
      				if(this.targetAngle>=90&&this.targetAngle<=270)
          		  	{
          	  			if(this.targetAngle>=90&&this.targetAngle<150)
	      			  	{
	      			  		GameConfig.racerSprite = pickSprite(this.track.getTeam(),2);
	      			  		this.spriteDir = 1;
	      			  	}

          	  			else if(this.targetAngle>=150&&this.targetAngle<210)
	      			  	{
	      			  		GameConfig.racerSprite = pickSprite(this.track.getTeam(),1);
	      			  		this.spriteDir = 2 ;
	      			  	}
	      		  		else if(this.targetAngle>=210&&this.targetAngle<=270)
	      				{
	      			    	GameConfig.racerSprite = pickSprite(this.track.getTeam(),0);      			    	
	      		  			this.spriteDir = 3;
	      				}
          	  			
          		  		GameConfig.racerSprite.setMirrored(true);
          		  		mirrored = true;
          		  		
          		  		if(this.targetAngle>=210&&this.targetAngle<=270)
	      				{      		  			
							Chaser.draw(-xOffset, -yOffset,graphic);
	      				}
          	  			GameConfig.racerSprite.setFrame(1);
          	  			GameConfig.racerSprite.setPosition(this.x - xOffset
          	  				- GameConfig.spriteOffsetX,
          	  				this.y - yOffset
          	  				- GameConfig.spriteHeight);
          	  			GameConfig.racerSprite.paint(graphic);
	  			  	
          	  			if(this.targetAngle<210||this.targetAngle>270)
	      				{      		  			
							Chaser.draw(-xOffset, -yOffset,graphic);
	      				}
          
          		  	}
      			}
      			this.drawSprite(graphic, xOffset, yOffset);
			}
			else
			{
				// Flight sprite by 45-degree sectors: 245 to 290 up, then up-side, side and
				// down-side, with down at 65 to 110. The sectors from 110 to 245 reuse those
				// sprites mirrored, and the frame is lowSpeed.
				if(this.inFlight)
				{
					GameConfig.flightSprite.setMirrored(false);
					
					mirrored=false;
		        	if(this.targetAngle>=245&&this.targetAngle<290)
	    			{
	        	    	GameConfig.flightSprite= GameConfig.flightUp;
	         			this.spriteDir = 4;
	    			}
	        		if(this.targetAngle>=290&&this.targetAngle<335)
	        		{
	        			GameConfig.flightSprite= GameConfig.flightUpSide;
	        			this.spriteDir = 3;
	        		}
	        		
	
	    			if(this.targetAngle>=335&&this.targetAngle<=360||(this.targetAngle>=0&&this.targetAngle<20))
	    			{
	    				GameConfig.flightSprite= GameConfig.flightSide;
	    				this.spriteDir = 2;
	    			}
	    			
	    			if(this.targetAngle>=20&&this.targetAngle<65)
	    			{
	    				GameConfig.flightSprite= GameConfig.flightDownSide;
	    				this.spriteDir = 1;
	    			}
	    			if(this.targetAngle>=65&&this.targetAngle<110)
	    			{
	    				GameConfig.flightSprite= GameConfig.flightDown;
	    				this.spriteDir = 0;
	    			}
	    			
		        	
	    			if(this.targetAngle>=110&&this.targetAngle<155)
	    			{
	    				GameConfig.flightSprite= GameConfig.flightDownSide;
	    				GameConfig.flightSprite.setMirrored(true);
	    				mirrored=true;
	    				this.spriteDir = 1;
	    			}
	    			
		        	if(this.targetAngle>=155&&this.targetAngle<200)
		        	{
		        		GameConfig.flightSprite= GameConfig.flightSide;
		        		GameConfig.flightSprite.setMirrored(true);
		        		mirrored=true;
		        		this.spriteDir = 2;
		        	}
		        	
		
		        	
		        	if(this.targetAngle>=200&&this.targetAngle<245)
		        	{
		        		GameConfig.flightSprite= GameConfig.flightUpSide;
		        		GameConfig.flightSprite.setMirrored(true);
		        		mirrored=true;
		        		this.spriteDir = 3;
		        	}
		
		    		
		    		GameConfig.flightSprite.setFrame(this.lowSpeed);
		
		    		GameConfig.flightSprite.setPosition(this.x - xOffset
							  - GameConfig.spriteOffsetX,
							  this.y - yOffset
							  - GameConfig.spriteHeight);
		        	GameConfig.flightSprite.paint(graphic);
		        	this.drawSprite(graphic, xOffset, yOffset);				}
				else
				{
					// Draws the Chaser before the car when targetAngle is 179 to 360, so it sits
					// behind a car facing up.
					this.drawHookInRange(graphic, xOffset, yOffset,179,360);
					// Team 0 and other teams use the same sector table as the flight sprite with
					// their own sprite sets; up is the default when no sector matches.
					if (this.track.getTeam() == 0)
					{
						mirrored=false;
						if(GameConfig.racerSprite!=null)
						{
							GameConfig.racerSprite.setMirrored(false);
						}

		        	GameConfig.racerSprite = GameConfig.teamAUp;
		        	
		        	if(this.targetAngle>=245&&this.targetAngle<290)
	    			{
		        		GameConfig.racerSprite = GameConfig.teamAUp;
		        		spriteDir=4;
	    			}
	        		
	        		
	        		if(this.targetAngle>=290&&this.targetAngle<335)
	        		{
	        			GameConfig.racerSprite = GameConfig.teamAUpSide;
	        			spriteDir=3;
	        		}
	        	  
	    			if(this.targetAngle>=335&&this.targetAngle<=360||(this.targetAngle>=0&&this.targetAngle<20))
	    			{
	    				GameConfig.racerSprite = GameConfig.teamASide;
	    				spriteDir=2;
	    			}
	    			
					if(this.targetAngle>=20&&this.targetAngle<65)
	    			{
						GameConfig.racerSprite = GameConfig.teamADownSide;
						spriteDir=1;
	    			}
					if(this.targetAngle>=65&&this.targetAngle<110)
					{
						GameConfig.racerSprite = GameConfig.teamADown;
						spriteDir=0;
					}
		        	
					if(this.targetAngle>=110&&this.targetAngle<155)
					{
						spriteDir=1;
						mirrored=true;
						GameConfig.racerSprite = GameConfig.teamADownSide;
						GameConfig.racerSprite.setMirrored(true);
					}

					
					
		        	if(this.targetAngle>=155&&this.targetAngle<200)
		        	{
		        		GameConfig.racerSprite = GameConfig.teamASide;
		        		GameConfig.racerSprite.setMirrored(true);
		        		spriteDir=2;
		        		mirrored=true;
		        	}
		        	
		        	if(this.targetAngle>=200&&this.targetAngle<245)
		        	{
		        		GameConfig.racerSprite = GameConfig.teamAUpSide;
		        		GameConfig.racerSprite.setMirrored(true);
		        		spriteDir=3;
		        		mirrored=true;
		        	}
		
	
	        		GameConfig.racerSprite.setFrame(animFrame >> 1);
	        		
	        		GameConfig.racerSprite.setPosition(this.x
							  - xOffset - GameConfig.spriteOffsetX,
			          this.y- yOffset- GameConfig.spriteHeight);
					
				}
				else
				{
					if (GameConfig.racerSprite != null)
					{
						GameConfig.racerSprite.setMirrored(false);
					}
					mirrored=false;

					GameConfig.racerSprite = GameConfig.teamBUp;
					if(this.targetAngle>=245&&this.targetAngle<290)
	    			{
						GameConfig.racerSprite = GameConfig.teamBUp;
	  		     		spriteDir=4;
	    			}
	        		
	        		
	        		if(this.targetAngle>=290&&this.targetAngle<335)
	        		{
	        			GameConfig.racerSprite = GameConfig.teamBUpSide;
	        			spriteDir=3;
	        		}
	        	  
	    			if(this.targetAngle>=335&&this.targetAngle<=360||(this.targetAngle>=0&&this.targetAngle<20))
	    			{
	    				GameConfig.racerSprite = GameConfig.teamBSide;
	 		     		spriteDir=2;
	    			}
	    			
					if(this.targetAngle >= 20 && this.targetAngle < 65)
					{
						GameConfig.racerSprite = GameConfig.teamBDownSide;
	    		     	spriteDir=1;
					}
					
					if(this.targetAngle >= 65 && this.targetAngle < 110)
					{
						GameConfig.racerSprite = GameConfig.teamBDown;
	  		     		spriteDir=0;
					}
		        	
					if(this.targetAngle >= 110 && this.targetAngle < 155)
					{
						GameConfig.racerSprite = GameConfig.teamBDownSide;
		  		     	spriteDir=1;
		  		     	mirrored=true;
						GameConfig.racerSprite.setMirrored(true);
					}

					
					
					if(this.targetAngle >= 155 && this.targetAngle < 200)
			        {
						GameConfig.racerSprite = GameConfig.teamBSide;
	  			     	spriteDir=2;
	  			     	mirrored=true;

			        	GameConfig.racerSprite.setMirrored(true);
			        }
		        	
		        	if(this.targetAngle >= 200 && this.targetAngle < 245)
		        	{
		        		GameConfig.racerSprite = GameConfig.teamBUpSide;
		        		GameConfig.racerSprite.setMirrored(true);
		        		spriteDir=3;
		  			    mirrored=true;
		        	}
	
	
					GameConfig.racerSprite.setFrame(animFrame >> 1);
					
					GameConfig.racerSprite.setPosition(this.x
							- xOffset - GameConfig.spriteOffsetX,
					        this.y - yOffset - GameConfig.spriteHeight);
		
					if(!this.commanded)
					{
						GameConfig.racerSprite.paint(graphic);
					}
						
				}
				// Paints whichever team sprite was set up above.
				GameConfig.racerSprite.paint(graphic);
				// Then draws the Chaser again, after the car, when targetAngle is 0 to 180.
				this.drawHookInRange(graphic, xOffset, yOffset,0,180);

				if (Game.getGrid() != null)
				{

					if (this.targetAngle >= 0 && this.targetAngle <= 180)
					{
						if (Chaser.hasTarget())
						{

							if(Chaser.getPiece()==this)
							{
								Chaser.draw(-xOffset, -yOffset,graphic);
							}
						}
					}
				}
				this.drawSprite(graphic,xOffset,yOffset);
							
			}		
		}
		}
	}
	
	/**
	 * Draws the Chaser only when it has a target, its piece is this car and targetAngle lies in
	 * the inclusive range; the grid and non-grid branches do the same.
	 */
	private void drawHookInRange(Graphics graphic, int xOffset, int yOffset,int fromAngle, int toAngle)
	{
		if (Game.getGrid() != null)
		{

			if (this.targetAngle >= fromAngle && this.targetAngle <= toAngle)
			{

				if (Chaser.hasTarget())
				{

					if(Chaser.getPiece()==this)
					{
						Chaser.draw(-xOffset, -yOffset,graphic);
					}
				}
			}
		}
		else
		{

			if (this.targetAngle >= fromAngle && this.targetAngle <= toAngle)
			{

				if (Chaser.hasTarget())
				{

					if(Chaser.getPiece()==this)
					{
						Chaser.draw(-xOffset, -yOffset,graphic);
					}
				}

			}

		}
	}

	/**
	 * Team 0 gets the team A skid set and any other team gets team B. pose 0, 1 and 2 pick up,
	 * side and down; any other value returns null.
	 */
	private static AnimatedSprite pickSprite(int team, int pose)
	{
		if(team==0)
		{
			if(pose==0)
 			{
				return GameConfig.teamASkidUp;
           	}
			if(pose==1)
			{
 			   return GameConfig.teamASkidSide;
			}
			if(pose==2)
			{
 			   return GameConfig.teamASkidDown;
			}
		}
		else
		{
			if(pose==0)
			{
				return GameConfig.teamBSkidUp;      			    	
 			}
			if(pose==1)
			{
 			   return GameConfig.teamBSkidSide;
			}
			if(pose==2)
			{
 			   return GameConfig.teamBSkidDown;
			}

		}
		return null;
	}

	/**
	 * Shows the charge bar for a commanded, active car. The bar image is centred across the sprite
	 * by barInset and clipped to a width equal to charge, so it fills as charge grows. Example:
	 * spriteWidth 40 and maxCharge 30 give an inset of 5 pixels.
	 */
	public final void drawBadge(Graphics g, int xOffset, int yOffset)
	{
		if(!this.commanded)
		{
			return;
		}
		if(!this.active )
		{
			return;
		}
		int barInset = (GameConfig.spriteWidth - GameConfig.maxCharge) >> 1;
		// clip the bar image to the current charge
		g.setClip(this.x - xOffset
				- GameConfig.spriteOffsetX + barInset,
				this.y - yOffset + 5, charge,
				GameConfig.chargeBarHeight);
		GameConfig.chargeBarImage.draw(g, this.x - xOffset
				- GameConfig.spriteOffsetX + barInset,
				this.y - yOffset + 5);
		// Restores the full-screen clip so later drawing is not cut to the bar.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
	
	/**
	 * Paints this.sprite with frame spriteDir, only for facings below 3. Offsets come from screen
	 * height bands and, in flight, from lowSpeed, mirroring and facing; slowDown adds the walking
	 * bob. Heights above 800 match no band, so the fields keep their previous offsets.
	 */
	private void drawSprite(Graphics g, int xOffset, int yOffset)
	{

		if(this.spriteDir<3)
		{
			this.spriteDirAdjustX=0;
			if(GameConfig.screenHeight<=220)
			{
				this.spriteDirAdjustY =- 4;
			}
			else
			if(GameConfig.screenHeight<=320)
			{
				this.spriteDirAdjustY =5;
			}
			else
			if(GameConfig.screenHeight<=432)
			{			
				this.spriteDirAdjustY =5;
			}
			else
			if(GameConfig.screenHeight<=640)
			{
		    	this.spriteDirAdjustX=-2;
		    	this.spriteDirAdjustY =8;
			}
			else
			if(GameConfig.screenHeight<=800)
			{
		    	this.spriteDirAdjustX=-2;
		    	this.spriteDirAdjustY =8;
			}
	    	if(this.inFlight)
	    	{
	    		if(this.lowSpeed==0)
	    		{
			    	this.spriteDirAdjustY =0;
			    	this.spriteDirAdjustX = 7;
			    	if(this.spriteDir==2)
			    	{
			    		if(this.mirrored)
			    		{
			    			this.spriteDirAdjustX = 12;
			    		}
			    		else
			    		{
			    			this.spriteDirAdjustX = 2;			    			
			    		}
					}
	    		}
	    		else
	    		{
			    	this.spriteDirAdjustY =0;
			    	this.spriteDirAdjustX = 7;
			    	if(this.spriteDir==1)
			    	{
				    	this.spriteDirAdjustY =-2;
			    		if(this.mirrored)
			    		{
				    		this.spriteDirAdjustX = 14;
			    		}
			    		else
			    		{
				    		this.spriteDirAdjustX = 2;
			    		}
					}			    	
			    	if(this.spriteDir==2)
			    	{
				    	this.spriteDirAdjustY =-4;
			    		if(this.mirrored)
			    		{
			    			this.spriteDirAdjustX = 21;
			    		}
			    		else
			    		{
			    			this.spriteDirAdjustX = -5;
			    		}
					}
	    		}
			}
			this.sprite.setMirrored(this.mirrored);
			

			this.sprite.setFrame(this.spriteDir);
			this.sprite.setPosition(
				this.x - xOffset
				- GameConfig.spriteOffsetX + this.spriteDirAdjustX, 
				this.y - yOffset
				- GameConfig.spriteHeight - this.spriteDirAdjustY+this.slowDown
				);
			this.sprite.paint(g);
			
		}
	}
	
	public final void unlock()
	{
		this.locked = false;
	}
	
	public final int getStartIndex()
	{
		return this.startIndex;
	}
	public final int getEndIndex()
	{
		return this.endIndex;
	}
	/**
	 * Goal point for uncommanded movement; update() heads here and stops within 3 pixels.
	 */
	public final void setGoal(int x,int y)
	{
		this.goalX=x;
		this.goalY=y;
	}
	/**
	 * Car value 1 is the player car, and getMatchup gives it its own row.
	 */
	public final boolean isPlayer()
	{
		return this.carVal==1;
	}
	/**
	 * Classes by carVal: one is 2 to 6, two is 7 to 11, three is 12 to 16, four is 17 to 21 and
	 * five is 22 to 26.
	 */
	private boolean isClassFive()
	{
		return this.carVal>21&&carVal<=26;
	}
	private boolean isClassOne()
	{
		return this.carVal>1&&carVal<7;
	}
	private boolean isClassTwo()
	{
		return this.carVal>6&&carVal<12;
	}
	private boolean isClassThree()
	{
		return this.carVal>11&&carVal<17;
	}
	private boolean isClassFour()
	{
		return this.carVal>16&&carVal<22;
	}

	/**
	 * 3 for the first or last value of a class, 2 otherwise: carVal 7 gives 3, 9 gives 2, and the
	 * player's 1 gives 2.
	 */
	public final int getTier()
	{
		return (this.firstOfClass||this.lastOfClass)?3:2;
	}

	/**
	 * On side 2 the car must be below cell row 11, on other sides above row 3, and in columns 2 to
	 * 12 either way; for example, cell (5, 12) on side 2 is in bounds.
	 */
	public final boolean isInBounds()
	{
		if(this.track.getSide()==2)
		{
			if(this.cellY>11&&this.cellX>1&&this.cellX<13 )
			{
				return true;
			}
		}
		else
		{
			if(this.cellY<3&& this.cellX>1&&this.cellX<13)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0, 5 or 10 from this car's class and the opponent's. The rows for classes one and
	 * two are equal, and a carVal outside 1 to 26 on either side gives 0. Examples: class one
	 * against class five gives 10, class five against class four gives 10, and class three against
	 * class three gives 0.
	 */
	public final int getMatchup(Racer opponent)
	{
		if(this.isClassOne())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 5;
			}
			if(opponent.isClassFour())
			{
				return 5;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		else
		if(this.isClassTwo())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 5;
			}
			if(opponent.isClassFour())
			{
				return 5;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		else
		if(this.isClassThree())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 0;
			}
			if(opponent.isClassFour())
			{
				return 5;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		else
		if(this.isClassFour())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 0;
			}
			if(opponent.isClassFour())
			{
				return 5;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		else
		if(this.isClassFive())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 5;
			}
			if(opponent.isClassFour())
			{
				return 10;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		else
		if(this.isPlayer())
		{
			if(opponent.isClassOne())
			{
				return 0;
			}
			if(opponent.isClassTwo())
			{
				return 0;
			}
			if(opponent.isClassThree())
			{
				return 5;
			}
			if(opponent.isClassFour())
			{
				return 10;
			}
			if(opponent.isClassFive())
			{
				return 10;
			}
			if(opponent.isPlayer())
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * hold stops movement in update() until stopBoost or stopSkid, even while input keeps setting
	 * canMove.
	 */
	public final void startBoost()
	{
		this.hold = true;

	}

	public final void stopBoost()
	{
		this.hold = false;
	}

	/**
	 * Enters skid mode. The lane comes from x against 226, angle starts at 0 or 180, and dir
	 * points horizontally toward x 226. hold is set, so update() does not move the car, and turns
	 * then tilt up to 90 degrees either way.
	 */
	public final void startSkid()
	{
		this.skidding=true;
		
		this.lane=this.x<226?0:1;
		this.tilt=0;
		
		if(this.lane==0)
		{
			this.angle=0;
			this.targetAngle=0;
		}
		else
		{
			this.angle=180;
			this.targetAngle=180;
		}
		
		Geometry.unitVectorTo(scratch,this.x,this.y,226,this.y);
		
		this.targetAngle= Geometry.angleOf(scratch[1],scratch[0]);
		this.dirX=scratch[0];
		this.dirY=scratch[1];
		this.hold = true;
	}

	/**
	 * Clears both skid and hold, so it also ends a hold started by startBoost.
	 */
	public final void stopSkid()
	{
		this.skidding=false;
		this.hold = false;
	}
	
	
}
