/*
 * Checks the care and toy items and the periodic stat decay. The test sets canvas fields by
 * reflection, presses FIRE or paints a frame, then reads stats and scores back. The six stats
 * follow the order named in the first test. In scores, each item adds its place value (1, 10, 100
 * and so on) to a cell, so summing every cell before and after an action shows which digit it
 * counted in. quietActivities fixes a still starting state. act resets the stats to 50 each time,
 * so every row of expected numbers is a change from that baseline.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CareTest extends GameHarness {

    /** Activity screen with no decay, all stats at 50, no counts, and animations held still. */
    private static void quietActivities() throws Exception {
        start();
        toActivities();
        holdDecay();
        set("lastSlideMs", System.currentTimeMillis() + 3600000L);
        setStats(50, 50, 50, 50, 50, 50);
        // All counts are cleared, so countSum starts at zero.
        int[] scores = ints("scores");
        game(() -> Arrays.fill(scores, 0));
        set("currentAction", 0);
    }

    /**
     * Copies exactly six values, so callers must pass six.
     */
    private static void setStats(int... values) throws Exception {
        int[] stats = ints("stats");
        game(() -> System.arraycopy(values, 0, stats, 0, 6));
    }

    /**
     * A copy, so later paints cannot alter the array being compared.
     */
    private static int[] stats() throws Exception {
        return ints("stats").clone();
    }

    /**
     * Each action adds its place value to one cell, so the change in this sum is that value, for
     * example 100 for item 10.
     */
    private static int countSum() throws Exception {
        int sum = 0;
        for (int cell : ints("scores")) {
            sum += cell;
        }
        return sum;
    }

    /** FIRE on the item with no action running, then checks the stats and the count added. */
    private static void act(int item, int count, int... expectedStats) throws Exception {
        set("currentAction", 0);
        setStats(50, 50, 50, 50, 50, 50);
        // The sum is taken before FIRE so only this item's addition is measured.
        int before = countSum();
        set("activityMenuIndex", item);
        fire();
        // currentAction equal to the item shows the action started.
        assertEquals(item, get("currentAction"));
        assertArrayEquals("item " + item, expectedStats, stats());
        assertEquals("count of item " + item, count, countSum() - before);
    }

    @Test
    public void careActionsChangeStatsAndCountInTheirDigit() throws Exception {
        quietActivities();
        // confidence, alertness, happiness, fitness, curiosity, patience
        act(8, 1, 50, 50, 50, 55, 50, 50);
        act(9, 10, 50, 50, 50, 55, 50, 50);
        act(10, 100, 55, 49, 55, 50, 50, 55);
        // Item 11 adds no count. At patience 50 it gives confidence and patience +5 and happiness
        // -10.
        act(11, 0, 55, 50, 40, 50, 50, 55);
        // Item 12 counts in the thousands digit and changes no stat.
        act(12, 1000, 50, 50, 50, 50, 50, 50);
        // Medicine is taken while train runs.
        set("activityMenuIndex", 13);
        // currentAction is still 12 from the previous act, which is the case where medicine is
        // accepted.
        fire();
        assertEquals(13, get("currentAction"));
        // Medicine takes over as action 13 and adds fitness +5 and patience +10 to the all-50
        // stats.
        assertArrayEquals(new int[] {50, 50, 50, 55, 50, 60}, stats());
        // A patient pet's bath costs confidence instead.
        set("currentAction", 0);
        // Patience 70 instead of 50 changes item 11 to confidence -10, happiness -10 and patience
        // -1.
        setStats(50, 50, 50, 50, 50, 70);
        set("activityMenuIndex", 11);
        fire();
        assertArrayEquals(new int[] {40, 50, 40, 50, 50, 69}, stats());
    }

    @Test
    public void medicineOutsideTrainAndActionsDuringAnotherDoNothing() throws Exception {
        quietActivities();
        set("activityMenuIndex", 13);
        // No action is running, so medicine starts nothing.
        fire();
        assertEquals(0, get("currentAction"));
        assertArrayEquals(new int[] {50, 50, 50, 50, 50, 50}, stats());
        act(8, 1, 50, 50, 50, 55, 50, 50);
        // While item 8 runs, FIRE on each of these items leaves currentAction at 8.
        for (int item : new int[] {9, 10, 11, 12, 16}) {
            set("activityMenuIndex", item);
            fire();
            assertEquals(8, get("currentAction"));
        }
        assertArrayEquals(new int[] {50, 50, 50, 55, 50, 50}, stats());
        // Only item 8's single use was counted.
        assertEquals(1, countSum());
    }

    @Test
    public void ambientSoundsComeAgainOnceAnActionEnds() throws Exception {
        quietActivities();
        act(8, 1, 50, 50, 50, 55, 50, 50);
        // The last step of the action's last cycle.
        set("animTicksLeft", 1);
        set("animFrame", 1);
        set("lastSlideMs", 0);
        // animTicksLeft 1 and animFrame 1 put the action at its final step, and lastSlideMs 0 lets
        // this frame take that step.
        frame();
        assertEquals(0, get("currentAction"));
        set("lastSlideMs", System.currentTimeMillis() + 3600000L);
        set("nextEventMs", 0);
        // With no action running and nextEventMs past, one frame schedules the next ambient sound
        // ahead of now.
        frame();
        assertTrue(getLong("nextEventMs") > System.currentTimeMillis());
    }

    @Test
    public void toysChangeStatsAndCountInTheTenThousands() throws Exception {
        quietActivities();
        for (int toy = 16; toy <= 19; toy++) {
            // Each toy adds 10000 and gives confidence +1 and alertness, happiness and curiosity
            // +5.
            act(toy, 10000, 51, 55, 55, 50, 55, 50);
        }
    }

    /** Lets exactly one 20 s decay step run, then holds decay again. */
    private static void decayOnce(int daysPlayed, int... start) throws Exception {
        set("currentAction", 0);
        set("daysPlayed", daysPlayed);
        setStats(start);
        set("lastDecayMs", System.currentTimeMillis() - 21000);
        // 21 s back covers one 20 s step but not two.
        frame();
        // Decay is held again so the test's later frames add no step.
        holdDecay();
    }

    @Test
    public void decayFollowsTheTableCouplingsAndClamp() throws Exception {
        quietActivities();
        decayOnce(0, 50, 50, 50, 50, 50, 50);
        // From all 50s on day 0, the step takes 1, 4, 1, 4, 1 and 5 and sets moodMode 1.
        assertArrayEquals(new int[] {49, 46, 49, 46, 49, 45}, stats());
        assertEquals(1, get("moodMode"));
        decayOnce(4, 2, 100, 70, 70, 70, 100);
        // On day 4, confidence 2 stops at 0, the 100s stay at 100, and the others drop by 1 or 2,
        // with moodMode back at 0.
        assertArrayEquals(new int[] {0, 100, 68, 69, 69, 100}, stats());
        assertEquals(0, get("moodMode"));
        decayOnce(0, 50, 50, 10, 50, 50, 50);
        // A happiness of 10 leads to moodMode 3.
        assertEquals(3, get("moodMode"));
    }

    @Test
    public void medicineAfterOversleepingShortensTheNextSleepOnly() throws Exception {
        quietActivities();
        // Eleven hours asleep, one past the ten allowed.
        set("sleepTimer", 39600000);
        set("currentAction", 12);
        set("activityMenuIndex", 13);
        // FIRE on medicine while action 12 runs with 11 hours on sleepTimer.
        fire();
        frame();
        assertEquals(0, get("sleepTimer"));
        // One frame clears sleepTimer and sets maxAgeMs to 32400000 ms, nine hours.
        assertEquals(32400000L, getLong("maxAgeMs"));
        // Awake, decay takes only the table's steps and starts day 0's yard action, not medicine.
        decayOnce(0, 50, 50, 50, 50, 50, 50);
        // These match the day-0 decay from 50s above, so medicine added no change of its own.
        assertArrayEquals(new int[] {49, 46, 49, 46, 49, 45}, stats());
        assertEquals(30, get("currentAction"));
    }

    /** The sleepy cry at mid-cycle, with sound on; returns the level set on the cry's player. */
    private static int sleepyCry(String volume, int... start) throws Exception {
        // The recorder replaces the named volume control, so the level the cry sets on it can be
        // read back.
        LevelRecorder recorder = new LevelRecorder();
        setObject(volume, recorder);
        setStats(start);
        set("currentAction", 0);
        set("moodMode", 3);
        set("animFrame", 4);
        // The frame painted with moodMode 3 and animFrame 4 plays the cry.
        frame();
        return recorder.getLevel();
    }

    @Test
    public void sleepyCryUsesTheLowestStatAndItsValue() throws Exception {
        quietActivities();
        set("volumeLevel", 100);
        // Curiosity 10 is the lowest stat and gives "I-aa!" at level 90 of volume 100.
        assertEquals(90, sleepyCry("iaaVolume", 50, 40, 45, 42, 10, 30));
        assertEquals("I-aa!", value("tempText"));
        // Patience 20 is lowest and gives "Ha-o!" at 80.
        assertEquals(80, sleepyCry("haoVolume", 50, 40, 45, 42, 35, 20));
        assertEquals("Ha-o!", value("tempText"));
        // Under two thirds of the volume, the full volume is used.
        assertEquals(100, sleepyCry("maaVolume", 40, 50, 50, 50, 50, 50));
        assertEquals("Maa!", value("tempText"));
        // The cry leaves volumeLevel itself unchanged.
        assertEquals(100, get("volumeLevel"));
    }
}
