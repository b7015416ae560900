package sk.minotra.game;

import engine.input.KeyCode;
import engine.input.KeyEvent;
import engine.graphics.DrawContext;
import engine.ui.GameCanvas;

/**
 * Tutorial screen driven by a state field: 1 loads assets on the first update, 3 shows a text
 * page, and 2 runs the interactive exercise picked by mode.
 */
public final class TutorialScreen implements GameView {
	private MyApplication app;
	private int mode;
	private int page=0;
	private int state;
	private static Actor grabbed;
	// actor the selected one currently touches; its label is drawn
	static Actor pressed;
	private SpriteSheet ballFrames;
	private SpriteSheet goalFrames;
	private Tray tray;
	private int lineSpacing=DrawUtil.trayHeight;
	private int lineYPos=0;
	private int pulse=0;
	private int radius=20;
	private int ringRadius=radius/2;
	static boolean paused=false;
	static Playfield board;
	private static int slotSize=25;
	private static boolean[] slotAvailable=new boolean[] { true, true, true };
	private static int[] slotX=new int[3];
	private static int[] slotY=new int[3];
	private int handVisible;
	private int button1x;
	private int button1y;
	private int button2y;
	static Actor ball;
	private static Actor goal;
	private static Actor backEdge;
	private static Actor leftEdge;
	private int htX;
	private String cupString;
	private int cupLeft;
	private String pageLabel;
	private int txTop;
	private static int markerColumn=0;
	private int targetX;
	private int targetY;
	private int columnOfs;
	private int rowOfs;
	private int handX;
	private int handY;
	private int frameTick;
	private int slideX;
	private int slideY;
	private int ballIndex;

	public TutorialScreen() {
		int[] offsets=new int[] { -30, 0, 30 };
		handVisible=0;
		frameTick=0;
		app=MyApplication.getInstance();
		// Starting in state 1 defers asset loading and object creation to the first update call,
		// so paint must not run state 2 drawing before that.
		state=1;
		paused=false;
	}

