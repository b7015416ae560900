package sk.minotra.spf;

import platform.graphics.Graphics;

/**
 * Draws and hit-tests the top or bottom bar. Its layout assumes a 382-pixel-wide reference field
 * and a bottom line at y = 636.
 */
public final class Slider {
	private static int barColor = 5;
	private static int barOffset = 0;
	private int barWidth = 4 * GameAssets.barSegmentWidth - 2;
	private int trackWidth;
	private int trackHeight;
	private int trackRadius;
	private int knobRadius;
	private boolean topTrack = false;
	private boolean bottomTrack = false;
	private static int scrollY;
	private static int scrollLimit;
	private int scrollX = 382 - this.barWidth >> 1;
	private boolean leftHit = false;
	private boolean rightHit = false;
	private boolean fullWidth;
	public int sliderLength;
	private int startX;
	private int innerX;
	private int innerLength;
	private int hitPadding;
	private int touchAnchor;
	private static int drawX = 0;
	private static int drawY = 0;

	Slider(int x, int y, boolean top) {
		// trackRadius is the bar's length minus half a segment, scaled by 40/73. trackWidth is
		// twice that plus the length of barColor - 1 segments.
		this.trackWidth = ((barColor * GameAssets.barSegmentWidth - (GameAssets.barSegmentWidth >> 1)) * 40 / 73 << 1) + (barColor - 1) * GameAssets.barSegmentWidth;
		this.trackRadius = (barColor * GameAssets.barSegmentWidth - (GameAssets.barSegmentWidth >> 1)) * 40 / 73;
		// The factor 380/190 makes the height exactly twice the width.
		this.trackHeight = this.trackWidth * 380 / 190;
		this.knobRadius = 8 * this.trackRadius / 3;
		scrollY = 0;
		scrollLimit = 0;
		// The scroll statics are shared by every Slider. Each new instance overwrites them, so the
		// last one built decides the scroll position for all.
		scrollY = -GameAssets.topBarOffset;
		scrollLimit = 636;
		if (top) {
			this.topTrack = true;
		} else {
			this.bottomTrack = true;
		}

		this.sliderLength = barColor * GameAssets.barSegmentWidth - 10;
		this.startX = 382 - this.sliderLength >> 1;
		this.innerX = this.startX + 1;
		this.innerLength = this.sliderLength - 2;
		this.fullWidth = false;
	}

	final void resetScroll() {
		scrollY = 0;
		this.scrollX = GameAssets.screenWidth - this.barWidth >> 1;
		this.fullWidth = true;
	}

	/**
	 * leftHit covers the outer span widened by padding, and rightHit covers the inner span
	 * narrowed by it. The method returns true only when both hit and localY is more than
	 * hitPadding away from 12. Edge-only hits bounce the ball.
	 */
	final boolean checkCollision(int x, int y, int localY, int padding) {
		this.hitPadding = padding;
		this.touchAnchor = 12;
		this.leftHit = false;
		this.rightHit = false;
		if (this.topTrack && y - padding < 0) {
			if (x > this.startX - padding && x < this.startX + this.sliderLength + padding) {
				this.leftHit = true;
			}

			if (x > this.innerX + padding && x < this.innerX + this.innerLength - padding) {
				this.rightHit = true;
			}
		}

		// The bottom bar is only tested below the fixed line at y = 636.
		if (this.bottomTrack && y > 636) {
			if (x > this.startX - padding && x < this.startX + this.sliderLength + padding) {
				this.leftHit = true;
			}

			if (x > this.innerX + padding && x < this.innerX + this.innerLength - padding) {
				this.rightHit = true;
			}
		}

		if (this.leftHit) {
			if (Math.abs(localY - this.touchAnchor) <= this.hitPadding) {
				Ball.bounce();
				return false;
			}

			if (!this.rightHit) {
				Ball.bounce();
				return false;
			}
		}

		return this.rightHit && this.leftHit;
	}

	/**
	 * The bounds are recomputed from the current screen width instead of 382, so this check
	 * follows resetScroll's full-width layout.
	 */
	final boolean checkTopCollision(int x, int y, int pointerY) {
		int limit = GameAssets.topBar.getHeight() + GameAssets.topBarLower.getHeight();
		this.sliderLength = barColor * GameAssets.barSegmentWidth - 10;
		this.startX = GameAssets.screenWidth - this.sliderLength >> 1;
		this.innerX = this.startX + 1;
		this.innerLength = this.sliderLength - 2;
		int bound = limit;
		this.leftHit = false;
		this.rightHit = false;
		if (y < bound) {
			if (x > this.startX && x < this.startX + this.sliderLength) {
				this.leftHit = true;
			}

			if (x > this.innerX && x < this.innerX + this.innerLength) {
				this.rightHit = true;
			}

			if (this.leftHit && pointerY > GameAssets.ballLimitY - 5) {
				Ball.bounce();
			}

			if (this.rightHit && this.leftHit) {
				return true;
			}

			if (!this.rightHit && this.leftHit) {
				Ball.bounce();
			}
		}

		return false;
	}

	public final int getRight() {
		return this.scrollX + this.barWidth;
	}

	public final int getLeft() {
		return this.scrollX;
	}

	public final int getWidth() {
		return this.barWidth;
	}

