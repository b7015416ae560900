/*
 * Simulates a single ball whose state is kept almost entirely in static fields, so every Camera
 * instance shares one position, velocity, timer and holder. The position is held both as whole
 * pixels (cameraX/cameraY) and as 12-bit fixed point (posX/posY), and each writer has to keep the
 * two in step. While a Player is the target, update pins the ball to that player. panTo releases
 * it with a direction, a speed percent and a bounce arc, and update then moves it with decaying
 * speed, stops its timer at the bounds and lets nearby players catch it through followTarget.
 * panTo also traces the whole flight in advance to fill collisionGrid and the landing point read
 * by getClampedX/Y and getCellX/Y, using a 15 by 15 grid of 47 by 79 pixel cells.
 */
package sk.minotra.spf;

import platform.graphics.Graphics;

public final class Camera {
   private static Player target;
   private static Player follower;
   private static Team possessionTeam;
   private static GameMap map;
   private int holdTime = 1500;
   private int angle;
   private int amplitude;
   private int minAmplitude;
   private int decay;
   private int decayStep;
   private int maxHold = 180;
   private int[] screenPos;
   private static int cameraX = 0;
   private static int cameraY = 0;
   /**
    * Vertical lift of the ball, subtracted from the drawn y. It is zero while a player holds the
    * ball.
    */
   private static int height = 0;
   private int marginX;
   private int marginY;
   private static int deltaX;
   private static int deltaY;
   private static int posX = 0;
   private static int posY = 0;
   /**
    * Flight timer: elapsed counts up to duration, derived as accumulator >> 3.
    */
   private static int duration = 96;
   private static int elapsed = 0;
   private static int accumulator = 0;
   private static int step;
   private static int tileType;
   /**
    * Indexed [row][column]; a cell is set to 1 when the traced flight in panTo passes through it.
    */
   private static byte[][] collisionGrid = new byte[15][15];
   private static int cellX;
   private static int cellY;
   private static int targetX;
   private static int targetY;
   private static int pathX;
   private static int pathY;
   private static int[] speedTable = new int[100];
   private int targetScreenX;
   private int targetScreenY;
   private int panDuration;
   private int panHold;
   private int panValue;

   /**
    * Because the fields are static, constructing a Camera resets the shared ball position and
    * rebuilds the shared speedTable. A target point of (-1, -1) means none has been chosen yet.
    */
   Camera(int xPos, int yPos, GameMap mapRef) {
      this.marginX = 15;
      this.marginY = 20;
      this.angle = 0;
      this.screenPos = new int[2];
      cameraX = xPos;
      cameraY = yPos;
      posX = cameraX << 12;
      posY = cameraY << 12;
      map = mapRef;
      setTargetPosition(-1, -1);
      initSpeedTable();
   }

   // cumulative table used to turn a distance ratio back into a strength value
   private static void initSpeedTable() {
      step = 16;
      int increment = 16 >> 3;
      int delta = increment;
      speedTable[0] = 0;

      // The increment is 2, so speedTable[i] = i * (i + 1): 0, 2, 6, 12, up to 9900 at index 99.
      for(int i = 1; i < 100; ++i) {
         speedTable[i] = speedTable[i - 1] + delta;
         delta += increment;
      }

   }

   /**
    * Stops movement by zeroing the velocity, but leaves the holder, the timer and the arc
    * unchanged.
    */
   public static void setPosition(int screenX, int screenY) {
      cameraX = screenX;
      cameraY = screenY;
      // Positions are kept in the same 12-bit fixed point as the constructor and update.
      posX = cameraX << 12;
      posY = cameraY << 12;
      deltaX = 0;
      deltaY = 0;
   }

   public static void draw(int worldX, int worldY, Graphics g) {
      // worldX and worldY act as an offset added to the ball position, and height lifts the sprite
      // upward.
      Globals.ballSprite.draw(g, worldX + cameraX - Globals.ballOffset, worldY + cameraY - height - Globals.ballOffset);
   }

   public static int getSpeed() {
      return height;
   }

   /**
    * Also drops the ball to the ground by zeroing height.
    */
   public final void setHoldTime(int ms) {
      height = 0;
      this.holdTime = ms;
   }