	/**
	 * Advances one frame; in state 3 or any other state it returns before repainting, so text
	 * pages repaint only from input handlers.
	 */
	public final void update(long dt) {
		if (state==1) {
			DrawUtil.loadAssets();
			ballFrames=new SpriteSheet(0, 4, null, GameData.images);
			goalFrames=new SpriteSheet(1, 2, null, GameData.images);
			board=new Playfield(DrawUtil.screenWidth>>1, 90, null);
			ball=new Actor(0, 2, 2, ballFrames);
			goal=new Actor(1, 4, 2, goalFrames);
			backEdge=new Actor(1, 2, 2, ballFrames);
			leftEdge=new Actor(2, 2, 2, ballFrames);
			tray=new Tray(0, 0, true);
			tray.open();
			loadPage();
			// After loading, the first text page is shown rather than an exercise.
			state=3;
		} else if (state==2) {
			ball.tick();
			goal.tick();
			if (mode==0) {
				trackBall();
			} else if (mode==1) {
				board.update();
				if (Playfield.isHolding())
					trackBall();
			} else if (mode==2) {
				board.update();
				if (Playfield.getCooldown()==0
						&& !Playfield.isHolding() && Playfield.getDelay()==0) {
					// Mode 2 counts a step each time the playfield position is released inside the
					// band between lineYPos and one tray height below it, then moves the band up
					// one tray height.
					if (Playfield.getY()>lineYPos && Playfield.getY()<=lineYPos+DrawUtil.trayHeight) {
						markerColumn++;
						lineYPos-=DrawUtil.trayHeight;
					}
					// Four counted steps end the exercise; with lineYPos set four tray heights
					// above the ball, the band has then climbed past that start line.
					if (markerColumn>=4) {
						state=3;
						loadPage();
					}
					// Re-attaching the ball each idle frame keeps it bound to the board between
					// drags.
					board.attach(ball);
				}
			} else if (mode==4) {
				board.update();
				checkCatch();
				pulse++;
				if (pulse>10)
					pulse=0;
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				if (ball.isMoving()
						&& ball.getY()>DrawUtil.screenHeight-(DrawUtil.handHeight<<1)) {
					loadPage();
					state=3;
				}
			} else if (mode==3) {
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				board.update();
				checkSlots();
				if (Playfield.getCooldown()==0 && !Playfield.isHolding()
						&& Playfield.getDelay()==0)
					board.attach(ball);
				if (tray.hitTest(Playfield.getX(),
						Playfield.getY(), Playfield.getDelay())) {
					if (Playfield.getCooldown()==0)
						checkSlots();
				}
				// Leaves the exercise only when all three slots are cleared; the loop breaks at
				// the first slot still available.
				int i=0;
				while (i<3) {
					if (slotAvailable[i])
						break;
					i++;
					if (i>2) {
						loadPage();
						state=3;
						break;
					}
				}
			} else if (mode==5) {
				pulse++;
				if (pulse>10)
					pulse=0;
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				board.update();
				checkCatch();
				if (ball.isMoving()
						&& ball.getY()>=DrawUtil.screenHeight-(DrawUtil.handHeight<<1)) {
					loadPage();
					state=3;
				}
			} else if (mode==6) {
				if (Playfield.getCooldown()==0
						&& !Playfield.isHolding() && Playfield.getDelay()==0)
					board.attach(grabbed);
				// The selected actor is skipped so it is not made to interact with itself.
				if (grabbed!=backEdge)
					board.interact(backEdge);
				if (grabbed!=leftEdge)
					board.interact(leftEdge);
				// Reset every frame so a label shows only while the moving selection touches
				// something; later checks win, so the ball takes priority over the edges.
				pressed=null;
				if (grabbed.isMoving()) {
					if (grabbed.collidesWith(backEdge))
						pressed=backEdge;
					if (grabbed.collidesWith(leftEdge))
						pressed=leftEdge;
					if (grabbed.collidesWith(ball))
						pressed=ball;
				}
				board.update();
				backEdge.tick();
				leftEdge.tick();
				// Mode 6 ends once something other than the ball is held, and page is forced to 7
				// so the text matches.
				if (Playfield.isHolding()
						&& Playfield.getHeld()!=ball) {
					page=7;
					state=3;
					loadPage();
				}
			} else if (mode==7) {
				if (Playfield.getCooldown()==0
						&& !Playfield.isHolding() && Playfield.getDelay()==0)
					board.attach(grabbed);
				if (grabbed!=backEdge)
					board.interact(backEdge);
				if (grabbed!=leftEdge)
					board.interact(leftEdge);
				pressed=null;
				if (grabbed.isMoving()) {
					if (grabbed.collidesWith(backEdge))
						pressed=backEdge;
					if (grabbed.collidesWith(leftEdge))
						pressed=leftEdge;
					if (grabbed.collidesWith(ball))
						pressed=ball;
				}
				board.update();
				backEdge.tick();
				leftEdge.tick();
				// Mode 7 is the reverse of mode 6: it ends once the ball itself is held, and jumps
				// to the final page 8.
				if (Playfield.isHolding()
						&& Playfield.getHeld()==ball) {
					page=8;
					state=3;
					loadPage();
				}
			}
			// The cursor is shown only while the selected actor moves; grabbed is set by loadStep,
			// so it is non-null in every mode.
			handVisible=0;
			if (grabbed.isMoving()) {
				handVisible=1;
			}
		} else {
			return;
		}
		((GameCanvas)app).repaint();
	}

