/*
 * Drives the activity menu through GameHarness, which runs each key press and each field read on
 * the host's event thread and reads activityMenuIndex by reflection. The first test walks the
 * menu's groups. LEFT and RIGHT wrap inside a group, FIRE on an entry item opens its group, and
 * FIRE on a group's last item goes back to the item that opened it. The second test checks that
 * highlighting a care item can set moodMode and animDelayMs, based on the counts in scores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ActivityMenuTest extends GameHarness {

    /**
     * The read is queued behind every earlier key, so it sees the index after they have all been
     * handled.
     */
    private static void expectItem(int item) throws Exception {
        assertEquals(item, get("activityMenuIndex"));
    }

    @Test
    public void groupsWrapAndItemsOpenAndGoBack() throws Exception {
        start();
        toActivities();
        assertEquals(13, screen());
        expectItem(0);
        // LEFT from 0 wraps to 2, the last item of the top group 0 to 2.
        press(Canvas.LEFT);
        expectItem(2);
        press(Canvas.RIGHT);
        expectItem(0);
        // FIRE on item 0 opens the group 4 to 6.
        fire();
        expectItem(4);
        press(Canvas.LEFT);
        expectItem(6);
        press(Canvas.RIGHT);
        expectItem(4);
        // FIRE on item 4 opens the group 16 to 20.
        fire();
        expectItem(16);
        press(Canvas.LEFT);
        expectItem(20);
        press(Canvas.RIGHT);
        expectItem(16);
        press(Canvas.LEFT);
        // FIRE on 20, the last item, returns to 4.
        fire();
        expectItem(4);
        press(Canvas.RIGHT);
        // Item 5 opens 22 to 25, whose last item, 25, also returns to 4.
        fire();
        expectItem(22);
        press(Canvas.LEFT);
        expectItem(25);
        press(Canvas.RIGHT);
        expectItem(22);
        press(Canvas.LEFT);
        fire();
        expectItem(4);
        // From 4, two RIGHT presses reach 6, whose FIRE returns to item 0.
        press(Canvas.RIGHT, 2);
        fire();
        expectItem(0);
        press(Canvas.RIGHT);
        // Item 1 opens the care group 8 to 14, and its last item, 14, returns to 0.
        fire();
        expectItem(8);
        press(Canvas.LEFT);
        expectItem(14);
        press(Canvas.RIGHT);
        expectItem(8);
        press(Canvas.LEFT);
        fire();
        expectItem(0);
        assertEquals(13, screen());
    }

    /** Fills every quarter-hour cell, so the test does not depend on the clock. */
    private static void everyQuarterHour(int value) throws Exception {
        // The array is fetched first and filled inside game, so the write lands on the event
        // thread between paints.
        int[] scores = ints("scores");
        game(() -> Arrays.fill(scores, value));
    }

    @Test
    public void movingOntoARareOrFrequentItemStartsAReaction() throws Exception {
        start();
        toActivities();
        holdDecay();
        set("currentAction", 0);
        set("moodMode", 0);
        set("activityMenuIndex", 8);
        // Until daysPlayed passes 1 nothing reacts.
        everyQuarterHour(0);
        // All counts are zero, but the move from 8 to 9 causes no reaction.
        press(Canvas.RIGHT);
        assertEquals(0, get("moodMode"));
        set("daysPlayed", 2);
        // Sleep (tens digit) never used: the rare reaction, at 40 ms.
        press(Canvas.LEFT);
        press(Canvas.RIGHT);
        // moodMode 5 marks the rare reaction.
        assertEquals(5, get("moodMode"));
        assertEquals(40, get("animDelayMs"));
        // Feed (ones digit) used 5 times: no reaction.
        set("moodMode", 0);
        // A cell value of 5 gives 5 in the ones digit and 0 in every higher digit.
        everyQuarterHour(5);
        press(Canvas.LEFT);
        assertEquals(0, get("moodMode"));
        // Feed used 7 times: the frequent reaction at 120 ms, drawn by the comment animation,
        // which keeps that speed.
        everyQuarterHour(7);
        press(Canvas.RIGHT);
        // RIGHT then LEFT moves onto item 8 again, so the move is judged with the new count of 7.
        press(Canvas.LEFT);
        assertEquals(4, get("moodMode"));
        assertEquals(120, get("animDelayMs"));
        // The two painted frames leave both the mode and the 120 ms delay unchanged.
        frame();
        frame();
        assertEquals(4, get("moodMode"));
        assertEquals(120, get("animDelayMs"));
    }
}
