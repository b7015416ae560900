/*
 * Tests a point against a bar's two hit spans and paints the bar as tiled sprite strips, with one
 * instance for each side. The constructor picks the side and sets the static basePos and baseY, so
 * each new instance resets them for all instances. reset, on any instance, sets basePos to 0 and
 * switches the top side's centring from the 453 layout to the screen width. checkHitTop and
 * checkHitBottom return true for a hit on both spans and call Wanderer.flipY on edge hits, while
 * drawBack and drawFront each paint one of the bar's two strips, drawFront adding an outline and a
 * dot.
 */
package sk.minotra.spf;

import engine.graphics.DrawContext;
import sk.minotra.game.GameScreen;

/**
 * A horizontal bar of six tiles, centred on a 453-wide layout. The top instance uses the top bar
 * sprites and the bottom instance the bottom ones.
 */
public final class Paddle {
	private static int segments = 6;
	private static int margin = 1;
	/**
	 * Four tiles less 6 pixels; getRightEdge adds it to centerOffset.
	 */
	private int sideOffset = 4 * GameScreen.goalDnFrameWidth - 6;
	/**
	 * bodyWidth and pinHeight size the rectangle drawFrame outlines.
	 */
	private int bodyWidth = 7 * GameScreen.goalDnFrameWidth;
	/**
	 * frameWidth and pinCapHeight size the outline drawFront draws, centred on the 453 layout.
	 */
	private int frameWidth = 11 * GameScreen.goalDnFrameWidth;
	private int pinHeight = 44;
	private int pinCapHeight = 132;
	private int originX;
	private int originY;
	private boolean topSide = false;
	private boolean bottomSide = false;
	/**
	 * Shared by all instances: basePos is the top strip's y, baseY the bottom strip's y.
	 */
	private static int basePos = 0;
	private static int baseY = 0;
	private int centerOffset = 453 - this.sideOffset >> 1;
	private boolean hitOuter = false;
	private boolean hitInner = false;
	/**
	 * False from the constructor, true after reset; picks 453 or the screen width when centring
	 * the top strips, while the bottom strips always use 453.
	 */
	private boolean lowered;
	private int armHeight = 25;
	public int width;
	private int leftX;
	private int midX;
	private int innerWidth;
	private int reach;
	private int reachY;
	/**
	 * Scratch position reused by the draw methods; nothing reads it between calls.
	 */
	private static int tmpX = 0;
	private static int tmpY = 0;

	public Paddle( int x, int y, boolean isTop ) {
		this.originX = x;
		this.originY = y;
		basePos = 0;
		baseY = 0;
		basePos = -GameScreen.goalUpTotalHeight;
		baseY = 664;
		if( isTop ) {
			this.topSide = true;
		} else {
			this.bottomSide = true;
		}
		// The inner span is the outer one less 3 pixels on each side. If goalDnFrameWidth were 30,
		// width is 168 and leftX (453 - 168) >> 1 = 142, so the outer span runs 142 to 310 and the
		// inner 145 to 307.
		this.width = segments * GameScreen.goalDnFrameWidth - 12;
		this.leftX = 453 - this.width >> 1;
		this.midX = this.leftX + 3;
		this.innerWidth = this.width - 6;
		this.lowered = false;
	}

	/**
	 * Leaves width and leftX as the constructor set them; only checkHitBottom recomputes those
	 * from the screen width.
	 */
	public final void reset() {
		basePos = 0;
		this.centerOffset = GameScreen.screenWidth - this.sideOffset >> 1;
		this.lowered = true;
	}

