package com.quamelin.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet for the Quamelin reader.
 * <p/>
 * This MIDlet displays the magazine cover and loads issue configuration from jad file. It then show the articles
 *
 */
public class QuamelinMIDlet extends MIDlet {
    /**
     * Shared so canvases and threads can switch screens without holding the MIDlet.
     */
    static Display display;
    public MagazineInfo info;
    /**
     * Screen to return to after the SMS number box; restoreDisplay does nothing until it is set.
     */
    static Displayable previousDisplay;

    /**
     * MIDP calls startApp again after a pause, so each resume rereads the jad settings and shows
     * the cover again.
     */
    protected void startApp() {
        display = Display.getDisplay(this);
        info = new MagazineInfo(this);
        CoverCanvas cover = new CoverCanvas(this, true, info);
        display.setCurrent(cover);
    }

    public final void showArticle() {
        ArticleCanvas article = new ArticleCanvas(this, info);
        display.setCurrent(article);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void restoreDisplay() {
        if (previousDisplay != null) {
            display.setCurrent(previousDisplay);
        }
    }

}