   /**
    * Bounces instead of allowing a catch when the ball is free, its timer is still running and
    * height is at least reboundThreshold. It reverses the velocity, resyncs the fixed-point
    * position and halves the remaining time; for example, duration 96 and elapsed 40 restart the
    * timer at 28. Callers skip the catch when this returns true.
    */
   private boolean tryRecenter() {
      if(target != null) {
         return false;
      } else if(duration - elapsed == 0) {
         return false;
      } else if(height < Globals.reboundThreshold) {
         return false;
      } else {
         deltaX = -deltaX;
         deltaY = -deltaY;
         posX = cameraX << 12;
         posY = cameraY << 12;
         setDuration(duration - elapsed >> 1);
         return true;
      }
   }

   public final void update() {
      // While the ball is free, step 16 adds 2 to elapsed on each call, so a duration of 96 runs
      // out after 48 updates. The value is clamped so it never passes duration.
      if(!hasTarget() && duration - elapsed != 0) {
         accumulator += step;
         elapsed = accumulator >> 3;
         if(elapsed >= duration) {
            elapsed = duration;
         }
      }

      if(target == null) {
         if(World.getMatch() != null) {
            // During a match the timer stops once the ball leaves the field by more than 47 pixels
            // horizontally or 39 vertically. Outside a match the screen edges minus marginX and
            // marginY are used instead.
            if(cameraX < -47) {
               setDuration(0);
            }

            if(cameraX > GameMap.width + 47) {
               setDuration(0);
            }

            if(cameraY < -39) {
               setDuration(0);
            }

            if(cameraY > GameMap.height + 39 - Globals.ballSprite.getHeight()) {
               setDuration(0);
            }
         } else {
            if(cameraX < this.marginX) {
               setDuration(0);
            }

            if(cameraX > Globals.screenWidth - this.marginX) {
               setDuration(0);
            }

            if(cameraY < this.marginY) {
               setDuration(0);
            }

            if(cameraY > Globals.screenHeight - this.marginY) {
               setDuration(0);
            }
         }

         // The velocity is scaled by the current decay and accumulated in fixed point. The pixel
         // position is then derived from it so that fractions are not lost between frames.
         posX += deltaX * this.decay;
         posY += deltaY * this.decay;
         cameraX = posX >> 12;
         cameraY = posY >> 12;
         tileType = GameMap.getTileType(cameraX, cameraY);
         if(World.getMatch() != null) {
            // The home team is scanned first, so it wins when players of both teams are in range.
            this.searchTarget(0);
            this.searchTarget(1);
         } else if(World.getMatch() == null && !this.hasTarget() && height <= Globals.catchHeight && Scene.player.canReceive() && Math.abs(Scene.player.getX() - cameraX) < Globals.catchRange >> 1 && Math.abs(Scene.player.getY() - cameraY) < Globals.catchRange >> 1 && !this.tryRecenter()) {
            this.followTarget(Scene.player);
         }

         // height follows a sine arc that shrinks after every half period
         height = MathUtil.sin((long)this.angle) * this.amplitude >> 8;
         // angle takes the values 0, 12, … 180, so each arc lasts 16 updates before amplitude is
         // divided by 3. With amplitude 90 and minAmplitude 9, the arcs run at 90, 30 and 10, and
         // then amplitude is set to 0.
         if(this.angle < 180) {
            this.angle += 12;
         } else {
            this.angle = 0;
            this.amplitude /= 3;
            if(this.amplitude <= this.minAmplitude) {
               this.amplitude = 0;
            }
         }

         if(this.decay <= 0) {
            this.decay = 0;
         } else {
            this.decay -= this.decayStep;
         }
      } else {
         // A held ball is centred on the holder, offset by half the player size, and has no lift.
         // In a match with World.state 9 it is drawn holdOffsetY higher.
         height = 0;
         cameraX = target.offsetX(Globals.playerWidth >> 1);
         cameraY = target.offsetY(Globals.playerHeight >> 1);
         if(World.getMatch() != null && World.state == 9) {
            cameraY -= Globals.holdOffsetY;
         }
      }

   }

