/*
 * Plays blocking screen sequences chosen by canvas.subState. It draws straight onto the shared
 * Graphics and waits between steps with sleeps, GameCanvas.pause and canvas.waitForInput, so the
 * caller's thread is held until a sequence ends. render() runs a sequence only while rendered is
 * false, and reset() clears that flag. Most sequences end by writing a new canvas.state, and every
 * pass ends by clearing canvas.lastKey. Along the way they swap large backgrounds in and out
 * through ProgressPainter, start and stop the GameClock and music players, and pass level dialogue
 * to the scene methods.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Renders the intro, game over menu, level story and final screens.
 */
public final class StateRenderer
	implements Fonts
{
	// Internals
	private GameCanvas canvas;
	/**
	 * All drawing here goes to this Graphics. Each step is followed by a canvas repaint call so
	 * the result is shown.
	 */
	private Graphics graphics;

	/**
	 * Guards render(); the only place shown that changes it is reset(), which sets it false.
	 */
	private boolean rendered;

	public StateRenderer(GameCanvas main, Graphics g)
	{
		canvas = main;
		graphics = g;
		rendered = false;
	}

	public final void reset()
	{
		rendered = false;
	}

	public final void render()
	{
		if (!rendered)
			renderState();
	}

	/**
	 * Any subState other than 0 to 4 draws nothing but still clears lastKey.
	 */
	private void renderState()
	{
		switch (canvas.subState)
		{
			// Intro: a centered splash held for one second, then music and menu images load, then
			// the full-screen title waits for input and the canvas moves to state 1.
			case 0:
			{
				canvas.clearScreen();
				int x = canvas.getWidth() / 2;
				int y = canvas.getHeight() / 2;
				// Anchor 3 is HCENTER|VCENTER, so the image is centered on the screen midpoint.
				graphics.drawImage(canvas.introFrameA.image, x, y, 3);
				canvas.repaint();
				try
				{
					Thread.sleep(1000L);
				}
				catch (Exception e) { }
				canvas.startIntroMusic();
				// lastKey is cleared both before and after loadMenuImages, so a key pressed during
				// loading does not dismiss the title screen.
				canvas.lastKey = -1;
				canvas.repaint();
				canvas.loadMenuImages();
				canvas.lastKey = -1;
				canvas.clearScreen();
				// Anchor 16|4 is TOP|LEFT, so the title fills from the corner.
				graphics.drawImage(canvas.introFrameB.image, 0, 0, 16 | 4);
				graphics.setColor(0x1a9802);
				// A 176-wide, 13-high bar from y 207 to 219 covers the bottom edge under the
				// image.
				graphics.fillRect(0, 207, 176, 13);
				canvas.repaint();
				canvas.waitForInput(10);
				canvas.state = 1;
			}
			break;

			// Game over menu, redrawn in full on every call: background, then the three items with
			// the cursor item highlighted.
			case 1:
			{
				// The game over background is loaded once; the scene and play backgrounds and the
				// level win picture are dropped first so memory is free for it.
				if (canvas.gameOverBg == null)
				{
					canvas.gameOverBg = new ImageHolder();
					canvas.sceneBg.image = null;
					canvas.playBg.image = null;
					canvas.levelWinBg = null;
					System.gc();
					canvas.imageLoader.loadImageWithProgress(canvas.gameOverBg, "/bggover.png");
				}
				// The clock may still be null if the game ends before it was created.
				if (canvas.clock != null)
					canvas.clock.stop();
				// The jingle plays only on the first entry. Later redraws, such as after moving
				// the cursor, run with inMenu already true.
				if (!canvas.musicPlaying && !canvas.inMenu)
					canvas.playMusic(canvas.gameOverPlayer, 1);
				canvas.fillScreen(0xffffff);
				// The image is null when loading failed, and then only the white fill is shown.
				if (canvas.gameOverBg.image != null)
					graphics.drawImage(canvas.gameOverBg.image, 88, 104, 3);
				canvas.repaintFrame();
				// The first entry holds the screen for pause(7) and then marks inMenu, so later
				// redraws skip both the pause and the music.
				if (!canvas.inMenu)
				{
					GameCanvas.pause(7);
					canvas.inMenu = true;
					if (canvas.musicPlaying)
						canvas.stopMusic(canvas.gameOverPlayer);
				}
				int menuHeight = Fonts.menuFont.getHeight();
				graphics.setFont(Fonts.menuFont);
				graphics.setColor(0xffffff);
				int itemCount = menuItems.length;
				// Items stack upward from y 208. With a 13 px font and three items they start at y
				// 169, 182 and 195.
				int menuItemY = 208 - menuHeight * itemCount;
				for (int idx = 0; idx < itemCount; idx++)
				{
					// The cursor item is skipped here so that it is drawn only once, in the
					// highlight below.
					if (idx != canvas.menuCursor)
						graphics.drawString(menuItems[idx], 88, menuItemY, 1 | 16);
					menuItemY += menuHeight;
				}
				// menuCursor must be 0 to 2 or indexing menuItems throws.
				int cursorIndex = canvas.menuCursor;
				int cursorY = 208 - menuHeight * itemCount + menuHeight * cursorIndex;
				// A black copy offset by one pixel right and down gives the yellow cursor text a
				// drop shadow.
				graphics.setColor(0x000000);
				graphics.drawString(menuItems[cursorIndex], 89, cursorY + 1, 1 | 16);
				graphics.setColor(0xf1cf2d);
				graphics.drawString(menuItems[cursorIndex], 88, cursorY, 1 | 16);
				canvas.repaintFrame();
				canvas.serviceRepaints();
			}
			break;

			// Level start. It plays the level 1 story if needed, runs the level's dialogue, shows
			// the title card, then enters play state 2.
			case 2:
			{
				// The clock is held so cutscene time is not counted.
				canvas.clock.stopped = true;
				if (canvas.level == 1)
				{
					canvas.clearScreen();
					graphics.drawImage(canvas.introFrames[0].image, 88, 104, 3);
					canvas.drawPressSkip();
					canvas.repaint();
					canvas.waitForInput(2);
					// Text scrolls from y 208 to minus eight pixels per line. Unary minus binds
					// before the shift, so 20 lines give -160.
					canvas.drawScrollingText(StoryText.gameDescription, canvas.introFrames[1].image, 208, -StoryText.gameDescription.length << 3, 0);
					canvas.waitForInput(1);
					canvas.clearScreen();
					graphics.drawImage(canvas.introFrames[2].image, 88, 104, 3);
					canvas.drawPressSkip();
					canvas.repaint();
					canvas.waitForInput(2);
					canvas.drawScrollingText(StoryText.prologue, canvas.introFrames[3].image, 208, -StoryText.prologue.length << 3, 2);
					canvas.waitForInput(1);
					canvas.clearScreen();
					graphics.drawImage(canvas.introFrames[4].image, 88, 104, 3);
					canvas.drawPressSkip();
					canvas.repaint();
					canvas.waitForInput(2);
					canvas.drawScrollingText(StoryText.saga, canvas.introFrames[5].image, 208, -StoryText.saga.length << 3, 2);
					canvas.waitForInput(1);
					canvas.drawScrollingText(StoryText.epilogue, canvas.introFrames[5].image, 208, -StoryText.epilogue.length << 3, 2);
					canvas.waitForInput(10);
				}
				// The scene B, C and D methods read the line height from the current font, so this
				// menuFont setting must come before them.
				graphics.setFont(Fonts.menuFont);
				graphics.drawImage(canvas.sceneBg.image, 88, 104, 3);
				// Levels outside 1 to 4 skip straight to the title card.
				switch (canvas.level)
				{
					case 1:
						renderSceneA();
						break;

					case 2:
						renderSceneB();
						break;

					case 3:
						renderSceneC();
						break;

					case 4:
						renderSceneD();
						break;
				}
				// The background is redrawn to wipe the last portrait and panel before the card
				// goes on.
				graphics.drawImage(canvas.sceneBg.image, 88, 104, 3);
				graphics.drawImage(canvas.cardText.image, canvas.getWidth() / 2, 40, 3);
				canvas.repaint();
				GameCanvas.pause(2);
				graphics.setFont(Fonts.titleFont);
				canvas.state = 2;
				// The clock is started, which zeroes minutes and seconds, only when it has no
				// thread yet. Later levels therefore keep adding to the same total time.
				if (canvas.clock.thread == null)
					canvas.clock.start();
				canvas.clock.stopped = false;
				canvas.rightHand.state = 2;
				canvas.leftHand.state = 0;
				canvas.rightHand.visible = true;
				canvas.leftHand.visible = true;
				// The six story frames are released for collection. The level 1 story above reads
				// them, so it must run before this.
				for (int img = 0; img < 6; img++)
					canvas.introFrames[img] = null;
				System.gc();
			}
			break;

			// Level won: the win picture is shown for pause(5), then level advances, the round is
			// reset and the canvas moves to state 5.
			case 3:
			{
				// The win picture is loaded once, after the game over, scene and play backgrounds are
				// dropped.
				if (canvas.levelWinBg == null)
				{
					canvas.levelWinBg = new ImageHolder();
					canvas.sceneBg.image = null;
					canvas.playBg.image = null;
					canvas.gameOverBg = null;
					System.gc();
					canvas.imageLoader.loadImageWithProgress(canvas.levelWinBg, "/win.png");
				}
				canvas.clock.stopped = true;
				canvas.playMusic(canvas.levelWinPlayer, 1);
				canvas.fillScreen(0xffffff);
				if (canvas.levelWinBg.image != null)
					graphics.drawImage(canvas.levelWinBg.image, 0, 0, 16 | 4);
				canvas.repaintFrame();
				GameCanvas.pause(5);
				canvas.level++;
				canvas.resetRound();
				canvas.state = 5;
				if (canvas.musicPlaying)
					canvas.stopMusic(canvas.levelWinPlayer);
			}
			break;

			// Game finished: every background is released, the win animation plays, and the canvas
			// moves to state 7 with menuState and subCursor set to 2.
			case 4:
			{
				canvas.sceneBg.image = null;
				canvas.playBg.image = null;
				canvas.levelWinBg = null;
				canvas.gameOverBg = null;
				System.gc();
				canvas.clock.stop();
				canvas.playMusic(canvas.gameWinPlayer, -1);
				canvas.playWinAnimation();
				GameCanvas.pause(1);
				canvas.state = 7;
				canvas.menuState = 2;
				canvas.subCursor = 2;
				canvas.stopMusic(canvas.gameWinPlayer);
			}
			break;
		}
		// This runs after every sub-state, so a key pressed during a sequence is not carried into
		// the next state.
		canvas.lastKey = 0;
	}

	/**
	 * Level 1 dialogue. Portraits alternate between bottom-left and bottom-right, and each panel
	 * holds up to three lines. It reads introDialog entries 0 to 20, so that array needs at least
	 * 21.
	 */
	private void renderSceneA()
	{
		// Anchor 32|4 is BOTTOM|LEFT, so the portrait's lower edge sits at topImageY.
		graphics.drawImage(canvas.jackFaceA.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		canvas.waitForInput(1);
		// The background is redrawn to erase the previous portrait and panel before the next
		// speaker.
		drawBackground();
		// Anchor 32|8 is BOTTOM|RIGHT, so x 174 is the portrait's right edge.
		graphics.drawImage(canvas.rivalFaceA.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		graphics.setFont(Fonts.menuFont);
		int lineHeight = Fonts.menuFont.getHeight();
		fillPanel(0);
		// The first line sits 5 px below the panel top. Each later line adds lineHeight inside the
		// argument, before the call reads it.
		int textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.introDialog[0], 2, textY);
		drawText(StoryText.introDialog[1], 2, textY += lineHeight);
		drawText(StoryText.introDialog[2], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.introDialog[3], 2, textY);
		drawText(StoryText.introDialog[4], 2, textY += lineHeight);
		drawText(StoryText.introDialog[5], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.introDialog[6], 2, textY);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.jackFaceB.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.introDialog[7], 2, textY);
		drawText(StoryText.introDialog[8], 2, textY += lineHeight);
		drawText(StoryText.introDialog[9], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.introDialog[10], 2, textY);
		drawText(StoryText.introDialog[11], 2, textY += lineHeight);
		drawText(StoryText.introDialog[12], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.introDialog[13], 2, textY);
		drawText(StoryText.introDialog[14], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceB.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.introDialog[15], 2, textY);
		drawText(StoryText.introDialog[16], 2, textY += lineHeight);
		drawText(StoryText.introDialog[17], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.introDialog[18], 2, textY);
		drawText(StoryText.introDialog[19], 2, textY += lineHeight);
		drawText(StoryText.introDialog[20], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
	}

	/**
	 * Level 2 dialogue, in the same layout as scene A, using kingsDialog entries 0 to 17.
	 */
	private void renderSceneB()
	{
		// The line height comes from the font already set on graphics, unlike scene A, which sets
		// menuFont itself.
		int lineHeight = graphics.getFont().getHeight();
		graphics.drawImage(canvas.jackFaceA.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		canvas.waitForInput(1);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceA.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		int textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.kingsDialog[0], 2, textY);
		drawText(StoryText.kingsDialog[1], 2, textY += lineHeight);
		drawText(StoryText.kingsDialog[2], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.jackFaceB.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.kingsDialog[3], 2, textY);
		drawText(StoryText.kingsDialog[4], 2, textY += lineHeight);
		drawText(StoryText.kingsDialog[5], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.kingsDialog[6], 2, textY);
		drawText(StoryText.kingsDialog[7], 2, textY += lineHeight);
		drawText(StoryText.kingsDialog[8], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.kingsDialog[9], 2, textY);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceB.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.kingsDialog[10], 2, textY);
		drawText(StoryText.kingsDialog[11], 2, textY += lineHeight);
		drawText(StoryText.kingsDialog[12], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.kingsDialog[13], 2, textY);
		drawText(StoryText.kingsDialog[14], 2, textY += lineHeight);
		drawText(StoryText.kingsDialog[15], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.kingsDialog[16], 2, textY);
		drawText(StoryText.kingsDialog[17], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
	}

	/**
	 * Level 3 dialogue, using barDialog entries 0 to 16.
	 */
	private void renderSceneC()
	{
		int lineHeight = graphics.getFont().getHeight();
		graphics.drawImage(canvas.jackFaceA.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		canvas.waitForInput(1);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceA.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		int textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.barDialog[0], 2, textY);
		drawText(StoryText.barDialog[1], 2, textY += lineHeight);
		drawText(StoryText.barDialog[2], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.barDialog[3], 2, textY);
		drawText(StoryText.barDialog[4], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.jackFaceB.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.barDialog[5], 2, textY);
		drawText(StoryText.barDialog[6], 2, textY += lineHeight);
		drawText(StoryText.barDialog[7], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.barDialog[8], 2, textY);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceB.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.barDialog[9], 2, textY);
		drawText(StoryText.barDialog[10], 2, textY += lineHeight);
		drawText(StoryText.barDialog[11], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.barDialog[12], 2, textY);
		drawText(StoryText.barDialog[13], 2, textY += lineHeight);
		drawText(StoryText.barDialog[14], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.barDialog[15], 2, textY);
		drawText(StoryText.barDialog[16], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
	}

	/**
	 * Level 4 dialogue, using jackDialog entries 0 to 19. It opens with the second pair of
	 * portraits and switches to jackFaceA midway.
	 */
	private void renderSceneD()
	{
		int lineHeight = graphics.getFont().getHeight();
		graphics.drawImage(canvas.jackFaceB.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		canvas.waitForInput(1);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceB.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		int textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[0], 2, textY);
		drawText(StoryText.jackDialog[1], 2, textY += lineHeight);
		drawText(StoryText.jackDialog[2], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[3], 2, textY);
		drawText(StoryText.jackDialog[4], 2, textY += lineHeight);
		drawText(StoryText.jackDialog[5], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[6], 2, textY);
		drawText(StoryText.jackDialog[7], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.jackFaceA.image, 2, StateRenderer.topImageY, 32 | 4);
		canvas.repaint();
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.jackDialog[8], 2, textY);
		drawText(StoryText.jackDialog[9], 2, textY += lineHeight);
		drawText(StoryText.jackDialog[10], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(1);
		textY = StateRenderer.lowerPanelY + 5;
		drawText(StoryText.jackDialog[11], 2, textY);
		canvas.repaint();
		canvas.waitForInput(5);
		drawBackground();
		graphics.drawImage(canvas.rivalFaceB.image, 174, StateRenderer.bottomImageY, 32 | 8);
		canvas.repaint();
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[12], 2, textY);
		drawText(StoryText.jackDialog[13], 2, textY += lineHeight);
		drawText(StoryText.jackDialog[14], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[15], 2, textY);
		drawText(StoryText.jackDialog[16], 2, textY += lineHeight);
		drawText(StoryText.jackDialog[17], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
		fillPanel(0);
		textY = StateRenderer.upperPanelY + 5;
		drawText(StoryText.jackDialog[18], 2, textY);
		drawText(StoryText.jackDialog[19], 2, textY += lineHeight);
		canvas.repaint();
		canvas.waitForInput(5);
	}

	private void drawBackground()
	{
		// Centered at 88,104, the midpoint of a 176 by 208 area.
		graphics.drawImage(canvas.sceneBg.image, 88, 104, 3);
	}

	/** Draws a white framed text panel; 0 selects the first panel layout, else the second. */
	private void fillPanel(int panel)
	{
		int y;
		int h;
		if (panel == 0)
		{
			y = StateRenderer.lowerPanelY;
			h = StateRenderer.lowerPanelHeight;
		}
		else
		{
			y = StateRenderer.upperPanelY;
			h = StateRenderer.upperPanelHeight;
		}
		graphics.setColor(0xffffff);
		// In MIDP, drawRect outlines one pixel wider and taller than fillRect fills, so the frame
		// spans x 0 to 175 and h rows.
		graphics.fillRect(0, y, 175, h - 1);
		graphics.setColor(0);
		graphics.drawRect(0, y, 175, h - 1);
	}

	private void drawText(String text, int x, int y)
	{
		graphics.setColor(0);
		// Anchor 4|16 is LEFT|TOP, so y is the top of the text line.
		graphics.drawString(text, x, y, 4 | 16);
	}

	// Constants
	private static final int topImageY = 208 - Fonts.menuFont.getHeight() * 3 + 2;
	/**
	 * Computed once at class load from the menu font: three lines up from y 208, plus 2. With a 13
	 * px font this is 171.
	 */
	private static final int bottomImageY = 208 - Fonts.menuFont.getHeight() * 3 + 2;
	/**
	 * The panel starts 5 px above its first line of text. With a 13 px font it is at y 164.
	 */
	private static final int lowerPanelY = 208 - Fonts.menuFont.getHeight() * 3 - 5;
	/**
	 * Three lines plus 5 px of margin above and below. With a 13 px font this is 49.
	 */
	private static final int lowerPanelHeight = Fonts.menuFont.getHeight() * 3 + 10;
	private static final int upperPanelY = 208 - Fonts.menuFont.getHeight() * 3 - 5;
	private static final int upperPanelHeight = Fonts.menuFont.getHeight() * 3 + 10;
	/**
	 * menuCursor 0 to 2 indexes these labels in top-to-bottom order.
	 */
	private static final String menuItems[] = {"Reiniciar", "Recordes", "Menu"};
}
