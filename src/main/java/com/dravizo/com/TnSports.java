/*
 * Starts the game as a MIDlet: the constructor builds one GameCanvas, startApp shows whatever
 * screen is remembered, and pauseApp records the current screen so that a resume shows it again.
 */
package com.dravizo.com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class TnSports extends MIDlet {

	private Displayable  screen;

    public TnSports() {
        screen = new GameCanvas(this);
    }

    public void destroyApp(boolean flag)
        throws MIDletStateChangeException {
        notifyDestroyed();
    }

    public void pauseApp() {

        screen = Display.getDisplay(this).getCurrent();
    }

    public void startApp()
        throws MIDletStateChangeException {

        showScreen(screen);
    }

    public final void showScreen(Displayable scr) {
        Display.getDisplay(this).setCurrent(scr);
    }

    /**
     * Blocks the calling thread for one second, then destroys the app; any exception is only
     * printed.
     */
    public final void exitAfterDelay() {
        try {
            Thread.sleep(1000);
            destroyApp(false);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
     
}
