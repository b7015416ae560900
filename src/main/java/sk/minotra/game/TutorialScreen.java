/*
 * Runs an interactive tutorial that switches between scrollable text pages and short practice
 * exercises on a drawn pitch. The state field drives it: 1 builds the teams, football, actors and
 * tray on the first update, 3 shows the localized text page chosen by page, and 2 runs the
 * exercise chosen by mode. loadStep sets the exercise up from the current page. Key and pointer
 * handlers move between pages, start the step for the current page and advance page, and each
 * exercise goes back to state 3 through loadPage when its goal is met, so the next text appears.
 * Actors, football and selection live in static fields so the static helpers can reach them, and
 * release drops them and opens CupMenuScreen.
 */
package sk.minotra.game;

import engine.input.KeyCode;
import engine.input.KeyEvent;
import engine.graphics.DrawContext;

import sk.minotra.spf.Car;
import sk.minotra.spf.GameData;
import sk.minotra.spf.MyApplication;
import sk.minotra.spf.Paddle;
import sk.minotra.spf.Ring;
import sk.minotra.spf.Screen;
import sk.minotra.spf.TextUtil;
import sk.minotra.spf.Wanderer;

public final class TutorialScreen implements Screen {
	private MyApplication app;
	/**
	 * Exercise number 0 to 7, set by loadStep; update and paint branch on it while state is 2.
	 */
	private int mode;
	/**
	 * Index of the text page shown in state 3 and of the step that loadStep starts from it; 0 to 7
	 * are instructions and 8 is the closing page.
	 */
	private int page=0;
	/**
	 * 1 means actors still need building, 2 means an exercise is running and 3 means a text page
	 * is shown; update does nothing for any other value.
	 */
	private int state;
	/**
	 * Actor that taps drive and that the marker follows; loadStep resets it to player, and
	 * cycleSelection rotates it.
	 */
	private static Car selected;
	// actor the selected one currently touches; its label is drawn
	public static Car pressed;
	private Ring homeTeam;
	private Ring awayTeam;
	private Paddle tray;
	/**
	 * Copy taken at construction; only mode 2 drawing uses it, while the counting in update reads
	 * GameScreen.lineSpacing directly.
	 */
	private int lineSpacing=GameScreen.lineSpacing;
	/**
	 * Upper edge of the band the football must land in during mode 2; each counted landing raises
	 * it by one spacing.
	 */
	private int lineYPos=0;
	/**
	 * Counts 0 to 10 in modes 4 and 5; values below 5 draw the owner ring yellow and the rest draw
	 * it red, so the colours take 5 and 6 frames.
	 */
	private int pulse=0;
	/**
	 * Diameter of the ring drawn round the football; ringRadius is half of it so fillArc centres
	 * the ring on the football.
	 */
	private int radius=20;
	private int ringRadius=radius/2;
	public static boolean paused=false;
	public static Wanderer football;
	private static int slotSize=25;
	/**
	 * Marks the three mode 3 targets still to hit; step 3 sets all of them and checkSlots clears
	 * them.
	 */
	private static boolean[] slotAvailable=new boolean[] { true, true, true };
	private static int[] slotX=new int[3];
	private static int[] slotY=new int[3];
	/**
	 * Passed to drawPlaceholder as 1 or 0, depending on whether the selected actor is controlled.
	 */
	private int handVisible;
	private int scrollArrowX;
	private int upArrowY;
	private int downArrowY;
	public static Car player;
	private static Car opponent;
	private static Car leftMate;
	private static Car rightMate;
	private int centerX;
	private String cupString;
	private int cupLeft;
	private String pageLabel;
	private int txTop;
	/**
	 * Sub-goal counter: targets reached in modes 0 and 1, landings counted in mode 2.
	 */
	private static int progress=0;
	/**
	 * Left x of the top-centre target and top y of the two side targets, both set in loadStep.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Offsets that centre a hand-sized sprite inside a player-sized box.
	 */
	private int columnOfs;
	private int rowOfs;
	private int handX;
	private int handY;
	/**
	 * Runs 0 to 9, so frameTick/5 picks hand frame 0 or 1 and the frame flips every five ticks.
	 */
	private int frameTick;
	/**
	 * Football tile position sampled by checkSlots.
	 */
	private int slideX;
	private int slideY;
	private int ballIndex;