	public final void paint(DrawContext g) {
		if (state==3) {
			draw(g);
			DrawUtil.drawFrame(g, 11, 12);
			DrawUtil.drawBorder(g, 2);
			DrawUtil.drawShade(g, 4);
			// Page 8 is the closing page, so only its panel is drawn, without page buttons or the
			// number.
			if (page==8) {
				DrawUtil.drawPanel(g, 0,
					DrawUtil.getBarTop());
				return;
			}
			htX=DrawUtil.screenWidth>>1;
			DrawUtil.buttonSprite.setFrame(0);
			DrawUtil.buttonSprite.setPosition(htX-10
					-DrawUtil.buttonWidth, txTop);
			DrawUtil.buttonSprite.draw(g);
			DrawUtil.buttonSprite.setFrame(1);
			DrawUtil.buttonSprite.setPosition(htX+10, txTop);
			DrawUtil.buttonSprite.draw(g);
			pageLabel=page+"";
			int tx=TextUtil.stringWidth(pageLabel)>>1;
			// Shift binds looser than subtraction, so this is half of the gap between button
			// height and line height, centring the number vertically.
			int ty=DrawUtil.buttonHeight-TextUtil.lineHeight()>>1;
			TextUtil.drawString(g, htX-tx, txTop+ty, pageLabel);
			// The panel starts at whichever is lower, the bar top or the line under the page
			// number, so it never covers that number.
			if (DrawUtil.getBarTop()>txTop)				
				DrawUtil.drawPanel(g, 0, DrawUtil.getBarTop());
			else
				DrawUtil.drawPanel(g, 0, txTop+TextUtil.lineHeight());
			if (DrawUtil.hasPrevArrow()) {
				DrawUtil.buttonSprite.setFrame(2);
				DrawUtil.buttonSprite.setPosition(button1x, button1y);
				DrawUtil.buttonSprite.draw(g);
			}
			if (DrawUtil.hasNextArrow()) {
				DrawUtil.buttonSprite.setFrame(3);
				DrawUtil.buttonSprite.setPosition(button1x, button2y);
				DrawUtil.buttonSprite.draw(g);
			}
		}
		if (state==2) {
			draw(g);
			if (mode==0) {
				drawTray(g);
				trackCursor(g);
				ball.paint(g, 0, 0);
			} else if (mode==1) {
				drawTray(g);
				trackCursor(g);
				Playfield.paint(0, 0, g);
				ball.paint(g, 0, 0);
			} else if (mode==2) {
				drawTray(g);
				g.setColor(0xFFFFFF);
				g.drawLine(0, lineYPos+lineSpacing, DrawUtil.screenWidth, lineYPos+lineSpacing);
				g.drawLine(0, lineYPos, DrawUtil.screenWidth, lineYPos);
				DrawUtil.bubbleImage.draw(g, 0, lineYPos+lineSpacing-(DrawUtil.bubbleHeight>>1)-3);
				DrawUtil.bubbleImage.draw(g, DrawUtil.screenWidth-DrawUtil.bubbleWidth, lineYPos+lineSpacing-(DrawUtil.bubbleHeight>>1)-3);
				Playfield.paint(0, 0, g);
				ball.paint(g, 0, 0);
				ball.paintMarker(g, 0, 0);
			} else if (mode==3) {
				drawTray(g);
				tray.paintBack(g, 0, 0);
				// Whether the playfield is drawn behind or in front of the tray depends on its
				// height compared with one ball size.
				if (Playfield.getHeight()<=DrawUtil.ballSize)
					Playfield.paint(0, 0, g);
				ball.paint(g, 0, 0);
				ball.paintMarker(g, 0, 0);
				tray.paintFront(g, 0, 0);
				if (Playfield.getHeight()>DrawUtil.ballSize)
					Playfield.paint(0, 0, g);
				drawSlotHands(g);
			} else if (mode==4) {
				drawCupIndicator(g);
				drawHitIndicator(g);
				drawTray(g);
				Playfield.paint(0, 0, g);
				goal.paint(g, 0, 0);
				ball.paint(g, 0, 0);
			} else if (mode==5) {
				drawCupIndicator(g);
				drawHitIndicator(g);
				drawTray(g);
				Playfield.paint(0, 0, g);
				goal.paint(g, 0, 0);
				ball.paint(g, 0, 0);
			} else if (mode==6) {
				drawTray(g);
				drawGrabbed(g);
				Playfield.paint(0, 0, g);
				ball.paint(g, 0, 0);
				backEdge.paint(g, 0, 0);
				leftEdge.paint(g, 0, 0);
				grabbed.paintMarker(g, 0, 0);
			} else if (mode==7) {
				drawTray(g);
				drawGrabbed(g);
				Playfield.paint(0, 0, g);
				ball.paint(g, 0, 0);
				backEdge.paint(g, 0, 0);
				leftEdge.paint(g, 0, 0);
				grabbed.paintMarker(g, 0, 0);
			}
			DrawUtil.drawOverlay(g);
			DrawUtil.drawShade(g, 4);
			DrawUtil.drawCursor(g, handVisible);
			int x=0;
			int y=0;
			int w=DrawUtil.screenWidth;
			int h=DrawUtil.viewHeight;
			g.fillRect(x, y, w, h);
			g.setColor(0x030203);
			g.drawRect(x, y, w, h);
			g.setColor(0xFAFD01);
			g.drawRect(x, y, w, h-1);
			TextUtil.drawString(g, cupLeft, 0, cupString);
		}
	}
	private static void drawGrabbed(DrawContext g) {
		if (pressed==null)
			return;
		GameScene.drawLabelOptions(pressed, 0, 0, 1, g);
	}

