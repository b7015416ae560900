/*
 * Models a paddle fixed to the top or bottom edge, which tests whether a point lands on it and
 * draws it in two sprite layers. The constructor picks the side and computes an outer horizontal
 * band and an inner band inset by 6 on each side. checkHitAt and handlePointer test a point
 * against these bands: they play a hit sound for some edge cases and return true only for points
 * inside both bands. drawTrack and drawOverlay paint left cap, repeated middle and right cap
 * frames. Static positions are shared by all instances, and recenter switches top-side centring
 * from 1275 to screenWidth.
 */
package sk.minotra.slider;

public final class SliderWidget {
    /**
     * Tiles across the paddle; the draw loops paint segmentCount - 2 middle frames between the two
     * caps, so 6 gives four middle tiles.
     */
    private static int segmentCount = 6;
    /**
     * Added both to the caller's margin and to the base depth in checkHitAt.
     */
    private static int hitMargin = 3;
    private int width = ((4 * GameCanvas.tileWidth) - 6);
    private int itemWidth = 7 * GameCanvas.tileWidth;
    private int labelBoxWidth = 11 * GameCanvas.tileWidth;
    private int innerHeight = 124;
    private int labelBoxHeight = 372;
    private int originX;
    private int originY;
    private boolean topSide = false;
    private boolean bottomSide = false;
    /**
     * Static, so every constructor call overwrites them for all instances, and recenter resets
     * topY for all of them too.
     */
    private static int topY;
    private static int bottomY;
    /**
     * Centred in 1275 until recenter recomputes it from screenWidth; getStartX and getEndX report
     * this span.
     */
    private int startX = ((1275 - this.width) >> 1);
    private boolean inOuter = false;
    private boolean inInner = false;
    private boolean centered;
    private int padding = 25;
    public int outerWidth;
    private int outerLeft;
    private int innerLeft;
    private int innerWidth;
    private int tolerance;
    private int referenceDepth;
    /**
     * Scratch positions shared by both draw methods; every branch assigns both before painting, so
     * no value carries over between calls.
     */
    private static int drawX = 0;
    private static int drawY = 0;

    /**
     * Exactly one of topSide and bottomSide becomes true, and every hit and draw method branches
     * on them.
     */
    SliderWidget(int originX, int originY, boolean isTop) {
        this.originX = originX;
        this.originY = originY;
        topY = 0;
        bottomY = 0;
        topY = -GameCanvas.topOffset;
        bottomY = 1870;
        if (isTop) {
            this.topSide = true;
        } else {
            this.bottomSide = true;
        }
        // With tileWidth 100: outerWidth = 542, outerLeft = (1275 - 542) >> 1 = 366, so the outer
        // band is 366..908 and the inner band is 372..902.
        this.outerWidth = (segmentCount * GameCanvas.tileWidth) - 58;
        this.outerLeft = ((1275 - this.outerWidth) >> 1);
        this.innerLeft = this.outerLeft + 6;
        this.innerWidth = this.outerWidth - 12;
        this.centered = false;
    }

    /**
     * Affects only startX and the top-side draw positions; handlePointer always centres on
     * screenWidth whether or not this was called.
     */
    final void recenter() {
        topY = 0;
        this.startX = (GameCanvas.screenWidth - this.width) >> 1;
        this.centered = true;
    }