	/**
	 * Only marks state 1; building the actors waits for the first update.
	 */
	public TutorialScreen() {
		handVisible=0;
		frameTick=0;
		app=MyApplication.getInstance();
		state=1;
		paused=false;
	}

	public final void update(long dt) {
		// First frame: builds every actor once, loads page 0 and switches to text mode, so paint
		// has text before any exercise runs.
		if (state==1) {
			GameScreen.loadGameAssets();
			homeTeam=new Ring(0, 4, null, GameData.formation);
			awayTeam=new Ring(1, 2, null, GameData.formation);
			football=new Wanderer(GameScreen.screenWidth>>1, 90, null);
			player=new Car(0, 2, 2, homeTeam);
			opponent=new Car(1, 4, 2, awayTeam);
			leftMate=new Car(1, 2, 2, homeTeam);
			rightMate=new Car(2, 2, 2, homeTeam);
			tray=new Paddle(0, 0, true);
			tray.reset();
			loadPage();
			state=3;
		} else if (state==2) {
			player.update();
			opponent.update();
			// Mode 0 only needs the player moved; trackBall checks the targets.
			if (mode==0) {
				trackBall();
			} else if (mode==1) {
				football.update();
				if (Wanderer.isGrabbed())
					trackBall();
			} else if (mode==2) {
				football.update();
				if (Wanderer.getRemaining()==0
						&& !Wanderer.isGrabbed() && Wanderer.getHeight()==0) {
					// The lower bound is exclusive and the upper bound inclusive: with lineYPos
					// 140 and spacing 40, landings at tile y 160 or 180 count but 140 does not,
					// and the band then moves to 100 to 140.
					if (Wanderer.getTileY()>lineYPos && Wanderer.getTileY()<=lineYPos+GameScreen.lineSpacing) {
						progress++;
						lineYPos-=GameScreen.lineSpacing;
					}
					// Four counted steps end the exercise; with lineYPos set four tray heights
					// above the player, the band has then climbed past that start line.
					if (progress>=4) {
						state=3;
						loadPage();
					}
					// Handing the football to the player each idle frame keeps it bound to him between
					// drags.
					football.grab(player);
				}
			} else if (mode==4) {
				// Mode 4: the opponent carries the football, and checkCatch lets the player take
				// it.
				football.update();
				checkCatch();
				pulse++;
				if (pulse>10)
					pulse=0;
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				// Ends once the player is controlled and below screenHeight minus two hand
				// heights, which is where drawHitIndicator places its hand; for example, height
				// 320 and hand height 16 give 288.
				if (player.isControlled()
						&& player.getPosY()>GameScreen.screenHeight-(GameScreen.xFrameHeight<<1)) {
					loadPage();
					state=3;
				}
			} else if (mode==3) {
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				football.update();
				// Sampled every frame, and again below after a bounce off the tray bottom once the
				// football has stopped.
				checkSlots();
				if (Wanderer.getRemaining()==0 && !Wanderer.isGrabbed()
						&& Wanderer.getHeight()==0)
					football.grab(player);
				if (tray.checkHitBottom(Wanderer.getTileX(),
						Wanderer.getTileY(), Wanderer.getHeight())) {
					if (Wanderer.getRemaining()==0)
						checkSlots();
				}
				// Stops at the first open target; i passes 2 and the page moves on only when all
				// three are cleared.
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
				// Same as mode 4 but with the large ring from step 5, and >= also accepts a player
				// exactly on the line.
				pulse++;
				if (pulse>10)
					pulse=0;
				frameTick++;
				if (frameTick>9)
					frameTick=0;
				football.update();
				checkCatch();
				if (player.isControlled()
						&& player.getPosY()>=GameScreen.screenHeight-(GameScreen.xFrameHeight<<1)) {
					loadPage();
					state=3;
				}
			} else if (mode==6) {
				// An idle football is handed to whoever is selected, and each teammate who is not
				// selected chases it.
				if (Wanderer.getRemaining()==0
						&& !Wanderer.isGrabbed() && Wanderer.getHeight()==0)
					football.grab(selected);
				if (selected!=leftMate)
					football.chase(leftMate);
				if (selected!=rightMate)
					football.chase(rightMate);
				// Reset every frame so a label shows only while the moving selection touches
				// something; later checks win, so the player takes priority over the teammates.
				pressed=null;
				if (selected.isControlled()) {
					if (selected.isInFrontOf(leftMate))
						pressed=leftMate;
					if (selected.isInFrontOf(rightMate))
						pressed=rightMate;
					if (selected.isInFrontOf(player))
						pressed=player;
				}
				football.update();
				leftMate.update();
				rightMate.update();
				// Mode 6 ends once the football is held by anyone but the player, and page is forced
				// to 7 so the text matches.
				if (Wanderer.isGrabbed()
						&& Wanderer.getGrabbed()!=player) {
					page=7;
					state=3;
					loadPage();
				}
			} else if (mode==7) {
				// Same per-frame logic as mode 6, with the opposite end condition below.
				if (Wanderer.getRemaining()==0
						&& !Wanderer.isGrabbed() && Wanderer.getHeight()==0)
					football.grab(selected);
				if (selected!=leftMate)
					football.chase(leftMate);
				if (selected!=rightMate)
					football.chase(rightMate);
				pressed=null;
				if (selected.isControlled()) {
					if (selected.isInFrontOf(leftMate))
						pressed=leftMate;
					if (selected.isInFrontOf(rightMate))
						pressed=rightMate;
					if (selected.isInFrontOf(player))
						pressed=player;
				}
				football.update();
				leftMate.update();
				rightMate.update();
				// Mode 7 is the reverse of mode 6: it ends once the player holds the football, and
				// jumps to the final page 8.
				if (Wanderer.isGrabbed()
						&& Wanderer.getGrabbed()==player) {
					page=8;
					state=3;
					loadPage();
				}
			}
			// The cursor is shown only while the selected actor moves; selected is set by loadStep,
			// so it is non-null in every mode.
			handVisible=0;
			if (selected.isControlled()) {
				handVisible=1;
			}
		} else {
			// State 3 comes here and skips the repaint, so text pages repaint only from the input
			// handlers.
			return;
		}
		app.repaint();
	}