	final void drawTrack(Graphics g1, int x, int y) {
		if (this.topTrack) {
			int localY = y;
			int localX = x;
			Graphics graphics = g1;
			Slider self = this;
			graphics.setClip(0, 0, graphics.getWidth(), graphics.getHeight());
			if (!self.fullWidth) {
				drawY = scrollY;
				// The bar is drawn as a left cap (frame 0), barColor - 2 middle pieces (frame 1)
				// and a right cap (frame 2). This needs barColor to be at least 2.
				drawX = (drawX = 382 - GameAssets.barSegmentWidth * barColor >> 1) - localX;
				drawY -= localY;
			} else {
				drawY = scrollY;
				drawX = (drawX = GameAssets.screenWidth - GameAssets.barSegmentWidth * barColor >> 1) - localX;
				drawY -= localY;
			}

			GameAssets.topBar.setFrame(0);
			GameAssets.topBar.setPosition(drawX, drawY);
			GameAssets.topBar.paint(graphics);

			int i;
			for (i = 0; i < barColor - 2; ++i) {
				GameAssets.topBar.setFrame(1);
				GameAssets.topBar.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.topBar.paint(graphics);
			}

			GameAssets.topBar.setFrame(2);
			GameAssets.topBar.setPosition(drawX + GameAssets.barSegmentWidth * (barColor - 1), drawY);
			GameAssets.topBar.paint(graphics);

		} else {
			int localY = y;
			int localX = x;
			Graphics graphics = g1;
			drawX = 382 - GameAssets.barSegmentWidth * barColor >> 1;
			drawY = scrollLimit - 3 * GameAssets.bottomBarEdge.getHeight() / 4;
			drawX -= localX;
			drawY -= localY;
			GameAssets.bottomBar.setFrame(0);
			GameAssets.bottomBar.setPosition(drawX, drawY);
			GameAssets.bottomBar.paint(graphics);

			int i;
			for (i = 0; i < barColor - 2; ++i) {
				GameAssets.bottomBar.setFrame(1);
				GameAssets.bottomBar.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.bottomBar.paint(graphics);
			}

			GameAssets.bottomBar.setFrame(2);
			GameAssets.bottomBar.setPosition(drawX + GameAssets.barSegmentWidth * (barColor - 1), drawY);
			GameAssets.bottomBar.paint(graphics);

		}
	}

	final void drawTrackBack(Graphics g1, int x, int y) {
		if (this.topTrack) {
			int localY = y;
			int localX = x;
			Graphics graphics = g1;
			Slider self = this;

			if (!this.fullWidth) {
				drawX = 382 - GameAssets.barSegmentWidth * barColor >> 1;
				drawY = (drawY = scrollY + GameAssets.topBar.getHeight()) - localY;
				drawX -= localX;
			} else {
				drawX = GameAssets.screenWidth - GameAssets.barSegmentWidth * barColor >> 1;
				drawY = (drawY = scrollY + GameAssets.topBar.getHeight()) - localY;
				drawX -= localX;
			}

			GameAssets.topBarLower.setFrame(0);
			GameAssets.topBarLower.setPosition(drawX, drawY);
			GameAssets.topBarLower.paint(graphics);

			int i;
			for (i = 0; i < barColor - 2; ++i) {
				GameAssets.topBarLower.setFrame(1);
				GameAssets.topBarLower.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.topBarLower.paint(graphics);
			}

			GameAssets.topBarLower.setFrame(2);
			GameAssets.topBarLower.setPosition(drawX + GameAssets.barSegmentWidth * (barColor - 1), drawY);
			GameAssets.topBarLower.paint(graphics);

			// The white marking drawn around the centre image is only drawn while a match exists.
			if (Match.getCurrent() != null) {
				int trackX = (382 - self.trackHeight >> 1) - localX;
				graphics.setColor(16777215);
				graphics.fillRect((382 - self.trackWidth >> 1) - localX, 0 - localY, self.trackWidth, self.trackRadius);
				graphics.fillRect(trackX, 0 - localY, self.trackHeight, self.knobRadius);
				GameAssets.centerImage.draw(graphics, (382 - GameAssets.centerImageWidth >> 1) - localX, self.knobRadius - (self.knobRadius - self.trackRadius >> 1) - localY);
			}
		} else {
			int localY = y;
			int localX = x;
			Graphics graphics = g1;
			Slider self = this;
			graphics.setClip(0, 0, graphics.getWidth(), graphics.getHeight());
			drawX = 382 - GameAssets.bottomBarSegmentWidth * barColor >> 1;
			drawY = scrollY;
			drawY = scrollLimit;
			drawX -= localX;
			drawY -= localY;
			graphics.setColor(16777215);
			graphics.fillRect((382 - self.trackWidth >> 1) - localX, 636 - self.trackRadius - localY, self.trackWidth, self.trackRadius);
			graphics.fillRect((382 - self.trackHeight >> 1) - localX, 636 - self.knobRadius - localY, self.trackHeight, self.knobRadius);
			GameAssets.centerImage.draw(graphics, (382 - GameAssets.centerImageWidth >> 1) - localX, 636 - self.knobRadius - localY + (self.knobRadius - self.trackRadius >> 1));
		}
	}
}
