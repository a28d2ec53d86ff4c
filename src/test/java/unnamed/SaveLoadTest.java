package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest extends GameHarness {

    /**
     * Where saveGame writes the time of the save: 6 × (stat byte + sum int), 96 score ints,
     * statSamples, 12 bytes, sleepTimer, maxAgeMs and volumeLevel come first.
     */
    private static final int SAVED_AT = 6 * 5 + 96 * 4 + 4 + 12 + 4 + 8 + 4;

    private static final int[] STATS = {55, 44, 33, 66, 77, 88};
    private static final int[] SUMS = {1000, 900, 800, 700, 600, 500};

    /** Plays a little, then chooses item 2 on the activity menu. */
    private static void playAndSave() throws Exception {
        start();
        toActivities();
        holdDecay();
        int[] stats = ints("stats");
        int[] sums = ints("statAverage");
        int[] scores = ints("scores");
        game(() -> {
            System.arraycopy(STATS, 0, stats, 0, 6);
            System.arraycopy(SUMS, 0, sums, 0, 6);
            for (int i = 0; i < scores.length; i++) {
                scores[i] = i * 1011;
            }
        });
        set("statSamples", 20);
        set("recordSkittles", 3);
        set("recordBricks", 4);
        set("recordDucks", 5);
        set("unlockLevel", 2);
        set("daysPlayed", 3);
        set("activityMenuIndex", 2);
        fire();
        assertEquals(3, screen());
    }

    /** Moves the save's time back, as if the player had been away that long. */
    private static void awayFor(long ms) throws Exception {
        game(() -> {
            RecordStore store = RecordStore.openRecordStore("adamSave", false);
            byte[] data = store.getRecord(1);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.putLong(SAVED_AT, buffer.getLong(SAVED_AT) - ms);
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        });
    }

    /** A new MIDlet on the same emulator, and so the same record store, through the splash. */
    private static void newMidlet(int screen) throws Exception {
        launch();
        fire();
        fire();
        frameUntil(screen);
    }

    @Test
    public void aNewMidletLoadsTheSaveAndCatchesUpDecay() throws Exception {
        playAndSave();
        newMidlet(3);
        assertArrayEquals(STATS, ints("stats"));
        assertArrayEquals(SUMS, ints("statAverage"));
        assertEquals(20, get("statSamples"));
        int[] scores = ints("scores");
        for (int i = 0; i < scores.length; i++) {
            assertEquals(i * 1011, scores[i]);
        }
        assertEquals(3, get("recordSkittles"));
        assertEquals(4, get("recordBricks"));
        assertEquals(5, get("recordDucks"));
        assertEquals(2, get("unlockLevel"));
        assertEquals(3, get("daysPlayed"));
        // 110 s away is five whole decay steps.
        awayFor(110000);
        newMidlet(3);
        assertEquals(25, get("statSamples"));
        assertTrue(ints("statAverage")[0] > 1000);
        assertTrue(ints("stats")[0] < STATS[0]);
    }

    @Test
    public void moreThanThreeDaysAwayIsGameOver() throws Exception {
        playAndSave();
        awayFor(4 * 86400000L);
        newMidlet(12);
        fire();
        assertEquals(3, screen());
        for (int stat : ints("stats")) {
            assertTrue(stat >= 40 && stat <= 65);
        }
    }
}
