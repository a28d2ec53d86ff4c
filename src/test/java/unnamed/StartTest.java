/*
 * Checks start-up and pause. Reaching the home menu loads 13 sprites and finishes the loading
 * counter, and pausing then resuming the MIDlet keeps the same canvas painting and taking keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void splashIntroAndLoadingReachTheHomeMenu() throws Exception {
        start();
        toHome();
        assertEquals(3, screen());
        Image[] sprites = (Image[]) value("gameSprites");
        assertEquals(13, sprites.length);
        for (Image sprite : sprites) {
            assertNotNull(sprite);
        }
        // loadProgress ends at the 13 sprites plus 90.
        assertEquals(13 + 90, get("loadProgress"));
    }

    @Test
    public void pauseAndResumeShowTheSameGame() throws Exception {
        start();
        toHome();
        // pauseApp and startApp run on the event thread like any other step.
        game(() -> ((AdamAngel) midlet).pauseApp());
        assertFalse((Boolean) value("running"));
        game(() -> ((AdamAngel) midlet).startApp());
        // Resuming shows the same canvas object, not a new one.
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        int frames = get("frameCount");
        // frameCount rising by more than 5 shows painting has resumed.
        frameUntil(() -> get("frameCount") > frames + 5);
        press(Canvas.RIGHT);
        // The key still moves the home menu from 0 to 1.
        assertEquals(1, get("homeMenuIndex"));
        assertEquals(3, screen());
    }
}