	public final void paint(DrawContext g) {
		// Text mode: background, an 11 by 12 cell table, the two soft buttons, then the page text.
		if (state==3) {
			draw(g);
			GameScreen.drawFieldTable(g, 11, 12);
			GameScreen.drawLeftButton(g, 2);
			GameScreen.drawRightButton(g, 4);
			// The closing page shows only its text, with no page arrows, number or scroll arrows.
			if (page==8) {
				GameScreen.drawTextList(g, 0,
					GameScreen.getListTopY());
				return;
			}
			// The page number is drawn between two arrows set 10 px either side of the screen
			// centre.
			centerX=GameScreen.screenWidth>>1;
			GameScreen.smallArrowsSprite.setFrame(0);
			GameScreen.smallArrowsSprite.setPosition(centerX-10
					-GameScreen.smallArrowsFrameWidth, txTop);
			GameScreen.smallArrowsSprite.paint(g);
			GameScreen.smallArrowsSprite.setFrame(1);
			GameScreen.smallArrowsSprite.setPosition(centerX+10, txTop);
			GameScreen.smallArrowsSprite.paint(g);
			// Shows the raw 0-based page index.
			pageLabel=page+"";
			int tx=TextUtil.stringWidth(pageLabel)>>1;
			// Shift binds looser than subtraction, so this is (arrow height - font height) / 2;
			// for example, 16 and 12 give 2, which centres the number on the arrows.
			int ty=GameScreen.smallArrowsFrameHeight-TextUtil.fontHeight()>>1;
			TextUtil.drawString(g, centerX-tx, txTop+ty, pageLabel);
			// The text starts just below the page number unless the list's own top is lower.
			if (GameScreen.getListTopY()>txTop+TextUtil.fontHeight())
				GameScreen.drawTextList(g, 0, GameScreen.getListTopY());
			else
				GameScreen.drawTextList(g, 0, txTop+TextUtil.fontHeight());
			// Scroll arrows appear only when there is more text that way, at the corners that
			// loadPage computed.
			if (GameScreen.canScrollUp()) {
				GameScreen.smallArrowsSprite.setFrame(2);
				GameScreen.smallArrowsSprite.setPosition(scrollArrowX, upArrowY);
				GameScreen.smallArrowsSprite.paint(g);
			}
			if (GameScreen.canScrollDown()) {
				GameScreen.smallArrowsSprite.setFrame(3);
				GameScreen.smallArrowsSprite.setPosition(scrollArrowX, downArrowY);
				GameScreen.smallArrowsSprite.paint(g);
			}
		}
		if (state==2) {
			draw(g);
			if (mode==0) {
				drawSelectionMarker(g);
				trackCursor(g);
				player.draw(g, 0, 0);
			} else if (mode==1) {
				drawSelectionMarker(g);
				trackCursor(g);
				Wanderer.draw(0, 0, g);
				player.draw(g, 0, 0);
			} else if (mode==2) {
				drawSelectionMarker(g);
				g.setColor(0xFFFFFF);
				g.drawLine(0, lineYPos+lineSpacing, GameScreen.screenWidth, lineYPos+lineSpacing);
				g.drawLine(0, lineYPos, GameScreen.screenWidth, lineYPos);
				GameScreen.kuzelkaImage.draw(g, 0, lineYPos+lineSpacing-(GameScreen.kuzelkaHeight>>1)-3);
				GameScreen.kuzelkaImage.draw(g, GameScreen.screenWidth-GameScreen.kuzelkaWidth, lineYPos+lineSpacing-(GameScreen.kuzelkaHeight>>1)-3);
				Wanderer.draw(0, 0, g);
				player.draw(g, 0, 0);
				player.drawLabel(g, 0, 0);
			} else if (mode==3) {
				drawSelectionMarker(g);
				tray.drawBack(g, 0, 0);
				// Whether the football is drawn behind or in front of the tray depends on its
				// height compared with one player size.
				if (Wanderer.getHeight()<=GameScreen.teamFrameWidth)
					Wanderer.draw(0, 0, g);
				player.draw(g, 0, 0);
				player.drawLabel(g, 0, 0);
				tray.drawFront(g, 0, 0);
				if (Wanderer.getHeight()>GameScreen.teamFrameWidth)
					Wanderer.draw(0, 0, g);
				drawSlotHands(g);
			} else if (mode==4) {
				drawOwnerRing(g);
				drawHitIndicator(g);
				drawSelectionMarker(g);
				Wanderer.draw(0, 0, g);
				opponent.draw(g, 0, 0);
				player.draw(g, 0, 0);
			} else if (mode==5) {
				drawOwnerRing(g);
				drawHitIndicator(g);
				drawSelectionMarker(g);
				Wanderer.draw(0, 0, g);
				opponent.draw(g, 0, 0);
				player.draw(g, 0, 0);
			} else if (mode==6) {
				drawSelectionMarker(g);
				drawPressedLabel(g);
				Wanderer.draw(0, 0, g);
				player.draw(g, 0, 0);
				leftMate.draw(g, 0, 0);
				rightMate.draw(g, 0, 0);
				selected.drawLabel(g, 0, 0);
			} else if (mode==7) {
				drawSelectionMarker(g);
				drawPressedLabel(g);
				Wanderer.draw(0, 0, g);
				player.draw(g, 0, 0);
				leftMate.draw(g, 0, 0);
				rightMate.draw(g, 0, 0);
				selected.drawLabel(g, 0, 0);
			}
			// HUD, soft button and placeholder are drawn after the exercise so they sit on top of
			// it.
			GameScreen.drawHudHook(g);
			GameScreen.drawRightButton(g, 4);
			GameScreen.drawPlaceholder(g, handVisible);
			// Header bar across the top, dark fill with a yellow outline, holding the centred step
			// counter from loadStep.
			int x=0;
			int y=0;
			int w=GameScreen.screenWidth;
			int h=GameScreen.headerHeight;
			g.setColor(0x030203);
			g.fillRect(x, y, w, h);
			g.drawRect(x, y, w, h);
			g.setColor(0xFAFD01);
			g.drawRect(x, y, w, h-1);
			TextUtil.drawString(g, cupLeft, 0, cupString);
		}
	}
	/**
	 * Draws the label of the actor that selected is touching, recomputed each frame in modes 6 and
	 * 7; it draws nothing when no actor is touched.
	 */
	private static void drawPressedLabel(DrawContext g) {
		if (pressed==null)
			return;
		GameScene.drawLabel(pressed, 0, 0, 1, g);
	}

