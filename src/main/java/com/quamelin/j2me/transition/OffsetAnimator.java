package com.quamelin.j2me.transition;

import com.quamelin.j2me.PageCanvas;

/**
 * Thread which drives the slide transition: for every entry of the
 * bounce table it moves the image to the matching vertical offset
 * and repaints the canvas, then tells the canvas the image is loaded.
 */
final class OffsetAnimator extends Thread {
	private SlideTransition transition;
	private final PageCanvas canvas;
	private final int imageHeight;

	OffsetAnimator(
			final SlideTransition  _transition,
			final PageCanvas _canvas,
			final int _imageHeight) {
		transition = _transition;
		canvas = _canvas;
		imageHeight = _imageHeight;
	}

	/**
	 * Steps through the bounce table, repainting the canvas every 25 ms.
	 */
	public final void run() {
		for (int i = 0; i < transition.bounceTable.length; ++i) {
			// At entry 0 the image sits wholly above the clip top at margin + 1, and at 100 its
			// top lines up there. Example: height 200, margin 10, entry 45 gives 11 - 110 = -99.
			transition.offsetY = (canvas.statusBarHeight + 1) - ((imageHeight * (100 - transition.bounceTable[i])) / 100);
			canvas.repaint();
			canvas.serviceRepaints();
			
			try {
				// An interrupt only cuts this pause short; the loop still moves on.
				Thread.sleep(25);
			}
			catch (InterruptedException e) {
			}
		}
		
		// Runs once, on this thread, after the last table entry.
		canvas.onImageLoaded();
	}
}