	private static void draw(DrawContext g) {
		g.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
		g.setColor(0xD3E062);
		g.drawRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
		int y=0;
		for (int n=0; n<5; n++) {
			DrawUtil.grassImage.draw(g, 0, y+n*DrawUtil.grassHeight);
		}
	}

	// clears every target slot the playfield position has reached
	private void checkSlots() {
		slideX=Playfield.getX();
		slideY=Playfield.getY();
		for (int i=0; i<3; i++) {
			if (slideX>slotX[i]-4
					&& slideX<slotX[i]+DrawUtil.handWidth+4
					&& slideY>slotY[i]
					&& slideY<slotY[i]+DrawUtil.handHeight) {
				slotAvailable[i]=false;
			}
		}
	}

	private void trackBall() {
		frameTick++;
		// frameTick runs 0 to 9, so frameTick/5 alternates hand frames 0 and 1 every five ticks.
		if (frameTick>9)
			frameTick=0;
		// markerColumn walks the ball through three targets: top centre, left side at targetY,
		// then right side at targetY; each must be reached within half a ball size on both axes.
		if (markerColumn==0) {
			int needX=Math.abs(targetX
					+(DrawUtil.ballSize>>1)-ball.getX());
			int needY=Math.abs(10
					+(DrawUtil.ballSize>>1)-ball.getY());
			if (needX<DrawUtil.ballSize>>1
					&& needY<DrawUtil.ballSize>>1) {
				markerColumn++;
				return;
			}
		} else if (markerColumn==1) {
			int needX=Math.abs(10
					+(DrawUtil.ballSize>>1)-ball.getX());
			int needY=Math.abs(targetY
					+(DrawUtil.ballSize>>1)-ball.getY());
			if (needX<DrawUtil.ballSize>>1
					&& needY<DrawUtil.ballSize>>1) {
				markerColumn++;
				return;
			}
		} else if (markerColumn==2) {
			int needX=Math.abs(DrawUtil.screenWidth
					-(DrawUtil.ballSize>>1)-10-ball.getX());
			int needY=Math.abs(targetY
					+(DrawUtil.ballSize>>1)-ball.getY());
			if (needX<DrawUtil.ballSize>>1
					&& needY<DrawUtil.ballSize>>1) {
				// Reaching the third target returns to the text page rather than advancing
				// markerColumn.
				loadPage();
				state=3;
			}
		}
	}

	private void trackCursor(DrawContext g) {
		if (markerColumn==0) {
			handX=targetX;
			handY=10;
		} else if (markerColumn==1) {
			handX=10;
			handY=targetY;
		} else if (markerColumn==2) {
			handX=DrawUtil.screenWidth-DrawUtil.ballSize-10;
			handY=targetY;
		}
		// The hand is moved by columnOfs and rowOfs so it centres on a ball-sized target.
		DrawUtil.handSprite.setFrame(frameTick/5);
		DrawUtil.handSprite.setPosition(handX+columnOfs, handY+rowOfs);
		DrawUtil.handSprite.draw(g);
	}

	private void drawSlotHands(DrawContext g) {
		for (int m=0; m<3; m++) {
			if (slotAvailable[m]) {
				DrawUtil.handSprite.setFrame(frameTick/5);
				DrawUtil.handSprite.setPosition(slotX[m], slotY[m]);
				DrawUtil.handSprite.draw(g);
			}
		}
	}

