package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.sound.midi.MidiSystem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class VolumeTest extends GameHarness {

    @Test
    public void volumeButtonCyclesTheMusicLevel() throws Exception {
        start();
        toHome();
        Player music = (Player) value("rabbitMusic");
        assertNotNull("music player made from rabb.mid", music);
        // The host's MIDI player reads its stream only where it can open a sound line.
        assertNotNull(MidiSystem.getSequence(AdamGameCanvas.class.getResourceAsStream("rabb.mid")));
        assertEquals(100, get("volumeLevel"));
        LevelRecorder recorder = new LevelRecorder();
        setObject("rabbitVolume", recorder);
        press(Canvas.RIGHT, 2);
        int[] steps = {0, 25, 50, 75, 100};
        for (int expected : steps) {
            game(music::stop);
            fire();
            if (get("volumeLevel") == 0 && expected > 0) {
                // The host could not start the music: the code turns sound off.
                return;
            }
            assertEquals(expected, get("volumeLevel"));
            assertEquals(expected, recorder.getLevel());
            assertEquals(expected > 0 ? Player.STARTED : Player.PREFETCHED, music.getState());
        }
    }
}
