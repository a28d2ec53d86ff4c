/*
 * Tests the home menu, screen 3. It checks the button and icon labels, the instructions screen
 * (4), which pages with FIRE, and the Exit button, which ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HomeMenuTest extends GameHarness {

    @Test
    public void labelsComeFromTheTextFiles() throws Exception {
        start();
        toHome();
        assertArrayEquals(new String[] {"Activities", "Instructions", "Volume", "Exit"},
                (String[]) value("menuLabels"));
        String[] icons = (String[]) value("iconLabels");
        assertEquals("Feed", icons[8]);
        assertEquals("Duck Shoot", icons[24]);
        // Icon 21 has an empty label.
        assertEquals("", icons[21]);
        assertEquals("Back", icons[25]);
    }

    @Test
    public void instructionsPageWithFireAndReturnHome() throws Exception {
        start();
        toHome();
        String full = (String) value("instructions");
        // RIGHT moves from button 0 to button 1, Instructions.
        press(Canvas.RIGHT);
        fire();
        frame();
        assertEquals(4, screen());
        assertTrue("the text needs more than one page", overflow());
        int pages = 1;
        while (overflow()) {
            fire();
            frame();
            frame();
            pages++;
            assertEquals(4, screen());
        }
        assertTrue(pages >= 2);
        // Each page cuts instructions down to the text not yet shown, so the last page is a suffix
        // of the full text.
        assertTrue("the last page is a tail of the text", full.endsWith((String) value("instructions")));
        fire();
        assertEquals(3, screen());
        // FIRE on the last page returns home and restores the full text.
        assertEquals(full, value("instructions"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        toHome();
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Three RIGHT presses reach button 3, Exit.
        press(Canvas.RIGHT, 3);
        fire();
        // Once the MIDlet ends, the emulator's current MIDlet is no longer this one.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
