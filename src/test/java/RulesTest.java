/*
 * Checks the rules the game rests on: WibStore's split and descending sort, GameClock's minute
 * rollover, the swap animation, the store's default records and score saving, and how
 * HighScoreScreen reads initials. The store helpers and the clock are called directly; the other
 * tests start the MIDlet through Phone and reach private fields and no-argument methods by
 * reflection with Phone.get, set and call, stepping game logic by hand or calling it outside the
 * loop.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the store's records and tables, the initials editor and the clock.
 */
public class RulesTest {
    @Test
    public void splitKeepsEmptyFields() {
        // Empty fields survive between separators, after a trailing one, and as the single field
        // of an empty string.
        assertArrayEquals(new String[] {"a", "", "b"}, WibStore.split("a,,b", ','));
        assertArrayEquals(new String[] {"0", ""}, WibStore.split("0|", '|'));
        assertArrayEquals(new String[] {""}, WibStore.split("", 'r'));
    }

    @Test
    public void sortDescendingPutsTheBestScoreFirst() {
        // Scores are zero-padded to four digits, so "0120" sorts ahead of "0045", and "0000" comes
        // last.
        String[] records = {"0003,AB__", "0120,CD__", "0000,____", "0045,EF__"};
        WibStore.sortDescending(records);
        assertArrayEquals(new String[] {"0120,CD__", "0045,EF__", "0003,AB__", "0000,____"}, records);
    }

    @Test
    public void clockRollsOverToTheNextMinute() {
        GameClock clock = new GameClock(null);
        // Trace: 59 seconds plus one tick rolls over to minute 1, shown as "01:00".
        Phone.set(clock, "seconds", 59);
        Phone.set(clock, "lastEnd", 1000L);
        Phone.call(clock, "tick");
        assertEquals(1, clock.minutes);
        assertEquals("01:00", clock.timeText);
    }

    @Test
    public void adjacentSwapMovesBothCardsTowardTheirNewLanes() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // UP from New Game wraps to arcade play.
        phone.press(Phone.UP, Phone.FIRE);
        Phone.await("arcade play", () -> canvas.state == 2, 10);
        // paused holds the game still, so the reels move only through the calls below.
        canvas.paused = true;
        Phone.pause(100);
        Selection[] reels = (Selection[]) Phone.get(canvas, "reels");
        // Resets and shuffles again until a shuffle leaves reels[1].enabled set.
        do {
            Phone.call(canvas, "resetPositionsInternal");
            Phone.call(canvas, "shuffleReels");
        } while (!reels[1].enabled);
        // Each updateReels step may only shrink, never grow, a card's distance from its new lane
        // offsetX.
        int[] distance = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        while ((Boolean) Phone.get(canvas, "animating")) {
            Phone.call(canvas, "updateReels");
            for (int reel = 0; reel < reels.length; reel++) {
                int left = Math.abs(reels[reel].position - reels[reel].offsetX);
                assertTrue("card " + reel + " moves toward its new lane", left <= distance[reel]);
                distance[reel] = left;
            }
        }
        // When animating clears, all three cards sit exactly on their new lanes.
        assertArrayEquals(new int[] {0, 0, 0}, distance);
    }

    @Test
    public void storeStartsWithFiveDefaultRecordsAndKeepsTheBestScore() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        // Defaults: both headers "0,0,____,date", each list 11 records "0,____,date", the arcade
        // list the same as the story list, and sound "on" in record 5.
        String date = WibStore.formatDate();
        assertEquals("0,0,____," + date, Phone.record(1));
        assertEquals("0,0,____," + date, Phone.record(2));
        String[] defaults = WibStore.split(Phone.record(3), 'r');
        assertEquals(11, defaults.length);
        assertEquals("0,____," + date, defaults[10]);
        assertEquals(Phone.record(3), Phone.record(4));
        assertEquals("on", Phone.record(5));

        // Mode 12 sends saveScore to the story records; the stored score is a quarter of
        // totalScore, so 400 gives 100 and 80 gives 20.
        canvas.displayMode = 12;
        Phone.set(canvas, "totalScore", 400);
        Phone.call(canvas, "saveScore");
        assertEquals("a better score is the new best", "0,100,____," + date, Phone.record(1));
        ((HighScoreScreen) Phone.get(canvas, "highScoreScreen")).initials = "CD__";
        Phone.set(canvas, "totalScore", 80);
        Phone.call(canvas, "saveScore");
        assertEquals("a worse score keeps the best and its initials", "0,100,____," + date, Phone.record(1));
        String[] records = WibStore.split(Phone.record(3), 'r');
        // Trace: the first save gave 12 records; the second keeps the best 11, 0100 and ten
        // defaults, then appends 0020 last although it beats the defaults.
        assertEquals("more than 11 are cut to the best 11, then the new one is added", 12, records.length);
        assertEquals("0100,____," + date, records[0]);
        assertEquals("0,____," + date, records[10]);
        assertEquals("0020,CD__," + date, records[11]);
        // Story saves leave the arcade header, record 2, alone.
        assertEquals("0,0,____," + date, Phone.record(2));
    }

    @Test
    public void initialsAreReadFromTheTableOrLeftBlank() {
        Phone phone = Phone.start();
        GameCanvas canvas = phone.canvas;
        HighScoreScreen editor = (HighScoreScreen) Phone.get(canvas, "highScoreScreen");
        // Mode 11 reads the arcade header, whose default "____" puts every initial at index 0.
        canvas.displayMode = 11;
        editor.loadInitials();
        assertEquals("____", editor.initials);
        assertEquals(0, Phone.get(editor, "initial1Index"));
        // Read from a stored header "AB9_": A gives 1, B 2, 9 36 and _ 0.
        canvas.saveData.header = "0,5,AB9_,01/02/26";
        canvas.saveData.saveHeader(11);
        editor.loadInitials();
        assertEquals(1, Phone.get(editor, "initial1Index"));
        assertEquals(2, Phone.get(editor, "initial2Index"));
        assertEquals(36, Phone.get(editor, "initial3Index"));
        assertEquals(0, Phone.get(editor, "initial4Index"));
    }
}
