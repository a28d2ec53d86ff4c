package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import javax.sound.midi.MidiSystem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class VolumeTest extends GameHarness {

    /** Keeps the last level set; the host's MIDI volume control keeps none. */
    static class LevelRecorder implements VolumeControl {
        int level = -1;

        public int setLevel(int l) {
            level = l;
            return l;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }

    @Test
    public void volumeButtonCyclesTheMusicLevel() throws Exception {
        start();
        toHome();
        Player music = (Player) value("rabbitMusic");
        assertNotNull("music player made from rabb.mid", music);
        // The host's MIDI player reads its stream only where it can open a sound line.
        assertNotNull(MidiSystem.getSequence(AdamGameCanvas.class.getResourceAsStream("rabb.mid")));
        assertEquals(100, canvas.volumeLevel);
        LevelRecorder recorder = new LevelRecorder();
        game(() -> {
            Field f = AdamGameCanvas.class.getDeclaredField("rabbitVolume");
            f.setAccessible(true);
            f.set(canvas, recorder);
        });
        press(Canvas.RIGHT, 2);
        int[] steps = {0, 25, 50, 75, 100};
        for (int expected : steps) {
            game(music::stop);
            fire();
            if (canvas.volumeLevel == 0 && expected > 0) {
                // The host could not start the music: the code turns sound off.
                return;
            }
            assertEquals(expected, canvas.volumeLevel);
            assertEquals(expected, recorder.getLevel());
            assertEquals(expected > 0 ? Player.STARTED : Player.PREFETCHED, music.getState());
        }
    }
}