	private static void drawTray(DrawContext g) {
		GameScene.drawHealthBar(g, grabbed, 0, 0);
	}

	private void drawCupIndicator(DrawContext g) {
		if (Playfield.isHolding()
				&& Playfield.getHeld()==goal) {
			// pulse runs 0 to 10, so the ring is yellow for five ticks and red for six.
			int j=pulse;
			if (j<5)
				g.setColor(0xFFFF00);
			else
				g.setColor(0xFF0000);
			// The ring is drawn with diameter radius centred on the playfield position, since
			// ringRadius is half of radius.
			g.fillArc(Playfield.getX()-ringRadius, Playfield.getY()
					-ringRadius, radius, radius, 0, 360);
		}
	}

	// re-attaches the ball once it rests on the held actor's cell
	private static void checkCatch() {
		if (ball.isMoving())
			return;
		if (Playfield.getHeld()==null) {
		} else {
			int sx=Playfield.getColumn();
			int sy=Playfield.getRow();
			if (ball.isPlaced()
					&& ball.getColumn()==sx
					&& ball.getRow()==sy
					&& Math.abs(ball.getX()-Playfield.getX())<10
					&& Math.abs(ball.getY()-Playfield.getY())<10) {
				Playfield.getHeld().setHeld(false);
				board.attach(ball);
			}
		}
	}

	private void drawHitIndicator(DrawContext g) {
		if (!ball.isMoving())
			return;
		DrawUtil.handSprite.setFrame(frameTick/5);
		DrawUtil.handSprite.setPosition(DrawUtil.screenWidth
				-DrawUtil.handWidth>>1, DrawUtil.screenHeight
				-(DrawUtil.handHeight<<1));
		DrawUtil.handSprite.draw(g);
	}

