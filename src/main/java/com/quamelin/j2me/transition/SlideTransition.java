package com.quamelin.j2me.transition;

import com.quamelin.j2me.PageCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** This class contains the animation logic for the slide transition. */
public final class SlideTransition implements Transition {
	private Image image;
	private int  offsetX, clipY, clipHeight, clipWidth;
	
	public SlideTransition() {
		// Fourteen steps of 25 ms each. The dip to 97 and 94 lifts the image slightly before it
		// settles back at 100.
		bounceTable = new int[] { 0, 5, 11, 18, 26, 35, 45, 56, 68, 82, 100, 97, 94, 100 };
	}

	/** Starts the slide animation. Refer to the {@link Transition} interface */
    public final void begin(final PageCanvas canvas, 
    		                final Image image, final int style) {
    	this.image = image;
		final int width = canvas.canvasWidth;
		// The clip spans the rows between the top and bottom margins, starting at margin + 1.
		clipHeight = canvas.canvasHeight - (2 * canvas.statusBarHeight);
		clipWidth = canvas.canvasWidth;
		clipY = canvas.statusBarHeight + 1;
		// Centres the image horizontally; this is negative when the image is wider than the
		// canvas.
		offsetX = (width - image.getWidth()) / 2;
		final int imageHeight = image.getHeight();
		// The animator thread writes offsetY while paint reads it.
		final Thread animator = new OffsetAnimator(this, canvas, imageHeight);
		animator.start();
    }
    
    /** This method draws successive degrees of the image to the screen. */
    public final void paint(Graphics g) {
		g.setClip(0, clipY, clipWidth, clipHeight);
		g.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Percentages of the image height shown at each animation step.
     * The values overshoot and dip back near the end to give a bounce.
     */
    int[] bounceTable;
    
    /** The current vertical offset at which the image is drawn. */
    int offsetY;
}