	/**
	 * Fills the screen with a flat colour, then tiles the grass image five times down the left
	 * edge, one grass height apart.
	 */
	private static void draw(DrawContext g) {
		g.setColor(0xD3E062);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.drawRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		int y=0;
		for (int n=0; n<5; n++) {
			GameScreen.grassImage.draw(g, 0, y+n*GameScreen.grassHeight);
		}
	}

	// clears every target slot the playfield position has reached
	private void checkSlots() {
		slideX=Wanderer.getTileX();
		slideY=Wanderer.getTileY();
		for (int i=0; i<3; i++) {
			// The window is widened by 4 px on each side horizontally but is strict vertically;
			// with slotX 110 and a hand width of 20, tile x 107 to 133 clears the target. A
			// cleared target stays cleared until step 3 runs again.
			if (slideX>slotX[i]-4
					&& slideX<slotX[i]+GameScreen.xFrameWidth+4
					&& slideY>slotY[i]
					&& slideY<slotY[i]+GameScreen.xFrameHeight) {
				slotAvailable[i]=false;
			}
		}
	}

	private void trackBall() {
		frameTick++;
		if (frameTick>9)
			frameTick=0;
		// progress walks the player through three targets: top centre, left side at targetY,
		// then right side at targetY; each must be reached within half a player size on both axes.
		if (progress==0) {
			// Example: with width 240 and player size 20, targetX is 110, so the goal centre is
			// (120, 20), and it is reached when x and y are each less than 10 away from it.
			int needX=Math.abs(targetX
					+(GameScreen.teamFrameWidth>>1)-player.getPosX());
			int needY=Math.abs(10
					+(GameScreen.teamFrameWidth>>1)-player.getPosY());
			if (needX<GameScreen.teamFrameWidth>>1
					&& needY<GameScreen.teamFrameWidth>>1) {
				progress++;
				// Returning here advances at most one target per frame.
				return;
			}
		} else if (progress==1) {
			int needX=Math.abs(10
					+(GameScreen.teamFrameWidth>>1)-player.getPosX());
			int needY=Math.abs(targetY
					+(GameScreen.teamFrameWidth>>1)-player.getPosY());
			if (needX<GameScreen.teamFrameWidth>>1
					&& needY<GameScreen.teamFrameWidth>>1) {
				progress++;
				return;
			}
		} else if (progress==2) {
			// Mirrors the left target: the centre sits 10 px plus half a player in from the right
			// edge.
			int needX=Math.abs(GameScreen.screenWidth
					-(GameScreen.teamFrameWidth>>1)-10-player.getPosX());
			int needY=Math.abs(targetY
					+(GameScreen.teamFrameWidth>>1)-player.getPosY());
			if (needX<GameScreen.teamFrameWidth>>1
					&& needY<GameScreen.teamFrameWidth>>1) {
				// Reaching the third target returns to the text page rather than advancing
				// progress.
				loadPage();
				state=3;
			}
		}
	}

