package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts unnamed.AdamAngel under MicroEmulator's Headless host in this JVM and drives
 * its canvas. The host paints the canvas on its own event thread, so every key, paint and field
 * access here is queued on that thread with callSerially and waited for.
 */
public abstract class GameHarness {

    static MIDlet midlet;
    static AdamGameCanvas canvas;
    static Image frame;

    interface Step {
        void run() throws Exception;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Keeps the last level set; the host's volume controls keep none, or there is no player. */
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

    /**
     * Starts a fresh MIDlet with no save. The first one in this JVM starts the host (which adds
     * --rms memory); later ones run on the same host, since a second host would paint through the
     * emulator's static state from its own event thread.
     */
    static void start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "unnamed.AdamAngel"});
            attach(null);
        } else {
            try {
                RecordStore.deleteRecordStore("adamSave");
            } catch (RecordStoreNotFoundException e) {
                // Nothing was saved.
            }
            launch();
        }
    }

    /** A new MIDlet on the same host, and so the same record store. */
    static void launch() throws Exception {
        MIDlet previous = midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach(previous);
    }

    /** Takes the emulator's new current MIDlet and waits for its canvas. */
    private static void attach(MIDlet previous) throws Exception {
        for (int i = 0; i < 500; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != previous && Display.getDisplay(midlet).getCurrent() instanceof AdamGameCanvas) {
                break;
            }
            Thread.sleep(10);
        }
        canvas = (AdamGameCanvas) Display.getDisplay(midlet).getCurrent();
        frame = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    /** Runs one step on the host's event thread, between two of its paints. */
    static void game(Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread did not run the step");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static void press(int action) throws Exception {
        game(() -> canvas.keyPressed(canvas.getKeyCode(action)));
    }

    static void press(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(action);
        }
    }

    static void fire() throws Exception {
        press(Canvas.FIRE);
    }

    /** Paints one frame onto the off-screen image. */
    static void frame() throws Exception {
        game(() -> canvas.paint(frame.getGraphics()));
    }

    /** Paints frames until the check holds, for at most ten seconds. */
    static void frameUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + screen());
            }
            frame();
        }
    }

    static void frameUntil(int screen) throws Exception {
        frameUntil(() -> screen() == screen);
    }

    static int screen() throws Exception {
        return get("screen");
    }

    static boolean overflow() throws Exception {
        return (Boolean) value("textOverflow");
    }

    /**
     * One paint first, since the host may not have painted yet and the first paint loads the
     * images; then FIRE through the splash and intro, and paints until loading ends on the home
     * menu.
     */
    static void toHome() throws Exception {
        frame();
        fire();
        fire();
        frameUntil(3);
    }

    /** Keeps the 20 s stat decay from running for the next hour. */
    static void holdDecay() throws Exception {
        set("lastDecayMs", System.currentTimeMillis() + 3600000L);
    }

    /** Home menu button 0 opens the activity menu. */
    static void toActivities() throws Exception {
        toHome();
        set("homeMenuIndex", 0);
        fire();
        frame();
    }

    private static Field field(String name) throws Exception {
        Field f = AdamGameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object value(String name) throws Exception {
        final Object[] v = new Object[1];
        game(() -> v[0] = field(name).get(canvas));
        return v[0];
    }

    static int get(String name) throws Exception {
        return ((Number) value(name)).intValue();
    }

    static long getLong(String name) throws Exception {
        return ((Number) value(name)).longValue();
    }

    static int[] ints(String name) throws Exception {
        return (int[]) value(name);
    }

    static void setObject(String name, Object value) throws Exception {
        game(() -> field(name).set(canvas, value));
    }

    /** Sets an int, long or byte field, converting the value to the field's type. */
    static void set(String name, long value) throws Exception {
        game(() -> {
            Field f = field(name);
            if (f.getType() == long.class) {
                f.setLong(canvas, value);
            } else if (f.getType() == byte.class) {
                f.setByte(canvas, (byte) value);
            } else {
                f.setInt(canvas, (int) value);
            }
        });
    }
}