    /**
     * Returns true only when the point is past this side's edge, inside both bands and with pointZ
     * more than tolerance away from referenceDepth. Inside the outer band, a depth within
     * tolerance, or a point outside the inner band, plays the hit sound and returns false.
     */
    final boolean checkHitAt(int pointX, int pointY, int pointZ, int margin) {
        this.tolerance = margin + hitMargin;
        // For example, margin 2 gives tolerance 5 and referenceDepth 84, so pointZ from 79 to 89
        // counts as a hit on the edge.
        this.referenceDepth = 81 + hitMargin;
        this.inOuter = false;
        this.inInner = false;
        // margin widens the outer band and narrows the inner one. With margin 2 and the bands
        // above, outer needs 364 < x < 910 and inner needs 374 < x < 900.
        if (this.topSide && pointY - margin < 0) {
            if (pointX > this.outerLeft - margin && pointX < (this.outerLeft + this.outerWidth) + margin) {
                this.inOuter = true;
            }
            if (pointX > this.innerLeft + margin && pointX < (this.innerLeft + this.innerWidth) - margin) {
                this.inInner = true;
            }
        }
        // The bottom test is not shifted by margin; only pointY above 1870 counts.
        if (this.bottomSide && pointY > 1870) {
            if (pointX > this.outerLeft - margin && pointX < (this.outerLeft + this.outerWidth) + margin) {
                this.inOuter = true;
            }
            if (pointX > this.innerLeft + margin && pointX < (this.innerLeft + this.innerWidth) - margin) {
                this.inInner = true;
            }
        }
        if (this.inOuter) {
            if (Math.abs(pointZ - this.referenceDepth) <= this.tolerance) {
                Sounds.playHit();
                return false;
            } else if (!this.inInner) {
                Sounds.playHit();
                return false;
            }
        }
        // Also covers a point outside both bands, which returns false without any sound.
        if (!this.inInner || !this.inOuter) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes both bands from screenWidth on every call, overwriting the constructor's values,
     * including the public outerWidth. Only points above the combined height of the two top
     * sprites are considered, whatever the side, and band edges are exclusive.
     */
    final boolean handlePointer(int pointX, int pointY, int pointZ) {
        int stackHeight = GameCanvas.topBackSprite.getHeight() + GameCanvas.topFrontSprite.getHeight();
        this.outerWidth = (segmentCount * GameCanvas.tileWidth) - 58;
        this.outerLeft = (GameCanvas.screenWidth - this.outerWidth) >> 1;
        this.innerLeft = this.outerLeft + 6;
        this.innerWidth = this.outerWidth - 12;
        this.inOuter = false;
        this.inInner = false;
        if (pointY < stackHeight) {
            if (pointX > this.outerLeft && pointX < this.outerLeft + this.outerWidth) {
                this.inOuter = true;
            }
            if (pointX > this.innerLeft && pointX < this.innerLeft + this.innerWidth) {
                this.inInner = true;
            }
            // This sound does not stop the method, so a point in both bands still returns true,
            // and an outer-only point plays the sound twice.
            if (this.inOuter && pointZ > GameCanvas.depthLimit - 5) {
                Sounds.playHit();
            }
            if (this.inInner && this.inOuter) {
                return true;
            }
            if (!this.inInner && this.inOuter) {
                Sounds.playHit();
            }
        }
        return false;
    }

    public final int getEndX() {
        return this.startX + this.width;
    }

    public final int getStartX() {
        return this.startX;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Resets the clip to the whole painter before filling, so an earlier clip cannot cut the
     * rectangle.
     */
    final void drawItem(engine.render.Painter graphics, int camX, int camY) {
        graphics.setClip(0, 0, graphics.getWidth(), graphics.getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(this.originX - camX, this.originY - camY, this.itemWidth, this.innerHeight);
    }

    // Draws the back layer of the paddle: left cap, middle segments, right cap.
    final void drawTrack(engine.render.Painter graphics, int camX, int camY) {
        if (this.topSide) {
            graphics.setClip(0, 0, graphics.getWidth(), graphics.getHeight());
            // Uncentred widgets centre on the fixed 1275 width, centred ones on screenWidth.
            if (!this.centered) {
                drawY = topY;
                // Centres segmentCount tiles, for example (1275 - 600) >> 1 = 337 with tileWidth
                // 100. camX and camY are subtracted from every position.
                drawX = ((1275 - GameCanvas.tileWidth * segmentCount) >> 1) - camX;
                drawY -= camY;
            } else {
                drawY = topY;
                drawX = ((GameCanvas.screenWidth - GameCanvas.tileWidth * segmentCount) >> 1) - camX;
                drawY -= camY;
            }
            GameCanvas.topBackSprite.setFrame(0);
            GameCanvas.topBackSprite.setPosition(drawX, drawY);
            GameCanvas.topBackSprite.paint(graphics);
            // With segmentCount 6, i runs 0..3, placing middle frames 1 to 4 tiles right of the
            // left cap; the right cap sits at 5 tiles.
            for (int i = 0; i < segmentCount - 2; i++) {
                GameCanvas.topBackSprite.setFrame(1);
                GameCanvas.topBackSprite.setPosition(drawX + ((i + 1) * GameCanvas.tileWidth), drawY);
                GameCanvas.topBackSprite.paint(graphics);
            }
            GameCanvas.topBackSprite.setFrame(2);
            GameCanvas.topBackSprite.setPosition(drawX + (GameCanvas.tileWidth * (segmentCount - 1)), drawY);
            GameCanvas.topBackSprite.paint(graphics);
            return;
        }
        // The bottom side ignores centered. The back layer's y is chosen so its lower edge matches
        // that of the front layer drawn at bottomY.
        drawX = (1275 - GameCanvas.tileWidth * segmentCount) >> 1;
        drawY = bottomY + GameCanvas.bottomFrontSprite.getHeight() - GameCanvas.bottomBackSprite.getHeight();
        drawX -= camX;
        drawY -= camY;
        GameCanvas.bottomBackSprite.setFrame(0);
        GameCanvas.bottomBackSprite.setPosition(drawX, drawY);
        GameCanvas.bottomBackSprite.paint(graphics);
        for (int i = 0; i < segmentCount - 2; i++) {
            GameCanvas.bottomBackSprite.setFrame(1);
            GameCanvas.bottomBackSprite.setPosition(drawX + ((i + 1) * GameCanvas.tileWidth), drawY);
            GameCanvas.bottomBackSprite.paint(graphics);
        }
        GameCanvas.bottomBackSprite.setFrame(2);
        GameCanvas.bottomBackSprite.setPosition(drawX + (GameCanvas.tileWidth * (segmentCount - 1)), drawY);
        GameCanvas.bottomBackSprite.paint(graphics);
    }

    // Draws the front layer of the paddle and the label box behind it.
    final void drawOverlay(engine.render.Painter graphics, int camX, int camY) {
        if (this.topSide) {
            if (!this.centered) {
                drawX = (1275 - GameCanvas.tileWidth * segmentCount) >> 1;
                // The front layer sits directly below the back layer, whose height sets the
                // offset.
                drawY = (topY + GameCanvas.topBackSprite.getHeight()) - camY;
                drawX -= camX;
            } else {
                drawX = (GameCanvas.screenWidth - GameCanvas.tileWidth * segmentCount) >> 1;
                drawY = (topY + GameCanvas.topBackSprite.getHeight()) - camY;
                drawX -= camX;
            }
            GameCanvas.topFrontSprite.setFrame(0);
            GameCanvas.topFrontSprite.setPosition(drawX, drawY);
            GameCanvas.topFrontSprite.paint(graphics);
            for (int i = 0; i < segmentCount - 2; i++) {
                GameCanvas.topFrontSprite.setFrame(1);
                GameCanvas.topFrontSprite.setPosition(drawX + ((i + 1) * GameCanvas.tileWidth), drawY);
                GameCanvas.topFrontSprite.paint(graphics);
            }
            GameCanvas.topFrontSprite.setFrame(2);
            GameCanvas.topFrontSprite.setPosition(drawX + (GameCanvas.tileWidth * (segmentCount - 1)), drawY);
            GameCanvas.topFrontSprite.paint(graphics);
            // On the top side the label box is drawn only when a multiplayer peer exists; the
            // bottom side always draws it.
            if (Multiplayer.getPeer() != null) {
                int boxX = ((1275 - this.labelBoxWidth) >> 1) - camX;
                graphics.setColor(16777215);
                graphics.fillRect(boxX, 0 - camY, this.labelBoxWidth, this.labelBoxHeight);
                // Before the camera shift, y = 372 - ((372 - 124) >> 1) = 248.
                GameCanvas.label.draw(graphics, ((1275 - GameCanvas.labelWidth) >> 1) - camX,
                        this.labelBoxHeight - ((this.labelBoxHeight - this.innerHeight) >> 1) - camY);
            }
            return;
        }
        graphics.setClip(0, 0, graphics.getWidth(), graphics.getHeight());
        // Spacing here uses baseTileWidth rather than tileWidth for the cap and segment offsets.
        drawX = (1275 - GameCanvas.baseTileWidth * segmentCount) >> 1;
        drawY = topY;
        drawY = bottomY;
        drawX -= camX;
        drawY -= camY;
        GameCanvas.bottomFrontSprite.setFrame(0);
        GameCanvas.bottomFrontSprite.setPosition(drawX, drawY);
        GameCanvas.bottomFrontSprite.paint(graphics);
        for (int i = 0; i < segmentCount - 2; i++) {
            GameCanvas.bottomFrontSprite.setFrame(1);
            GameCanvas.bottomFrontSprite.setPosition(drawX + ((i + 1) * GameCanvas.baseTileWidth), drawY);
            GameCanvas.bottomFrontSprite.paint(graphics);
        }
        GameCanvas.bottomFrontSprite.setFrame(2);
        GameCanvas.bottomFrontSprite.setPosition(drawX + (GameCanvas.baseTileWidth * (segmentCount - 1)), drawY);
        GameCanvas.bottomFrontSprite.paint(graphics);
        int boxX = ((1275 - this.labelBoxWidth) >> 1) - camX;
        graphics.setColor(16777215);
        // The box spans y 1498..1870 before the camera shift, and the label below is placed at
        // 1498 + 124 = 1622.
        graphics.fillRect(boxX, 1870 - this.labelBoxHeight - camY, this.labelBoxWidth, this.labelBoxHeight);
        GameCanvas.label.draw(graphics, ((1275 - GameCanvas.labelWidth) >> 1) - camX,
                1870 - this.labelBoxHeight - camY + ((this.labelBoxHeight - this.innerHeight) >> 1));
    }
}
