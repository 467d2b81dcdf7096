import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs WibMIDlet in MicroEmulator's headless launcher and drives it through the phone's keys.
 */
class Phone {
    /**
     * Digit keys are pressed as their characters, which widen to key codes, as '5' to 53.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The game last started, whose loop and clock are ended before the next one starts. */
    private static Phone running;

    GameCanvas canvas;

    /** A new emulator, with an empty record store, running the MIDlet up to its main menu. */
    static Phone start() {
        if (running != null) {
            running.stop();
        }
        // The system class loader makes the MIDlet's GameCanvas the same class this test casts to.
        Headless.main(new String[] {"--appclassloader", "system", "WibMIDlet"});
        return running = new Phone(null).toMenu();
    }

    /** Starts the MIDlet again in the same emulator, which keeps its record store. */
    Phone restart() {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return running = new Phone(canvas).toMenu();
    }

    private Phone(GameCanvas previous) {
        // Polls for up to 10 seconds. A restart waits for a canvas other than the previous one.
        for (long end = System.currentTimeMillis() + 10000; canvas == null || canvas == previous; pause(20)) {
            Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            canvas = current instanceof GameCanvas ? (GameCanvas) current : null;
            if (System.currentTimeMillis() > end) {
                fail("the game canvas was not shown");
            }
        }
    }

    private Phone toMenu() {
        await("the intro", () -> canvas.state == 4, 10);
        // Pressing 5 skips each intro screen until the intro state is left.
        while (canvas.state == 4) {
            press('5');
        }
        await("the main menu", () -> canvas.state == 1 && canvas.menuState == 0, 5);
        return this;
    }

    private void stop() {
        canvas.loopThread = null;
        if (canvas.clock != null) {
            canvas.clock.thread = null;
        }
    }

    /**
     * Each key is released before the next one, and the 150 ms pause gives the game time to handle
     * it.
     */
    void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            pause(150);
        }
    }

    /** Main menu: the cursor from New Game to the item, then fire. */
    void choose(int item) {
        while (canvas.menuCursor != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Skips the level's story and dialogs with 5 until play begins. */
    void skipToPlay() {
        await("the level's story", () -> canvas.state == 4 && canvas.subState == 2, 20);
        while (canvas.state == 4) {
            press('5');
        }
        await("play", () -> canvas.state == 2, 10);
    }

    /** New Game: the level-1 story skipped, a round started and shuffled; returns its swaps. */
    int firstRound() {
        press(FIRE);
        skipToPlay();
        press('5');
        return swapsUntilGuess();
    }

    /** Waits for the guess, then picks the card with the ball, or another one. */
    void pick(boolean right) {
        await("the guess", () -> (Boolean) get(canvas, "awaitingMove"), 60);
        ImageHolder selector = (ImageHolder) get(canvas, "selector");
        int ball = ((Selection[]) get(canvas, "reels"))[1].offsetX;
        // '6' steps the selector until it is on the ball (right) or off it (wrong).
        while ((selector.offsetX == ball) != right) {
            press('6');
        }
        press('5');
        await("the guess taken", () -> !(Boolean) get(canvas, "awaitingMove"), 5);
    }

    /** The swaps of the round under way, counted until the guess is asked for. */
    int swapsUntilGuess() {
        int swaps = 0;
        // Polls every 5 ms and keeps the highest swap count seen before the guess is asked for.
        for (long end = System.currentTimeMillis() + 60000; !(Boolean) get(canvas, "awaitingMove"); pause(5)) {
            swaps = Math.max(swaps, (Integer) get(canvas, "swapCount"));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the guess");
            }
        }
        return swaps;
    }

    /** Waits for the game over menu, drawn after its picture. */
    void awaitGameOver() {
        await("the game over menu", () -> canvas.state == 4 && canvas.subState == 1 && canvas.inMenu, 20);
    }

    /** A record of the game's store: 1 and 2 the story and arcade headers, 3 and 4 their lists. */
    static String record(int id) {
        try {
            // With false, a missing store throws instead of being created empty.
            RecordStore store = RecordStore.openRecordStore("wibDB", false);
            try {
                return new String(store.getRecord(id));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new AssertionError("record " + id, e);
        }
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off alpha leaves 0xRRGGBB, the form the tests compare with.
        return rgb[0] & 0xffffff;
    }

    /** The pixels of a part of the frame the game drew. */
    int[] area(int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        canvas.frame.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(String what, Condition condition, int seconds) {
        // Multiplying by 1000L does the sum in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                pause(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field of the game, searching the class and its superclasses. */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    /**
     * Finds only no-argument methods declared on the owner's own class, not on its superclasses.
     */
    static Object call(Object owner, String name) {
        try {
            Method method = owner.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up to Object and rethrows the last NoSuchFieldException when no class declares the
        // field.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
