/*
 * MIDlet entry point that registers itself with MidletControl, shows its game canvas on start and
 * stops the canvas loop on pause.
 */
package unnamed;

import control.MidletControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AdamAngel extends MIDlet {
    private Display display = Display.getDisplay(this);
    /**
     * Field initializers run before the constructor body, so this canvas exists before setMidlet
     * is called.
     */
    private AdamGameCanvas canvas = new AdamGameCanvas(display, this);

    public AdamAngel() {
        MidletControl.setMidlet(this);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        this.canvas.stopLoop();
    }

    public void startApp() {
        this.display.setCurrent(this.canvas);
    }
}
