package com.quamelin.j2me.transition;

import com.quamelin.j2me.PageCanvas;

/** This class provides the logic for animating a sequence of drawing procedures. */
final class StepAnimator extends Thread {
	private TileTransition transition;
	private final PageCanvas canvas;

	StepAnimator(
			final TileTransition _transition,
			final PageCanvas _canvas) {
		transition = _transition;
		canvas = _canvas;
	}

	/**
	 * Logic which iterates through the set clipping and positional
	 * arrays, for successive N "steps" in the animation. 
	 */
	public final void run() {
		transition.step = 0;
		
		// Runs once per entry of the longer offset array. A single-entry array stays fixed for
		// every step, since paint reads index 0 for it.
		while (transition.step < Math.max(transition.offsetsX.length, transition.offsetsY.length)) {
			canvas.repaint();
			canvas.serviceRepaints();
			
			try {
				// An interrupt only cuts this pause short; the step still advances.
				Thread.sleep(transition.delay);
			}
			catch (InterruptedException e) {
			}
			
			transition.step += 1;
		}
		
		canvas.onImageLoaded();
	}
}
