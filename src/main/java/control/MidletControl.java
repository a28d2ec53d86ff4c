package control;

import javax.microedition.midlet.MIDlet;

/**
 * Ends the running MIDlet from code that holds no reference to it. The MIDlet hands itself over
 * when it is created.
 */
public final class MidletControl {

    private static MIDlet midlet;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    /**
     * The code is the caller's own and is not used here.
     */
    public static void exitApp(int code) {
        midlet.notifyDestroyed();
    }
}