   /**
    * Releases any holder, clearing its hasBall flag, and stops both motion and the timer. height
    * and follower are left unchanged.
    */
   public static void reset() {
      deltaY = deltaX = 0;
      if(target != null) {
         target.setHasBall(false);
         target = null;
      }

      elapsed = 0;
      duration = 0;
      posX = cameraX << 12;
      posY = cameraY << 12;
   }

   public static void reverseY() {
      deltaY = -deltaY;
   }

   /**
    * A held ball counts as out whenever its y is outside 0..GameMap.height. A free ball counts
    * only while it is still moving outward, so one already heading back in is not reported.
    */
   public final boolean isOutOfBoundsY() {
      if(this.hasTarget()) {
         if(cameraY < 0) {
            return true;
         }

         if(cameraY > GameMap.height) {
            return true;
         }
      } else {
         if(cameraY < 0 && deltaY < 0) {
            return true;
         }

         if(cameraY > GameMap.height && deltaY > 0) {
            return true;
         }
      }

      return false;
   }

   public static boolean isOutOfBoundsX() {
      if(cameraX < 0) {
         return true;
      } else {
         return cameraX > GameMap.width;
      }
   }

   /**
    * Order matters: the velocity is cleared before the holder is set. The ball then snaps to the
    * holder's hold point, and any player that was waiting to receive is released. In a match, a
    * catch by team index 0 records the owner and moves the controlled player to y 0 or 1191,
    * depending on whether its side is 4.
    */
   public final void followTarget(Player player) {
      deltaX = 0;
      deltaY = 0;
      target = player;
      player.setHasBall(true);
      target.onBallReceived();
      Team team = target.getTeam();
      possessionTeam = team;
      team.takePossession();
      cameraX = target.getHoldX();
      cameraY = target.getHoldY();
      if(follower != null) {
         follower.setReceiving(false);
         follower = null;
      }

      if(World.getMatch() != null && player.getTeam().getIndex() == 0) {
         World.getMatch().setBallOwner(0, player.getId());
         if(World.getMatch().getControlledPlayer().getTeam().getSide() == 4) {
            World.getMatch().getControlledPlayer().moveTo(357, 0);
         } else {
            World.getMatch().getControlledPlayer().moveTo(357, 1191);
         }
      }

      if(World.getMatch() != null) {
         target.getTeam().refreshPositions();
      }

   }

   /**
    * Players 0 to 10 are checked in order, and the first one that can receive and lies inside the
    * square catch box takes the ball. With catchRange 40, both axis distances must be under 20
    * pixels.
    */
   private void searchTarget(int teamIndex) {
      if(!this.hasTarget()) {
         if(height <= Globals.catchHeight) {
            Team team = teamIndex == 0?map.getHomeTeam():map.getAwayTeam();

            for(int i = 0; i < 11; ++i) {
               if(team.getPlayer(i).canReceive() && Math.abs(team.getPlayer(i).getX() - cameraX) < Globals.catchRange >> 1 && Math.abs(team.getPlayer(i).getY() - cameraY) < Globals.catchRange >> 1) {
                  if(this.tryRecenter()) {
                     return;
                  }

                  this.followTarget(team.getPlayer(i));
                  return;
               }
            }
         }

      }
   }

   /**
    * Uses the same height and box test for one given player, but does not check canReceive.
    */
   public final void checkTarget(Player player) {
      if(!this.hasTarget()) {
         if(height <= Globals.catchHeight) {
            if(Math.abs(player.getX() - cameraX) < Globals.catchRange >> 1 && Math.abs(player.getY() - cameraY) < Globals.catchRange >> 1) {
               if(this.tryRecenter()) {
                  return;
               }

               this.followTarget(player);
            }

         }
      }
   }

   /**
    * Works only while the ball is held. It aims at the centre of the player's cell, so cell (3, 5)
    * gives the point (164, 434).
    */
   public final void focusOn(Player player, int pct) {
      if(target != null) {
         int toCellX = player.getCellX();
         int toCellY = player.getCellY();
         setCellCoords(toCellX, toCellY);
         setTargetPosition(toCellX * 47 + 23, toCellY * 79 + 39);
         MathUtil.direction(this.screenPos, target.getX(), target.getY(), targetX, targetY);
         this.panTo(this.screenPos[0], this.screenPos[1], pct);
      }
   }

