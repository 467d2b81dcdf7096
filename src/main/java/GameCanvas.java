/*
 * Runs a three-card shuffle game on a full-screen 176 by 208 canvas. A loop thread started by
 * initGame ticks about every 41 ms. Each tick calls updateState, which dispatches on the state
 * field to the menu, the loader, the play logic, the StateRenderer screens or initials entry, and
 * then requests a repaint. All drawing goes into one off-screen image whose Graphics is shared
 * with the menu, loader, high-score and renderer helpers; paint adds the play scene in state 2 and
 * copies the image to the display. In play, shuffleReels and updateReels move the cards along arcs
 * built by layoutReels, and finishRound checks the player's selector against reels[1], feeding
 * level progress, per-mode score tables in WibStore and an optional HTTP upload.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Runnable supplies the frame loop run by loopThread; PlayerListener lets playerUpdate restart the
 * intro and game-win players when they reach the end of their media.
 */
public final class GameCanvas extends Canvas implements Runnable, Fonts, PlayerListener {
    private WibMIDlet midlet;
    private MainMenu mainMenu;
    public ProgressPainter imageLoader;
    /**
     * Persistent store: the sound setting in state, and per mode (11 or 12) a header split into
     * entries, a record text, and slotsA and slotsB, which sendScore reads.
     */
    public WibStore saveData;
    /**
     * Countdown clock: loadScreenFor marks it stopped and sets countdown to 9999, finishRound adds
     * the remaining countdown to totalScore on a level win, and drawGameScreen shows timeText
     * while it runs.
     */
    public GameClock clock;
    private HighScoreScreen highScoreScreen;
    private StateRenderer stateRenderer;
    /**
     * paused is set by hideNotify and cleared by showNotify; while it is set run skips updates,
     * and waitForInput and drawScrollingText stop advancing. musicPlaying gates playMusic and
     * stopMusic. waiting ends waitForInput, playWinAnimation and drawScrollingText once
     * checkCancelKey or a timeout sets it.
     */
    public boolean paused = false, musicPlaying = false, waiting = false;
    /**
     * Written as KEY_NUM5 by scrollOrExit and consumed by checkCancelKey; several methods reset it
     * to -2 or 0 so a stale '5' does not end the next wait.
     */
    public int lastKey = 0;
    /**
     * -1 when idle, 1 after the soft key toggled the menu, 2 after the exit soft key was pressed
     * during play, in which case the same key in the menu resumes the game.
     */
    private int pendingAction = -1;
    /**
     * Set by key handlers; runMenuAction redraws the current menu screen only while it is set and
     * then clears it.
     */
    public boolean needsRedraw = true;
    /**
     * Drives updateState and keyPressed: 1 and 6 both run the menu, 2 is play, 4 hands control to
     * StateRenderer, 5 loads the screen for level, 7 is initials entry. Starting at 5 makes the
     * first tick load level 0.
     */
    public int state = 5;
    /**
     * inMenu switches scrollOrExit from skip handling to a three-entry menu; levelDone is set when
     * level 4 is won.
     */
    public boolean inMenu = false, levelDone = false;
    /**
     * Cleared while a screen loads; keyPressed ignores keys until it is set again.
     */
    private boolean ready = false;
    /**
     * Set when the player leaves play for the menu. It freezes the play update and drawing in
     * state 2 and lets the main menu cursor reach entry 0; resumeFromMenu clears it.
     */
    public boolean exitRequested = false;
    /**
     * level 0 is the intro, 1 to 4 the main levels, 5 the final win screen and 6 the bonus game.
     * displayMode is 12 for the main game and 11 for the bonus game; it picks the play screen, the
     * swap target, the arc y shift and the score table.
     */
    public int level = 0, subState = 0, displayMode = 12;
    /**
     * Sum of clock.countdown at each level won; saveScore turns it into the stored score.
     */
    private int totalScore = 0;
    /**
     * The three cards. reels[1] is the one the player tracks: the selection block follows it and
     * finishRound compares the selector with its x. Each holds its current offset, its target
     * position and slot, and a path it walks while enabled.
     */
    private Selection[] reels = new Selection[3];
    /**
     * Correct and wrong guesses at this level, shown as chip and card icons.
     */
    private int successCount = 0, failCount = 0;
    /**
     * Static, so every instance shares them. startNewGame resets winTarget to 3, level 4 loading
     * raises it to 6, and startBonusGame sets it to 9999.
     */
    private static int winTarget = 3, lossLimit = 3;
    /**
     * swapCount counts swaps in the current shuffle and is -1 when none runs. turnCount starts at
     * 1 and grows each round, raising the swap target. lastColumn is the slot reels[1] ended in
     * last round; a shuffle cannot end with reels[1] in that slot again.
     */
    private int swapCount = -1, turnCount = -1, lastColumn = 1;
    /**
     * awaitingMove is set while the player moves the selector after a shuffle; animating is set
     * while swapped cards walk their paths, and keyPressed drops play keys meanwhile.
     */
    private boolean awaitingMove = false, animating = false;
    /**
     * 0 idle or choosing, 1 bounce of reels[1] before the swaps run, 2 swaps running, 3 bounce
     * after a guess, which then starts the next round.
     */
    private int phase = 0;
    /**
     * Arc paths filled by layoutReels: the A arrays span one lane, the B arrays two. up arrays
     * give rising x offsets above baseY, down arrays falling x offsets below it. bounceOffsets
     * lifts reels[1] up to 48 px and back over 13 ticks.
     */
    private int[] upOffsetsA = new int[1], upYA = new int[1], downOffsetsA = new int[1], downYA = new int[1],
            upOffsetsB = new int[1], upYB = new int[1], downOffsetsB = new int[1], downYB = new int[1], bounceOffsets = {0, 8, 16, 24, 32, 40, 48, 40, 32, 24, 16, 8, 0};
    /**
     * x of the three lanes and the resting y of the cards; set by startNewGame to 12, 66, 120 and
     * 90, or by startBonusGame to 23, 68, 113 and 126.
     */
    private int lane0X, lane1X, lane2X, baseY;
    /**
     * Menu screen: 0 main, 1 sound, 2 scores, 3 and 4 scrolling text, 5 the screen where select
     * ends the application.
     */
    public int menuState;
    /**
     * Entry on the main menu (0 to 6), or the entry in the three-entry menu of scrollOrExit (0 to
     * 2).
     */
    public int menuCursor;
    /**
     * Toggles between 1 and 2; on the score screen 2 uploads and 1 returns to the table.
     */
    public int subCursor;
    /**
     * run exits once this no longer refers to the running thread.
     */
    public Thread loopThread;
    private Random rng;
    /**
     * Graphics of the off-screen frame; every draw method and the helpers built in initGame draw
     * through it, and paint copies frame to the display.
     */
    protected Graphics graphics;
    protected Image frame;
    private Player introPlayer;
    public Player levelWinPlayer, gameWinPlayer, gameOverPlayer;
    public ImageHolder inputPanel = new ImageHolder();
    public boolean soundOn = true;
    public ImageHolder introFrameA = new ImageHolder(), introFrameB = new ImageHolder();
    /**
     * Six intro images loaded in loadScreenFor case 1, into slots 0, 2, 4 and then 1, 3, 5.
     */
    public ImageHolder[] introFrames;
    public ImageHolder menuBackground = new ImageHolder(), exitButtonBg = new ImageHolder(), gameOverBg = new ImageHolder();
    private ImageHolder selectionBlock = new ImageHolder(), selector = new ImageHolder(),
            kingIcon1 = new ImageHolder(), kingIcon2 = new ImageHolder(), kingIcon3 = new ImageHolder(),
            eucOnIcon = new ImageHolder(), eucOffIcon = new ImageHolder(), kingOffIcon = new ImageHolder();
    public ImageHolder rightHand = new ImageHolder(), leftHand = new ImageHolder();
    protected ImageHolder sceneBg = new ImageHolder(), playBg = new ImageHolder(), cardPick = new ImageHolder(), cardText = new ImageHolder(),
            jackFaceA = new ImageHolder(), jackFaceB = new ImageHolder(), rivalFaceA = new ImageHolder(), rivalFaceB = new ImageHolder(),
            cardOnIcon = new ImageHolder(), cardOffIcon = new ImageHolder(), chipOnIcon = new ImageHolder(), chipOffIcon = new ImageHolder(),
            levelWinBg = new ImageHolder(), exitIcon = new ImageHolder(), selectIcon = new ImageHolder();
    protected ImageHolder winBg = new ImageHolder(), podium = new ImageHolder(), winnerA1 = new ImageHolder(), winnerA2 = new ImageHolder(), winnerA3 = new ImageHolder(),
            eagleA1 = new ImageHolder(), eagleA2 = new ImageHolder(), eagleA3 = new ImageHolder(),
            nameA1 = new ImageHolder(), nameA2 = new ImageHolder(), nameA3 = new ImageHolder(),
            nameB1 = new ImageHolder(), nameB2 = new ImageHolder(), nameB3 = new ImageHolder(),
            nameC1 = new ImageHolder(), nameC2 = new ImageHolder(), nameC3 = new ImageHolder(),
            moreIcon = new ImageHolder();
    /**
     * gameRunning ends run's loop when cleared. showHint shows the start prompt until '5' starts a
     * round. painting makes a nested paint return at once and keeps repaintFrame from asking for a
     * repaint while one is in progress.
     */
    private boolean gameRunning = true, showHint, painting;
    /**
     * Indexed by level 1 to 4: drawTopProgress spaces its chips by this value plus one.
     */
    private static final int[] levelHeights = {0, 13, 12, 20, 12};
    /**
     * x and y for each win-animation frame index (0 to 3), one table per sprite in
     * playWinAnimation.
     */
    int[][] winnerPos = {{31, 98}, {29, 98}, {29, 90}, {29, 98}}, eaglePos = {{105, 144}, {100, 144}, {99, 144}, {100, 144}}, nameAPos = {{129, 91}, {134, 91}, {129, 91}, {134, 91}}, nameBPos = {{106, 81}, {103, 83}, {98, 85}, {103, 83}}, nameCPos = {{13, 73}, {19, 73}, {12, 73}, {19, 73}};

    /**
     * The lane fields are still zero here, so these reel and selector positions are overwritten
     * when startNewGame or startBonusGame resets them.
     */
    public GameCanvas(WibMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        introFrames = new ImageHolder[6];
        rng = new Random(System.currentTimeMillis());
        for (int i = 0; i < reels.length; i++) {
            reels[i] = new Selection(i);
            reels[i].enabled = false;
        }
        reels[0].position = reels[0].offsetX = lane0X;
        reels[0].offsetY = baseY;
        reels[1].position = reels[1].offsetX = lane1X;
        reels[1].offsetY = baseY;
        reels[1].state = 0;
        reels[1].visible = true;
        reels[2].position = reels[2].offsetX = lane2X;
        reels[2].offsetY = baseY;
        selector.offsetY = baseY;
        selector.offsetX = lane1X;
        selectionBlock.visible = false;
        try {
            // All drawing targets this 176 by 208 image; paint copies it to the display in one
            // call.
            frame = Image.createImage(176, 208);
            graphics = frame.getGraphics();
        } catch (Exception ex) {
        }
        // Default font and white colour for the helpers that share graphics.
        graphics.setFont(menuFont);
        graphics.setColor(16777215);
    }

