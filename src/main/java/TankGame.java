/*
 * Runs a fixed-size 176x204 tank game as one state machine driven by a single thread: each pass of
 * run draws the current state into an off-screen image, has the canvas repaint, then advances that
 * state from the keys the canvas has collected. The int state picks the paint and update pair: 10
 * splash, 0 main menu, 2 help menu, 3, 4 and 6 to 8 paged text, 5 the three-step level setup, 1
 * the battle. During play the tanks, bullets and effects vectors hold the live objects, with the
 * player always at index 0 of tanks, and loadLevel fills them before state 1 is entered. The
 * static buffer, its Graphics and the tile map are shared through statics, and loadResources hands
 * this instance and the canvas to Tank and GameObject before any of them is built.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TankGame implements Runnable {
	/**
	 * Created in the constructor, made the current displayable and also given to Tank as its input
	 * source.
	 */
	public GameCanvas canvas;

	public GMidlet midlet;

	/**
	 * Every paint method draws into this buffer through screenGraphics; run asks the canvas to
	 * repaint after each renderFrame.
	 */
	public static Image screenImage;

	public static Graphics screenGraphics;

	public int screenWidth;

	public int screenHeight;

	/**
	 * The play area covers the full screen width and the screen height minus the status panel, so
	 * 176x174.
	 */
	public int viewWidth;

	public int viewHeight;

	/**
	 * run keeps looping only while this holds; choosing the last main menu entry clears it and the
	 * application is then destroyed.
	 */
	public boolean running;

	/**
	 * 10 splash, 0 main menu, 1 battle, 2 help menu, 3 and 4 text pages back to the menu, 5 level
	 * setup, 6 to 8 help pages back to the help menu; 9 and other values draw and update nothing.
	 */
	public int state;

	/**
	 * Main menu entry 0 to 4, wrapped at both ends; paintLogo uses it to pick the 15-pixel row of
	 * the menu image.
	 */
	public int menuIndex;

	/**
	 * Counted once per loop pass; paintLogo uses its value modulo 3 to bob the menu arrow by 0 to
	 * 2 pixels.
	 */
	public int frameCount;

	/**
	 * Step inside state 5: 0 shows the intro text, 1 the tank-type chooser, 2 the level number
	 * chooser.
	 */
	public int subMenu;

	/**
	 * Either 0 or 1; given to the player's Tank and used to pick the preview animation and label.
	 */
	public int playerType;

	/**
	 * Kept in 1 to 15 by wrapping, and turned into mapPath when confirmed.
	 */
	public int levelNumber;

	/**
	 * Splash counter raised once per update; images appear at steps 1, 10 and 20 and the menu
	 * follows once it passes 30.
	 */
	public int logoStep;

	/**
	 * Static so other classes can reach the current map; replaced by each loadLevel.
	 */
	public static SpriteSheet tileMap;

	public Image itemSheet;

	public Image iconImage;

	public Image menuImage;

	public Image logoImage;

	public Image wordImage;

	public Image playMenuImage;

	/**
	 * Help menu entry 0 to 3, wrapped; 3 returns to the main menu.
	 */
	public int helpIndex;

	public boolean paused;

	/**
	 * 0 selects the upper pause entry, which resets the game and returns to the menu; 1 selects
	 * the lower one, which resumes.
	 */
	public int pauseIndex;

	/**
	 * defeat and victory are set when a kill count reaches 10; each is only set while the other is
	 * false, so at most one holds.
	 */
	public boolean defeat;

	public boolean victory;

	/**
	 * Each of these boxes is x, y, width and height of a region of itemSheet, drawn either through
	 * a clip window with the whole sheet offset by -x, -y, or through drawRegion when a mirrored
	 * or rotated copy is needed.
	 */
	public static final int[] victoryIconBox = new int[] { 0, 27 + 17, 42, 18 };

	public static final int[] loseIconBox = new int[] { 26 + 14, 27 + 16 + 16, 44, 18 - 1 };

	public static final int[] tankIconBox = new int[] { 17 + 16, 27, 10, 8 };

	public static final int[] topIconBox = new int[] { 16, 25, 8, 11 };

	public static final int[] cornerBoxA = new int[] { 23, 26, 10, 10 };

	public static final int[] cornerBoxB = new int[] { 31 + 12, 27, 9, 8 };

	/**
	 * Four regions of four values each, as used by drawBorder: 0 to 3 the top and bottom edge
	 * tile, 4 to 7 the side edge tile, 8 to 11 the top corners, 12 to 15 the bottom corners.
	 */
	public static final int[] borderTiles = new int[] { 32, 35, 11, 7, 58 + 16, 25, 7, 11, 43 + 16, 35, 7, 7, 50 + 16,
			35, 7, 7 };

	public TextLayout textBox;

	/**
	 * page runs from 1 to pageCount; the update methods never move it outside that range.
	 */
	public int pageCount;

	public int page;

	public Font font;

	/**
	 * Highest kill count reached by any enemy tank, shown at the top left of the battle view;
	 * resetGame sets it back to 0.
	 */
	public int topScore;

	/**
	 * Built as "/" plus the level number plus ".m10", so level 7 reads "/7.m10".
	 */
	public String mapPath;

	/**
	 * cameraX and cameraY are the map pixel coordinates shown at the top-left corner of the play
	 * area, recomputed every battle frame.
	 */
	public int cameraX;

	public int cameraY;

	public int mapWidth;

	public int mapHeight;

	public int tileHeight;

	public int tileWidth;

	/**
	 * Index 0 is the player and every later element an enemy; paintGame and updateGame depend on
	 * that order.
	 */
	public Vector tanks;

	public Vector bullets;

	public Vector effects;

	public Random random;

	/**
	 * Sets the defaults, makes the canvas current, allocates the screen buffer and then loads
	 * resources. The canvas has to exist before loadResources, because that method hands it to
	 * Tank as its input source.
	 */
	public TankGame(GMidlet gameMidlet) {
		this.subMenu = 0;
		this.playerType = 0;
		this.levelNumber = 1;
		this.logoStep = 0;
		this.helpIndex = 0;
		this.paused = false;
		this.pauseIndex = 0;
		this.defeat = false;
		this.victory = false;
		this.topScore = 0;
		this.tanks = new Vector();
		this.bullets = new Vector();
		this.effects = new Vector();
		this.random = new Random(System.currentTimeMillis());
		this.midlet = gameMidlet;
		this.canvas = new GameCanvas(this);
		Display.getDisplay(gameMidlet).setCurrent(this.canvas);
		this.screenWidth = 176;
		this.screenHeight = 204;
		this.viewWidth = this.screenWidth;
		// the bottom 30 pixels hold the status panel
		this.viewHeight = this.screenHeight - 30;
		screenImage = Image.createImage(this.screenWidth, this.screenHeight);
		screenGraphics = screenImage.getGraphics();
		this.loadResources();
	}

	/**
	 * Starts in the splash state. Any failed image load is swallowed, leaving that field null.
	 */
	private void loadResources() {
		this.state = 10;
		ImageCache.register("/tank.png");
		ImageCache.register("/effect.png");
		// These statics have to be set before any Tank or GameObject is built, since they reach
		// the game and the keys through them.
		Tank.world = this;
		Tank.input = this.canvas;
		GameObject.world = this;

		try {
			this.iconImage = Image.createImage("/daoju1.png");
			this.menuImage = Image.createImage("/menu.png");
			this.logoImage = Image.createImage("/logo.png");
			this.itemSheet = Image.createImage("/daoju.png");
			this.wordImage = Image.createImage("/word.png");
			this.playMenuImage = Image.createImage("/playmenu.png");
		} catch (Exception ex) {
		}

		this.font = Font.getDefaultFont();
		this.textBox = new TextLayout(this.font.getHeight(), 0);
	}

	/**
	 * One pass draws, repaints and waits in serviceRepaints for the canvas to finish painting,
	 * then updates, so keys read in an update only show in the next drawn frame. When the loop
	 * ends, the MIDlet is destroyed from this thread.
	 */
	public final void run() {
		while (this.running) {
			long startTime = System.currentTimeMillis();
			this.renderFrame();
			this.canvas.repaint();
			this.canvas.serviceRepaints();
			this.updateFrame();
			++this.frameCount;
			// cap the loop at one frame per 100 ms
			if (System.currentTimeMillis() - startTime < 100L) {
				try {
					// Sleeps away the rest of the 100 ms; a pass that took 30 ms sleeps 70 ms, and
					// a longer pass, such as a splash step with its own 200 ms sleep, does not
					// sleep here at all.
					Thread.sleep(100L - System.currentTimeMillis() + startTime);
				} catch (Exception ex) {
				}
			}
		}

		this.midlet.notifyDestroyed();
	}

	/**
	 * States 9 and unknown values draw nothing, so the buffer keeps whatever was drawn last.
	 */
	private void renderFrame() {
		switch (this.state) {
		case 0:
			this.paintLogo();
			return;
		case 1:
			this.paintGame();
			return;
		case 2:
			this.paintHelpMenu();
			return;
		case 3:
			this.paintTextPage();
			return;
		case 4:
			this.paintScorePage();
			return;
		case 5:
			this.paintLevelSelect();
			return;
		case 6:
		case 7:
		case 8:
			this.paintInfoPage();
			return;
		case 9:
		default:
			return;
		case 10:
			this.paintSplash();
		}
	}

	private void updateFrame() {
		// Advances the cached animations on every pass, whatever the state.
		ImageCache.updateAll();
		switch (this.state) {
		case 0:
			this.updateMainMenu();
			return;
		case 1:
			this.updateGame();
			return;
		case 2:
			this.updateHelpMenu();
			return;
		case 3:
			this.updateTextPage();
			return;
		case 4:
			this.updateScorePage();
			return;
		case 5:
			this.updateLevelSelect();
			return;
		case 6:
		case 7:
		case 8:
			this.updateInfoPage();
			return;
		case 10:
			this.updateSplash();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the main menu: the logo fills the screen, then the menu image shows through a 50x15
	 * window at y 153, moved up 15 pixels per entry. For menuIndex 2 the image is drawn at y 123,
	 * so its rows 30 to 44 fill the window. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
	 */
	private void paintLogo() {
		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.drawImage(this.logoImage, 0, 0, 20);
		screenGraphics.setClip(this.screenWidth / 2 - 25, this.screenHeight / 4 * 3, 50, 15);
		screenGraphics.drawImage(this.menuImage, this.screenWidth / 2, this.screenHeight / 4 * 3 - this.menuIndex * 15,
				17);
		screenGraphics.setClip(this.screenWidth / 2 + 30, this.screenHeight / 4 * 3 + 2 + this.frameCount % 3,
				topIconBox[2], topIconBox[3]);
		screenGraphics.drawRegion(this.itemSheet, topIconBox[0], topIconBox[1], topIconBox[2], topIconBox[3], Sprite.TRANS_MIRROR_ROT180,
				this.screenWidth / 2 + 30, this.screenHeight / 4 * 3 + 2 + this.frameCount % 3, 20);
	}

	/**
	 * Draws one battle frame in layers: map, effects, tanks, bullets, health bars, arrows toward
	 * off-screen enemies, score bar, status panel, then at most one overlay. The camera clamp for
	 * a 320-pixel-wide map and a half-view of 88: player x 50 gives cameraX 0, x 300 (past 232)
	 * gives 144, and x 150 gives 62. elementAt(0) needs loadLevel to have filled tanks first.
	 */
	private void paintGame() {
		Tank player = (Tank) this.tanks.elementAt(0);
		int playerX = player.x;
		int playerY = player.y;
		// keep the camera centred on the player, clamped to the map edges
		if (playerX < this.viewWidth / 2) {
			this.cameraX = 0;
		} else if (playerX > this.mapWidth - this.viewWidth / 2) {
			this.cameraX = this.mapWidth - this.viewWidth;
		} else {
			this.cameraX = playerX - this.viewWidth / 2;
		}

		if (playerY < this.viewHeight / 2) {
			this.cameraY = 0;
		} else if (playerY > this.mapHeight - this.viewHeight / 2) {
			this.cameraY = this.mapHeight - this.viewHeight;
		} else {
			this.cameraY = playerY - this.viewHeight / 2;
		}

		tileMap.drawSprite(screenGraphics, 0, 0, 0, this.cameraX, this.cameraY, this.viewWidth, this.viewHeight);

		int i;
		for (i = 0; i < this.effects.size(); ++i) {
			((GameObject) this.effects.elementAt(i)).paint(screenGraphics);
		}

		for (i = 0; i < this.tanks.size(); ++i) {
			((Tank) this.tanks.elementAt(i)).draw(screenGraphics);
		}

		for (i = 0; i < this.bullets.size(); ++i) {
			((GameObject) this.bullets.elementAt(i)).paint(screenGraphics);
		}

		for (i = 0; i < this.tanks.size(); ++i) {
			((Tank) this.tanks.elementAt(i)).drawHealthBar(screenGraphics);
		}

		// Each Tank direction flag shows an arrow at that edge or corner of the play area; the
		// right, down and right-corner arrows reuse the left, up and left-corner art, mirrored or
		// rotated with drawRegion.
		if (Tank.enemyLeft) {
			screenGraphics.setClip(2, this.viewHeight / 2, tankIconBox[2], tankIconBox[3]);
			screenGraphics.drawImage(this.itemSheet, 2 - tankIconBox[0], this.viewHeight / 2 - tankIconBox[1], 20);
		}

		if (Tank.enemyRight) {
			screenGraphics.setClip(this.viewWidth - 12, this.viewHeight / 2, tankIconBox[2], tankIconBox[3]);
			screenGraphics.drawRegion(this.itemSheet, tankIconBox[0], tankIconBox[1], tankIconBox[2], tankIconBox[3], Sprite.TRANS_MIRROR,
					this.viewWidth - 12, this.viewHeight / 2, 20);
		}

		if (Tank.enemyUp) {
			screenGraphics.setClip(this.viewWidth / 2, 2, topIconBox[2], topIconBox[3]);
			screenGraphics.drawImage(this.itemSheet, this.viewWidth / 2 - topIconBox[0], 2 - topIconBox[1], 20);
		}

		if (Tank.enemyDown) {
			screenGraphics.setClip(this.viewWidth / 2, this.viewHeight - 12, topIconBox[2], topIconBox[3]);
			screenGraphics.drawRegion(this.itemSheet, topIconBox[0], topIconBox[1], topIconBox[2], topIconBox[3], Sprite.TRANS_MIRROR_ROT180,
					this.viewWidth / 2, this.viewHeight - 12, 20);
		}

		if (Tank.enemyUpLeft) {
			screenGraphics.setClip(2, 2, cornerBoxA[2], cornerBoxA[3]);
			screenGraphics.drawImage(this.itemSheet, 2 - cornerBoxA[0], 2 - cornerBoxA[1], 20);
		}

		if (Tank.enemyUpRight) {
			screenGraphics.setClip(this.viewWidth - 12, 2, cornerBoxA[2], cornerBoxA[3]);
			screenGraphics.drawRegion(this.itemSheet, cornerBoxA[0], cornerBoxA[1], cornerBoxA[2], cornerBoxA[3], Sprite.TRANS_MIRROR,
					this.viewWidth - 12, 2, 20);
		}

		if (Tank.enemyDownLeft) {
			screenGraphics.setClip(2, this.viewHeight - 12, cornerBoxB[2], cornerBoxB[3]);
			screenGraphics.drawImage(this.itemSheet, 2 - cornerBoxB[0], this.viewHeight - 12 - cornerBoxB[1], 20);
		}

		if (Tank.enemyDownRight) {
			screenGraphics.setClip(this.viewWidth - 12, this.viewHeight - 12, cornerBoxB[2], cornerBoxB[3]);
			screenGraphics.drawRegion(this.itemSheet, cornerBoxB[0], cornerBoxB[1], cornerBoxB[2], cornerBoxB[3], Sprite.TRANS_MIRROR,

					this.viewWidth - 12, this.viewHeight - 12, 20);
		}

		// The left icon pairs with topScore and the right one with the player's own kills.
		int playerKills = ((Tank) this.tanks.elementAt(0)).kills;
		screenGraphics.setClip(5, 5, 17, 16);
		screenGraphics.drawImage(this.iconImage, 5, 5, 20);
		screenGraphics.setClip(this.screenWidth / 2, 5, 17, 16);
		screenGraphics.drawImage(this.iconImage, this.screenWidth / 2 - 17, 5, 20);
		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.setColor(16711935);
		screenGraphics.drawString(" : " + this.topScore, 25, 5, 20);
		screenGraphics.drawString(": " + playerKills, this.screenWidth / 2 + 20, 5, 20);
		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.setColor(3025416);
		// Fills and frames the status panel below the play area, then Tank draws its banner over
		// it.
		screenGraphics.fillRect(0, this.viewHeight, this.screenWidth, this.screenHeight - this.viewHeight);
		this.drawFrame(0, this.viewHeight, this.screenWidth, this.screenHeight - this.viewHeight);
		Tank.drawBanner(screenGraphics);
		// Pause wins over the victory and defeat overlays; the highlight frame goes round the
		// upper or the lower entry according to pauseIndex.
		if (this.paused) {
			screenGraphics.setColor(0);
			screenGraphics.fillRect(this.viewWidth / 2 - 30, this.viewHeight / 2 - 24, 60, 48);
			screenGraphics.setColor(3025416);
			this.drawFrame(this.viewWidth / 2 - 30, this.viewHeight / 2 - 24, 60, 48);
			if (this.pauseIndex == 0) {
				this.drawFrame(this.viewWidth / 2 - 27, this.viewHeight / 2 - 18, 54, 18);
			} else {
				this.drawFrame(this.viewWidth / 2 - 27, this.viewHeight / 2, 54, 18);
			}

			screenGraphics.setClip(this.viewWidth / 2 - 25, this.viewHeight / 2 - 15, 50, 15);
			screenGraphics.drawImage(this.playMenuImage, this.viewWidth / 2 - 25, this.viewHeight / 2 - 15, 20);
			screenGraphics.setClip(this.viewWidth / 2 - 25, this.viewHeight / 2 + 3, 50, 15);
			// Drawing playMenuImage 15 pixels higher puts its second 15-pixel row inside the lower
			// window.
			screenGraphics.drawImage(this.playMenuImage, this.viewWidth / 2 - 25, this.viewHeight / 2 + 3 - 15, 20);
		} else if (this.victory) {
			// The victory and defeat images are clipped to their box size and centred
			// horizontally, with their top at mid-screen.
			screenGraphics.setClip(this.screenWidth / 2 - victoryIconBox[2] / 2, this.screenHeight / 2,
					victoryIconBox[2], victoryIconBox[3]);
			screenGraphics.drawImage(this.itemSheet, this.screenWidth / 2 - victoryIconBox[2] / 2 - victoryIconBox[0],
					this.screenHeight / 2 - victoryIconBox[1], 20);
		} else if (this.defeat) {
			screenGraphics.setClip(this.screenWidth / 2 - loseIconBox[2] / 2, this.screenHeight / 2, loseIconBox[2],
					loseIconBox[3]);
			screenGraphics.drawImage(this.itemSheet, this.screenWidth / 2 - loseIconBox[2] / 2 - loseIconBox[0],
					this.screenHeight / 2 - loseIconBox[1], 20);
		}

	}

	/**
	 * The selected entry is drawn white and the others grey, 20 pixels apart; the order matches
	 * helpIndex 0 to 3.
	 */
	private void paintHelpMenu() {
		this.drawBackground();
		if (this.helpIndex == 0) {
			screenGraphics.setColor(16777215);
		} else {
			screenGraphics.setColor(8421504);
		}

		screenGraphics.drawString("游戏简介", this.screenWidth / 2, this.screenHeight / 2 - 40, 17);
		if (this.helpIndex == 1) {
			screenGraphics.setColor(16777215);
		} else {
			screenGraphics.setColor(8421504);
		}

		screenGraphics.drawString("操作说明", this.screenWidth / 2, this.screenHeight / 2 - 20, 17);
		if (this.helpIndex == 2) {
			screenGraphics.setColor(16777215);
		} else {
			screenGraphics.setColor(8421504);
		}

		screenGraphics.drawString("玩法指南", this.screenWidth / 2, this.screenHeight / 2 - 0, 17);
		if (this.helpIndex == 3) {
			screenGraphics.setColor(16777215);
		} else {
			screenGraphics.setColor(8421504);
		}

		screenGraphics.drawString("返回菜单", this.screenWidth / 2, this.screenHeight / 2 + 20, 17);
	}

	/**
	 * Draws the page chosen by page from whatever section textBox last loaded, inset 5 pixels.
	 */
	private void paintTextPage() {
		this.drawBackground();
		screenGraphics.setColor(16777215);
		this.textBox.drawPage(screenGraphics, this.page, 5, 5);
	}

	/**
	 * Draws three rectangles, each shifted one pixel right and down, in three shades for a
	 * bevelled edge. All three use width-2 and height-2, so the set spans from x to x+width. The
	 * clip is reset first, and the last colour stays set.
	 */
	private void drawFrame(int x, int y, int width, int height) {
		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.setColor(13754302);
		screenGraphics.drawRect(x, y, width - 2, height - 2);
		screenGraphics.setColor(9276526);
		screenGraphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		screenGraphics.setColor(5916434);
		screenGraphics.drawRect(x + 2, y + 2, width - 2, height - 2);
	}

	/**
	 * Black screen with the pen left white, then a frame round the whole screen.
	 */
	private void drawBackground() {
		this.fillScreen(0, 16777215);
		this.drawFrame(0, 0, this.screenWidth, this.screenHeight);
	}

	private void paintScorePage() {
		this.drawBackground();
		screenGraphics.setColor(16777215);
		this.textBox.drawPage(screenGraphics, this.page, 5, 5);
	}

	private void paintInfoPage() {
		this.drawBackground();
		screenGraphics.setColor(16777215);
		this.textBox.drawPage(screenGraphics, this.page, 5, 5);
	}

	/**
	 * Step 1 draws the tank chooser, step 2 the level number and step 0 the intro text. wordImage
	 * is read as 11-pixel rows here, with row 0 as the title and rows 1 and 2 as the two type
	 * labels. playerType also decides which of two animations the shared tank template plays for
	 * the preview.
	 */
	private void paintLevelSelect() {
		this.fillScreen(0, 16777215);
		this.drawBorder(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.setColor(16777215);
		if (this.subMenu == 1) {
			screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			screenGraphics.setColor(2167816);
			screenGraphics.fillRect(7, 7, this.screenWidth - 14, this.screenHeight - 14);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(this.screenWidth / 2 - 30, this.screenHeight / 2 - 55, 60, 20);
			screenGraphics.fillRect(this.screenWidth / 2 - 40, this.screenHeight / 2 - 30, 80, 20);
			screenGraphics.fillRect(this.screenWidth / 2 - 45, this.screenHeight / 2, 90, 55);
			screenGraphics.setColor(14369);

			// grid behind the tank preview
			int line;
			// With a screen 176 wide the columns fall at x 43, 55 and so on to 127, and the rows
			// at y 102, 114, 126, 138 and 150.
			for (line = this.screenWidth / 2 - 45; line < this.screenWidth / 2 - 45 + 90; line += 12) {
				screenGraphics.fillRect(line, this.screenHeight / 2, 1, 55);
			}

			for (line = this.screenHeight / 2; line < this.screenHeight / 2 + 55; line += 12) {
				screenGraphics.fillRect(this.screenWidth / 2 - 45, line, 90, 1);
			}

			this.drawFrame(this.screenWidth / 2 - 30, this.screenHeight / 2 - 55, 60, 20);
			screenGraphics.setClip(this.screenWidth / 2 - 25, this.screenHeight / 2 - 55 + 3, 49, 12);
			screenGraphics.drawImage(this.wordImage, this.screenWidth / 2 - 25, this.screenHeight / 2 - 55 + 3, 20);
			this.drawFrame(this.screenWidth / 2 - 40, this.screenHeight / 2 - 30, 80, 20);
			this.drawFrame(this.screenWidth / 2 - 45, this.screenHeight / 2, 90, 55);
			screenGraphics.setClip(this.screenWidth / 2 - 35, this.screenHeight / 2 - 30 + 5, 70, 11);
			if (this.playerType == 0) {
				Tank.animationTemplate.play(11, 1, -1);
				screenGraphics.drawImage(this.wordImage, this.screenWidth / 2 - 35,
						this.screenHeight / 2 - 30 + 5 - 11, 20);
			} else {
				Tank.animationTemplate.play(27, 1, -1);
				screenGraphics.drawImage(this.wordImage, this.screenWidth / 2 - 35,
						this.screenHeight / 2 - 30 + 5 - 22, 20);
			}

			Tank.animationTemplate.draw(this.screenWidth / 2, this.screenHeight / 2 + 40, screenGraphics);
		} else if (this.subMenu == 2) {
			// Only the level number changes here; the confirm key in updateLevelSelect loads the
			// matching map.
			screenGraphics.drawString("选择地图：", this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
			screenGraphics.drawString("第" + this.levelNumber + "关", this.screenWidth / 2, this.screenHeight / 2 + 10,
					17);
		} else {
			this.drawBackground();
			screenGraphics.setColor(16777215);
			this.textBox.drawPage(screenGraphics, this.page, 5, 5);
		}

	}

	/**
	 * Draws only at steps 1, 10 and 20 and loads each image as it is drawn; on all other steps the
	 * buffer keeps the last image, so each one stays on screen until the next.
	 */
	private void paintSplash() {
		Image image = null;
		if (this.logoStep == 1) {
			this.fillScreen(16777215, 0);

			try {
				image = Image.createImage("/logo1.png");
			} catch (Exception ex) {
			}

			screenGraphics.drawImage(image, this.screenWidth / 2, this.screenHeight / 2, 3);
		}

		if (this.logoStep == 10) {
			this.fillScreen(16777215, 0);

			try {
				image = Image.createImage("/logo2.png");
			} catch (Exception ex) {
			}

			screenGraphics.drawImage(image, 5, 5, 20);

			try {
				image = Image.createImage("/logo3.png");
			} catch (Exception ex) {
			}

			screenGraphics.drawImage(image, this.screenWidth / 2, this.screenHeight / 2 + 10, 3);
		}

		if (this.logoStep == 20) {
			this.fillScreen(16777215, 0);

			try {
				image = Image.createImage("/logo4.png");
			} catch (Exception ex) {
			}

			screenGraphics.drawImage(image, this.screenWidth / 2, this.screenHeight / 2, 3);
		}

	}

	private void updateMainMenu() {
		int keys = GameCanvas.takePressedKeys();
		// The first mask pair steps back and the second steps forward. Adding 5 before the modulo
		// keeps the result non-negative, so entry 0 wraps to (0+4)%5 = 4.
		if ((keys & 1024) != 0 || (keys & 1) != 0) {
			this.menuIndex = (this.menuIndex + 5 - 1) % 5;
		}

		if ((keys & 65536) != 0 || (keys & 4) != 0) {
			this.menuIndex = (this.menuIndex + 1) % 5;
		}

		// Entry 0 loads the sprites and the intro text section 5 for the level setup, 1 opens
		// help, 2 and 3 show text sections 3 and 4, and 4 ends the loop.
		if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 32) != 0) {
			switch (this.menuIndex) {
			case 0:
				this.loadSprites();
				this.state = 5;
				this.textBox.load("/a.txt", 5, this.font, 1, this.screenWidth - 10, this.screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				this.subMenu = 0;
				return;
			case 1:
				this.state = 2;
				return;
			case 2:
				this.state = 3;
				this.textBox.load("/a.txt", 3, font, 1, screenWidth - 10, screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				return;
			case 3:
				this.state = 4;
				this.textBox.load("/a.txt", 4, font, 1, screenWidth - 10, screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				return;
			case 4:
				this.running = false;
			}
		}

	}

	/**
	 * Holding mask 64 opens the pause box. While paused, only pressed keys are read. After a
	 * victory or defeat a held confirm key returns to the menu. Otherwise one frame of play runs.
	 */
	private void updateGame() {
		int heldKeys = GameCanvas.getHeldKeys();
		if ((heldKeys & 64) != 0 && !this.paused) {
			this.paused = true;
			// Drops the presses made so far so they are not read as pause menu choices in the next
			// frame.
			GameCanvas.takePressedKeys();
		} else {
			if (this.paused) {
				int pressed = GameCanvas.takePressedKeys();
				if ((pressed & 16) != 0 || (pressed & 8192) != 0 || (pressed & 32) != 0) {
					// Upper entry: the game is reset and control returns to the main menu; the
					// lower entry only resumes.
					if (this.pauseIndex == 0) {
						GameCanvas.takePressedKeys();
						this.resetGame();
						this.state = 0;
					} else {
						this.paused = false;
					}
				}

				if ((pressed & 64) != 0) {
					this.paused = false;
				}

				if ((pressed & 1) != 0 || (pressed & 1024) != 0) {
					this.pauseIndex = 0;
				}

				if ((pressed & 4) != 0 || (pressed & 65536) != 0) {
					this.pauseIndex = 1;
				}
			} else if ((this.victory || this.defeat)
					&& ((heldKeys & 16) != 0 || (heldKeys & 8192) != 0 || (heldKeys & 32) != 0)) {
				// Clears pending presses so the confirm key does not also pick a main menu entry
				// on the next pass.
				GameCanvas.takePressedKeys();
				this.resetGame();
				this.state = 0;
				this.victory = false;
				this.defeat = false;
			} else {
				// The player stops taking input once the round is decided, while enemies, bullets
				// and effects keep moving.
				if (!this.victory && !this.defeat) {
					((Tank) this.tanks.elementAt(0)).handleInput();
				}

				int i;
				for (i = 1; i < this.tanks.size(); ++i) {
					((Tank) this.tanks.elementAt(i)).update();
				}

				for (i = 0; i < this.bullets.size(); ++i) {
					GameObject bullet;
					// A finished object is removed and i is stepped back, so the element that
					// slides into slot i is not skipped.
					if ((bullet = (GameObject) this.bullets.elementAt(i)).finished) {
						this.bullets.removeElementAt(i);
						--i;
					} else {
						bullet.update();
					}
				}

				for (i = 0; i < this.effects.size(); ++i) {
					GameObject effect;
					if ((effect = (GameObject) this.effects.elementAt(i)).finished) {
						this.effects.removeElementAt(i);
						--i;
					} else {
						effect.update();
					}
				}

				// an enemy reaching 10 ends the round as a loss, the player reaching 10 as a win
				Tank enemy;
				for (i = 1; i < this.tanks.size(); ++i) {
					// topScore only moves up to a new enemy maximum, so defeat is set on the frame
					// an enemy first reaches 10 kills. Enemies are checked before the player, so
					// if both reach 10 in the same frame, defeat is set first and victory is then
					// refused.
					if ((enemy = (Tank) this.tanks.elementAt(i)).kills > this.topScore) {
						this.topScore = enemy.kills;
						if (enemy.kills >= 10 && !this.victory) {
							this.defeat = true;
						}
					}
				}

				if (((Tank) this.tanks.elementAt(0)).kills >= 10 && !this.defeat) {
					this.victory = true;
					return;
				}

			}
		}
	}

	/**
	 * Confirm or mask 64 goes back to the help menu; the page keys move within 1 to pageCount.
	 */
	private void updateInfoPage() {
		int keys = GameCanvas.takePressedKeys();
		if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 64) != 0) {
			this.state = 2;
			this.textBox.reset();
		}

		if (((keys & 1024) != 0 || (keys & 1) != 0) && this.page > 1) {
			--this.page;
		}

		if (((keys & 65536) != 0 || (keys & 4) != 0) && this.page < this.pageCount) {
			++this.page;
		}

	}

	private void updateHelpMenu() {
		int keys = GameCanvas.takePressedKeys();
		if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 32) != 0) {
			switch (this.helpIndex) {
			case 0:
				this.state = 6;
				this.textBox.load("/a.txt", 0, font, 1, screenWidth - 10, screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				break;
			case 1:
				this.state = 7;
				this.textBox.load("/a.txt", 1, font, 1, screenWidth - 10, screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				break;
			case 2:
				this.state = 8;
				this.textBox.load("/a.txt", 2, font, 1, screenWidth - 10, screenHeight - 10);
				this.pageCount = this.textBox.getPageCount();
				this.page = 1;
				break;
			case 3:
				this.state = 0;
				this.helpIndex = 0;
			}
		}

		if ((keys & 1024) != 0 || (keys & 1) != 0) {
			this.helpIndex = (this.helpIndex + 4 - 1) % 4;
		}

		if ((keys & 65536) != 0 || (keys & 4) != 0) {
			this.helpIndex = (this.helpIndex + 1) % 4;
		}

	}

	/**
	 * Same paging as the help pages, but leaving returns to the main menu.
	 */
	private void updateScorePage() {
		int keys = GameCanvas.takePressedKeys();
		if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 64) != 0) {
			this.state = 0;
			this.textBox.reset();
		}

		if (((keys & 1024) != 0 || (keys & 1) != 0) && this.page > 1) {
			--this.page;
		}

		if (((keys & 65536) != 0 || (keys & 4) != 0) && this.page < this.pageCount) {
			++this.page;
		}

	}

	private void updateTextPage() {
		int keys = GameCanvas.takePressedKeys();
		if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 64) != 0) {
			this.state = 0;
			this.textBox.reset();
		}

		if (((keys & 1024) != 0 || (keys & 1) != 0) && this.page > 1) {
			--this.page;
		}

		if (((keys & 65536) != 0 || (keys & 4) != 0) && this.page < this.pageCount) {
			++this.page;
		}

	}

	/**
	 * Step 0 pages through the intro and confirm moves to step 1. Step 1 toggles the type with
	 * either key, since there are only two. Step 2 wraps the level: going back from 1 gives 0 and
	 * then 15, going forward from 15 gives 16 and then 1.
	 */
	private void updateLevelSelect() {
		int keys = GameCanvas.takePressedKeys();
		if (this.subMenu == 1) {
			if ((keys & 1024) != 0 || (keys & 1) != 0) {
				this.playerType = (this.playerType + 1) % 2;
			}

			if ((keys & 65536) != 0 || (keys & 4) != 0) {
				this.playerType = (this.playerType + 1) % 2;
			}

			if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 32) != 0) {
				this.subMenu = 2;
			}

		} else if (this.subMenu == 2) {
			if ((keys & 1024) != 0 || (keys & 1) != 0) {
				--this.levelNumber;
				if (this.levelNumber == 0) {
					this.levelNumber = 15;
				}
			}

			if ((keys & 65536) != 0 || (keys & 4) != 0) {
				++this.levelNumber;
				if (this.levelNumber > 15) {
					this.levelNumber = 1;
				}
			}

			if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 32) != 0) {
				this.mapPath = "/" + this.levelNumber + ".m10";
				// subMenu is reset so the next visit starts at the intro, and loadLevel runs
				// before state 1 because paintGame reads the player from tanks.
				this.subMenu = 0;
				this.loadLevel();
				this.state = 1;
			}

		} else {
			if ((keys & 8192) != 0 || (keys & 16) != 0 || (keys & 32) != 0) {
				this.subMenu = 1;
				this.textBox.reset();
			}

			if (((keys & 1024) != 0 || (keys & 1) != 0) && this.page > 1) {
				--this.page;
			}

			if (((keys & 65536) != 0 || (keys & 4) != 0) && this.page < this.pageCount) {
				++this.page;
			}

		}
	}

	private void updateSplash() {
		// Each step also sleeps 200 ms, so the splash lasts about 31 steps of at least 200 ms
		// before the main menu appears.
		++this.logoStep;
		if (this.logoStep > 30) {
			this.state = 0;
			// Discards keys pressed during the splash so they do not act on the menu.
			GameCanvas.takePressedKeys();
		}

		try {
			Thread.sleep(200L);
		} catch (Exception ex) {
		}

	}

	/**
	 * Loads the map named by mapPath, then adds an effect of kind 4 at the centre of each cell
	 * with bit 2 set. With 16-pixel cells, column 3 gives x = 48 + 8 = 56. It then places the
	 * player and seven enemies, and finally an effect of kind 0 at the map centre.
	 */
	private void loadLevel() {
		tileMap = new SpriteSheet((byte) 0);
		tileMap.load(this.mapPath, 4, 1, 0);
		this.mapWidth = tileMap.getWidth(0);
		this.mapHeight = tileMap.getHeight(0);
		this.tileHeight = tileMap.getCellHeight(0);
		this.tileWidth = tileMap.getCellWidth(0);

		for (int column = 0; column < tileMap.getColumns(0); ++column) {
			for (int row = 0; row < tileMap.getRows(0); ++row) {
				if (tileMap.hasBit(column, row, 2)) {
					GameObject effect = new GameObject(4, column * this.tileWidth + this.tileWidth / 2,
							row * this.tileHeight + this.tileHeight / 2, 0);
					this.effects.addElement(effect);
				}
			}
		}

		int randomValue;
		if ((randomValue = this.random.nextInt()) < 0) {
			randomValue = -randomValue;
		}

		// spawn points form a 3x3 grid; slot 4 is the map centre and never used for a tank
		int playerSlot;
		// randomValue % 8 gives 0 to 7, and 4 is replaced by 8, so the player gets one of the
		// eight outer slots.
		if ((playerSlot = randomValue % 8) == 4) {
			playerSlot = 8;
		}

		// Slot % 3 picks the column and slot / 3 the row; on a 320-wide map with 16-wide cells the
		// three columns sit at x 8, 160 and 312.
		int playerX = this.tileWidth / 2 + (this.mapWidth / 2 - this.tileWidth / 2) * (playerSlot % 3);
		int playerY = this.tileHeight + (this.mapHeight / 2 - this.tileHeight / 2) * (playerSlot / 3);
		this.tanks.addElement(new Tank(this.playerType, playerX, playerY));

		// Fills every outer slot except the player's, adding seven enemies after the player, each
		// of type 0 or 1 at random.
		for (int slot = 0; slot < 9; ++slot) {
			if (slot != 4 && slot != playerSlot) {
				int enemyX = this.tileWidth / 2 + (this.mapWidth / 2 - this.tileWidth / 2) * (slot % 3);
				int enemyY = this.tileHeight + (this.mapHeight / 2 - this.tileHeight / 2) * (slot / 3);
				int enemyRandom;
				if ((enemyRandom = this.random.nextInt()) < 0) {
					enemyRandom = -enemyRandom;
				}

				int enemyType = enemyRandom % 2;
				this.tanks.addElement(new Tank(enemyType, enemyX, enemyY));
			}
		}

		this.effects.addElement(new GameObject(0, this.mapWidth / 2, this.mapHeight / 2));
	}

	/**
	 * Drops the menu and logo images, which resetGame reloads, then loads the tank and effect
	 * templates before ImageCache loads their images.
	 */
	private void loadSprites() {
		this.menuImage = null;
		this.logoImage = null;
		Tank.animationTemplate = ImageCache.load("/tank.sfb");
		GameObject.animationTemplate = ImageCache.load("/effect.sfb");
		GameObject.animationTemplate.finished = true;
		ImageCache.loadImages();
	}

	private void resetGame() {
		this.topScore = 0;
		this.paused = false;
		// Empties the image cache, so the next game goes through loadSprites again. victory and
		// defeat are cleared by the caller where needed.
		ImageCache.clear();
		this.tanks.removeAllElements();
		this.effects.removeAllElements();
		this.bullets.removeAllElements();

		try {
			// paintLogo needs these again, since loadSprites set them to null.
			this.menuImage = Image.createImage("/menu.png");
			this.logoImage = Image.createImage("/logo.png");
		} catch (Exception ex) {
		}

	}

	/**
	 * Fills the whole screen with the first colour and leaves the second as the pen, with the clip
	 * reset.
	 */
	private void fillScreen(int fillColor, int penColor) {
		screenGraphics.setColor(fillColor);
		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		screenGraphics.setColor(penColor);
	}

	/**
	 * Tests overlap on each axis with inclusive edges, so rectangles that only touch count as
	 * overlapping. For example (0,0,10,10) and (10,5,4,4) give true, because 0 + 10 >= 10 on x and
	 * 0 + 10 >= 5 on y.
	 */
	public static boolean rectsOverlap(int xA, int yA, int widthA, int heightA, int xB, int yB, int widthB,
			int heightB) {
		return ((xA <= xB && xA + widthA >= xB) || (xA >= xB && xA <= xB + widthB))
				&& ((yA <= yB && yA + heightA >= yB) || (yA >= yB && yA <= yB + heightB));
	}

	private void drawBorder(int x, int y, int width, int height) {
		int pos;
		// Tiles stop one tile width short of the far edge. For width 176 with 11-pixel tiles, pos
		// runs 0, 11 and so on to 154, and the corner pieces cover the remaining stretch.
		for (pos = x; pos < x + width - borderTiles[2]; pos += borderTiles[2]) {
			screenGraphics.setClip(pos, y, borderTiles[2], borderTiles[3]);
			screenGraphics.drawImage(this.itemSheet, pos - borderTiles[0], y - borderTiles[1], 20);
			screenGraphics.setClip(pos, y + height - borderTiles[3], borderTiles[2], borderTiles[3]);
			screenGraphics.drawImage(this.itemSheet, pos - borderTiles[0],
					y + height - borderTiles[3] - borderTiles[1], 20);
		}

		for (pos = y; pos < y + height - borderTiles[7]; pos += borderTiles[7]) {
			screenGraphics.setClip(x, pos, borderTiles[6], borderTiles[7]);
			screenGraphics.drawImage(this.itemSheet, x - borderTiles[4], pos - borderTiles[5], 20);
			screenGraphics.setClip(x + width - borderTiles[6], pos, borderTiles[6], borderTiles[7]);
			screenGraphics.drawImage(this.itemSheet, x + width - borderTiles[6] - borderTiles[4], pos - borderTiles[5],
					20);
		}

		screenGraphics.setClip(x, y, borderTiles[10], borderTiles[11]);
		screenGraphics.drawImage(this.itemSheet, x - borderTiles[8], y - borderTiles[9], 20);
		screenGraphics.setClip(x, y + height - borderTiles[15], borderTiles[14], borderTiles[15]);
		screenGraphics.drawImage(this.itemSheet, x - borderTiles[12], y + height - borderTiles[15] - borderTiles[13],
				20);
		// The right-hand corners are the left-hand ones mirrored, and the clip is reset at the end
		// for later drawing.
		screenGraphics.setClip(x + width - borderTiles[10], y, borderTiles[10], borderTiles[11]);
		screenGraphics.drawRegion(this.itemSheet, borderTiles[8], borderTiles[9], borderTiles[10], borderTiles[11], Sprite.TRANS_MIRROR,
				x + width - borderTiles[10], y, 20);
		screenGraphics.setClip(x + width - borderTiles[14], y + height - borderTiles[15], borderTiles[14],
				borderTiles[15]);
		screenGraphics.drawRegion(this.itemSheet, borderTiles[12], borderTiles[13], borderTiles[14], borderTiles[15], Sprite.TRANS_MIRROR,
				x + width - borderTiles[14], y + height - borderTiles[15], 20);

		screenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}
}