   /**
    * Aims at the receiver's cell. If an opponent stands there, or the cell is more than 3 away,
    * the aim moves one row forward (down for side 2, up otherwise, clamped to 0..14). If that cell
    * is also occupied, the aim shifts one column toward the holder's column; a receiver at column
    * 0 or 14 in the holder's column shifts inward.
    */
   public final void moveToward(Player character, int pct) {
      if(target != null) {
         int toCellX = character.getCellX();
         int toCellY = character.getCellY();
         setTargetPosition(-1, -1);
         int dist = MathUtil.distance(target.getCellX(), target.getCellY(), toCellX, toCellY);
         Team other = character.getTeam() == map.getHomeTeam()?map.getAwayTeam():map.getHomeTeam();
         Player obstacle;
         if((obstacle = Tactics.playerAt(GameMap.getCell(toCellX, toCellY), other)) != null || dist > 3) {
            if(character.getTeam().getSide() == 2) {
               toCellY = Math.min(character.getCellY() + 1, 14);
            } else {
               toCellY = Math.max(character.getCellY() - 1, 0);
            }

            if((obstacle = Tactics.playerAt(GameMap.getCell(toCellX, toCellY), other)) != null) {
               if(target.getCellX() >= character.getCellX() && (target.getCellX() != character.getCellX() || target.getCellX() != 14)) {
                  if(target.getCellX() > character.getCellX() || target.getCellX() == character.getCellX() && target.getCellX() == 0) {
                     ++toCellX;
                  }
               } else {
                  --toCellX;
               }
            }
         }

         this.targetScreenX = toCellX * 47 + 23;
         this.targetScreenY = toCellY * 79 + 39;
         setCellCoords(toCellX, toCellY);
         setTargetPosition(this.targetScreenX, this.targetScreenY);
         MathUtil.direction(this.screenPos, target.getX(), target.getY(), targetX, targetY);
         // A negative pct asks for a computed speed. The larger axis distance in fixed point is
         // divided by that axis's direction component, and the matching speedTable interval gives
         // the speed. A ratio of 50 lies between 42 and 56, at index 6, so the speed is 11; a
         // ratio above 9900 leaves it at 0.
         if(pct < 0) {
            int dirX = this.screenPos[0];
            int dirY = this.screenPos[1];
            int dx = Math.abs(cameraX - this.targetScreenX);
            int dy = Math.abs(cameraY - this.targetScreenY);
            int ratio;
            if(dx > dy) {
               ratio = Math.abs((dx << 12) / dirX);
            } else {
               ratio = Math.abs((dy << 12) / dirY);
            }

            int speedPct = 0;

            for(int i = 0; i < 99; ++i) {
               if(ratio >= speedTable[i] && ratio <= speedTable[i + 1]) {
                  speedPct = i + 5;
                  break;
               }
            }

            this.panTo(dirX, dirY, speedPct);
         } else {
            this.panTo(this.screenPos[0], this.screenPos[1], pct);
         }

      }
   }

