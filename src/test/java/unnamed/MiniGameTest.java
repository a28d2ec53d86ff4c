/*
 * Plays the three mini-games on activity items 22, 23 and 24: Skittles runs on screen 5 and scores
 * on 6, Brick Tower runs on 7 and ends on 8, and Duck Shoot runs on 9 and ends on 10. Each test
 * sets canvas fields to put the game in a known state, drives it with FIRE and frames, then checks
 * the stored record. It also checks that FIRE on the result screen returns to the activity menu,
 * screen 13, with the game's item still highlighted. With unlockLevel 0, none of the games starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiniGameTest extends GameHarness {

    /**
     * One hour, used to push time stamps ahead so timed updates wait.
     */
    private static final long LATER = 3600000L;

    /** On the activity menu with the item highlighted; FIRE then starts it. */
    private static void onItem(int item, int unlockLevel) throws Exception {
        start();
        toActivities();
        holdDecay();
        set("currentAction", 0);
        set("unlockLevel", unlockLevel);
        set("activityMenuIndex", item);
    }

    private static void startGame(int item, int unlockLevel) throws Exception {
        onItem(item, unlockLevel);
        fire();
    }

    @Test
    public void lockedGamesStartNothing() throws Exception {
        // startGame already pressed FIRE on 22, and the loop tries every game again.
        startGame(22, 0);
        for (int item = 22; item <= 24; item++) {
            set("activityMenuIndex", item);
            fire();
            frame();
            assertEquals(13, screen());
            assertEquals(item, get("activityMenuIndex"));
        }
        // Every cell is below 100000, so no game use was counted in a high digit.
        for (int cell : ints("scores")) {
            assertEquals(0, cell / 100000);
        }
    }

    /** One Skittles round: aim at x, power, spin marker, then let it roll to the end. */
    private static void skittleRound(int x, int power) throws Exception {
        // The physics clock is held while the three choices are made.
        set("lastActionMs", System.currentTimeMillis() + LATER);
        set("ballX", x);
        // The first FIRE fixes the aim from ballX.
        fire();
        set("ballSpeedY", power);
        // The second FIRE fixes power from ballSpeedY.
        fire();
        set("ballSpeedX", canvas.centerX);
        fire();
        // gameMode 3 is the rolling phase after the three choices.
        assertEquals(3, get("gameMode"));
        set("lastActionMs", 0);
        // Frames continue until the round returns to gameMode 0 or, after the last round, the game
        // leaves screen 5.
        frameUntil(() -> screen() != 5 || get("gameMode") == 0);
    }

    @Test
    public void skittlesScoresTheFallenTargetsAfterFiveRounds() throws Exception {
        startGame(22, 3);
        assertEquals(5, screen());
        // Straight down the middle knocks over the targets at x 0, depths 190 and 250.
        skittleRound(0, 100);
        int[] alive = ints("targetAlive");
        // Slots 5 and 1 of targetAlive are those two targets, now down.
        assertEquals(0, alive[5]);
        assertEquals(0, alive[1]);
        for (int round = 2; round <= 5; round++) {
            assertEquals(5, screen());
            // The remaining rounds aim at x 60 with power 0, and the final score of 2 shows they
            // knocked down nothing more.
            skittleRound(60, 0);
        }
        assertEquals(6, screen());
        frame();
        assertEquals(2, get("scoreTemp"));
        // The score of 2 from the first round is also stored as the record.
        assertEquals(2, get("recordSkittles"));
        fire();
        assertEquals(13, screen());
        // FIRE on the result returns to item 22.
        assertEquals(22, get("activityMenuIndex"));
    }

    @Test
    public void brickTowerEndsPastTheBalanceLimit() throws Exception {
        startGame(23, 1);
        assertEquals(7, screen());
        assertEquals(0, get("brickCount"));
        set("lastActionMs", System.currentTimeMillis() + LATER);
        int[] x = ints("objX");
        int[] depth = ints("objHeight");
        // Slot 0 of objX and objHeight holds the brick about to drop.
        game(() -> {
            x[0] = 40;
            depth[0] = 200;
        });
        fire();
        assertEquals(7, screen());
        assertEquals(40, get("ballSpeedX"));
        // The first brick lands at x 40, and both ballSpeedX and objX[1] take that value.
        assertEquals(40, x[1]);
        game(() -> {
            // The second brick at x 30 sits 10 off the first, and its FIRE ends the game on screen
            // 8.
            x[0] = 30;
            depth[0] = 200;
        });
        fire();
        assertEquals(8, screen());
        frame();
        // The tower's record is 2.
        assertEquals(2, get("recordBricks"));
        fire();
        assertEquals(13, screen());
        assertEquals(23, get("activityMenuIndex"));
    }

    @Test
    public void duckShootCountsHitsOfThisGameAndEndsAfter51Shots() throws Exception {
        onItem(24, 2);
        // Hits left over from an earlier game.
        set("duckCount", 7);
        fire();
        assertEquals(9, screen());
        // Starting the game clears the 7 hits left from before.
        assertEquals(0, get("duckCount"));
        // The target holds still at the centre, where the crosshair starts.
        set("randomMove", 0);
        set("moveInterval", LATER);
        set("lastMoveMs", System.currentTimeMillis());
        set("targetX", 0);
        set("targetY", 0);
        set("ballX", 0);
        set("ballY", 0);
        fire();
        // The hit is only counted over later frames.
        frameUntil(() -> get("duckCount") == 1);
        // Shots 2 to 50 keep the game on screen 9.
        for (int shot = 2; shot <= 50; shot++) {
            fire();
            assertEquals(9, screen());
        }
        fire();
        // The 51st shot ends it on screen 10.
        assertEquals(10, screen());
        frame();
        int ducks = get("duckCount");
        assertTrue(ducks >= 1);
        // The record equals this game's hits, at least the first one, not the earlier 7.
        assertEquals(ducks, get("recordDucks"));
        fire();
        assertEquals(13, screen());
        assertEquals(24, get("activityMenuIndex"));
    }
}
