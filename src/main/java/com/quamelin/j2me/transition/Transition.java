package com.quamelin.j2me.transition;

import com.quamelin.j2me.PageCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Interface which contains the contract for supporting the
 * various forms of progressive "image load" animation.
 */
public interface Transition {
    /**
     * This is the entry point for the transition animation process.
     * @param canvas The reference to the PageCanvas object being animated by the transition.
     * @param image The reference to the target Image object which must have its content drawn.
     * @param style The animation variant to use.
     */
    void begin(PageCanvas canvas, Image image, int style);
    
    /** This method allows the drawing surfaces to be repainted by the system. */
    void paint(Graphics g);
}