	/**
	 * The outer span is widened by ballRadius and the inner span narrowed by it. A hit inside both
	 * returns true. A hit on the outer span only, or a hit within reach of reachY, flips the
	 * wanderer's y and returns false.
	 */
	public final boolean checkHitTop( int x, int y, int ballHeight, int ballRadius ) {
		// With ballRadius 5, reach is 6, so a ball on the outer span bounces when its height is
		// within 6 of crossbarHeight + 1. The span tests are strict, so x exactly on an edge
		// misses.
		this.reach = ballRadius + margin;
		this.reachY = GameScreen.crossbarHeight + margin;
		this.hitOuter = false;
		this.hitInner = false;
		// The top bar is tested only once y - ballRadius goes above 0, and the bottom bar only once
		// y passes 664.
		if( this.topSide && y - ballRadius < 0 ) {
			if( x > this.leftX - ballRadius && x < this.leftX + this.width + ballRadius ) {
				this.hitOuter = true;
			}
			if( x > this.midX + ballRadius && x < this.midX + this.innerWidth - ballRadius ) {
				this.hitInner = true;
			}
		}
		if( this.bottomSide && y > 664 ) {
			if( x > this.leftX - ballRadius && x < this.leftX + this.width + ballRadius ) {
				this.hitOuter = true;
			}
			if( x > this.midX + ballRadius && x < this.midX + this.innerWidth - ballRadius ) {
				this.hitInner = true;
			}
		}
		// The height check comes before the span check, so it wins even over a hit on both spans.
		if( this.hitOuter ) {
			if( Math.abs( ballHeight - this.reachY ) <= this.reach ) {
				Wanderer.flipY();
				return false;
			}
			if( !this.hitInner ) {
				Wanderer.flipY();
				return false;
			}
		}
		if( this.hitInner && this.hitOuter ) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike checkHitTop, centres the spans on the screen width, overwriting width and leftX for
	 * later calls as well, and widens nothing by a ball radius. Only y above the combined height
	 * of the two top-strip sprites is tested.
	 */
	public final boolean checkHitBottom( int x, int y, int ballHeight ) {
		int barBottom = GameScreen.goalUpSprite.getHeight() + GameScreen.goalUpBtmSprite.getHeight();
		this.width = segments * GameScreen.goalDnFrameWidth - 12;
		this.leftX = GameScreen.screenWidth - this.width >> 1;
		this.midX = this.leftX + 3;
		this.innerWidth = this.width - 6;
		this.hitOuter = false;
		this.hitInner = false;
		if( y < barBottom ) {
			if( x > this.leftX && x < this.leftX + this.width ) {
				this.hitOuter = true;
			}
			if( x > this.midX && x < this.midX + this.innerWidth ) {
				this.hitInner = true;
			}
			// This check does not return, so a hit on both spans still returns true after flipY,
			// and an outer-only hit above that height calls flipY a second time below.
			if( this.hitOuter && ballHeight > GameScreen.crossbarHeight - 5 ) {
				Wanderer.flipY();
			}
			if( this.hitInner && this.hitOuter ) {
				return true;
			}
			if( !this.hitInner && this.hitOuter ) {
				Wanderer.flipY();
				return false;
			}
		}
		return false;
	}

	public final int getRightEdge() {
		return this.centerOffset + this.sideOffset;
	}

	public final int getCenterOffset() {
		return this.centerOffset;
	}

	public final int getSideOffset() {
		return this.sideOffset;
	}

	/**
	 * Resets the clip to the whole surface, then outlines in white a bodyWidth by pinHeight box at
	 * the origin shifted by the camera.
	 */
	public final void drawFrame( DrawContext gfx, int camX, int camY ) {
		gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
		gfx.setColor( 16777215 );
		gfx.drawRect( this.originX - camX, this.originY - camY, this.bodyWidth, this.pinHeight );
	}

	/**
	 * Each strip is six tiles goalDnFrameWidth apart: frame 0 on the left, frame 1 for the four
	 * middle tiles, frame 2 on the right.
	 */
	public final void drawBack( DrawContext gfx, int camX, int camY ) {
		if( this.topSide ) {
			gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
			if( !this.lowered ) {
				tmpY = basePos;
				tmpX = 453 - GameScreen.goalDnFrameWidth * segments >> 1;
				tmpX -= camX;
				tmpY -= camY;
			} else {
				tmpY = basePos;
				tmpX = GameScreen.screenWidth - GameScreen.goalDnFrameWidth * segments >> 1;
				tmpX -= camX;
				tmpY -= camY;
			}
			GameScreen.goalUpSprite.setFrame( 0 );
			GameScreen.goalUpSprite.setPosition( tmpX, tmpY );
			GameScreen.goalUpSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.goalUpSprite.setFrame( 1 );
				GameScreen.goalUpSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( i + 1 ), tmpY );
				GameScreen.goalUpSprite.paint( gfx );
			}
			GameScreen.goalUpSprite.setFrame( 2 );
			GameScreen.goalUpSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( segments - 1 ), tmpY );
			GameScreen.goalUpSprite.paint( gfx );
		} else {
			tmpX = 453 - GameScreen.goalDnFrameWidth * segments >> 1;
			// Raised by the height difference so its bottom edge meets the bottom of the strip
			// drawFront draws at baseY.
			tmpY = baseY + GameScreen.goalDnBtmSprite.getHeight() - GameScreen.goalDnSprite.getHeight();
			tmpX -= camX;
			tmpY -= camY;
			GameScreen.goalDnSprite.setFrame( 0 );
			GameScreen.goalDnSprite.setPosition( tmpX, tmpY );
			GameScreen.goalDnSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.goalDnSprite.setFrame( 1 );
				GameScreen.goalDnSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( i + 1 ), tmpY );
				GameScreen.goalDnSprite.paint( gfx );
			}
			GameScreen.goalDnSprite.setFrame( 2 );
			GameScreen.goalDnSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( segments - 1 ), tmpY );
			GameScreen.goalDnSprite.paint( gfx );
		}
	}

	public final void drawFront( DrawContext gfx, int camX, int camY ) {
		int frameLeft;
		int pinLeft;
		int pinTop;
		if( this.topSide ) {
			if( !this.lowered ) {
				tmpX = 453 - GameScreen.goalDnFrameWidth * segments >> 1;
				// Placed directly under the strip drawBack draws at basePos.
				tmpY = basePos + GameScreen.goalUpSprite.getHeight();
				tmpY -= camY;
				tmpX -= camX;
			} else {
				tmpX = GameScreen.screenWidth - GameScreen.goalDnFrameWidth * segments >> 1;
				tmpY = basePos + GameScreen.goalUpSprite.getHeight();
				tmpY -= camY;
				tmpX -= camX;
			}
			GameScreen.goalUpBtmSprite.setFrame( 0 );
			GameScreen.goalUpBtmSprite.setPosition( tmpX, tmpY );
			GameScreen.goalUpBtmSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.goalUpBtmSprite.setFrame( 1 );
				GameScreen.goalUpBtmSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( i + 1 ), tmpY );
				GameScreen.goalUpBtmSprite.paint( gfx );
			}
			GameScreen.goalUpBtmSprite.setFrame( 2 );
			GameScreen.goalUpBtmSprite.setPosition( tmpX + GameScreen.goalDnFrameWidth * ( segments - 1 ), tmpY );
			GameScreen.goalUpBtmSprite.paint( gfx );
			// The outline covers y 0 to 132 across frameWidth, and the dot, centred across 453,
			// sits at 132 - (132 - 44) / 2 = 88.
			if( MatchScreen.getBoard() != null ) {
				frameLeft = 453 - this.frameWidth >> 1;
				pinLeft = frameLeft - camX;
				pinTop = 0 - camY;
				gfx.setColor( 16777215 );
				gfx.drawRect( pinLeft, pinTop, this.frameWidth, this.pinCapHeight );
				GameScreen.dotImage.draw( gfx, ( 453 - GameScreen.dotWidth >> 1 ) - camX, this.pinCapHeight - ( this.pinCapHeight - this.pinHeight >> 1 ) - camY );
			}
		} else {
			gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
			// Tiled by goalDnBtmFrameWidth and placed at baseY, the y that drawBack lines its
			// strip up with.
			tmpX = 453 - GameScreen.goalDnBtmFrameWidth * segments >> 1;
			tmpY = basePos;
			tmpY = baseY;
			tmpX -= camX;
			tmpY -= camY;
			GameScreen.goalDnBtmSprite.setFrame( 0 );
			GameScreen.goalDnBtmSprite.setPosition( tmpX, tmpY );
			GameScreen.goalDnBtmSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.goalDnBtmSprite.setFrame( 1 );
				GameScreen.goalDnBtmSprite.setPosition( tmpX + GameScreen.goalDnBtmFrameWidth * ( i + 1 ), tmpY );
				GameScreen.goalDnBtmSprite.paint( gfx );
			}
			GameScreen.goalDnBtmSprite.setFrame( 2 );
			GameScreen.goalDnBtmSprite.setPosition( tmpX + GameScreen.goalDnBtmFrameWidth * ( segments - 1 ), tmpY );
			GameScreen.goalDnBtmSprite.paint( gfx );
			frameLeft = 453 - this.frameWidth >> 1;
			pinLeft = frameLeft - camX;
			// The outline spans y 664 - 132 = 532 to 664, and the dot sits at 532 + (132 - 44) / 2
			// = 576.
			pinTop = 664 - this.pinCapHeight - camY;
			gfx.setColor( 16777215 );
			gfx.drawRect( pinLeft, pinTop, this.frameWidth, this.pinCapHeight );
			GameScreen.dotImage.draw( gfx, ( 453 - GameScreen.dotWidth >> 1 ) - camX, 664 - this.pinCapHeight - camY + ( this.pinCapHeight - this.pinHeight >> 1 ) );
		}
	}
}