	/**
	 * Puts the animated hand on the target that trackBall is currently testing, so the player sees
	 * where to go.
	 */
	private void trackCursor(DrawContext g) {
		if (progress==0) {
			handX=targetX;
			handY=10;
		} else if (progress==1) {
			handX=10;
			handY=targetY;
		} else if (progress==2) {
			// The right box's left edge is screenWidth - size - 10, so its centre matches the
			// point trackBall checks.
			handX=GameScreen.screenWidth-GameScreen.teamFrameWidth-10;
			handY=targetY;
		}
		// The hand is moved by columnOfs and rowOfs so it centres on a player-sized target.
		GameScreen.xSprite.setFrame(frameTick/5);
		GameScreen.xSprite.setPosition(handX+columnOfs, handY+rowOfs);
		GameScreen.xSprite.paint(g);
	}

	/**
	 * Draws a hand on every target not yet hit; cleared targets simply disappear.
	 */
	private void drawSlotHands(DrawContext g) {
		for (int m=0; m<3; m++) {
			if (slotAvailable[m]) {
				GameScreen.xSprite.setFrame(frameTick/5);
				GameScreen.xSprite.setPosition(slotX[m], slotY[m]);
				GameScreen.xSprite.paint(g);
			}
		}
	}

	private static void drawSelectionMarker(DrawContext g) {
		GameScene.drawSelector(g, selected, 0, 0);
	}

	/**
	 * Example: radius 20 gives ringRadius 10, so a 20 px disc is drawn from the football position
	 * minus 10, centred on it; nothing is drawn unless the opponent holds the football.
	 */
	private void drawOwnerRing(DrawContext g) {
		if (Wanderer.isGrabbed()
				&& Wanderer.getGrabbed()==opponent) {
			if (pulse<5)
				g.setColor(0xFFFF00);
			else
				g.setColor(0xFF0000);
			g.fillArc(Wanderer.getTileX()-ringRadius, Wanderer.getTileY()
					-ringRadius, radius, radius, 0, 360);
		}
	}

