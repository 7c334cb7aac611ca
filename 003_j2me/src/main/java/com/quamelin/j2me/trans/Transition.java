package com.quamelin.j2me.trans;

import com.quamelin.j2me.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both implementations return from start at once and animate on their own thread.
 */
public interface Transition
{
	/**
	 * Starts the transition of the given type towards the given page image.
	 */
	public void start(Viewport p, Image image, int transitionType);
	
	/**
	 * Paints the current frame of the transition.
	 */
	public void paint(Graphics g);
}
