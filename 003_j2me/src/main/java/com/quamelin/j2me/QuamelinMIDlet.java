/*
 * Entry point that loads the configuration and shows the auto-advancing splash at start. On
 * request it switches to a splash without auto-advance or to a new Viewport menu. showTemporary
 * and restorePreviousDisplayable share the static display and a single saved screen, so startApp
 * must have run first, and a second showTemporary overwrites the saved screen.
 */
package com.quamelin.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class QuamelinMIDlet extends MIDlet {
    private static Display display;
    public AppConfig config;
    private static Displayable previousDisplayable;
    
    protected void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        config = new AppConfig(this);
        SplashScreen splash = new SplashScreen(this, true, config);
        display.setCurrent(splash);
    }
    
    public final void showMainScreen() {
        SplashScreen splash = new SplashScreen(this, false, config);
        display.setCurrent(splash);
    }
    
    public final void showMenuScreen() {
        Viewport vp = new Viewport(this, config);
        display.setCurrent(vp);
    }
    
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    public static void showTemporary(Displayable d) {
        previousDisplayable = display.getCurrent();
        display.setCurrent(d);
    }
    
    public static void restorePreviousDisplayable() {
        // Does nothing if showTemporary has never been called.
        if (previousDisplayable != null)
            display.setCurrent(previousDisplayable);
    }
}