	// hands the football back to the player once he stands ready on its holder's cell
	private static void checkCatch() {
		// Nothing happens while the player is controlled, nor below when no one holds the
		// football.
		if (player.isControlled())
			return;
		if (Wanderer.getGrabbed()==null) {
		} else {
			int column=Wanderer.getColumn();
			int row=Wanderer.getRow();
			// The player must be ready, on the holder's cell, and less than 10 px away on each
			// axis; all five conditions are needed.
			if (player.isReady()
					&& player.getCellX()==column
					&& player.getCellY()==row
					&& Math.abs(player.getPosX()-Wanderer.getTileX())<10
					&& Math.abs(player.getPosY()-Wanderer.getTileY())<10) {
				// The old holder loses control before the football moves to the player.
				Wanderer.getGrabbed().setControlled(false);
				football.grab(player);
			}
		}
	}

	/**
	 * Shows the finish line for modes 4 and 5 only while the player is controlled, as a hand
	 * centred horizontally two hand heights above the bottom.
	 */
	private void drawHitIndicator(DrawContext g) {
		if (!player.isControlled())
			return;
		GameScreen.xSprite.setFrame(frameTick/5);
		GameScreen.xSprite.setPosition(GameScreen.screenWidth
				-GameScreen.xFrameWidth>>1, GameScreen.screenHeight
				-(GameScreen.xFrameHeight<<1));
		GameScreen.xSprite.paint(g);
	}

