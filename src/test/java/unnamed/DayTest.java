/*
 * Tests the end of a game day. Once dayDeadline has passed, one frame raises ageTicks and shows
 * the report card on screen 11, and FIRE pages through it back to the activity menu. On the
 * seventh day the same frame also turns the sums in statAverage into averages over statSamples and
 * updates daysPlayed, happinessTier and unlockLevel. The second test records the y position of
 * each string drawn on a report page, to show that no row is drawn twice on one page.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DayTest extends GameHarness {

    /**
     * Pages while textOverflow reports more text, checking the screen stays 11. The last FIRE
     * returns to the menu and sets a deadline more than 86000000 ms ahead, close to one day.
     */
    private static void readReportCard() throws Exception {
        frame();
        while (overflow()) {
            fire();
            frame();
            assertEquals(11, screen());
        }
        fire();
        assertEquals(13, screen());
        assertTrue(getLong("dayDeadline") > System.currentTimeMillis() + 86000000L);
    }

    @Test
    public void eachDayEndsWithAReportCardAndEverySeventhIsAReview() throws Exception {
        start();
        toActivities();
        holdDecay();
        set("daysPlayed", 2);
        set("happinessTier", 3);
        set("ageTicks", 0);
        set("dayDeadline", System.currentTimeMillis() - 1);
        // The deadline is 1 ms past, so this frame ends the day.
        frame();
        assertEquals(11, screen());
        assertEquals(1, get("ageTicks"));
        // On an ordinary day ageTicks rises from 0 to 1 and daysPlayed stays 2.
        assertEquals(2, get("daysPlayed"));
        readReportCard();
        // Day seven of good care: sums of 700 over 10 samples average 70.
        int[] sums = ints("statAverage");
        game(() -> Arrays.fill(sums, 700));
        set("statSamples", 10);
        set("ageTicks", 6);
        set("dayDeadline", System.currentTimeMillis() - 1);
        frame();
        assertEquals(11, screen());
        // The averages overwrite the sums in the same array, and statSamples restarts at 1.
        assertArrayEquals(new int[] {70, 70, 70, 70, 70, 70}, ints("statAverage"));
        assertEquals(1, get("statSamples"));
        // daysPlayed moves from 2 to 3 on this day, happinessTier falls from 3 to 2, and
        // unlockLevel becomes 2.
        assertEquals(3, get("daysPlayed"));
        assertEquals(2, get("happinessTier"));
        assertEquals(2, get("unlockLevel"));
        readReportCard();
    }

    /** Paints with a large font and keeps the rows of the strings drawn since the last image. */
    static class RowRecorder extends Graphics {
        /**
         * Holds the y values. drawImage clears them, so only the strings after the last image, the
         * page text, are kept.
         */
        final List<Integer> rows = new ArrayList<>();

        public Font getFont() {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            rows.clear();
        }

        public void drawString(String s, int x, int y, int anchor) {
            rows.add(y);
        }
    }

    @Test
    public void eachReportPageShowsOnlyItsOwnLines() throws Exception {
        start();
        toActivities();
        holdDecay();
        // A 128 x 96 screen whose font is large: the card with every trait weak takes three pages.
        set("screenWidth", 128);
        set("screenHeight", 96);
        int[] sums = ints("statAverage");
        game(() -> Arrays.fill(sums, 10));
        set("statSamples", 1);
        set("screen", 11);
        // FIRE turns the page before every page but the first.
        int pages = 0;
        do {
            if (pages > 0) {
                fire();
            }
            RowRecorder page = new RowRecorder();
            // paint is called directly with the recorder in place of the off-screen image.
            game(() -> canvas.paint(page));
            pages++;
            // The set and the list differ in size only when some y repeats, that is, when two
            // strings share a row.
            assertEquals("page " + pages, new HashSet<>(page.rows).size(), page.rows.size());
        } while (overflow());
        // This width, height and large font need three pages.
        assertEquals(3, pages);
    }
}