	private void loadPage() {
		ballIndex=0;
		// Centres a 12-cell-high text area vertically and adds 5 pixels; subtraction is applied
		// before the shift.
		txTop=(DrawUtil.screenHeight-12*DrawUtil.cellHeight>>1)+5;
		// Puts the arrow buttons at the right edge of an 11-cell-wide centred area, 2 pixels
		// inside it.
		button1x=(DrawUtil.screenWidth-11*DrawUtil.cellWidth)/2+11*DrawUtil.cellWidth-DrawUtil.buttonWidth-2;
		button1y=(DrawUtil.screenHeight-12*DrawUtil.cellHeight)/2+2;
		button2y=button1y+12*DrawUtil.cellHeight-DrawUtil.buttonHeight-4;
		if (page==0) {
			DrawUtil.loadText("TUTORIAL_1", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==1) {
			DrawUtil.loadText("TUTORIAL_2", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==2) {
			DrawUtil.loadText("TUTORIAL_3", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==3) {
			DrawUtil.loadText("TUTORIAL_4", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==4) {
			DrawUtil.loadText("TUTORIAL_5", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==5) {
			DrawUtil.loadText("TUTORIAL_6", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==6) {
			DrawUtil.loadText("TUTORIAL_7", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==7) {
			DrawUtil.loadText("TUTORIAL_8", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		} else if (page==8) {
			DrawUtil.loadText("TUTORIAL_OVER", DrawUtil.cellWidth*10, DrawUtil.cellHeight*10);
		}
	}

	// sets up the interactive exercise for the given tutorial step
	private void loadStep(int step) {
		columnOfs=DrawUtil.ballSize-DrawUtil.handWidth>>1;
		rowOfs=DrawUtil.ballSize-DrawUtil.handHeight>>1;
		// Shift binds looser than subtraction, so this is (screenWidth - ballSize) / 2, centring a
		// ball.
		targetX=DrawUtil.screenWidth-DrawUtil.ballSize>>1;
		// The counter shows page+1 because the caller increments page only after this call.
		cupString=(page+1)+" / 7";
		cupLeft=DrawUtil.screenWidth-TextUtil.stringWidth(cupString)>>1;
		targetY=DrawUtil.screenHeight-DrawUtil.handHeight*3;
		grabbed=ball;
		if (step == 0) {
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1, DrawUtil.screenHeight>>1);
			ball.unfreeze();
			ball.freeze();
			markerColumn=0;
			mode=0;
		} else if (step == 1) {
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize-10);
			Playfield.reset();
			Playfield.setPosition(DrawUtil.screenWidth>>1, DrawUtil.screenHeight>>1);
			board.setMode(0);
			ball.unfreeze();
			markerColumn=0;
			mode=1;
		} else if (step == 2) {
			ball.activate();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize+10);
			Playfield.setPosition(DrawUtil.screenWidth>>1, 50);
			board.setMode(0);
			ball.reset();
			board.attach(ball);
			lineYPos=ball.getY()-4*DrawUtil.trayHeight;
			markerColumn=0;
			mode=2;
		} else if (step == 4) {
			Playfield.reset();
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize-10);
			ball.unfreeze();
			ball.setTarget(ball.getX(), 0);
			board.attach(goal);
			goal.setPosition(50, 100);
			goal.setTarget(200, goal.getY());
			ball.freeze();
			markerColumn=2;
			mode=4;
		} else if (step == 3) {
			// Slots are static, so they are refilled here each time the step starts; otherwise a
			// replay would end at once.
			slotAvailable[0]=true;
			slotAvailable[1]=true;
			slotAvailable[2]=true;
			slotSize=tray.getMargin();
			slotX[0]=slotSize+2;
			slotY[0]=DrawUtil.handHeight*3;
			slotX[1]=DrawUtil.screenWidth
					-DrawUtil.handWidth>>1;
			slotY[1]=DrawUtil.handHeight*3;
			slotX[2]=DrawUtil.screenWidth
					-DrawUtil.handWidth-slotSize-2;
			slotY[2]=DrawUtil.handHeight*3;
			ball.activate();
			ball.setPosition(DrawUtil.screenWidth>>1,
					(DrawUtil.screenHeight>>1)+DrawUtil.ballSize);
			Playfield.setPosition(DrawUtil.screenWidth>>1, 50);
			board.setMode(0);
			ball.reset();
			board.attach(ball);
			// Step 5 enlarges the ring to 150, so the smaller size has to be restored here.
			radius=20;
			ringRadius=radius/2;
			markerColumn=0;
			mode=3;
		} else if (step == 5) {
			Playfield.reset();
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize-10);
			ball.unfreeze();
			ball.setTarget(ball.getX(), 0);
			board.attach(goal);
			goal.setPosition(100, 100);
			goal.setTarget(200, goal.getY());
			ball.freeze();
			radius=150;
			ringRadius=radius/2;
			markerColumn=2;
			mode=5;
		} else if (step == 7) {
			backEdge.setPosition(40, 80);
			leftEdge.setPosition(DrawUtil.screenWidth-40, 80);
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize-10);
			ball.unfreeze();
			ball.setTarget(ball.getX(), 0);
			ball.activate();
			grabbed =ball;
			mode=7;
		} else if (step == 6) {
			Playfield.reset();
			backEdge.setPosition(40, 80);
			leftEdge.setPosition(DrawUtil.screenWidth-40, 80);
			ball.reset();
			ball.setPosition(DrawUtil.screenWidth>>1,
					DrawUtil.screenHeight-DrawUtil.ballSize-10);
			ball.unfreeze();
			ball.setTarget(ball.getX(), 0);
			board.attach(ball);
			ball.activate();
			grabbed =ball;
			mode=6;
		}
		state=2;
	}

	private void release() {
		ballFrames=null;
		goalFrames=null;
		board=null;
		ball=null;
		goal=null;
		backEdge=null;
		leftEdge=null;
		tray=null;
		System.gc();
		DrawUtil.releaseAssets();
		// Swaps to the menu screen after dropping every reference this screen held, so nothing
		// here may be used afterwards.
		MyApplication.currentScreen = MyApplication.menuScreen=new CupMenuScreen();
		MyApplication.overlay=null;
	}

	private void restart() {
		state=3;
		loadPage();
		((GameCanvas)app).repaint();
	}
	public final void onKey(KeyEvent e) {
		if (state==3) {
			if (e.gameAction == 5) {
				if (page==8)
					return;
				page++;
				// Arrow paging stops at page 6; pages 7 and 8 are reached only by finishing
				// exercises.
				if (page>6) {
					page=6;
				}
				loadPage();
				((GameCanvas)app).repaint();
			} else if (e.gameAction == 2) {
				if (page==8)
					return;
				page--;
				if (page<0) {
					page=0;
				}
				loadPage();
				((GameCanvas)app).repaint();
			} else if (e.keyCode == KeyCode.FIRE || e.gameAction == KeyCode.FIRE) {
				// On page 8, fire leaves the tutorial instead of starting a step.
				if (page==8) {
					release();
					return;
				}
				loadStep(page);
				page = page + 1;
				// After fire the cap is 7, while a confirm tap caps at 6, so the two inputs can
				// leave different pages.
				if (page>7) {
					page=7;
				}
			} else if (e.keyCode == 56 || e.gameAction == 6) {
				DrawUtil.nextPage();
				((GameCanvas)app).repaint();
			} else if (e.keyCode == 50 || e.gameAction == 1) {
				DrawUtil.prevPage();
				((GameCanvas)app).repaint();
			} else if (e.keyCode == KeyCode.BACK || e.gameAction == KeyCode.BACK) {
				release();
			}
		} else if (state==2) {
			// Back during an exercise returns to the current text page instead of leaving.
			if (e.keyCode == KeyCode.BACK || e.gameAction == KeyCode.BACK) {
				restart();
			} else if (e.keyCode == 53 || e.gameAction == 8) {
				grabbed.shoot();
			}
		}
	}
	public final void onKeyReleased(KeyEvent e) {
		if (state==2) {
			if (e.keyCode == 53 || e.gameAction == 8) {
				// Only the fire-key release sets paused; pressing it shoots.
				paused=true;
			}
		}
	}

	/**
	 * Cycles the selection ball to backEdge to leftEdge to ball, deactivating the old one and
	 * resetting and activating the new one.
	 */
	public static void cycleSelection() {
		if (grabbed==ball) {
			ball.deactivate();
			grabbed=backEdge;
			backEdge.reset();
			backEdge.activate();
		} else if (grabbed==backEdge) {
			backEdge.deactivate();
			grabbed=leftEdge;
			leftEdge.reset();
			leftEdge.activate();
		} else if (grabbed==leftEdge) {
			leftEdge.deactivate();
			grabbed=ball;
			ball.reset();
			ball.activate();
		}
	}
	public final void onDrag(int x, int y) {
		DrawUtil.handlePointerDrag(x, y);
	}
	public final void onPointerDown(int x, int y) {
		DrawUtil.clearTouch();
		if (state==3) {
			// On a text page, a tap that is neither confirm nor exit turns the page: the left half
			// goes back and the right half forward.
			if (!DrawUtil.isConfirmTap(x, y)) {
				if (DrawUtil.isExitTap(x, y)) {
					release();
					return;
				}
				if (x<DrawUtil.screenWidth>>1) {
					if (page==8)
						return;
					page--;
					if (page<0) {
						page=0;
					}
					loadPage();
					((GameCanvas)app).repaint();
				} else {
					if (page==8)
						return;
					page++;
					if (page>6) {
						page=6;
					}
					loadPage();
					((GameCanvas)app).repaint();
				}
			} else {
				if (page==8) {
					release();
					return;
				}
				loadStep(page);
				page = page + 1;
				if (page>6) {
					page=6;
				}
			}
		} else {
			// During an exercise a ball tap restarts the page when the ball is held, otherwise it
			// unpauses and shoots the selection.
			if (DrawUtil.isBallTap(x, y)) {
				if (DrawUtil.isBallHeld()) {
					restart();
				} else if (grabbed!=null) {
					paused=false;
					grabbed.shoot();
				}
			}
			if (DrawUtil.isDragTap(x, y)) {
				DrawUtil.handleDrag(x, y);
			}
		}
	}
	public final void onShow() {
		DrawUtil.resumeAudio();
		DrawUtil.clearInput();
		paused=true;
	}
	public final void onHide() {
	}
	public final void onStop() {
	}
}