	private void loadPage() {
		ballIndex=0;
		// Top of the 12-row table plus 5; for example, height 320 and cell height 20 give (320 -
		// 240) / 2 + 5 = 45.
		txTop=(GameScreen.screenHeight-12*GameScreen.tableCellHeight>>1)+5;
		// Right edge of the 11-column centred table, minus the arrow width and a 2 px margin.
		scrollArrowX=(GameScreen.screenWidth-11*GameScreen.tableCellWidth)/2+11*GameScreen.tableCellWidth-GameScreen.smallArrowsFrameWidth-2;
		upArrowY=(GameScreen.screenHeight-12*GameScreen.tableCellHeight)/2+2;
		// The table bottom minus arrow height and 2 px, mirroring the up arrow's 2 px inset.
		downArrowY=upArrowY+12*GameScreen.tableCellHeight-GameScreen.smallArrowsFrameHeight-4;
		// Each page 0 to 8 loads its own text key laid out in 10 by 10 cells; any other page value
		// keeps the current list.
		if (page==0) {
			GameScreen.loadLocalizedList("TUTORIAL_1", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==1) {
			GameScreen.loadLocalizedList("TUTORIAL_2", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==2) {
			GameScreen.loadLocalizedList("TUTORIAL_3", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==3) {
			GameScreen.loadLocalizedList("TUTORIAL_4", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==4) {
			GameScreen.loadLocalizedList("TUTORIAL_5", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==5) {
			GameScreen.loadLocalizedList("TUTORIAL_6", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==6) {
			GameScreen.loadLocalizedList("TUTORIAL_7", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==7) {
			GameScreen.loadLocalizedList("TUTORIAL_8", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		} else if (page==8) {
			GameScreen.loadLocalizedList("TUTORIAL_OVER", GameScreen.tableCellWidth*10, GameScreen.tableCellHeight*10);
		}
	}

	// sets up the interactive exercise for the given tutorial step
	private void loadStep(int step) {
		// (player size - hand size) / 2 on each axis, used by trackCursor to centre the hand.
		columnOfs=GameScreen.teamFrameWidth-GameScreen.xFrameWidth>>1;
		rowOfs=GameScreen.teamFrameWidth-GameScreen.xFrameHeight>>1;
		// Shift binds looser than subtraction, so this is (screenWidth - ballSize) / 2, centring a
		// player.
		targetX=GameScreen.screenWidth-GameScreen.teamFrameWidth>>1;
		// Shows the step about to start, capped at 7; for example, page 6 or 7 both give "7 / 7".
		cupString=(page+1>7?7:page+1)+" / 7";
		cupLeft=GameScreen.screenWidth-TextUtil.stringWidth(cupString)>>1;
		// The side targets sit three hand heights above the bottom.
		targetY=GameScreen.screenHeight-GameScreen.xFrameHeight*3;
		selected=player;
		// Step 0: player in the middle of the screen with no football, for the movement targets.
		if (step == 0) {
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1, GameScreen.screenHeight>>1);
			player.setFrozen(false);
			player.setFrozen(true);
			progress=0;
			mode=0;
		} else if (step == 1) {
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth-10);
			Wanderer.reset();
			Wanderer.resetPosition(GameScreen.screenWidth>>1, GameScreen.screenHeight>>1);
			football.setSpeed(0);
			player.setFrozen(false);
			progress=0;
			mode=1;
		} else if (step == 2) {
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth+10);
			Wanderer.resetPosition(GameScreen.screenWidth>>1, 50);
			football.setSpeed(0);
			player.attach();
			football.grab(player);
			lineYPos=player.getPosY()-4*GameScreen.lineSpacing;
			progress=0;
			mode=2;
		} else if (step == 4) {
			Wanderer.reset();
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth-10);
			player.setFrozen(false);
			player.setGoal(player.getPosX(), 0);
			football.grab(opponent);
			opponent.setPosition(50, 100);
			opponent.setGoal(200, opponent.getPosY());
			player.setFrozen(true);
			radius=20;
			ringRadius=radius/2;
			progress=2;
			mode=4;
		} else if (step == 3) {
			slotAvailable[0]=true;
			slotAvailable[1]=true;
			slotAvailable[2]=true;
			slotSize=tray.getCenterOffset();
			// Example: with offset 25 and width 240, the targets' left x values are 27, 110 and
			// 193, all three hand heights down.
			slotX[0]=slotSize+2;
			slotY[0]=GameScreen.xFrameHeight*3;
			slotX[1]=GameScreen.screenWidth
					-GameScreen.xFrameWidth>>1;
			slotY[1]=GameScreen.xFrameHeight*3;
			slotX[2]=GameScreen.screenWidth
					-GameScreen.xFrameWidth-slotSize-2;
			slotY[2]=GameScreen.xFrameHeight*3;
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					(GameScreen.screenHeight>>1)+GameScreen.teamFrameWidth);
			Wanderer.resetPosition(GameScreen.screenWidth>>1, 50);
			football.setSpeed(0);
			player.attach();
			football.grab(player);
			// Step 5 enlarges the ring to 150, so the smaller size has to be restored here (and in
			// step 4).
			radius=20;
			ringRadius=radius/2;
			progress=0;
			mode=3;
		} else if (step == 5) {
			// Step 5 repeats step 4 with the opponent starting at x 100 and a 150 px ring.
			Wanderer.reset();
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth-10);
			player.setFrozen(false);
			player.setGoal(player.getPosX(), 0);
			football.grab(opponent);
			opponent.setPosition(100, 100);
			opponent.setGoal(200, opponent.getPosY());
			player.setFrozen(true);
			radius=150;
			ringRadius=radius/2;
			progress=2;
			mode=5;
		} else if (step == 7) {
			// Step 7 leaves the football where mode 6 left it, since it neither resets nor grabs
			// it.
			leftMate.setPosition(40, 80);
			rightMate.setPosition(GameScreen.screenWidth-40, 80);
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth-10);
			player.setFrozen(false);
			player.setGoal(player.getPosX(), 0);
			player.attach();
			selected =player;
			mode=7;
		} else if (step == 6) {
			Wanderer.reset();
			// Step 6: the teammates stand 40 px in from each side, 80 px down, and the player
			// starts with the football.
			leftMate.setPosition(40, 80);
			rightMate.setPosition(GameScreen.screenWidth-40, 80);
			player.attach();
			player.setPosition(GameScreen.screenWidth>>1,
					GameScreen.screenHeight-GameScreen.teamFrameWidth-10);
			player.setFrozen(false);
			player.setGoal(player.getPosX(), 0);
			football.grab(player);
			player.attach();
			selected =player;
			mode=6;
		}
		// Every step, including an unlisted one, ends in exercise state.
		state=2;
	}

	/**
	 * Drops the tutorial's actors, frees game assets and makes CupMenuScreen both the current and
	 * the next screen.
	 */
	private void release() {
		homeTeam=null;
		awayTeam=null;
		football=null;
		player=null;
		opponent=null;
		leftMate=null;
		rightMate=null;
		tray=null;
		System.gc();
		GameScreen.releaseGameAssets();
		MyApplication.currentScreen = MyApplication.nextScreen=new CupMenuScreen();
		MyApplication.resultView=null;
	}

	/**
	 * Abandons the exercise and shows the text for the current page, which was already advanced
	 * when the step started.
	 */
	private void restart() {
		state=3;
		loadPage();
		app.repaint();
	}
	public final void onKey(KeyEvent e) {
		if (state==3) {
			// Forward stops at page 6, so pages 7 and 8 are reachable only by finishing exercises.
			if (e.gameAction == 5) {
				if (page>6)
					return;
				page++;
				if (page>6) {
					page=6;
				}
				loadPage();
				app.repaint();
			} else if (e.gameAction == 2) {
				// The closing page cannot go back.
				if (page==8)
					return;
				page--;
				if (page<0) {
					page=0;
				}
				loadPage();
				app.repaint();
			} else if (e.keyCode == KeyCode.SELECT || e.gameAction == KeyCode.SELECT) {
				if (page==8) {
					release();
					return;
				}
				loadStep(page);
				page = page + 1;
				if (page>7) {
					page=7;
				}
			} else if (e.keyCode == 56 || e.gameAction == 6) {
				GameScreen.scrollListDown();
				app.repaint();
			} else if (e.keyCode == 50 || e.gameAction == 1) {
				GameScreen.scrollListUp();
				app.repaint();
			} else if (e.keyCode == KeyCode.BACK || e.gameAction == KeyCode.BACK) {
				release();
			}
		} else if (state==2) {
			// During an exercise, BACK returns to text, and key 53 or action 8 taps the selected
			// actor.
			if (e.keyCode == KeyCode.BACK || e.gameAction == KeyCode.BACK) {
				restart();
			} else if (e.keyCode == 53 || e.gameAction == 8) {
				selected.handleTap();
			}
		}
	}
	public final void onKeyReleased(KeyEvent e) {
		// Releasing the tap key sets the pause flag.
		if (state==2) {
			if (e.keyCode == 53 || e.gameAction == 8) {
				paused=true;
			}
		}
	}

	/**
	 * Cycles the selection player to leftMate to rightMate to player, deactivating the old one and
	 * resetting and activating the new one.
	 */
	public static void cycleSelection() {
		// A selection outside these three stays unchanged.
		if (selected==player) {
			player.detach();
			selected=leftMate;
			leftMate.attach();
			leftMate.attach();
		} else if (selected==leftMate) {
			leftMate.detach();
			selected=rightMate;
			rightMate.attach();
			rightMate.attach();
		} else if (selected==rightMate) {
			rightMate.detach();
			selected=player;
			player.attach();
			player.attach();
		}
	}
	public final void onPointerReleased(int x, int y) {
		// Forwards the release position as pointer movement.
		GameScreen.onPointerMove(x, y);
	}
	public final void onPointerPressed(int x, int y) {
		// Every press calls onPause first, whatever the state.
		GameScreen.onPause();
		if (state==3) {
			// The left touch area starts the current step, the right one leaves, and any other
			// press pages back or forward depending on which half of the screen it lands in.
			if (!GameScreen.isLeftTouchArea(x, y)) {
				if (GameScreen.isRightTouchArea(x, y)) {
					release();
					return;
				}
				if (x<GameScreen.screenWidth>>1) {
					if (page==8)
						return;
					page--;
					if (page<0) {
						page=0;
					}
					loadPage();
					app.repaint();
				} else {
					if (page>6)
						return;
					page++;
					if (page>6) {
						page=6;
					}
					loadPage();
					app.repaint();
				}
			} else {
				if (page==8) {
					release();
					return;
				}
				loadStep(page);
				page = page + 1;
				// This path caps at 6, so after step 6 the page stays 6 until mode 6 forces it to
				// 7.
				if (page>6) {
					page=6;
				}
			}
		} else {
			// During an exercise a player tap restarts the page when the player is held, otherwise it
			// unpauses and shoots the selection.
			if (GameScreen.isPlaceholderHit(x, y)) {
				if (GameScreen.isActionHeld()) {
					restart();
				} else if (selected!=null) {
					paused=false;
					selected.handleTap();
				}
			}
			// A press on the placeholder also registers as directional input.
			if (GameScreen.isPlaceholderTap(x, y)) {
				GameScreen.registerDirectionalInput(x, y);
			}
		}
	}
	/**
	 * Refreshes the input state and starts with the pause flag set.
	 */
	public final void onEnter() {
		GameScreen.onTick();
		GameScreen.clearInputFlags();
		paused=true;
	}
	public final void onExit() {
	}
	public final void onPause() {
	}
}
