/*
 * Places and draws a bar made of segment sprites at the top or bottom of a playfield, tests
 * whether a point reaches it, and draws filled rectangles and a centre image beside it. The
 * constructor derives the sizes from GameAssets.barSegmentWidth and chooses top or bottom.
 * checkCollision and checkTopCollision share the span fields, and checkTopCollision recentres them
 * on the screen width. scrollY, scrollLimit, drawX and drawY are static, so all instances share
 * them. The drawing methods subtract their x and y arguments from every position.
 */
package sk.minotra.spf;

import platform.graphics.Graphics;

public final class Slider {
	/**
	 * Only read in this class, so every size below depends just on barSegmentWidth.
	 */
	private static int segmentCount = 5;
	private static int barOffset = 0;
	/**
	 * barWidth is four segments minus 2 pixels; it must stay declared before scrollX, whose
	 * initializer reads it.
	 */
	private int barWidth = 4 * GameAssets.barSegmentWidth - 2;
	private int trackWidth;
	private int trackHeight;
	private int trackRadius;
	private int knobRadius;
	private boolean topTrack = false;
	private boolean bottomTrack = false;
	/**
	 * Shared by all instances: each constructor sets scrollY to minus topBarOffset and scrollLimit
	 * to 636, and resetScroll zeroes scrollY for every instance at once.
	 */
	private static int scrollY;
	private static int scrollLimit;
	private int scrollX = 382 - this.barWidth >> 1;
	private boolean outerHit = false;
	private boolean innerHit = false;
	/**
	 * false centres the drawn bars within 382, true within screenWidth; only resetScroll sets it
	 * to true.
	 */
	private boolean fullWidth;
	public int sliderLength;
	private int startX;
	private int innerX;
	private int innerLength;
	/**
	 * Stored by checkCollision for its localY test against touchAnchor.
	 */
	private int hitPadding;
	private int touchAnchor;
	private static int drawX = 0;
	private static int drawY = 0;

	Slider(int x, int y, boolean top) {
		// trackRadius is the bar's length minus half a segment, scaled by 40/73. trackWidth is
		// twice that plus the length of segmentCount - 1 segments.
		this.trackWidth = ((segmentCount * GameAssets.barSegmentWidth - (GameAssets.barSegmentWidth >> 1)) * 40 / 73 << 1) + (segmentCount - 1) * GameAssets.barSegmentWidth;
		// Worked example with barSegmentWidth 20: (100 - 10) * 40 / 73 = 49 after integer
		// division, so trackWidth is 49 * 2 + 80 = 178, trackHeight 356 and knobRadius 392 / 3 =
		// 130.
		this.trackRadius = (segmentCount * GameAssets.barSegmentWidth - (GameAssets.barSegmentWidth >> 1)) * 40 / 73;
		// 380 / 190 makes trackHeight exactly twice trackWidth; drawTrackBack uses these values as
		// rectangle widths and heights.
		this.trackHeight = this.trackWidth * 380 / 190;
		this.knobRadius = 8 * this.trackRadius / 3;
		// Because these fields are static, building one Slider resets the scroll state seen by all
		// the others.
		scrollY = 0;
		scrollLimit = 0;
		scrollY = -GameAssets.topBarOffset;
		scrollLimit = 636;
		if (top) {
			this.topTrack = true;
		} else {
			this.bottomTrack = true;
		}

		// The hit span is the bar length minus 10, centred within 382, and the inner span trims
		// one pixel from each end.
		this.sliderLength = segmentCount * GameAssets.barSegmentWidth - 10;
		this.startX = 382 - this.sliderLength >> 1;
		this.innerX = this.startX + 1;
		this.innerLength = this.sliderLength - 2;
		this.fullWidth = false;
	}

	/**
	 * Moves getLeft, getRight and drawing onto screen-width centring for this instance only, while
	 * the zeroed scrollY applies to all instances.
	 */
	final void resetScroll() {
		scrollY = 0;
		this.scrollX = GameAssets.screenWidth - this.barWidth >> 1;
		this.fullWidth = true;
	}