   public final void panTo(int dirX, int dirY, int speedPct) {
      // Values from 101 to 109 become 100. Values above 110 are kept and produce a flat shot with
      // no arc.
      if(speedPct > 100 && speedPct < 110) {
         speedPct = 100;
      }

      if(!World.active) {
         World.active = false;
      }

      if(target != null) {
         target.setKicking(false);
         target.setHasBall(false);
         deltaX = dirX;
         deltaY = dirY;
         posX = cameraX << 12;
         posY = cameraY << 12;
         // A speed of 50 gives a duration of 110, which lasts 55 updates, and a decay of 90.
         // panHold is 0 below 40 percent.
         this.panDuration = speedPct * 220 / 100;
         this.panHold = speedPct < 40?0:Globals.catchHeight * 20;
         this.panValue = this.panDuration;
         setDuration(this.panValue);
         setHoldTime(this.panHold);
         if(World.getMatch() != null) {
            World.getMatch().getHomeTeam().getPlayer(10).resetAction();
            World.getMatch().getAwayTeam().getPlayer(10).resetAction();
         }

         // The holder is cleared before the arc is set up, so the next update takes the
         // free-flight branch. With pct 50 and catchHeight 20, amplitude is 6 and minAmplitude is
         // 0.
         target = null;
         int pct = speedPct;
         this.angle = 0;
         this.amplitude = (pct - 30) * (3 * Globals.catchHeight / 2) / 100;
         this.minAmplitude = this.amplitude * 10 / 100;
         if(pct > 110) {
            this.amplitude = 0;
            this.minAmplitude = 0;
         }

         this.maxHold = 715 * this.maxHold / 715;
         this.decay = pct * 180 / 100;
         this.decayStep = Math.max(1, 2 * this.decay / 100);
         int progress = 1;
         int progressAcc = this.decay;
         int progressX = posX;
         int progressY = posY;
         collisionGrid = new byte[15][15];

         // trace the path ahead, marking crossed cells and the last point inside the field
         while(progress > 0) {
            // Reproduces update's motion step by step: move by the current decay, then reduce it
            // by decayStep. The loop stops after a step that used a decay of 0 or less. gridY is
            // reused here to hold the pixel x.
            progress = progressAcc;
            progressX += deltaX * progressAcc;
            progressY += deltaY * progressAcc;
            progressAcc -= this.decayStep;
            int gridX = (progressX >> 12) / 47;
            int gridY = (progressY >> 12) / 79;
            if(gridX >= 0 && gridX < 15 && gridY >= 0 && gridY < 15) {
               collisionGrid[gridY][gridX] = 1;
            }

            // The landing point keeps the last sample with x in 23..691 and y above 79. If no
            // sample qualifies, the previous path point stays.
            if((gridY = progressX >> 12) >= 23 && gridY < 692 && progressY >> 12 > 79) {
               pathX = progressX >> 12;
               pathY = progressY >> 12;
            }
         }

         cellX = pathX / 47;
         cellY = pathY / 79;
      }
   }

   private static void setCellCoords(int x, int y) {
      cellX = x;
      cellY = y;
   }

   public static int getCellX() {
      return cellX;
   }

   public static int getCellY() {
      return cellY;
   }

   public static int getTargetX() {
      return targetX;
   }

   public static int getTargetY() {
      return targetY;
   }

   private static void setTargetPosition(int x, int y) {
      targetX = x;
      targetY = y;
   }

   /**
    * Clamps the traced landing x to the range 23..692.
    */
   public static int getClampedX() {
      if(pathX < 23) {
         return 23;
      } else {
         return pathX > 692?692:pathX;
      }
   }

   /**
    * Clamps the traced landing y to the range 79..1112.
    */
   public static int getClampedY() {
      if(pathY < 79) {
         return 79;
      } else {
         return pathY > 1112?1112:pathY;
      }
   }

   private static void setDuration(int ms) {
      duration = ms;
      elapsed = 0;
      accumulator = 0;
   }

   public static int getProgressPercent() {
      // The divisor is a float, so a duration below 200 keeps its fraction; a duration of 0 gives
      // NaN, which the cast turns into 0.
      float progress = duration / 100.0F;
      // For example, duration 110 with elapsed 55 gives 50.
      return (int)(elapsed / progress);
   }

   public static int getRemaining() {
      return duration - elapsed;
   }

   public static int getTileType() {
      return tileType;
   }

   public static Team getPossessionTeam() {
      return possessionTeam;
   }

   public static Player getTarget() {
      return target;
   }

   public static boolean hasTarget() {
      return target != null;
   }

   public static int getX() {
      return cameraX;
   }

   public static int getY() {
      return cameraY;
   }

   public static int getCurrentSpeed() {
      return height;
   }

   public static void setFollower(Player source) {
      follower = source;
   }

   public static Player getFollower() {
      return follower;
   }

   public static int getDeltaX() {
      return deltaX;
   }

   public static int getDeltaY() {
      return deltaY;
   }

   /**
    * Integer division truncates toward zero, so small negative x values such as -10 also give
    * column 0.
    */
   public static int getTileCol() {
      return cameraX / 47;
   }

   public static int getTileRow() {
      return cameraY / 79;
   }
}
