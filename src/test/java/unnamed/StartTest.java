package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void splashIntroAndLoadingReachTheHomeMenu() throws Exception {
        start();
        toHome();
        assertEquals(3, canvas.screen);
        Image[] sprites = (Image[]) value("gameSprites");
        assertEquals(13, sprites.length);
        for (Image sprite : sprites) {
            assertNotNull(sprite);
        }
        assertEquals(13 + 90, canvas.loadProgress);
    }
}