    /**
     * Only creates and realizes the player; runMenuAction starts it through playMusic with loop
     * count -1. The listener lets playerUpdate restart it at the end of media.
     */
    public final void startIntroMusic() {
        try {
            introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            introPlayer.addPlayerListener(this);
            introPlayer.realize();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a full-screen image: base drawn centred (anchor 3, HCENTER|VCENTER at 88, 104), then
     * the image at path drawn over it from the top-left corner (anchor 20, TOP|LEFT). Failures are
     * swallowed, so the result can be null or lack the overlay.
     */
    private static Image composeImage(ImageHolder base, String path) {
        Image result = null;
        try {
            Graphics graphics;
            (graphics = (result = Image.createImage(176, 208)).getGraphics()).drawImage(base.image, 88, 104, 3);
            graphics.drawImage(Image.createImage(path), 0, 0, 20);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Closes any earlier player before replacing it; no listener is attached, so the clip plays
     * only its loop count.
     */
    private void loadLevelWinMusic() {
        try {
            if (levelWinPlayer != null) {
                levelWinPlayer.close();
            }
            levelWinPlayer = Manager.createPlayer(getClass().getResourceAsStream("/levelwin.mid"), "audio/midi");
            levelWinPlayer.realize();
        } catch (Exception ex) {
        }
    }

    /**
     * Like loadLevelWinMusic, but with this as listener, so playerUpdate starts it again when it
     * ends.
     */
    private void loadGameWinMusic() {
        try {
            if (gameWinPlayer != null) {
                gameWinPlayer.close();
            }
            gameWinPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gamewin.mid"), "audio/midi");
            gameWinPlayer.addPlayerListener(this);
            gameWinPlayer.realize();
        } catch (Exception ex) {
        }
    }

    private void loadGameOverMusic() {
        try {
            if (gameOverPlayer != null) {
                gameOverPlayer.close();
            }
            gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
            gameOverPlayer.realize();
        } catch (Exception ex) {
        }
    }

    /**
     * Closes and nulls all four players; the load methods or startIntroMusic have to create them
     * again before playMusic can sound them.
     */
    public final void stopAllMusic() {
        try {
            if (introPlayer != null) {
                introPlayer.close();
                introPlayer = null;
            }
            if (levelWinPlayer != null) {
                levelWinPlayer.close();
                levelWinPlayer = null;
            }
            if (gameWinPlayer != null) {
                gameWinPlayer.close();
                gameWinPlayer = null;
            }
            if (gameOverPlayer != null) {
                gameOverPlayer.close();
                gameOverPlayer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops player only when musicPlaying says something is playing, then clears the flag even if
     * player was null or stop failed. Callers that need a stop regardless set musicPlaying first.
     */
    public final void stopMusic(Player player) {
        try {
            if (musicPlaying && player != null) {
                player.stop();
            }
        } catch (Exception ex) {
        }
        musicPlaying = false;
    }

    /**
     * Plays only when nothing is flagged as playing and sound is on: stop, prefetch, rewind to 0
     * and set the loop count (-1 loops without end) before start. A null player throws inside the
     * try, so musicPlaying stays false.
     */
    public final void playMusic(Player player, int loopCount) {
        try {
            if (!musicPlaying && soundOn) {
                player.stop();
                player.prefetch();
                player.setMediaTime(0L);
                player.setLoopCount(loopCount);
                player.start();
                musicPlaying = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the helpers around the shared graphics, opens the store and reads the sound setting
     * before the loop thread starts, since the first tick already uses them. Any stored value
     * other than "on" turns sound off. Priority 10 is the highest Java thread priority.
     */
    public final void initGame() {
        ready = false;
        menuState = 0;
        imageLoader = new ProgressPainter(this, graphics);
        clock = new GameClock(this);
        highScoreScreen = new HighScoreScreen(this, graphics);
        mainMenu = new MainMenu(this, graphics);
        stateRenderer = new StateRenderer(this, graphics);
        saveData = new WibStore();
        saveData.initStore();
        this.soundOn = saveData.state.equals("on");
        (this.loopThread = new Thread(this)).setPriority(10);
        this.loopThread.start();
    }

    /**
     * Returns play fields to the start of a level without touching level, totals, lanes or the
     * static targets. finishRound calls it on the last level before loading the win screen.
     */
    public final void resetRound() {
        state = 5;
        ready = false;
        swapCount = -1;
        turnCount = 1;
        lastColumn = 1;
        awaitingMove = false;
        animating = false;
        phase = 0;
        failCount = 0;
        successCount = 0;
        reels[0].position = reels[0].offsetX = lane0X;
        reels[1].position = reels[1].offsetX = lane1X;
        reels[2].position = reels[2].offsetX = lane2X;
        reels[0].selected = reels[0].slotIndex = 0;
        reels[1].selected = reels[1].slotIndex = 1;
        reels[2].selected = reels[2].slotIndex = 2;
        reels[0].enabled = false;
        reels[1].enabled = false;
        reels[2].enabled = false;
        reels[2].offsetY = baseY;
        reels[1].offsetY = baseY;
        reels[0].offsetY = baseY;
        reels[0].visible = true;
        reels[1].visible = true;
        reels[2].visible = true;
        rightHand.visible = false;
        leftHand.visible = false;
        rightHand.state = 2;
        leftHand.state = 0;
        selectionBlock.visible = false;
        selector.offsetY = this.baseY;
        selector.offsetX = lane1X;
        selector.visible = false;
    }

    /**
     * Starts the main game at level 1 in mode 12. It only sets fields; the running loop sees state
     * 5 on its next tick and calls loadScreenFor(1), which builds the arcs for these lanes.
     */
    private void startNewGame() {
        displayMode = 12;
        pendingAction = -1;
        this.lane0X = 12;
        this.lane1X = 66;
        this.lane2X = 120;
        this.baseY = 90;
        // stopMusic only stops when musicPlaying is set, so the flag is forced on first; stopMusic
        // then clears it.
        musicPlaying = true;
        stopMusic(introPlayer);
        totalScore = 0;
        musicPlaying = false;
        waiting = false;
        needsRedraw = true;
        state = 5;
        inMenu = false;
        levelDone = false;
        ready = false;
        exitRequested = false;
        level = 1;
        subState = 0;
        successCount = 0;
        failCount = 0;
        // winTarget is static and level 4 raises it to 6, so a new game resets it.
        winTarget = 3;
        lossLimit = 3;
        swapCount = -1;
        turnCount = 1;
        awaitingMove = false;
        animating = false;
        phase = 0;
        reels[0].position = reels[0].offsetX = lane0X;
        reels[1].position = reels[1].offsetX = lane1X;
        reels[2].position = reels[2].offsetX = lane2X;
        reels[0].selected = reels[0].slotIndex = 0;
        reels[1].selected = reels[1].slotIndex = 1;
        reels[2].selected = reels[2].slotIndex = 2;
        reels[0].enabled = false;
        reels[1].enabled = false;
        reels[2].enabled = false;
        reels[2].offsetY = baseY;
        reels[1].offsetY = baseY;
        reels[0].offsetY = baseY;
        reels[0].visible = true;
        reels[1].visible = true;
        reels[2].visible = true;
        rightHand.visible = false;
        leftHand.visible = false;
        rightHand.state = 2;
        leftHand.state = 0;
        selectionBlock.visible = false;
        selectionBlock.offsetX = -20;
        selectionBlock.offsetY = -20;
        selector.offsetY = this.baseY;
        selector.offsetX = lane1X;
        selector.visible = false;
        // The helpers exist only after initGame, hence the null checks.
        if (mainMenu != null) {
            mainMenu.hideScores();
        }
        if (imageLoader != null) {
            imageLoader.reset();
        }
        if (saveData != null) {
            saveData.clear();
        }
        if (clock != null) {
            clock.stop();
        }
        if (highScoreScreen != null) {
            highScoreScreen.loadInitials();
        }
        if (stateRenderer != null) {
            stateRenderer.reset();
        }
    }

    /**
     * Starts the bonus game (level 6, mode 11) with its own lanes and baseY. loadScreenFor(6)
     * builds no arcs, so layoutReels runs here once the lanes are set.
     */
    private void startBonusGame() {
        displayMode = 11;
        pendingAction = -1;
        this.lane0X = 23;
        this.lane1X = 68;
        this.lane2X = 113;
        this.baseY = 126;
        // Worked values: lane1X - lane0X = 45, so stepA = 9 and the one-lane x offsets are 9, 18,
        // 27, 36, 45; halfA = 2, topStepA = 7 and bottomStepA = 3, so upYA is 119, 112, 105, 112,
        // 119.
        layoutReels(5, 7, 15, 6, 15, 6);
        musicPlaying = true;
        stopMusic(introPlayer);
        totalScore = 0;
        musicPlaying = false;
        waiting = false;
        needsRedraw = true;
        state = 5;
        inMenu = false;
        levelDone = false;
        ready = false;
        exitRequested = false;
        level = 6;
        subState = 0;
        successCount = 0;
        failCount = 0;
        // With this target, finishRound ends a bonus game once failCount reaches lossLimit, unless
        // 9999 guesses succeed first.
        winTarget = 9999;
        lossLimit = 3;
        swapCount = -1;
        turnCount = 1;
        awaitingMove = false;
        animating = false;
        phase = 0;
        reels[0].position = reels[0].offsetX = lane0X;
        reels[1].position = reels[1].offsetX = lane1X;
        reels[2].position = reels[2].offsetX = lane2X;
        reels[0].selected = reels[0].slotIndex = 0;
        reels[1].selected = reels[1].slotIndex = 1;
        reels[2].selected = reels[2].slotIndex = 2;
        reels[0].enabled = false;
        reels[1].enabled = false;
        reels[2].enabled = false;
        reels[2].offsetY = baseY;
        reels[1].offsetY = baseY;
        reels[0].offsetY = baseY;
        reels[0].visible = true;
        reels[1].visible = true;
        reels[2].visible = true;
        rightHand.visible = false;
        leftHand.visible = false;
        rightHand.state = 2;
        leftHand.state = 0;
        selectionBlock.visible = false;
        selectionBlock.offsetX = -20;
        selectionBlock.offsetY = -20;
        selector.offsetY = this.baseY;
        selector.offsetX = lane1X;
        selector.visible = false;
        if (clock != null) {
            clock.stop();
        }
        if (mainMenu != null) {
            mainMenu.hideScores();
        }
        if (imageLoader != null) {
            imageLoader.reset();
        }
        if (saveData != null) {
            saveData.clear();
        }
        if (highScoreScreen != null) {
            highScoreScreen.loadInitials();
        }
        if (stateRenderer != null) {
            stateRenderer.reset();
        }
    }

    /**
     * Each pass updates and repaints unless paused, then sleeps the rest of a 41 ms frame, about
     * 24 frames a second; a pass that took 41 ms or more only yields. pause calls inside
     * updateState stretch a frame past a second. The loop ends when gameRunning is cleared or
     * loopThread no longer points at this thread.
     */
    public final void run() {
        while (gameRunning && Thread.currentThread() == loopThread) {
            long startTime = System.currentTimeMillis();
            if (!paused) {
                updateState();
                repaintFrame();
            }
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - startTime) < 41) {
                try {
                    Thread.sleep(41 - elapsed);
                } catch (Exception ex) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * Asks for a full-screen repaint unless paint is running; in that case no request is made.
     */
    public final void repaintFrame() {
        if (!painting) {
            repaint(0, 0, 176, 208);
        }
    }

    /**
     * Acts only from state 1: clears exitRequested, restarts the clock, returns to play, drops any
     * pending soft-key action and stops the intro music.
     */
    private void resumeFromMenu() {
        if (state == 1) {
            exitRequested = false;
            clock.stopped = false;
            state = 2;
            pendingAction = -1;
            stopMusic(introPlayer);
        }
    }

    /**
     * On losing visibility the game pauses and stops all music. stopMusic clears musicPlaying, so
     * it is set again before each further stop. showNotify only clears the pause, so music is
     * restarted by the next screen that calls playMusic.
     */
    public final void hideNotify() {
        if (!paused) {
            paused = true;
            if (musicPlaying) {
                stopMusic(introPlayer);
                musicPlaying = true;
                stopMusic(gameOverPlayer);
                musicPlaying = true;
                stopMusic(gameWinPlayer);
                musicPlaying = true;
                stopMusic(levelWinPlayer);
            }
        }
    }

    public final void showNotify() {
        if (paused) {
            paused = false;
        }
    }

    /**
     * Loads the menu images through ProgressPainter.loadImage, without progress. ready is cleared
     * meanwhile so keyPressed ignores keys, and lastKey is reset on both sides so an earlier '5'
     * does not carry over.
     */
    protected final void loadMenuImages() {
        ready = false;
        lastKey = -2;
        ProgressPainter.loadImage(inputPanel, "/hgbsinput.png");
        ProgressPainter.loadImage(menuBackground, "/bg_menu1.png");
        ProgressPainter.loadImage(exitButtonBg, "/exit.png");
        ProgressPainter.loadImage(selectIcon, "/bt_selct.png");
        ProgressPainter.loadImage(exitIcon, "/bt_exit.png");
        ready = true;
        lastKey = -2;
    }

    /**
     * Loads the images, music and arc paths for the screen numbered by the level passed in from
     * state 5. Each case sets imageLoader.total to the number of images it then loads. Cases 0 to
     * 5 end in state 4 with a subState for StateRenderer; case 6 goes straight to play.
     */
    private void loadScreenFor(int screen) {
        clock.stopped = true;
        showHint = true;
        // Clears and shows the screen before the blocking loads start.
        fillScreen(3381504);
        repaintFrame();
        // Drops these two references and runs the collector before the new set is loaded.
        gameOverBg = null;
        levelWinBg = null;
        System.gc();
        try {
            switch (screen) {
                // Intro: two frames, then state 4 so StateRenderer can show them.
                case 0:
                    imageLoader.reset();
                    imageLoader.total = 2;
                    clock.countdown = 9999;
                    imageLoader.loadImageWithProgress(introFrameA, "/intr_01.png");
                    imageLoader.loadImageWithProgress(introFrameB, "/intr_05.png");
                    state = 4;
                    break;
                // Level 1 also loads what later levels reuse: the intro frames, the king and euc
                // icons, the card icons, the selector, and the level-win and game-over music. The
                // two early intro frames are released first.
                case 1:
                    stopMusic(introPlayer);
                    introFrameA = null;
                    introFrameB = null;
                    System.gc();
                    clock.stopped = true;
                    clock.countdown = 9999;
                    imageLoader.reset();
                    imageLoader.total = 28;
                    loadGameOverMusic();
                    loadLevelWinMusic();

                    // introFrames starts as an array of nulls, so holders are created before
                    // loading into them.
                    for (int i2 = 0; i2 < 6; i2++) {
                        introFrames[i2] = new ImageHolder();
                    }

                    imageLoader.loadImageWithProgress(introFrames[0], "/intr_02.png");
                    imageLoader.loadImageWithProgress(introFrames[2], "/intr_03.png");
                    imageLoader.loadImageWithProgress(introFrames[4], "/intr_04.png");
                    imageLoader.loadImageWithProgress(introFrames[1], "/intr_02b.png");
                    imageLoader.loadImageWithProgress(introFrames[3], "/intr_03b.png");
                    imageLoader.loadImageWithProgress(introFrames[5], "/intr_04b.png");
                    imageLoader.loadImageWithProgress(kingIcon3, "/icn_k3.png");
                    imageLoader.loadImageWithProgress(kingIcon2, "/icn_k2.png");
                    imageLoader.loadImageWithProgress(kingIcon1, "/icn_k1.png");
                    imageLoader.loadImageWithProgress(kingOffIcon, "/icn_k_off.png");
                    imageLoader.loadImageWithProgress(eucOffIcon, "/icn_euc_off.png");
                    imageLoader.loadImageWithProgress(eucOnIcon, "/icn_euc_on.png");
                    imageLoader.loadImageWithProgress(selectionBlock, "/blk3.png");
                    imageLoader.loadImageWithProgress(selector, "/select.png");
                    imageLoader.loadImageWithProgress(cardPick, "/cpk3.png");
                    imageLoader.loadImageWithProgress(cardText, "/txint_k3.png");
                    imageLoader.loadImageWithProgress(sceneBg, "/cnk3_01.png");
                    // playBg is sceneBg with the second scene image drawn over it, composed here
                    // and handed to the loader as a finished image.
                    imageLoader.showLoadedImage(playBg, composeImage(sceneBg, "/cnk3_02.png"));
                    imageLoader.loadImageWithProgress(jackFaceA, "/fcjkk3_01.png");
                    imageLoader.loadImageWithProgress(jackFaceB, "/fcjkk3_02.png");
                    imageLoader.loadImageWithProgress(rivalFaceA, "/fck3k3_01.png");
                    imageLoader.loadImageWithProgress(rivalFaceB, "/fck3k3_02.png");
                    imageLoader.loadImageWithProgress(rightHand, "/rhndk3.png");
                    imageLoader.loadImageWithProgress(leftHand, "/lhndk3.png");
                    imageLoader.loadImageWithProgress(chipOnIcon, "/icnk3_on.png");
                    imageLoader.loadImageWithProgress(chipOffIcon, "/icnk3_off.png");
                    imageLoader.loadImageWithProgress(cardOnIcon, "/icnjk_on.png");
                    imageLoader.loadImageWithProgress(cardOffIcon, "/icnjk_off.png");
                    // Arcs for lanes 12, 66, 120 and baseY 90: stepA 5, topStepA 6 and bottomStepA
                    // 2, so upYA runs 84, 78, 72, 66, 60 and back; the two-lane arc has stepB 8
                    // (108 / 13), topStepB 6 and bottomStepB 3.
                    layoutReels(10, 13, 30, 10, 40, 18);
                    state = 4;
                    subState = 2;
                    break;
                // Level 2 reloads neither the king, euc nor card icons, which stay as level 1
                // loaded them.
                case 2:
                    clock.stopped = true;
                    clock.countdown = 9999;
                    imageLoader.reset();
                    imageLoader.total = 14;
                    imageLoader.loadImageWithProgress(selectionBlock, "/blk2.png");
                    imageLoader.loadImageWithProgress(selector, "/select.png");
                    imageLoader.loadImageWithProgress(cardPick, "/cpk2.png");
                    imageLoader.loadImageWithProgress(cardText, "/txint_k2.png");
                    imageLoader.loadImageWithProgress(sceneBg, "/cnk2_01.png");
                    imageLoader.showLoadedImage(playBg, composeImage(sceneBg, "/cnk2_02.png"));
                    imageLoader.loadImageWithProgress(jackFaceA, "/fcjkk3_01.png");
                    imageLoader.loadImageWithProgress(jackFaceB, "/fcjkk2_02.png");
                    imageLoader.loadImageWithProgress(rivalFaceA, "/fck2k2_01.png");
                    imageLoader.loadImageWithProgress(rivalFaceB, "/fck2k2_02.png");
                    imageLoader.loadImageWithProgress(rightHand, "/rhndk2.png");
                    imageLoader.loadImageWithProgress(leftHand, "/lhndk2.png");
                    imageLoader.loadImageWithProgress(chipOnIcon, "/icnk2_on.png");
                    imageLoader.loadImageWithProgress(chipOffIcon, "/icnk2_off.png");
                    layoutReels(8, 11, 30, 10, 40, 18);
                    state = 4;
                    subState = 2;
                    break;
                // Level 3 also keeps the selector image loaded by an earlier level.
                case 3:
                    clock.stopped = true;
                    clock.countdown = 9999;
                    imageLoader.reset();
                    imageLoader.total = 13;
                    imageLoader.loadImageWithProgress(selectionBlock, "/blk1.png");
                    imageLoader.loadImageWithProgress(cardPick, "/cpk1.png");
                    imageLoader.loadImageWithProgress(cardText, "/txint_k1.png");
                    imageLoader.loadImageWithProgress(sceneBg, "/cnk1_02.png");
                    imageLoader.showLoadedImage(playBg, composeImage(sceneBg, "/cnk1_01.png"));
                    imageLoader.loadImageWithProgress(jackFaceA, "/fcjkk3_01.png");
                    imageLoader.loadImageWithProgress(jackFaceB, "/fcjkk2_02.png");
                    imageLoader.loadImageWithProgress(rivalFaceA, "/fck1k1_01.png");
                    imageLoader.loadImageWithProgress(rivalFaceB, "/fck1k1_02.png");
                    imageLoader.loadImageWithProgress(rightHand, "/rhndk1.png");
                    imageLoader.loadImageWithProgress(leftHand, "/lhndk1.png");
                    imageLoader.loadImageWithProgress(chipOnIcon, "/icnk1_on.png");
                    imageLoader.loadImageWithProgress(chipOffIcon, "/icnk1_off.png");
                    layoutReels(6, 9, 30, 10, 40, 18);
                    state = 4;
                    subState = 2;
                    break;
                // winTarget rises to 6 for the last level, so drawTopProgress draws six chips.
                case 4:
                    clock.stopped = true;
                    clock.countdown = 9999;
                    imageLoader.reset();
                    imageLoader.total = 15;
                    imageLoader.loadImageWithProgress(selectionBlock, "/blleuc.png");
                    imageLoader.loadImageWithProgress(cardPick, "/cpeuc.png");
                    imageLoader.loadImageWithProgress(cardText, "/txint_euc.png");
                    imageLoader.loadImageWithProgress(sceneBg, "/cneuc_02.png");
                    imageLoader.showLoadedImage(playBg, composeImage(sceneBg, "/cneuc_01.png"));
                    imageLoader.loadImageWithProgress(rivalFaceA, "/fcegleuc_1.png");
                    imageLoader.loadImageWithProgress(rivalFaceB, "/fcegleuc_2.png");
                    imageLoader.loadImageWithProgress(jackFaceA, "/fcjkeuc_1.png");
                    imageLoader.loadImageWithProgress(jackFaceB, "/fcjkeuc_2.png");
                    imageLoader.loadImageWithProgress(rightHand, "/rhndeuc.png");
                    imageLoader.loadImageWithProgress(leftHand, "/lhndeuc.png");
                    imageLoader.loadImageWithProgress(chipOnIcon, "/icneuc_on.png");
                    imageLoader.loadImageWithProgress(chipOffIcon, "/icneuc_off.png");
                    imageLoader.loadImageWithProgress(cardOnIcon, "/icnjk_on.png");
                    imageLoader.loadImageWithProgress(cardOffIcon, "/icnjk_off.png");
                    layoutReels(5, 7, 30, 10, 40, 18);
                    winTarget = 6;
                    state = 4;
                    subState = 2;
                    break;
                // Final win screen: the podium animation images and the game-win music, then
                // StateRenderer with subState 4.
                case 5:
                    imageLoader.reset();
                    imageLoader.total = 18;
                    imageLoader.loadImageWithProgress(winBg, "/bg_gwin.png");
                    imageLoader.loadImageWithProgress(podium, "/podio.png");
                    imageLoader.loadImageWithProgress(winnerA1, "/an_lj1.png");
                    imageLoader.loadImageWithProgress(winnerA2, "/an_lj2.png");
                    imageLoader.loadImageWithProgress(winnerA3, "/an_lj3.png");
                    imageLoader.loadImageWithProgress(eagleA1, "/aneag_1.png");
                    imageLoader.loadImageWithProgress(eagleA2, "/aneag_2.png");
                    imageLoader.loadImageWithProgress(eagleA3, "/aneag_3.png");
                    imageLoader.loadImageWithProgress(nameA1, "/ank1_1.png");
                    imageLoader.loadImageWithProgress(nameA2, "/ank1_2.png");
                    imageLoader.loadImageWithProgress(nameA3, "/ank1_3.png");
                    imageLoader.loadImageWithProgress(nameB1, "/ank2_1.png");
                    imageLoader.loadImageWithProgress(nameB2, "/ank2_2.png");
                    imageLoader.loadImageWithProgress(nameB3, "/ank2_3.png");
                    imageLoader.loadImageWithProgress(nameC1, "/ank3_1.png");
                    imageLoader.loadImageWithProgress(nameC2, "/ank3_2.png");
                    imageLoader.loadImageWithProgress(nameC3, "/ank3_3.png");
                    imageLoader.loadImageWithProgress(moreIcon, "/mrjk_1.png");
                    loadGameWinMusic();
                    state = 4;
                    subState = 4;
                    break;
                // Bonus game: its arcs were built by startBonusGame, so this case only loads
                // images and the game-over music, sets level 6 and enters play with both hands
                // shown over their reset cards.
                case 6:
                    stopMusic(introPlayer);
                    imageLoader.reset();
                    imageLoader.total = 8;
                    loadGameOverMusic();
                    imageLoader.loadImageWithProgress(selectionBlock, "/blarc.png");
                    imageLoader.loadImageWithProgress(selector, "/select.png");
                    imageLoader.loadImageWithProgress(cardPick, "/cparc.png");
                    imageLoader.loadImageWithProgress(playBg, "/arc_bg.png");
                    imageLoader.loadImageWithProgress(rightHand, "/rhndarc.png");
                    imageLoader.loadImageWithProgress(leftHand, "/lhndarc.png");
                    imageLoader.loadImageWithProgress(cardOnIcon, "/icnjk_on.png");
                    imageLoader.loadImageWithProgress(cardOffIcon, "/icnjk_off.png");
                    state = 2;
                    level = 6;
                    rightHand.state = 2;
                    leftHand.state = 0;
                    rightHand.visible = true;
                    leftHand.visible = true;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
        // Reached even when loading threw, so keys are accepted again; lastKey 0 drops any '5'
        // pressed during loading.
        ready = true;
        lastKey = 0;
    }

    /**
     * For players that have this listener (intro and game win), the end of media starts them
     * again. The event is compared by reference with the PlayerListener constant.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event == END_OF_MEDIA) {
            try {
                player.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * One tick of the current state. In play it runs the phase machine (bounce, swaps up to the
     * target, then waiting for the player) and keeps the selection block and hands attached to the
     * moving cards.
     */
    private void updateState() {
        switch (state) {
            case 1:
            case 6:
                runMenuAction();
                return;
            case 2:
                if (!exitRequested) {
                    // Phase 1: show both hands and lift reels[1] through bounceOffsets, one entry
                    // per tick, with reels[1].state as the index.
                    if (phase == 1) {
                        if (!rightHand.visible) {
                            rightHand.visible = true;
                        }
                        if (!leftHand.visible) {
                            leftHand.visible = true;
                        }
                        if (reels[1].state < bounceOffsets.length) {
                            reels[1].offsetY = baseY - bounceOffsets[reels[1].state];
                            reels[1].state++;
                        } else {
                            reels[1].offsetY = baseY;
                            reels[1].state = 0;
                            selectionBlock.visible = false;
                            phase = 2;
                            pause(1);
                        }
                    } else if (phase == 3) {
                        if (!rightHand.visible) {
                            rightHand.visible = true;
                        }
                        if (!leftHand.visible) {
                            leftHand.visible = true;
                        }
                        if (reels[1].state < bounceOffsets.length) {
                            reels[1].offsetY = baseY - bounceOffsets[reels[1].state];
                            reels[1].state++;
                        } else {
                            reels[1].state = 0;
                            phase = 1;
                            selectionBlock.visible = true;
                            swapCount = 0;
                            resetPositionsInternal();
                            shuffleReels();
                            pause(1);
                        }
                    } else {
                        // Phases 0 and 2: advance any moving cards and, once they rest with a
                        // shuffle running, either end the shuffle or start another swap.
                        if (animating) {
                            updateReels();
                        }
                        if (displayMode == 12) {
                            if (!animating && swapCount != -1) {
                                // Main game: at least level * 3 + turnCount swaps, e.g. 7 for
                                // level 2 on its first turn, and reels[1] must not end in
                                // lastColumn; otherwise another swap starts.
                                if (swapCount >= level * 3 + turnCount && reels[1].slotIndex != lastColumn) {
                                    swapCount = -1;
                                    awaitingMove = true;
                                    phase = 0;
                                    selectionBlock.visible = true;
                                    animating = false;
                                    selector.visible = true;
                                    rightHand.visible = false;
                                    leftHand.visible = false;
                                } else {
                                    shuffleReels();
                                }
                            }
                        } else if (!animating && swapCount != -1) {
                            // Bonus game: only turnCount swaps, so each round has one more swap
                            // than the last.
                            if (swapCount >= turnCount && reels[1].slotIndex != lastColumn) {
                                swapCount = -1;
                                awaitingMove = true;
                                phase = 0;
                                selectionBlock.visible = true;
                                animating = false;
                                selector.visible = true;
                                rightHand.visible = false;
                                leftHand.visible = false;
                            } else {
                                shuffleReels();
                            }
                        }
                    }
                    // The block sits 11 px right of and 32 px below the top of reels[1]; during
                    // the bounce phases it stays at baseY, so the card rises away from it.
                    if (selectionBlock.visible) {
                        int blockY;
                        if (displayMode == 12) {
                            selectionBlock.offsetX = reels[1].offsetX + 11;
                            if (phase != 1 && phase != 3) {
                                blockY = reels[1].offsetY;
                            } else {
                                blockY = baseY;
                            }
                        } else {
                            selectionBlock.offsetX = reels[1].offsetX + 11;
                            if (phase != 1 && phase != 3) {
                                blockY = reels[1].offsetY;
                            } else {
                                blockY = baseY;
                            }
                        }
                        selectionBlock.offsetY = blockY + 32;
                    }
                    // During a bounce the right hand stays at lane 0 (following reels[1] when it
                    // is in slot 0) and the left hand goes to lane 2 or onto reels[1]; otherwise
                    // each hand follows the card whose index shuffleReels stored in its state
                    // field.
                    if (rightHand.visible && leftHand.visible) {
                        if (displayMode == 12) {
                            if (phase == 1 || phase == 3) {
                                if (reels[1].slotIndex == 0) {
                                    rightHand.offsetX = lane0X - 1;
                                    rightHand.offsetY = reels[1].offsetY - 8;
                                    leftHand.offsetX = lane2X - 1;
                                    leftHand.offsetY = this.baseY - 8;
                                } else {
                                    rightHand.offsetY = this.baseY - 8;
                                    rightHand.offsetX = lane0X - 1;
                                    leftHand.offsetY = reels[1].offsetY - 8;
                                    leftHand.offsetX = reels[1].offsetX - 1;
                                }
                            } else {
                                rightHand.offsetX = reels[rightHand.state].offsetX - 1;
                                rightHand.offsetY = reels[rightHand.state].offsetY - 8;
                                leftHand.offsetX = reels[leftHand.state].offsetX - 1;
                                leftHand.offsetY = reels[leftHand.state].offsetY - 8;
                            }
                        } else if (phase == 1 || phase == 3) {
                            if (reels[1].slotIndex == 0) {
                                rightHand.offsetX = lane0X - 1;
                                rightHand.offsetY = reels[1].offsetY - 8;
                                leftHand.offsetX = lane2X - 1;
                                leftHand.offsetY = baseY - 8;
                            } else {
                                rightHand.offsetY = baseY - 8;
                                rightHand.offsetX = lane0X - 1;
                                leftHand.offsetY = reels[1].offsetY - 8;
                                leftHand.offsetX = reels[1].offsetX - 1;
                            }
                        } else {
                            rightHand.offsetX = reels[rightHand.state].offsetX - 1;
                            rightHand.offsetY = reels[rightHand.state].offsetY - 8;
                            leftHand.offsetX = reels[leftHand.state].offsetX - 1;
                            leftHand.offsetY = reels[leftHand.state].offsetY - 8;
                        }
                    }
                }
                return;
            case 4:
                // StateRenderer handles the state 4 screens; loadScreenFor and finishRound pick
                // which one through subState.
                stateRenderer.render();
                return;
            case 5:
                // Load the screen for the current level; loadScreenFor then moves state on.
                loadScreenFor(level);
                return;
            case 7:
                highScoreScreen.draw();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the main-game scene into frame. Each sprite gets a clip matching its size, so the clip
     * is reset to full screen before anything full-size is drawn.
     */
    private void drawGameScreen() {
        if (!exitRequested) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(playBg.image, 88, 104, 3);
            if (selectionBlock.visible) {
                graphics.setClip(selectionBlock.offsetX, selectionBlock.offsetY, 18, 18);
                graphics.drawImage(selectionBlock.image, selectionBlock.offsetX, selectionBlock.offsetY, 20);
            }
            if (selector.visible) {
                graphics.setClip(selector.offsetX - 3, selector.offsetY - 4, 45, 59);
                graphics.drawImage(selector.image, selector.offsetX - 3, selector.offsetY - 4, 20);
            }
            // All three cards use the same cardPick image, drawn over the block and selector and
            // under the hands.
            graphics.setClip(reels[0].offsetX, reels[0].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[0].offsetX, reels[0].offsetY, 20);
            graphics.setClip(reels[1].offsetX, reels[1].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[1].offsetX, reels[1].offsetY, 20);
            graphics.setClip(reels[2].offsetX, reels[2].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[2].offsetX, reels[2].offsetY, 20);
            if (rightHand.visible && leftHand.visible) {
                graphics.setClip(rightHand.offsetX, rightHand.offsetY, 43, 50);
                graphics.drawImage(rightHand.image, rightHand.offsetX, rightHand.offsetY, 20);
                graphics.setClip(leftHand.offsetX, leftHand.offsetY, 43, 50);
                graphics.drawImage(leftHand.image, leftHand.offsetX, leftHand.offsetY, 20);
            }
            // The time text is drawn twice, white one pixel down-right and then on top as a
            // shadow; it turns red once clock.minutes reaches 98.
            if (!clock.stopped && clock.thread != null) {
                graphics.setColor(16777215);
                graphics.setClip(0, 0, 176, 208);
                graphics.drawString(clock.timeText, 3, 21, 20);
                graphics.setColor(clock.minutes >= 98 ? 16711680 : 0);
                graphics.drawString(clock.timeText, 2, 20, 20);
            }
            drawTopProgress();
            drawRightProgress();
            drawKingIcons();
            // Shown from loadScreenFor until '5' starts the first round.
            if (showHint) {
                graphics.setColor(0);
                graphics.drawString("'5' to start", 88, 28, 17);
            }
            drawBottomBar();
        }
    }

    /**
     * Bonus-game version of drawGameScreen: the same sprites, then a score box and the miss icons,
     * without timer, chips or king icons.
     */
    private void drawLevelScreen() {
        if (!exitRequested) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(playBg.image, 88, 104, 3);
            if (selectionBlock.visible) {
                graphics.setClip(selectionBlock.offsetX, selectionBlock.offsetY, 18, 18);
                graphics.drawImage(selectionBlock.image, selectionBlock.offsetX, selectionBlock.offsetY, 20);
            }
            if (selector.visible) {
                graphics.setClip(selector.offsetX - 3, selector.offsetY - 4, 45, 59);
                graphics.drawImage(selector.image, selector.offsetX - 3, selector.offsetY - 4, 20);
            }
            graphics.setClip(reels[0].offsetX, reels[0].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[0].offsetX, reels[0].offsetY, 20);
            graphics.setClip(reels[1].offsetX, reels[1].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[1].offsetX, reels[1].offsetY, 20);
            graphics.setClip(reels[2].offsetX, reels[2].offsetY, 40, 52);
            graphics.drawImage(cardPick.image, reels[2].offsetX, reels[2].offsetY, 20);
            if (rightHand.visible && leftHand.visible) {
                graphics.setClip(rightHand.offsetX, rightHand.offsetY, 43, 50);
                graphics.drawImage(rightHand.image, rightHand.offsetX, rightHand.offsetY, 20);
                graphics.setClip(leftHand.offsetX, leftHand.offsetY, 43, 50);
                graphics.drawImage(leftHand.image, leftHand.offsetX, leftHand.offsetY, 20);
            }
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(16777215);
            graphics.fillRect(102, 75, 50, 17);
            graphics.setColor(0);
            graphics.drawRect(102, 75, 50, 17);
            // Correct guesses so far: turnCount - 1 rounds played minus misses. After five rounds
            // with two misses turnCount is 6, so this shows 3; it is clamped at 0 and drawn
            // right-aligned (anchor 24, TOP|RIGHT).
            int remaining;
            if ((remaining = turnCount - failCount - 1) < 0) {
                remaining = 0;
            }
            graphics.drawString("" + remaining, 150, 78, 24);
            drawLeftProgress();
            drawBottomBar();
        }
    }

    /**
     * Anchor 40 is BOTTOM|RIGHT, so the icon sits in the bottom-right corner.
     */
    protected final void drawExitButton() {
        graphics.drawImage(exitIcon.image, 174, 206, 40);
    }

    /**
     * Exit icon bottom-right, select icon bottom-left (anchor 36, BOTTOM|LEFT).
     */
    protected final void drawExitWithWait() {
        graphics.drawImage(exitIcon.image, 174, 206, 40);
        graphics.drawImage(selectIcon.image, 2, 206, 36);
    }

    /**
     * exitIcon goes bottom-left and the word Exit bottom-right, black one pixel down-right under
     * white for a shadow.
     */
    private void drawBottomBar() {
        graphics.drawImage(exitIcon.image, 2, 206, 36);
        graphics.setFont(menuFont);
        graphics.setColor(0);
        graphics.drawString("Exit", 175, 207, 40);
        graphics.setColor(16777215);
        graphics.drawString("Exit", 174, 206, 40);
    }

    /**
     * One icon per main level along the bottom edge: levels already passed get their king icon,
     * the others the off icon, and the fourth slot shows the euc off icon. Levels other than 1 to
     * 4 draw nothing.
     */
    private void drawKingIcons() {
        ImageHolder thirdIcon;
        switch (level) {
            case 1:
                graphics.drawImage(kingOffIcon.image, 46, 208, 36);
                graphics.drawImage(kingOffIcon.image, 67, 208, 36);
                thirdIcon = kingOffIcon;
                break;
            case 2:
                graphics.drawImage(kingIcon3.image, 46, 208, 36);
                graphics.drawImage(kingOffIcon.image, 67, 208, 36);
                thirdIcon = kingOffIcon;
                break;
            case 3:
                graphics.drawImage(kingIcon3.image, 46, 208, 36);
                graphics.drawImage(kingIcon2.image, 67, 208, 36);
                thirdIcon = kingOffIcon;
                break;
            case 4:
                graphics.drawImage(kingIcon3.image, 46, 208, 36);
                graphics.drawImage(kingIcon2.image, 67, 208, 36);
                thirdIcon = kingIcon1;
                break;
            default:
                return;
        }

        graphics.drawImage(thirdIcon.image, 88, 208, 36);
        graphics.drawImage(eucOffIcon.image, 109, 208, 36);
    }

    /**
     * Draws the success chips at the top right, three or six depending on winTarget. Chips are
     * drawn left to right for slot 2 down to 0, and a slot below successCount shows chipOffIcon,
     * so wins switch chips off from the right.
     */
    private void drawTopProgress() {
        int step = levelHeights[level];
        // For level 1 (step 13): x = 176 - 14 * 3 - 2 = 132, box width 44, chips at 134, 148 and
        // 162.
        int x = 176 - (step + 1) * 3 - 2;
        if (winTarget == 3) {
            int slot = 2;
            graphics.setColor(16777215);
            graphics.fillRect(x, 0, 2 + (step + 1) * 3, 17);
            graphics.setColor(0);
            graphics.drawRect(x, 0, 2 + (step + 1) * 3, 17);

            while (slot >= 0) {
                graphics.drawImage((slot < successCount ? chipOffIcon : chipOnIcon).image, x + 2, 2, 20);
                --slot;
                x += step + 1;
            }
        } else {
            // Six chips need twice the width, so the box starts (step + 1) * 3 - 2 further left;
            // for level 4 (step 12) that is 135 - 37 = 98, with chips at 100, 113 and on to 165.
            int slot = x - ((step + 1) * 3 - 2);
            int count = 5;
            graphics.setColor(16777215);
            graphics.fillRect(slot, 0, 2 + (step + 1) * 6, 17);
            graphics.setColor(0);
            graphics.drawRect(slot, 0, 2 + (step + 1) * 6, 17);

            while (count >= 0) {
                graphics.drawImage((count < successCount ? chipOffIcon : chipOnIcon).image, slot + 2, 2, 20);
                --count;
                slot += step + 1;
            }
        }
    }

    /**
     * Bonus-game miss icons in a 47 px box at (25, 75): three cards 15 px apart from x 27; a slot
     * below failCount shows cardOffIcon, so misses switch icons off from the right.
     */
    private void drawLeftProgress() {
        int step = 0;
        int slot = 2;
        int x = 25;
        graphics.setColor(16777215);
        graphics.fillRect(25, 75, 47, 17);
        graphics.setColor(0);
        graphics.drawRect(25, 75, 47, 17);
        step = x + 2;

        while (slot >= 0) {
            graphics.drawImage((slot < failCount ? cardOffIcon : cardOnIcon).image, step, 77, 20);
            --slot;
            step += 15;
        }

    }

    /**
     * Main-game miss icons in the top-left corner, at x 2, 17 and 32.
     */
    private void drawRightProgress() {
        int step = 0;
        int slot = 2;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 47, 17);
        graphics.setColor(0);
        graphics.drawRect(0, 0, 47, 17);
        step += 2;

        while (slot >= 0) {
            graphics.drawImage((slot < failCount ? cardOffIcon : cardOnIcon).image, step, 2, 20);
            --slot;
            step += 15;
        }
    }

    /**
     * The play scene is drawn into frame only in state 2 outside levels 0 and 5; other states have
     * already drawn into frame through their helpers before it is copied.
     */
    public final void paint(Graphics graphics) {
        if (painting) {
            return;
        }

        painting = true;
        if (state == 2 && level != 0 && level != 5) {
            if (displayMode == 12) {
                drawGameScreen();
            } else {
                drawLevelScreen();
            }
        }

        graphics.drawImage(frame, 0, 0, 20);
        painting = false;
    }

    /**
     * Runs on the system event thread. Keys are dropped while paused, while loading (state 5) or
     * before ready; otherwise they go to the handler for the state, with the menu states split
     * further by menuState. In play, keys are ignored while cards move.
     */
    protected final void keyPressed(int keyCode) {
        if (!paused && state != 5 && ready) {
            if (state != 5) {
                switch (state) {
                    case 1:
                    case 6:
                        switch (menuState) {
                            case 1:
                                handleOptionsKey(keyCode, keyCode);
                                return;
                            case 2:
                                handleScoresKey(keyCode, keyCode);
                                return;
                            default:
                                handleMainMenuKey(keyCode, keyCode);
                                return;
                        }
                    case 2:
                        if (!animating) {
                            handlePlayKey(keyCode, keyCode);
                            return;
                        }
                        break;
                    case 4:
                        scrollOrExit(keyCode);
                        return;
                    case 5:
                        handleMenuKey(keyCode);
                        break;
                    case 7:
                        handleInitialsKey(keyCode, keyCode);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets the clip first, since sprite drawing leaves a small clip on the shared graphics.
     */
    public final void fillScreen(int color) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 208);
    }

    public final void clearScreen() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);
    }

    /**
     * Redraws the menu screen for menuState once per needsRedraw. The main menu starts the intro
     * music looping; each other menu screen stops it.
     */
    private void runMenuAction() {
        if (needsRedraw) {
            switch (menuState) {
                case 0:
                    playMusic(introPlayer, -1);
                    mainMenu.drawMenu();
                    break;
                case 1:
                    stopMusic(introPlayer);
                    mainMenu.drawSound();
                    break;
                case 2:
                    stopMusic(introPlayer);
                    mainMenu.drawScores();
                    break;
                case 3:
                    stopMusic(introPlayer);
                    mainMenu.drawText();
                    break;
                case 4:
                    stopMusic(introPlayer);
                    mainMenu.drawText();
                    break;
                case 5:
                    stopMusic(introPlayer);
                    mainMenu.drawAbout();
                    break;
                default:
                    break;
            }

            needsRedraw = false;
        }
    }

    /**
     * Moves each enabled card one path step per tick: x is pathX plus start, y is pathY, shifted
     * 10 px down in the main game. When the path ends the card takes its new slot, lands on baseY,
     * is disabled and animating is cleared.
     */
    private void updateReels() {
        for (int index = 0; index < reels.length; index++) {
            if (reels[index].enabled) {
                if (reels[index].cursor < reels[index].size) {
                    reels[index].offsetX = reels[index].pathX[reels[index].cursor] + reels[index].start;
                    if (displayMode == 12) {
                        reels[index].offsetY = reels[index].pathY[reels[index].cursor] + 10;
                    } else {
                        reels[index].offsetY = reels[index].pathY[reels[index].cursor];
                    }

                    ++reels[index].cursor;
                } else {
                    // The three checks run in order and the last one sets the final x: lane2X for
                    // slot 2, otherwise position, the x shuffleReels took from the partner card.
                    reels[index].slotIndex = reels[index].selected;
                    if (reels[index].slotIndex == 0) {
                        reels[index].offsetX = lane0X;
                    } else {
                        reels[index].offsetX = reels[index].position;
                    }

                    if (reels[index].slotIndex == 1) {
                        reels[index].offsetX = lane1X;
                    } else {
                        reels[index].offsetX = reels[index].position;
                    }

                    if (reels[index].slotIndex == 2) {
                        reels[index].offsetX = lane2X;
                    } else {
                        reels[index].offsetX = reels[index].position;
                    }

                    reels[index].offsetY = baseY;
                    reels[index].enabled = false;
                    animating = false;
                }
            }
        }
    }

    /**
     * Starts one swap between two different cards: each takes the other's x and slot as its
     * target, gets an arc (two-lane B arrays for slots 0 and 2, one-lane A arrays otherwise) and a
     * start x, and the hands are placed over the pair. updateReels then plays the paths.
     */
    private void shuffleReels() {
        // Math.abs of nextInt() % 3 gives 0, 1 or 2; equal picks retry recursively, about 1.5
        // tries on average.
        int first = Math.abs(rng.nextInt() % 3);
        int second = Math.abs(rng.nextInt() % 3);
        if (first == second) {
            shuffleReels();
            return;
        }
        // Targets are read from the partner's current x and slot before either changes.
        reels[first].position = reels[second].offsetX;
        reels[second].position = reels[first].offsetX;
        reels[first].selected = reels[second].slotIndex;
        reels[second].selected = reels[first].slotIndex;
        // Swap across the middle: the card moving left takes the lower arc, whose offsets run from
        // lane 2 back, the other the upper arc from lane 0; both start at lane0X because the B
        // offsets span from lane 0 to lane 2.
        if ((reels[first].selected == 0 && reels[first].slotIndex == 2) || (reels[first].selected == 2 && reels[first].slotIndex == 0)) {
            if (reels[first].selected < reels[first].slotIndex) {
                reels[second].setData(upOffsetsB, upYB);
                reels[first].setData(downOffsetsB, downYB);
            } else {
                reels[second].setData(downOffsetsB, downYB);
                reels[first].setData(upOffsetsB, upYB);
            }

            if (reels[first].slotIndex == 0) {
                reels[first].start = lane0X;
            }

            if (reels[first].slotIndex == 2) {
                reels[first].start = lane0X;
            }

            if (reels[second].slotIndex == 0) {
                reels[second].start = lane0X;
            }

            if (reels[second].slotIndex == 2) {
                reels[second].start = lane0X;
            }

            reels[second].cursor = 0;
            reels[first].cursor = 0;
            reels[first].updateSize();
            reels[second].updateSize();
        } else {
            // Neighbouring slots: the card moving right takes the upper one-lane arc, the other
            // the lower one. With lane1X 66, a card moving from slot 1 to 2 walks x 71 to 116 over
            // ten ticks and updateReels then places it on lane2X, 120.
            if (reels[first].selected > reels[first].slotIndex) {
                reels[first].setData(upOffsetsA, upYA);
                reels[second].setData(downOffsetsA, downYA);
            } else {
                reels[first].setData(downOffsetsA, downYA);
                reels[second].setData(upOffsetsA, upYA);
            }

            reels[second].cursor = 0;
            reels[first].cursor = 0;
            reels[first].updateSize();
            reels[second].updateSize();
            if ((reels[first].slotIndex == 0 && reels[second].slotIndex == 1) || (reels[first].slotIndex == 1 && reels[second].slotIndex == 0)) {
                if (reels[first].slotIndex == 0) {
                    reels[first].start = lane0X;
                }

                if (reels[first].slotIndex == 1) {
                    reels[first].start = lane0X;
                }

                if (reels[second].slotIndex == 0) {
                    reels[second].start = lane0X;
                }

                if (reels[second].slotIndex == 1) {
                    reels[second].start = lane0X;
                }
            } else {
                if (reels[first].slotIndex == 1) {
                    reels[first].start = lane1X;
                }

                if (reels[first].slotIndex == 2) {
                    reels[first].start = lane1X;
                }

                if (reels[second].slotIndex == 1) {
                    reels[second].start = lane1X;
                }

                if (reels[second].slotIndex == 2) {
                    reels[second].start = lane1X;
                }
            }
        }

        // The lower card index goes into rightHand.state and the higher into leftHand.state;
        // updateState places each hand over the reel at that index.
        if (second > first) {
            rightHand.state = first;
            leftHand.state = second;
        } else {
            rightHand.state = second;
            leftHand.state = first;
        }

        reels[second].enabled = true;
        reels[first].enabled = true;
        rightHand.visible = true;
        leftHand.visible = true;
        // Each call counts one swap. updateState compares swapCount with the swap target once the
        // animation has ended.
        ++swapCount;
        animating = true;
    }

    /**
     * Scores a guess: correct when the selector's x equals reels[1]'s x. It records reels[1]'s
     * slot as lastColumn for the next shuffle, bumps turnCount and checks the limits before
     * starting the phase 3 bounce.
     */
    private void finishRound() {
        lastColumn = reels[1].slotIndex;
        if (selector.offsetX == reels[1].offsetX) {
            ++successCount;
        } else {
            ++failCount;
        }

        selectionBlock.visible = true;
        selector.visible = true;
        awaitingMove = false;
        ++turnCount;
        // Reaching winTarget banks the remaining countdown. Level 4 leads to the final win screen
        // through level 5 and state 5; earlier levels go to StateRenderer with subState 3.
        if (successCount >= winTarget) {
            totalScore += clock.countdown;
            if (level == 4) {
                levelDone = true;
                level = 5;
                resetRound();
                state = 5;
            } else {
                state = 4;
                subState = 3;
            }
        } else if (failCount >= lossLimit) {
            state = 4;
            subState = 1;
            menuCursor = 0;
            clock.stop();
        }

        phase = 3;
    }

    /**
     * Stores the finished game's score in the table for displayMode, then shows the score table.
     */
    private void saveScore() {
        saveData.loadEntries(displayMode);
        // The bonus score is the number of correct guesses, as drawLevelScreen shows it; the main
        // score is a quarter of the banked countdowns, so 3000 becomes 750.
        if (displayMode == 11) {
            totalScore = turnCount - failCount - 1;
        } else {
            totalScore = totalScore / 4;
        }

        // Read before the header is rewritten.
        int previousBest = Integer.parseInt(saveData.entries[1]);
        String[] previous = saveData.entries;
        // The header is written with the new score first, so that saveRecords builds the new
        // record from it. If the old best was higher, the header is then written again with the
        // old best, its initials and its date.
        saveData.header = new StringBuffer().append(saveData.entries[0]).append(",").append(totalScore).append(",")
                .append(highScoreScreen.initials).append(",").append(WibStore.formatDate()).toString();
        saveData.saveHeader(displayMode);
        saveRecords();
        if (totalScore < previousBest) {
            saveData.header = new StringBuffer().append(saveData.entries[0]).append(",").append(previousBest).append(",")
                    .append(previous[2]).append(",").append(previous[3]).toString();
            saveData.saveHeader(displayMode);
        }

        returnToMenu();
        needsRedraw = true;
    }

    /**
     * Appends the score now in the header as a record: 'r', the score, initials and date, joined
     * by commas. If the record text holds more than 11 records, they are first sorted with
     * WibStore.sortDescending and cut to the first 11.
     */
    private void saveRecords() {
        saveData.loadEntries(displayMode);
        if (saveData.entries.length > 0) {
            saveData.loadText(displayMode);
            String[] records;
            if ((records = WibStore.split(saveData.text, 'r')).length > 0) {
                if (records.length > 11) {
                    WibStore.sortDescending(records);
                    saveData.text = "";

                    // 'r' goes between kept records but not after the last, because the new record
                    // below brings its own leading 'r'.
                    for (int index = 0; index < 11; ++index) {
                        saveData.text = new StringBuffer().append(saveData.text).append(records[index]).toString();
                        if (index < 10) {
                            saveData.text = new StringBuffer().append(saveData.text).append("r").toString();
                        }
                    }
                }

                // Scores are stored zero-padded to four digits.
                String score;
                // A score of 57 becomes 0057, giving a record starting r0057.
                if ((score = saveData.entries[1]).length() == 0) {
                    score = "0000";
                } else if (score.length() == 1) {
                    score = new StringBuffer().append("000").append(score).toString();
                } else if (score.length() == 2) {
                    score = new StringBuffer().append("00").append(score).toString();
                } else if (score.length() == 3) {
                    score = new StringBuffer().append("0").append(score).toString();
                }

                String record = new StringBuffer().append("r").append(score).append(",").append(saveData.entries[2]).append(",")
                        .append(saveData.entries[3]).toString();
                saveData.text = new StringBuffer().append(saveData.text).append(record).toString();
                saveData.saveText(displayMode);
            }
        }
    }

    /**
     * Leaves for the score screen of the menu: state 1 and menuState 2, with the table and exit
     * button drawn into frame at once.
     */
    protected final void returnToMenu() {
        state = 1;
        menuState = 2;
        mainMenu.showingScores = true;
        highScoreScreen.loadInitials();
        needsRedraw = true;
        mainMenu.drawScoreTable();
        drawExitButton();
    }

    /**
     * Puts cards, selector and hands back in their start slots between rounds, leaving counters,
     * phase and the selection block to the caller.
     */
    private void resetPositionsInternal() {
        reels[0].position = reels[0].offsetX = lane0X;
        reels[1].position = reels[1].offsetX = lane1X;
        reels[2].position = reels[2].offsetX = lane2X;
        reels[0].selected = reels[0].slotIndex = 0;
        reels[1].selected = reels[1].slotIndex = 1;
        reels[2].selected = reels[2].slotIndex = 2;
        reels[0].enabled = false;
        reels[1].enabled = false;
        reels[2].enabled = false;
        reels[2].offsetY = baseY;
        reels[1].offsetY = baseY;
        reels[0].offsetY = baseY;
        reels[0].visible = true;
        reels[1].visible = true;
        reels[2].visible = true;
        selector.offsetX = lane1X;
        selector.visible = false;
        rightHand.visible = false;
        leftHand.visible = false;
        rightHand.state = 2;
        leftHand.state = 0;
    }

    /**
     * '5' or -5 starts a round when idle or submits the guess while choosing; the left and right
     * keys cycle the selector through the three lanes, wrapping at the ends. Soft keys -7 and -6
     * leave play for the menu.
     */
    private void handlePlayKey(int keyCode, int rawKey) {
        switch (keyCode) {
            case -5:
            case '5':
                // The swap shuffleReels prepares here stays still through the phase 1 bounce,
                // since updateState moves cards only outside the bounce phases.
                if (!animating && !awaitingMove) {
                    showHint = false;
                    phase = 1;
                    selectionBlock.visible = true;
                    swapCount = 0;
                    resetPositionsInternal();
                    shuffleReels();
                    return;
                }

                if (awaitingMove) {
                    finishRound();
                    return;
                }
                break;
            case -4:
            case -2:
            // Right: lane 0 to 1, 1 to 2, and 2 back to 0.
            case '6':
                if (awaitingMove) {
                    if (selector.offsetX <= lane0X) {
                        selector.offsetX = lane1X;
                        return;
                    }

                    if (selector.offsetX == lane1X) {
                        selector.offsetX = lane2X;
                        return;
                    }

                    if (selector.offsetX >= lane2X) {
                        selector.offsetX = lane0X;
                        return;
                    }
                }
                break;
            case -3:
            case -1:
            // Left: lane 0 to 2, 1 to 0, and 2 back to 1.
            case '4':
                if (awaitingMove) {
                    if (selector.offsetX <= lane0X) {
                        selector.offsetX = lane2X;
                        return;
                    }

                    if (selector.offsetX == lane1X) {
                        selector.offsetX = lane0X;
                        return;
                    }

                    if (selector.offsetX >= lane2X) {
                        selector.offsetX = lane1X;
                        return;
                    }
                }
                break;
            default:
                // -7 opens menuState 5 and sets pendingAction 2 so the same key resumes; -6 opens
                // the main menu at entry 0. Both set exitRequested, which freezes the play screen.
                switch (rawKey) {
                    case -7:
                        pendingAction = 2;
                        menuCursor = 7;
                        menuState = 5;
                        break;
                    case -6:
                        menuState = 0;
                        menuCursor = 0;
                        break;
                    default:
                        return;
                }

                state = 1;
                exitRequested = true;
                break;
        }

    }

    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -7:
                menuCursor = 7;
                menuState = 5;
                break;
            case -6:
                menuState = 0;
                menuCursor = 0;
                break;
            default:
                return;
        }

        state = 1;
        exitRequested = true;
    }

    /**
     * Sleeps the calling thread; called from the loop thread it stalls the whole game for that
     * long.
     */
    public static void pause(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (Exception ex) {
        }

    }

    /**
     * Blocks until '5' is pressed (seen through checkCancelKey) or time runs out, counting 10 ms
     * ticks: 3 seconds gives 300 ticks. Ticks are not counted while paused, so the wait resumes
     * where it left off.
     */
    protected final void waitForInput(int seconds) {
        int ticks = seconds * 100;
        while (!waiting) {
            if (!paused) {
                try {
                    Thread.sleep(10L);
                    if (--ticks == 0) {
                        waiting = true;
                    }
                } catch (Exception ex) {
                }
                checkCancelKey();
            }
        }

        waiting = false;
        lastKey = -2;
    }

    /**
     * Consumes a pending '5' from lastKey by setting waiting and clearing lastKey.
     */
    private void checkCancelKey() {
        if (lastKey == KEY_NUM5) {
            waiting = true;
            lastKey = 0;
        }
    }

    /**
     * Up or down flips soundOn; -7 saves the setting and returns to the main menu. The change
     * takes effect the next time playMusic is called.
     */
    private void handleOptionsKey(int keyCode, int rawKey) {
        needsRedraw = true;
        switch (keyCode) {
            case -2:
            case -1:
            case '2':
            case '8':
                soundOn = !soundOn;
                return;
            default:
                switch (rawKey) {
                    case -7:
                        menuState = 0;
                        WibStore.saveState(soundOn ? "on" : "off");
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Keys for menu states other than sound and scores. On the two text screens (menuState 3 and
     * 4) the arrows scroll; elsewhere left and right flip subCursor and, on the main menu, up and
     * down move menuCursor.
     */
    private void handleMainMenuKey(int keyCode, int rawKey) {
        needsRedraw = true;
        switch (keyCode) {
            case -4:
            case '6':
                if (menuState != 3 && menuState != 4) {
                    subCursor = subCursor == 2 ? 1 : 2;
                    return;
                }

                mainMenu.scrollDown();
                return;
            case -3:
            case '4':
                if (menuState != 3 && menuState != 4) {
                    subCursor = subCursor == 2 ? 1 : 2;
                    return;
                }

                mainMenu.scrollUp();
                return;
            case -2:
            case '8':
                if (menuState != 3 && menuState != 4) {
                    if (menuState == 0) {
                        // The main menu cursor wraps over entries 0 to 6. Moving down from 6 or up
                        // from 1 skips entry 0 (resume) unless a game has been left through
                        // exitRequested.
                        if (menuCursor == 6) {
                            menuCursor = exitRequested ? 0 : 1;
                            return;
                        }

                        ++menuCursor;
                        return;
                    }
                    break;
                }

                mainMenu.scrollDown();
                return;
            case -1:
            case '2':
                if (menuState != 3 && menuState != 4) {
                    if (menuState == 0) {
                        if (menuCursor == 0) {
                            menuCursor = 6;
                            return;
                        }

                        if (!exitRequested && menuCursor == 1) {
                            menuCursor = 6;
                            return;
                        }

                        --menuCursor;
                        return;
                    }
                    break;
                }

                mainMenu.scrollUp();
                return;
            default:
                switch (rawKey) {
                    // -7 resumes if play was left with the exit key; otherwise it toggles between
                    // the main menu and menuState 5.
                    case -7:
                        if (pendingAction == 2) {
                            resumeFromMenu();
                            return;
                        }

                        pendingAction = 1;
                        if (menuState == 0) {
                            menuState = 5;
                        } else {
                            menuState = 0;
                        }
                        break;
                    case -6:
                    case -5:
                    case '5':
                        // In menuState 5 select quits: clearing gameRunning ends run's loop on its
                        // next check, then the MIDlet is destroyed.
                        if (menuState == 5) {
                            gameRunning = false;

                            while (Thread.currentThread() == loopThread) {
                                try {
                                    Thread.sleep(50L);
                                } catch (Exception ex) {
                                }
                            }

                            loopThread = null;
                            midlet.destroyApp(true);
                            midlet.notifyDestroyed();
                            return;
                        }

                        // Entries: 0 resume, 1 new game, 2 sound, 3 scores, 4 help text, 5 about
                        // text, 6 bonus game.
                        switch (menuCursor) {
                            case 0:
                                resumeFromMenu();
                                return;
                            case 1:
                                // Shows the loading colour and sets state 5 before startNewGame
                                // resets the fields; the loop then loads level 1.
                                fillScreen(3381504);
                                imageLoader.reset();
                                state = 5;
                                repaintFrame();
                                startNewGame();
                                return;
                            case 2:
                                menuState = 1;
                                return;
                            case 3:
                                menuState = 2;
                                return;
                            case 4:
                                menuState = 3;
                                mainMenu.loadText("/help.txt");
                                return;
                            case 5:
                                menuState = 4;
                                mainMenu.loadText("/about.txt");
                                return;
                            case 6:
                                startBonusGame();
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * Initials entry: left and right move the cursor over positions 0 to maxIndex, up and down
     * cycle the character index at that position through 0 to lastCharIndex, both wrapping. '5',
     * -5 or -6 saves. buildInitials runs after every key so initials matches the indexes.
     */
    private void handleInitialsKey(int keyCode, int rawKey) {
        needsRedraw = true;
        switch (keyCode) {
            case -5:
            case '5':
                saveScore();
                break;
            case -4:
            case '6':
                if (highScoreScreen.cursor == highScoreScreen.maxIndex) {
                    highScoreScreen.cursor = 0;
                    break;
                }

                ++highScoreScreen.cursor;
                break;
            case -3:
            case '4':
                if (highScoreScreen.cursor == 0) {
                    highScoreScreen.cursor = highScoreScreen.maxIndex;
                    break;
                }

                --highScoreScreen.cursor;
                break;
            case -2:
            case '8':
                switch (highScoreScreen.cursor) {
                    case 0:
                        if (highScoreScreen.initial1Index == highScoreScreen.lastCharIndex) {
                            highScoreScreen.initial1Index = 0;
                            break;
                        }

                        ++highScoreScreen.initial1Index;
                        break;
                    case 1:
                        if (highScoreScreen.initial2Index == highScoreScreen.lastCharIndex) {
                            highScoreScreen.initial2Index = 0;
                            break;
                        }

                        ++highScoreScreen.initial2Index;
                        break;
                    case 2:
                        if (highScoreScreen.initial3Index == highScoreScreen.lastCharIndex) {
                            highScoreScreen.initial3Index = 0;
                            break;
                        }

                        ++highScoreScreen.initial3Index;
                        break;
                    case 3:
                        if (highScoreScreen.initial4Index == highScoreScreen.lastCharIndex) {
                            highScoreScreen.initial4Index = 0;
                        } else {
                            highScoreScreen.initial4Index = highScoreScreen.initial4Index + 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case '2':
                switch (highScoreScreen.cursor) {
                    case 0:
                        if (highScoreScreen.initial1Index == 0) {
                            highScoreScreen.initial1Index = highScoreScreen.lastCharIndex;
                            break;
                        }

                        --highScoreScreen.initial1Index;
                        break;
                    case 1:
                        if (highScoreScreen.initial2Index == 0) {
                            highScoreScreen.initial2Index = highScoreScreen.lastCharIndex;
                            break;
                        }

                        --highScoreScreen.initial2Index;
                        break;
                    case 2:
                        if (highScoreScreen.initial3Index == 0) {
                            highScoreScreen.initial3Index = highScoreScreen.lastCharIndex;
                            break;
                        }

                        --highScoreScreen.initial3Index;
                        break;
                    case 3:
                        if (highScoreScreen.initial4Index == 0) {
                            highScoreScreen.initial4Index = highScoreScreen.lastCharIndex;
                        } else {
                            highScoreScreen.initial4Index = highScoreScreen.initial4Index - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (rawKey) {
                    case -6:
                        saveScore();
                        break;
                    default:
                        break;
                }
        }

        highScoreScreen.buildInitials();
    }

    /**
     * Score-screen keys. Left and right switch the table between modes 11 and 12, which also sets
     * displayMode for the next game and save; up and down flip subCursor. Select acts only while
     * showingScores is clear: subCursor 2 uploads, 1 returns to the table. -7 first clears
     * showingScores, then leaves for the main menu.
     */
    private void handleScoresKey(int keyCode, int rawKey) {
        needsRedraw = true;
        switch (keyCode) {
            case -5:
            case '5':
                if (!mainMenu.showingScores) {
                    if (subCursor == 2) {
                        sendScoreInBackground();
                        return;
                    }

                    if (subCursor == 1) {
                        returnToMenu();
                        return;
                    }
                }
                break;
            case -4:
            case -3:
            case '4':
            case '6':
                displayMode = displayMode == 11 ? 12 : 11;
                return;
            case -2:
            case -1:
            case '2':
            case '8':
                subCursor = subCursor == 2 ? 1 : 2;
                return;
            default:
                switch (rawKey) {
                    case -7:
                        if (mainMenu.showingScores) {
                            mainMenu.showingScores = false;
                            return;
                        }

                        menuState = 0;
                        state = 1;
                        return;
                    case -6:
                        if (!mainMenu.showingScores) {
                            if (subCursor == 2) {
                                sendScoreInBackground();
                                return;
                            }

                            if (subCursor == 1) {
                                returnToMenu();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * In state 4 with inMenu set, the cursor picks between three items that wrap around. Otherwise
     * '5' sets lastKey to KEY_NUM5, which checkCancelKey reads to end a wait or a scroll.
     */
    private void scrollOrExit(int keyCode) {
        if (inMenu) {
            switch (keyCode) {
                case -5:
                case '5':
                    // Entry 0 plays again in the current mode, entry 1 goes to initials entry
                    // (state 7) with the scores menu and upload chosen, entry 2 returns to the
                    // main menu with its cursor on new game.
                    if (menuCursor == 0) {
                        if (displayMode == 12) {
                            startNewGame();
                            return;
                        }
                        startBonusGame();
                        return;
                    }
                    if (menuCursor == 1) {
                        menuState = 2;
                        subCursor = 2;
                        state = 7;
                    } else if (menuCursor == 2) {
                        menuCursor = 1;
                        state = 1;
                    }
                    break;
                case -2:
                case '8':
                    if (menuCursor == 2) {
                        menuCursor = 0;
                        return;
                    }
                    ++menuCursor;
                    return;
                case -1:
                case '2':
                    if (menuCursor == 0) {
                        menuCursor = 2;
                        return;
                    }
                    --menuCursor;
                    return;
                default:
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -5:
            case '5':
                lastKey = KEY_NUM5;
                break;
            default:
                break;
        }

    }

    /**
     * Blocks the calling thread for up to 400 frames of 205 ms, about 82 seconds, or until '5' is
     * pressed. Each frame redraws background, podium and the five animated sprites, later ones on
     * top, at positions taken from the tables for the frame index.
     */
    public final void playWinAnimation() {
        // Four frames per sprite with the second image repeated, so each cycle shows images 1, 2,
        // 3, 2.
        Image[] winnerFrames = new Image[]{this.winnerA1.image, this.winnerA2.image, this.winnerA3.image, this.winnerA2.image};
        Image[] eagleFrames = new Image[]{this.eagleA1.image, this.eagleA2.image, this.eagleA3.image, this.eagleA2.image};
        Image[] nameAFrames = new Image[]{this.nameA1.image, this.nameA2.image, this.nameA3.image, this.nameA2.image};
        Image[] nameBFrames = new Image[]{this.nameB1.image, this.nameB2.image, this.nameB3.image, this.nameB2.image};
        Image[] nameCFrames = new Image[]{this.nameC1.image, this.nameC2.image, this.nameC3.image, this.nameC2.image};
        int frameIndex = 0;
        int ticks = 400;
        if (waiting) {
            waiting = false;
        }

        while (ticks != 0 && !waiting) {
            drawImageAt(winBg.image, 0, 0);
            drawImageAt(podium.image, 35, 100);
            drawImageAt(moreIcon.image, 0, 0);
            drawImageAt(nameCFrames[frameIndex], nameCPos[frameIndex][0], nameCPos[frameIndex][1]);
            drawImageAt(nameBFrames[frameIndex], nameBPos[frameIndex][0], nameBPos[frameIndex][1]);
            drawImageAt(nameAFrames[frameIndex], nameAPos[frameIndex][0], nameAPos[frameIndex][1]);
            drawImageAt(eagleFrames[frameIndex], eaglePos[frameIndex][0], eaglePos[frameIndex][1]);
            drawImageAt(winnerFrames[frameIndex], winnerPos[frameIndex][0], winnerPos[frameIndex][1]);
            repaint();
            checkCancelKey();
            try {
                Thread.sleep(205L);
                --ticks;
            } catch (Exception ex) {
            }

            if (frameIndex >= 3) {
                frameIndex = 0;
            } else {
                ++frameIndex;
            }
        }

        waiting = false;
    }

    private void drawImageAt(Image image, int x, int y) {
        graphics.drawImage(image, x, y, 20);
    }

    /**
     * Scrolls the text up one pixel per tick (41 ms). Lines that have fully left the top move
     * firstEntry, firstIndex and startLine forward, so they are not measured again. It stops once
     * the last line has reached the middle of the screen (Y 104) or '5' is pressed.
     */
    public final void drawScrollingText(String[] entries, Image arc, int startLine, int startIndex, int lineStartX) {
        int fontHeight = graphics.getFont().getHeight();
        boolean scrolling = true;
        // Entry and character index where text starts once lines have scrolled off the top.
        int firstEntry = 0;
        int firstIndex = 0;

        while (scrolling) {
            long started = System.currentTimeMillis();
            clearScreen();
            graphics.drawImage(arc, 88, 104, 3);
            graphics.setColor(0);
            int lineY = startLine;
            int lineEnd = 0;
            int lastIndex = 0;

            for (int entry = firstEntry; entry < entries.length; ++entry) {
                // Only the first entry drawn resumes mid-text, at firstIndex.
                int lineStart = entry == firstEntry ? firstIndex : 0;
                lineEnd = lineStart;
                lastIndex = entries[entry].length() - 1;

                // Grows the line one character at a time until it is wider than the 176 px screen
                // or reaches lastIndex.
                while (lineEnd < lastIndex) {
                    if (++lineEnd >= lastIndex || graphics.getFont().stringWidth(entries[entry].substring(lineStart, lineEnd)) > 176) {
                        // Overflowed before the end: back off one character so the line fits.
                        if (lineEnd < lastIndex) {
                            --lineEnd;
                        }

                        // Break the line at a space or full stop when one is available.
                        if (entries[entry].charAt(lineEnd) != ' ' && entries[entry].charAt(lineEnd) != '.') {
                            int originalEnd = lineEnd;

                            while (lineEnd > lineStart && entries[entry].charAt(lineEnd) != ' ' && entries[entry].charAt(lineEnd) != '.') {
                                --lineEnd;
                            }

                            // No space or full stop in the line: keep the hard break at the width
                            // limit.
                            if (lineEnd == lineStart) {
                                lineEnd = originalEnd;
                            }
                        }

                        graphics.drawString(entries[entry].substring(lineStart, lineEnd), lineStartX, lineY, 20);
                        lineStart = lineEnd;
                        lineY += fontHeight;
                        // A line now above the top becomes the new start, and startLine moves down
                        // one line height so the remaining lines keep their place.
                        if (lineY <= 0) {
                            firstEntry = entry;
                            firstIndex = lineStart;
                            startLine += fontHeight;
                        }
                    }

                    // Stops laying out this entry once lines reach the bottom of the screen.
                    if (lineY >= 208) {
                        break;
                    }
                }
            }

            // lineEnd and lastIndex belong to the last entry laid out, so this holds once the
            // final entry is fully placed at or above the middle of the screen.
            if (lineEnd >= lastIndex && lineY <= 104) {
                scrolling = false;
            }

            drawPressSkip();
            repaintFrame();
            long elapsed;
            // Same 41 ms pacing as run, since this loop holds the caller's thread.
            if ((elapsed = System.currentTimeMillis() - started) < 41L) {
                try {
                    Thread.sleep(41L - elapsed);
                } catch (Exception ex) {
                }
            } else {
                Thread.yield();
            }

            // Scrolling and the skip check pause with the game; a '5' ends the loop after this
            // frame.
            if (!paused) {
                checkCancelKey();
                if (waiting) {
                    scrolling = false;
                    startLine = 0;
                }

                --startLine;
            }
        }

    }

    /**
     * Footer strip with the skip prompt, anchor 33 (BOTTOM|HCENTER).
     */
    protected final void drawPressSkip() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 196, 176, 12);
        graphics.setColor(0);
        graphics.setFont(menuFont);
        graphics.drawString("press \"5\" to skip", 88, 207, 33);
    }

    /**
     * Runs the upload on its own thread so the blocking connection and the one-second status
     * pauses stay off the key-event thread; the result text is shown when it ends.
     */
    private void sendScoreInBackground() {
        Thread thread = new Thread() {
            public final void run() {
                showStatus(sendScore());
            }
        };
        thread.start();
    }

    /**
     * Sends both stored score tables as query parameters. On a 200 response with more than 4
     * characters, the reply is split on '|': parts 0 and 1 go into the headers of tables 12 and
     * 11, and parts 2 and 3 replace their record lists. IO and security failures, any other
     * response code and a reply of fewer than four parts return the error text.
     */
    public final String sendScore() {
        // The two Connecting messages and pauses hold this thread about four seconds before
        // connecting, since showStatus itself sleeps a second.
        String url = "http://scores.example/hiscore/index.php";
        clearScreen();
        graphics.setColor(0);
        showStatus("Connecting...");
        pause(1);
        // Both tables' stored records go into the query as they are: table 11 as dadosA, table 12
        // as dadosH.
        String query = "?dadosA=" + saveData.loadRecord(11);
        query = query + "&dadosH=" + saveData.loadRecord(12);
        url = url + query;
        InputStream input = null;
        HttpConnection connection = null;
        showStatus("Connecting...");
        pause(1);

        try {
            connection = (HttpConnection) Connector.open(url);
            int responseCode;
            if ((responseCode = connection.getResponseCode()) == 200) {
                showStatus("Done!");
                pause(1);
                input = connection.openInputStream();
                StringBuffer buffer = new StringBuffer();

                int data;
                // Reads the body one byte at a time, one char per byte.
                while ((data = input.read()) != -1) {
                    buffer.append((char) ((byte) data));
                }

                String response;
                // Replies of four characters or fewer change nothing and still report success.
                if ((response = buffer.toString()).length() > 4) {
                    String[] scoreData;
                    if ((scoreData = WibStore.split(response, '|')).length < 4) {
                        return "Error sending score.";
                    }

                    if (scoreData[0] != saveData.slotsA[0]) {
                        saveData.header = new StringBuffer().append(scoreData[0]).append(",").append(saveData.slotsA[1])
                                .append(",").append(saveData.slotsA[2]).append(",").append(saveData.slotsA[3]).toString();
                        saveData.saveHeader(12);
                    }

                    if (scoreData[1] != saveData.slotsB[0]) {
                        saveData.header = new StringBuffer().append(scoreData[1]).append(",").append(saveData.slotsB[1])
                                .append(",").append(saveData.slotsB[2]).append(",").append(saveData.slotsB[3]).toString();
                        saveData.saveHeader(11);
                    }

                    saveData.text = scoreData[2];
                    saveData.saveText(12);
                    saveData.text = scoreData[3];
                    saveData.saveText(11);
                }
            } else {
                return "Error sending score.";
            }
        } catch (IOException ex) {
            return "Error sending score.";
        } catch (SecurityException ex) {
            return "Error sending score.";
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ex) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }

        }
        return "Send score successful.";
    }

    /**
     * Draws message in a 110 by 17 box near the bottom and then sleeps a second, so each status
     * message holds the calling thread that long.
     */
    public final void showStatus(String message) {
        graphics.setColor(1622803);
        graphics.fillRect(31, 160, 110, 17);
        graphics.setColor(0);
        graphics.drawString(message, 32, 162, 20);
        pause(1);
    }

    /**
     * Fills the arc paths used by shuffleReels. Each span (one lane for A, two for B) is cut into
     * size equal x steps counted from the left lane; y climbs by top / (size / 2) per step towards
     * the middle (down arrays go below baseY by bottom) and falls back. The down x offsets are the
     * up ones reversed.
     */
    private void layoutReels(int sizeA, int sizeB, int topA, int bottomA, int topB, int bottomB) {
        int rangeA = lane1X - lane0X;
        int stepA = rangeA / sizeA;
        int halfA = sizeA >> 1;
        // baseY cancels out, so topSpanA equals topA and bottomSpanA equals bottomA.
        int topSpanA = baseY - (baseY - topA);
        int bottomSpanA = baseY + bottomA - baseY;
        int topStepA = topSpanA / halfA;
        int bottomStepA = bottomSpanA / halfA;
        upOffsetsA = new int[sizeA];
        downOffsetsA = new int[sizeA];
        upYA = new int[sizeA];
        downYA = new int[sizeA];

        for (int index = 0; index < sizeA; ++index) {
            int factor = index + 1;
            upOffsetsA[index] = factor * stepA;
            downOffsetsA[sizeA - 1 - index] = factor * stepA;
            // The first half rises and the second half mirrors it: with size 10 factors 1 to 5 go
            // up and 6 to 10 map back to 5 to 1. With an odd size the middle step lands one step
            // higher, e.g. 7 * 6 = 42 px for size 13 and top 40.
            if (index < halfA) {
                upYA[index] = baseY - factor * topStepA;
                downYA[index] = baseY + factor * bottomStepA;
            } else {
                upYA[index] = baseY - (sizeA + 1 - factor) * topStepA;
                downYA[index] = baseY + (sizeA + 1 - factor) * bottomStepA;
            }
        }

        int rangeB = lane2X - lane0X;
        int stepB = rangeB / sizeB;
        int halfB = sizeB >> 1;
        int topSpanB = baseY - (baseY - topB);
        int bottomSpanB = baseY + bottomB - baseY;
        int topStepB = topSpanB / halfB;
        int bottomStepB = bottomSpanB / halfB;
        upOffsetsB = new int[sizeB];
        downOffsetsB = new int[sizeB];
        upYB = new int[sizeB];
        downYB = new int[sizeB];

        for (int index = 0; index < sizeB; ++index) {
            int factor = index + 1;
            upOffsetsB[index] = factor * stepB;
            downOffsetsB[sizeB - 1 - index] = factor * stepB;
            if (index < halfB) {
                upYB[index] = baseY - factor * topStepB;
                downYB[index] = baseY + factor * bottomStepB;
            } else {
                upYB[index] = baseY - (sizeB + 1 - factor) * topStepB;
                downYB[index] = baseY + (sizeB + 1 - factor) * bottomStepB;
            }
        }
    }
}