	/**
	 * outerHit covers the outer span widened by padding, and innerHit covers the inner span
	 * narrowed by it. The method returns true only when both hit and localY is more than
	 * hitPadding away from 12. Edge-only hits bounce the ball.
	 */
	final boolean checkCollision(int x, int y, int localY, int padding) {
		this.hitPadding = padding;
		this.touchAnchor = 12;
		this.outerHit = false;
		this.innerHit = false;
		// Top hits need y below padding, and bottom hits need y beyond 636. Example: startX 100,
		// sliderLength 90 and padding 5 give an outer span (95, 195) and an inner span (106, 184),
		// so x 190 hits only the outer span and bounces.
		if (this.topTrack && y - padding < 0) {
			if (x > this.startX - padding && x < this.startX + this.sliderLength + padding) {
				this.outerHit = true;
			}

			if (x > this.innerX + padding && x < this.innerX + this.innerLength - padding) {
				this.innerHit = true;
			}
		}

		if (this.bottomTrack && y > 636) {
			if (x > this.startX - padding && x < this.startX + this.sliderLength + padding) {
				this.outerHit = true;
			}

			if (x > this.innerX + padding && x < this.innerX + this.innerLength - padding) {
				this.innerHit = true;
			}
		}

		if (this.outerHit) {
			if (Math.abs(localY - this.touchAnchor) <= this.hitPadding) {
				Ball.bounce();
				return false;
			}

			if (!this.innerHit) {
				Ball.bounce();
				return false;
			}
		}

		// Reached with outerHit false or with both flags true; without an outer hit nothing
		// bounces and the result is false.
		return this.innerHit && this.outerHit;
	}

	/**
	 * The limit is the two top sprites' combined height, and the spans are unpadded and recentred
	 * on screenWidth. These fields persist, so later checkCollision calls use the recentred spans.
	 * An outer hit with pointerY greater than ballLimitY - 5 bounces the ball even when true is
	 * then returned.
	 */
	final boolean checkTopCollision(int x, int y, int pointerY) {
		int limit = GameAssets.topBar.getHeight() + GameAssets.topBarLower.getHeight();
		this.sliderLength = segmentCount * GameAssets.barSegmentWidth - 10;
		this.startX = GameAssets.screenWidth - this.sliderLength >> 1;
		this.innerX = this.startX + 1;
		this.innerLength = this.sliderLength - 2;
		this.outerHit = false;
		this.innerHit = false;
		if (y < limit) {
			if (x > this.startX && x < this.startX + this.sliderLength) {
				this.outerHit = true;
			}

			if (x > this.innerX && x < this.innerX + this.innerLength) {
				this.innerHit = true;
			}

			if (this.outerHit && pointerY > GameAssets.ballLimitY - 5) {
				Ball.bounce();
			}

			if (this.innerHit && this.outerHit) {
				return true;
			}

			if (!this.innerHit && this.outerHit) {
				Ball.bounce();
			}
		}

		return false;
	}

	public final int getRight() {
		// Bar spans start at scrollX, which the initializer centres within 382 and resetScroll
		// within screenWidth.
		return this.scrollX + this.barWidth;
	}

	public final int getLeft() {
		return this.scrollX;
	}

	public final int getWidth() {
		return this.barWidth;
	}

	final void drawTrack(Graphics g, int x, int y) {
		// The top bar resets the clip to the whole surface and follows the shared scrollY; the
		// bottom bar hangs from scrollLimit.
		if (this.topTrack) {
			g.setClip(0, 0, g.getWidth(), g.getHeight());
			if (!this.fullWidth) {
				drawY = scrollY;
				// The bar is drawn as a left cap (frame 0), segmentCount - 2 middle pieces (frame 1)
				// and a right cap (frame 2). This needs segmentCount to be at least 2.
				drawX = (drawX = 382 - GameAssets.barSegmentWidth * segmentCount >> 1) - x;
				drawY -= y;
			} else {
				drawY = scrollY;
				drawX = (drawX = GameAssets.screenWidth - GameAssets.barSegmentWidth * segmentCount >> 1) - x;
				drawY -= y;
			}

			GameAssets.topBar.setFrame(0);
			GameAssets.topBar.setPosition(drawX, drawY);
			GameAssets.topBar.paint(g);

			int i;
			for (i = 0; i < segmentCount - 2; ++i) {
				GameAssets.topBar.setFrame(1);
				GameAssets.topBar.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.topBar.paint(g);
			}

			GameAssets.topBar.setFrame(2);
			GameAssets.topBar.setPosition(drawX + GameAssets.barSegmentWidth * (segmentCount - 1), drawY);
			GameAssets.topBar.paint(g);

		} else {
			drawX = 382 - GameAssets.barSegmentWidth * segmentCount >> 1;
			// The bottom bar starts three quarters of the edge image height above scrollLimit,
			// e.g. 636 - 3 * 20 / 4 = 621 for a 20-pixel edge.
			drawY = scrollLimit - 3 * GameAssets.bottomBarEdge.getHeight() / 4;
			drawX -= x;
			drawY -= y;
			GameAssets.bottomBar.setFrame(0);
			GameAssets.bottomBar.setPosition(drawX, drawY);
			GameAssets.bottomBar.paint(g);

			int i;
			for (i = 0; i < segmentCount - 2; ++i) {
				GameAssets.bottomBar.setFrame(1);
				GameAssets.bottomBar.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.bottomBar.paint(g);
			}

			GameAssets.bottomBar.setFrame(2);
			GameAssets.bottomBar.setPosition(drawX + GameAssets.barSegmentWidth * (segmentCount - 1), drawY);
			GameAssets.bottomBar.paint(g);

		}
	}

