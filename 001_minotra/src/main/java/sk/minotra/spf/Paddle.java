package sk.minotra.spf;

import compat.graphics.Graphics;

/**
 * A horizontal bar of six tiles, centred on a 453-wide layout. The left-side instance uses the top
 * bar sprites and the right-side instance the bottom ones.
 */
public final class Paddle {
	private static int segments = 6;
	private static int margin = 1;
	private int sideOffset = 4 * GameScreen.tileWidth - 6;
	private int bodyWidth = 7 * GameScreen.tileWidth;
	private int frameWidth = 11 * GameScreen.tileWidth;
	private int pinHeight = 44;
	private int pinCapHeight = 132;
	private int originX;
	private int originY;
	private boolean leftSide = false;
	private boolean rightSide = false;
	/**
	 * These are static, so every new Paddle resets them for all instances.
	 */
	private static int basePos = 0;
	private static int baseY = 0;
	private int centerOffset = 453 - this.sideOffset >> 1;
	private boolean hitLeft = false;
	private boolean hitRight = false;
	private boolean lowered;
	private int armHeight = 25;
	public int width;
	private int leftX;
	private int midX;
	private int innerWidth;
	private int reach;
	private int reachY;
	private static int tmpX = 0;
	private static int tmpY = 0;

	Paddle( int x, int y, boolean isLeft ) {
		this.originX = x;
		this.originY = y;
		basePos = 0;
		baseY = 0;
		// The top bar starts at minus the top inset; the bottom bar's y stays at 664.
		basePos = -GameScreen.topInset;
		baseY = 664;
		if( isLeft ) {
			this.leftSide = true;
		} else {
			this.rightSide = true;
		}
		// Six tiles minus 12 px. With a tile width of 16, width is 84, leftX is (453-84)>>1 = 184,
		// midX is 187, and innerWidth is 78.
		this.width = segments * GameScreen.tileWidth - 12;
		this.leftX = 453 - this.width >> 1;
		// The inner span sits 3 px inside each end of the bar.
		this.midX = this.leftX + 3;
		this.innerWidth = this.width - 6;
		this.lowered = false;
	}

	final void reset() {
		basePos = 0;
		// After reset, lowered makes the draw methods centre on screenWidth instead of 453.
		this.centerOffset = GameScreen.screenWidth - this.sideOffset >> 1;
		this.lowered = true;
	}

	/**
	 * The outer span is widened by bounce and the inner span narrowed by it. A hit inside both
	 * returns true. A hit on the outer span only, or a hit within reach of reachY, flips the
	 * wanderer's y and returns false.
	 */
	final boolean checkHitTop( int x, int y, int yOffset, int bounce ) {
		this.reach = bounce + margin;
		this.reachY = 28 + margin;
		this.hitLeft = false;
		this.hitRight = false;
		// The top bar is tested only once y - bounce goes above 0, and the bottom bar only once y
		// passes 664.
		if( this.leftSide && y - bounce < 0 ) {
			if( x > this.leftX - bounce && x < this.leftX + this.width + bounce ) {
				this.hitLeft = true;
			}
			if( x > this.midX + bounce && x < this.midX + this.innerWidth - bounce ) {
				this.hitRight = true;
			}
		}
		if( this.rightSide && y > 664 ) {
			if( x > this.leftX - bounce && x < this.leftX + this.width + bounce ) {
				this.hitLeft = true;
			}
			if( x > this.midX + bounce && x < this.midX + this.innerWidth - bounce ) {
				this.hitRight = true;
			}
		}
		if( this.hitLeft ) {
			// A hit within reach of reachY flips, even over the inner span.
			if( Math.abs( yOffset - this.reachY ) <= this.reach ) {
				Wanderer.flipY();
				return false;
			}
			if( !this.hitRight ) {
				Wanderer.flipY();
				return false;
			}
		}
		if( this.hitRight && this.hitLeft ) {
			return true;
		}
		return false;
	}

