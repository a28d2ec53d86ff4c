package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DayTest extends GameHarness {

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
        frame();
        assertEquals(11, screen());
        assertEquals(1, get("ageTicks"));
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
        assertArrayEquals(new int[] {70, 70, 70, 70, 70, 70}, ints("statAverage"));
        assertEquals(1, get("statSamples"));
        assertEquals(3, get("daysPlayed"));
        assertEquals(2, get("happinessTier"));
        assertEquals(2, get("unlockLevel"));
        readReportCard();
    }
}
