/*
 * Boots WibMIDlet in MicroEmulator through Phone, drives it with key presses, and checks the
 * canvas's fields, pixels of its drawn frame, and the records in its store. Each test first calls
 * Phone.start, which ends the previous game's loop and clock and returns with the main menu up.
 * The game runs on its own loop thread, so screen and state changes are polled with Phone.await
 * under a time limit instead of being asserted straight after a press. Only the score test touches
 * process-wide state, the HTTP proxy properties, and it clears them in its finally block.
 */
import java.io.File;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One test a job, through WibMIDlet as MicroEmulator runs it.
 */
public class GameTest {
    @Test
    public void startShowsLoadingIntroThenMenuWhoseCursorWraps() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // The intro's loading bar ran to its end: two images out of two.
        assertEquals(162, Phone.get(canvas.imageLoader, "barWidth"));
        // The frame reads this colour at (170, 100) whenever a menu screen is up; later tests wait
        // for the same value to know the menu has been drawn again, not only entered.
        assertEquals(0x3A7FC0, phone.pixel(170, 100));
        // The cursor starts on item 1, New Game, rather than 0, Continue Game, since no game has
        // been left yet.
        assertEquals(1, canvas.menuCursor);
        phone.press(Phone.DOWN);
        assertEquals(2, canvas.menuCursor);
        // Trace from 2: the first UP lands on 1, and the second skips item 0 and wraps to 6, the
        // last item.
        phone.press(Phone.UP, Phone.UP);
        assertEquals("up from New Game wraps to the last item, skipping Continue Game", 6, canvas.menuCursor);
        // DOWN from 6 wraps back to 1; the check polls because the new position is only confirmed
        // once the menu has been redrawn.
        phone.press(Phone.DOWN);
        Phone.await("the menu redrawn", () -> canvas.menuCursor == 1, 2);
        // Moving through the menu never sets exitRequested; the left soft key during play does.
        assertFalse(canvas.exitRequested);
    }

    @Test
    public void storyLevelOneIsWonAndLevelTwoShufflesMore() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // firstRound chooses New Game, skips the level-1 story, starts a round with 5 and returns
        // the most swaps seen before the guess; level 1 makes at least four.
        assertTrue(phone.firstRound() >= 4);
        assertEquals(1, canvas.level);
        // Both head-up markers are lit at the start; each later turns 0xC0C0C0 once a chip is won
        // or a life is lost.
        assertEquals("chip slot on", 0xE0A000, phone.pixel(168, 8));
        assertEquals("life on", 0xE02020, phone.pixel(38, 8));
        // pick steers the selector with 6 until it is over, or away from, the card reels[1] marks,
        // then takes the guess with 5.
        phone.pick(true);
        assertEquals(1, Phone.get(canvas, "successCount"));
        Phone.await("the chip won drawn", () -> phone.pixel(168, 8) == 0xC0C0C0, 2);
        phone.pick(false);
        assertEquals(1, Phone.get(canvas, "failCount"));
        Phone.await("the life lost drawn", () -> phone.pixel(38, 8) == 0xC0C0C0, 2);
        // Three right picks win level 1 even with one wrong pick between them: successCount goes
        // 1, 2, 3, and the state moves to 4 with subState 3.
        phone.pick(true);
        phone.pick(true);
        Phone.await("the level won", () -> canvas.state == 4 && canvas.subState == 3, 5);
        // Level 2 also opens with its story, which must be skipped before 5 starts the next round.
        phone.skipToPlay();
        assertEquals(2, canvas.level);
        phone.press('5');
        // Level 2 shuffles at least seven times, against four on level 1.
        assertTrue(phone.swapsUntilGuess() >= 7);
    }

    @Test
    public void storyWonPlaysEndThenSavesInitialsInStoryTable() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // FIRE on New Game, where the cursor starts.
        phone.press(Phone.FIRE);
        // Levels 1 to 3 are each won with three right picks and level 4 with six; every level
        // opens with its story, so skipToPlay comes first.
        for (int level = 1; level <= 4; level++) {
            phone.skipToPlay();
            assertEquals(level, canvas.level);
            phone.press('5');
            for (int pick = 0; pick < (level == 4 ? 6 : 3); pick++) {
                phone.pick(true);
            }
        }
        // subState 4 of state 4 is the end animation that follows level 4.
        Phone.await("the end animation", () -> canvas.state == 4 && canvas.subState == 4, 20);
        // A further second of the animation passes before 5 leads on to the initials screen, state
        // 7.
        Phone.pause(1000);
        phone.press('5');
        Phone.await("the initials", () -> canvas.state == 7, 5);
        // 8 on the first box: "A"; 2 on the second wraps to "9"; 4 twice wraps to the fourth box.
        phone.press('8', '6', '2', '4', '4', '8');
        phone.press('5');
        Phone.await("the story table", () -> canvas.state == 1 && canvas.menuState == 2, 5);
        // Record 1 is the story header, "first,best,initials,date"; the best score is written as
        // four characters and the initials come from the editor.
        String[] header = WibStore.split(Phone.record(1), ',');
        assertEquals("A9_A", header[2]);
        assertEquals(4, header[1].length());
        // Record 3 is the story list joined by 'r': the 11 default records plus the new one give
        // 12, with the new one, holding the header's score, last.
        String[] records = WibStore.split(Phone.record(3), 'r');
        assertEquals(12, records.length);
        assertEquals(header[1] + ",A9_A," + WibStore.formatDate(), records[11]);
        // The arcade header, record 2, keeps its defaults after a story game.
        assertEquals("0,0,____," + WibStore.formatDate(), Phone.record(2));
    }

    @Test
    public void gameOverMenuRestartsSavesAndReturnsToMenu() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // New Game, then level 1 lost with three wrong picks.
        phone.press(Phone.FIRE);
        loseGame(phone);
        // The game over menu opens on item 0, which 5 takes.
        assertEquals(0, canvas.menuCursor);
        phone.press('5');
        // Reiniciar: level 1 again, from its story, with all chips and lives.
        loseGame(phone);
        // 8 then 5 takes the menu's next item, which leads to the initials screen and saves the
        // game.
        phone.press('8', '5');
        Phone.await("the initials", () -> canvas.state == 7, 5);
        phone.press('5');
        Phone.await("the story table", () -> canvas.state == 1 && canvas.menuState == 2, 5);
        // The saved loss adds one record to the story list: 11 defaults become 12.
        assertEquals(12, WibStore.split(Phone.record(3), 'r').length);
        // The first right soft key leaves the table for the high scores menu, the second that menu
        // for the main menu.
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        Phone.await("the main menu", () -> canvas.menuState == 0, 5);
        // A third game from New Game, to reach the game over menu once more.
        phone.choose(1);
        loseGame(phone);
        // 2 moves up from item 0, and 5 takes the item reached, which returns to the main menu.
        phone.press('2', '5');
        Phone.await("the main menu", () -> canvas.state == 1 && canvas.menuState == 0, 5);
        // The main menu colour at (170, 100) shows the menu was drawn, not only entered.
        Phone.await("the main menu drawn", () -> phone.pixel(170, 100) == 0x3A7FC0, 5);
    }

    /**
     * Plays level 1 from its story to the game over menu with three wrong picks; the level check
     * proves each call starts a new game rather than going on.
     */
    private static void loseGame(Phone phone) {
        phone.skipToPlay();
        assertEquals(1, phone.canvas.level);
        phone.press('5');
        for (int pick = 0; pick < 3; pick++) {
            phone.pick(false);
        }
        phone.awaitGameOver();
    }

    @Test
    public void arcadeCountsRightPicksAndSavesInArcadeTable() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // From New Game, UP wraps to item 6, which starts arcade play, displayMode 11.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.await("arcade play", () -> canvas.state == 2 && canvas.displayMode == 11, 10);
        // The 48 by 15 area at (103, 76) holds the right-pick counter; this copy is its look
        // before any pick.
        int[] none = phone.area(103, 76, 48, 15);
        phone.press('5');
        phone.pick(true);
        Phone.pause(300);
        int[] one = phone.area(103, 76, 48, 15);
        // A right pick changes the counter's pixels; a wrong one, below, leaves them as they were.
        assertFalse("the counter shows the right pick", java.util.Arrays.equals(none, one));
        phone.pick(false);
        Phone.pause(300);
        assertArrayEquals("a wrong pick leaves the counter", one, phone.area(103, 76, 48, 15));
        // Three wrong picks in all end the arcade game.
        phone.pick(false);
        phone.pick(false);
        phone.awaitGameOver();
        phone.press('8', '5');
        Phone.await("the initials", () -> canvas.state == 7, 5);
        phone.press('5');
        Phone.await("the arcade table", () -> canvas.state == 1 && canvas.menuState == 2, 5);
        // The arcade header, record 2, holds the one right pick with the initials left blank,
        // since 5 was pressed at 7 without edits; the story header stays at its defaults.
        assertEquals("0,1,____," + WibStore.formatDate(), Phone.record(2));
        assertEquals("0,0,____," + WibStore.formatDate(), Phone.record(1));
        // The arcade list, record 4, gains "0001" at its end, while the story list, record 3, is
        // untouched.
        assertTrue(Phone.record(4).endsWith("r0001,____," + WibStore.formatDate()));
        assertFalse(Phone.record(3).contains("0001"));
    }

    @Test
    public void leftSoftKeyLeavesAndContinueReturnsToTheSameRound() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        phone.firstRound();
        // reels[1].offsetX is the ball's lane, as pick uses it; keeping it shows later whether the
        // same round resumed.
        int ball = ((Selection[]) Phone.get(canvas, "reels"))[1].offsetX;
        // The left soft key during the guess returns to the main menu, sets exitRequested and puts
        // the cursor on Continue Game.
        phone.press(Phone.LEFT_SOFT);
        Phone.await("the main menu", () -> canvas.state == 1 && canvas.menuState == 0, 5);
        assertTrue(canvas.exitRequested);
        assertEquals("Continue Game", 0, canvas.menuCursor);
        phone.press(Phone.FIRE);
        Phone.await("play again", () -> canvas.state == 2, 5);
        // Continue brings back the same round: still waiting for the guess, with the ball in the
        // same lane.
        assertEquals(true, Phone.get(canvas, "awaitingMove"));
        assertEquals(ball, ((Selection[]) Phone.get(canvas, "reels"))[1].offsetX);
        // The right soft key during play opens the exit prompt, menuState 5; a second right soft
        // key goes back to play without leaving.
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the exit prompt", () -> canvas.state == 1 && canvas.menuState == 5, 5);
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("play again", () -> canvas.state == 2, 5);
        // The guess taken after the prompt still counts, as the round's first success.
        phone.pick(true);
        assertEquals(1, Phone.get(canvas, "successCount"));
    }

    @Test
    public void settingsSoundIsSavedAndReadByTheNextStart() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        assertTrue(canvas.soundOn);
        // Item 2 is Settings, where 8 turns sound off at once.
        phone.choose(2);
        phone.press('8');
        assertFalse(canvas.soundOn);
        // After 2 and 8, sound must still be off when the right soft key leaves Settings and
        // writes record 5.
        phone.press('2', '8');
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the main menu", () -> canvas.menuState == 0, 5);
        assertEquals("off", Phone.record(5));
        // restart keeps the record store, so the new canvas starts with sound off from record 5.
        phone = phone.restart();
        assertFalse(phone.canvas.soundOn);
    }

    @Test
    public void highScoresShowsStoryAndArcadeTables() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // Item 3 opens the high scores menu with its cursor on 1.
        phone.choose(3);
        Phone.await("the high scores menu", () -> canvas.menuState == 2 && canvas.subCursor == 1, 5);
        phone.press(Phone.FIRE);
        // FIRE opens the story table, drawn in the colour the help and about pages are also
        // awaited on.
        Phone.await("the story table", () -> phone.pixel(170, 100) == 0x18C313, 5);
        // displayMode 12 is the story table, the same mode under which saveScore writes the story
        // records.
        assertEquals(12, canvas.displayMode);
        int[] story = phone.area(0, 0, 176, 30);
        // RIGHT switches to the arcade table, mode 11, seen as a change in the top 30 rows.
        phone.press(Phone.RIGHT);
        Phone.await("the arcade table", () -> !java.util.Arrays.equals(story, phone.area(0, 0, 176, 30)), 5);
        assertEquals(11, canvas.displayMode);
        // Each right soft key goes back one screen: table, then high scores menu, then main menu.
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the high scores menu", () -> phone.pixel(170, 100) == 0x3A7FC0, 5);
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the main menu", () -> canvas.state == 1 && canvas.menuState == 0, 5);
    }

    @Test
    public void sendScoreMergesTheServersReply() throws Exception {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // Binding port 0 yields a free port, closed at once so the server process can bind it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The JDK's java launcher runs ScoreServer from its source file as a separate process,
        // with its error output merged into the stream read below.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/scoreserver/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            // The server prints a line once it is listening, so a first byte read means requests
            // can be sent.
            Phone.await("the score server", () -> server.getInputStream().read() != -1, 30);
            // With these proxy properties the game's HTTP request reaches the local server, which
            // answers the path /hiscore/index.php.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // The story header, saved as record 1 under mode 12, gets score 1234 with AB__; the
            // arcade header, record 2 under mode 11, gets 7 with CD__.
            canvas.saveData.header = "0,1234,AB__,01/02/26";
            canvas.saveData.saveHeader(12);
            canvas.saveData.header = "0,7,CD__,03/04/26";
            canvas.saveData.saveHeader(11);
            // In the high scores menu, 8 then 5 sends both headers.
            phone.choose(3);
            phone.press('8', '5');
            // The reply is "story place|arcade place|story list|arcade list"; the story list, now
            // the server's single record, replaces record 3.
            Phone.await("the reply stored", () -> Phone.record(3).equals("1234,AB__,01/02/26"), 20);
            // Each header's first field becomes its place from the reply, 1 in both tables, and
            // the arcade list shows the score as four digits, 0007.
            assertEquals("1,1234,AB__,01/02/26", Phone.record(1));
            assertEquals("1,7,CD__,03/04/26", Phone.record(2));
            assertEquals("0007,CD__,03/04/26", Phone.record(4));
            // The server is stopped and awaited so that the next send fails to connect.
            server.destroy();
            server.waitFor();
            // A failed send returns this message and leaves the stored header and list as they
            // were.
            assertEquals("Error sending score.", canvas.sendScore());
            assertEquals("1,1234,AB__,01/02/26", Phone.record(1));
            assertEquals("1234,AB__,01/02/26", Phone.record(3));
        } finally {
            // Runs even when an assertion fails, so no later test is routed through the dead
            // proxy.
            server.destroy();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void helpAndAboutPageForwardAndBackWithinTheirText() {
        Phone phone = Phone.start();
        // Item 4 is Help and item 5 is About; both must page the same way.
        phone.choose(4);
        pageThrough(phone);
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the main menu", () -> phone.canvas.menuState == 0, 5);
        phone.choose(5);
        pageThrough(phone);
        MainMenu text = (MainMenu) Phone.get(phone.canvas, "mainMenu");
        // A text whose last line ends without a line break; needsRedraw forces it to be drawn, and
        // textEnded must still turn true at its end.
        text.loadText("/lastline.txt");
        phone.canvas.needsRedraw = true;
        Phone.await("a text whose last line has no return drawn to its end", () -> (Boolean) Phone.get(text, "textEnded"), 5);
    }

    /**
     * Pages forward with 6 until textEnded and back with 4, checking that scrollOffset moves one
     * per page and stops at each end.
     */
    private static void pageThrough(Phone phone) {
        Object text = Phone.get(phone.canvas, "mainMenu");
        // The page colour at (170, 100) shows the first page is drawn before its pixels are
        // copied.
        Phone.await("the first page", () -> phone.pixel(170, 100) == 0x18C313, 5);
        int[] first = phone.area(0, 0, 176, 190);
        // 4 on the first page leaves scrollOffset at 0.
        phone.press('4');
        assertEquals(0, Phone.get(text, "scrollOffset"));
        int pages = 0;
        // Each 6 adds one to scrollOffset, so the count of presses to textEnded equals the last
        // page's offset.
        while (!(Boolean) Phone.get(text, "textEnded")) {
            phone.press('6');
            pages++;
        }
        assertEquals(pages, Phone.get(text, "scrollOffset"));
        // One more 6 on the last page leaves the offset as it was.
        phone.press('6');
        assertEquals("stops at the last page", pages, Phone.get(text, "scrollOffset"));
        // As many 4s as pages return to page 0, and one more leaves it there.
        for (int page = pages; page > 0; page--) {
            phone.press('4');
        }
        phone.press('4');
        assertEquals(0, Phone.get(text, "scrollOffset"));
        // The first page is redrawn pixel for pixel as it first appeared.
        assertArrayEquals(first, phone.area(0, 0, 176, 190));
    }

    @Test
    public void exitPromptThenFireDestroysTheMidlet() {
        Phone phone = Phone.start();
        // The right soft key on the main menu opens the exit prompt, menuState 5, and FIRE
        // confirms it.
        phone.press(Phone.RIGHT_SOFT);
        Phone.await("the exit prompt", () -> phone.canvas.menuState == 5, 5);
        phone.press(Phone.FIRE);
        // Once destroyed, the current MIDlet is no longer a WibMIDlet, and the game's loop thread
        // has been cleared.
        Phone.await("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof WibMIDlet), 5);
        assertNull(phone.canvas.loopThread);
    }

    @Test
    public void hiddenGameHoldsStillIgnoresKeysAndStopsItsTune() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        phone.firstRound();
        // Showing another screen hides the canvas, which sets paused.
        display.setCurrent(new Form("call"));
        Phone.await("the game held", () -> canvas.paused, 5);
        ImageHolder selector = (ImageHolder) Phone.get(canvas, "selector");
        int lane = selector.offsetX;
        // While paused, 6 and 5 neither move the selector nor take the guess.
        phone.press('6', '5');
        assertEquals(lane, selector.offsetX);
        assertEquals(true, Phone.get(canvas, "awaitingMove"));
        // Showing the canvas again clears paused, and 6 moves the selector again.
        display.setCurrent(canvas);
        Phone.await("the game going on", () -> !canvas.paused, 5);
        phone.press('6');
        assertNotEquals(lane, selector.offsetX);
        // Three wrong picks end the game and start the game over tune, musicPlaying.
        for (int pick = 0; pick < 3; pick++) {
            phone.pick(false);
        }
        Phone.await("the game over tune", () -> canvas.state == 4 && canvas.subState == 1 && canvas.musicPlaying, 5);
        // Hiding the canvas during the tune stops gameOverPlayer, so its state is no longer
        // STARTED.
        display.setCurrent(new Form("call"));
        Phone.await("the game held", () -> canvas.paused, 5);
        assertNotEquals("the tune stops while hidden", Player.STARTED, canvas.gameOverPlayer.getState());
    }
}