	final boolean checkHitBottom( int x, int y, int yOffset ) {
		// The hit zone reaches down to the bottom edge of the top bar plus its edge strip.
		int barBottom = GameScreen.topBarSprite.getHeight() + GameScreen.topEdgeSprite.getHeight();
		// Recomputes the bar geometry from screenWidth, overwriting the 453-based values set in
		// the constructor.
		this.width = segments * GameScreen.tileWidth - 12;
		this.leftX = GameScreen.screenWidth - this.width >> 1;
		this.midX = this.leftX + 3;
		this.innerWidth = this.width - 6;
		this.hitLeft = false;
		this.hitRight = false;
		if( y < barBottom ) {
			if( x > this.leftX && x < this.leftX + this.width ) {
				this.hitLeft = true;
			}
			if( x > this.midX && x < this.midX + this.innerWidth ) {
				this.hitRight = true;
			}
			if( this.hitLeft && yOffset > GameScreen.bottomLimit - 5 ) {
				Wanderer.flipY();
			}
			if( this.hitRight && this.hitLeft ) {
				return true;
			}
			if( !this.hitRight && this.hitLeft ) {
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

	final void drawFrame( Graphics gfx, int camX, int camY ) {
		gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
		gfx.setColor( 16777215 );
		gfx.fillRect( this.originX - camX, this.originY - camY, this.bodyWidth, this.pinHeight );
	}

	final void drawLeftSide( Graphics gfx, int camX, int camY ) {
		if( this.leftSide ) {
			gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
			if( !this.lowered ) {
				tmpY = basePos;
				tmpX = 453 - GameScreen.tileWidth * segments >> 1;
				tmpX -= camX;
				tmpY -= camY;
			} else {
				tmpY = basePos;
				tmpX = GameScreen.screenWidth - GameScreen.tileWidth * segments >> 1;
				tmpX -= camX;
				tmpY -= camY;
			}
			GameScreen.topBarSprite.setFrame( 0 );
			GameScreen.topBarSprite.setPosition( tmpX, tmpY );
			GameScreen.topBarSprite.paint( gfx );
			// A bar is end frame 0, then segments - 2 middle frames, then end frame 2. With six
			// segments that is four middle tiles.
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.topBarSprite.setFrame( 1 );
				GameScreen.topBarSprite.setPosition( tmpX + GameScreen.tileWidth * ( i + 1 ), tmpY );
				GameScreen.topBarSprite.paint( gfx );
			}
			GameScreen.topBarSprite.setFrame( 2 );
			GameScreen.topBarSprite.setPosition( tmpX + GameScreen.tileWidth * ( segments - 1 ), tmpY );
			GameScreen.topBarSprite.paint( gfx );
		} else {
			tmpX = 453 - GameScreen.tileWidth * segments >> 1;
			tmpY = baseY + GameScreen.bottomBarSprite.getHeight() - GameScreen.bottomEdgeSprite.getHeight();
			tmpX -= camX;
			tmpY -= camY;
			GameScreen.bottomEdgeSprite.setFrame( 0 );
			GameScreen.bottomEdgeSprite.setPosition( tmpX, tmpY );
			GameScreen.bottomEdgeSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.bottomEdgeSprite.setFrame( 1 );
				GameScreen.bottomEdgeSprite.setPosition( tmpX + GameScreen.tileWidth * ( i + 1 ), tmpY );
				GameScreen.bottomEdgeSprite.paint( gfx );
			}
			GameScreen.bottomEdgeSprite.setFrame( 2 );
			GameScreen.bottomEdgeSprite.setPosition( tmpX + GameScreen.tileWidth * ( segments - 1 ), tmpY );
			GameScreen.bottomEdgeSprite.paint( gfx );
		}
	}

	final void drawRightSide( Graphics gfx, int camX, int camY ) {
		int armCenterX;
		int pinLeft;
		int pinTop;
		if( this.leftSide ) {
			if( !this.lowered ) {
				tmpX = 453 - GameScreen.tileWidth * segments >> 1;
				// The edge strip sits directly under the top bar.
				tmpY = basePos + GameScreen.topBarSprite.getHeight();
				tmpY -= camY;
				tmpX -= camX;
			} else {
				tmpX = GameScreen.screenWidth - GameScreen.tileWidth * segments >> 1;
				tmpY = basePos + GameScreen.topBarSprite.getHeight();
				tmpY -= camY;
				tmpX -= camX;
			}
			GameScreen.topEdgeSprite.setFrame( 0 );
			GameScreen.topEdgeSprite.setPosition( tmpX, tmpY );
			GameScreen.topEdgeSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.topEdgeSprite.setFrame( 1 );
				GameScreen.topEdgeSprite.setPosition( tmpX + GameScreen.tileWidth * ( i + 1 ), tmpY );
				GameScreen.topEdgeSprite.paint( gfx );
			}
			GameScreen.topEdgeSprite.setFrame( 2 );
			GameScreen.topEdgeSprite.setPosition( tmpX + GameScreen.tileWidth * ( segments - 1 ), tmpY );
			GameScreen.topEdgeSprite.paint( gfx );
			if( Overlay.getActive() != null ) {
				armCenterX = 453 - this.frameWidth >> 1;
				pinLeft = armCenterX - camX;
				pinTop = 0 - camY;
				gfx.setColor( 16777215 );
				gfx.fillRect( pinLeft, pinTop, this.frameWidth, this.pinCapHeight );
				// The logo is centred in the cap: 132 - (132-44)/2 = 88, before the camera offset.
				GameScreen.logo.draw( gfx, ( 453 - GameScreen.logoWidth >> 1 ) - camX, this.pinCapHeight - ( this.pinCapHeight - this.pinHeight >> 1 ) - camY );
			}
		} else {
			gfx.setClip( 0, 0, gfx.getWidth(), gfx.getHeight() );
			tmpX = 453 - GameScreen.bottomTileWidth * segments >> 1;
			tmpY = basePos;
			// The bottom bar is always placed at baseY; the basePos value just above it is
			// overwritten.
			tmpY = baseY;
			tmpX -= camX;
			tmpY -= camY;
			GameScreen.bottomBarSprite.setFrame( 0 );
			GameScreen.bottomBarSprite.setPosition( tmpX, tmpY );
			GameScreen.bottomBarSprite.paint( gfx );
			for( int i = 0; i < segments - 2; ++i ) {
				GameScreen.bottomBarSprite.setFrame( 1 );
				GameScreen.bottomBarSprite.setPosition( tmpX + GameScreen.bottomTileWidth * ( i + 1 ), tmpY );
				GameScreen.bottomBarSprite.paint( gfx );
			}
			GameScreen.bottomBarSprite.setFrame( 2 );
			GameScreen.bottomBarSprite.setPosition( tmpX + GameScreen.bottomTileWidth * ( segments - 1 ), tmpY );
			GameScreen.bottomBarSprite.paint( gfx );
			armCenterX = 453 - this.frameWidth >> 1;
			pinLeft = armCenterX - camX;
			pinTop = 664 - this.pinCapHeight - camY;
			gfx.setColor( 16777215 );
			gfx.fillRect( pinLeft, pinTop, this.frameWidth, this.pinCapHeight );
			// The logo sits at 664 - 132 + 44 = 576, before the camera offset.
			GameScreen.logo.draw( gfx, ( 453 - GameScreen.logoWidth >> 1 ) - camX, 664 - this.pinCapHeight - camY + ( this.pinCapHeight - this.pinHeight >> 1 ) );
		}
	}
}