	/**
	 * The top variant draws the lower bar layer one topBar height below scrollY and adds the
	 * rectangles and image only when Match.getCurrent() is non-null. The bottom variant always
	 * draws them, mirrored to end at 636.
	 */
	final void drawTrackBack(Graphics g, int x, int y) {
		if (this.topTrack) {

			if (!this.fullWidth) {
				drawX = 382 - GameAssets.barSegmentWidth * segmentCount >> 1;
				drawY = (drawY = scrollY + GameAssets.topBar.getHeight()) - y;
				drawX -= x;
			} else {
				drawX = GameAssets.screenWidth - GameAssets.barSegmentWidth * segmentCount >> 1;
				drawY = (drawY = scrollY + GameAssets.topBar.getHeight()) - y;
				drawX -= x;
			}

			GameAssets.topBarLower.setFrame(0);
			GameAssets.topBarLower.setPosition(drawX, drawY);
			GameAssets.topBarLower.paint(g);

			int i;
			for (i = 0; i < segmentCount - 2; ++i) {
				GameAssets.topBarLower.setFrame(1);
				GameAssets.topBarLower.setPosition(drawX + GameAssets.barSegmentWidth * (i + 1), drawY);
				GameAssets.topBarLower.paint(g);
			}

			GameAssets.topBarLower.setFrame(2);
			GameAssets.topBarLower.setPosition(drawX + GameAssets.barSegmentWidth * (segmentCount - 1), drawY);
			GameAssets.topBarLower.paint(g);

			if (Match.getCurrent() != null) {
				// Both rectangles start at y 0: trackWidth by trackRadius, then the wider
				// trackHeight by knobRadius. The image top is knobRadius minus half the height
				// difference, so with the example sizes it is 130 - 40 = 90.
				int trackX = (382 - this.trackHeight >> 1) - x;
				g.setColor(16777215);
				g.fillRect((382 - this.trackWidth >> 1) - x, 0 - y, this.trackWidth, this.trackRadius);
				g.fillRect(trackX, 0 - y, this.trackHeight, this.knobRadius);
				GameAssets.centerImage.draw(g, (382 - GameAssets.centerImageWidth >> 1) - x, this.knobRadius - (this.knobRadius - this.trackRadius >> 1) - y);
			}
		} else {
			g.setClip(0, 0, g.getWidth(), g.getHeight());
			drawX = 382 - GameAssets.bottomBarSegmentWidth * segmentCount >> 1;
			drawY = scrollY;
			drawY = scrollLimit;
			drawX -= x;
			drawY -= y;
			g.setColor(16777215);
			// Mirror of the top case: the rectangles end at 636, and the image top is 636 -
			// knobRadius + (knobRadius - trackRadius) / 2, which is 546 with the example sizes.
			g.fillRect((382 - this.trackWidth >> 1) - x, 636 - this.trackRadius - y, this.trackWidth, this.trackRadius);
			g.fillRect((382 - this.trackHeight >> 1) - x, 636 - this.knobRadius - y, this.trackHeight, this.knobRadius);
			GameAssets.centerImage.draw(g, (382 - GameAssets.centerImageWidth >> 1) - x, 636 - this.knobRadius - y + (this.knobRadius - this.trackRadius >> 1));
		}
	}
}
