package com.quamelin.j2me.transition;

import com.quamelin.j2me.PageCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** This class contains the logic for the tile-combination transitions. */
public final class TileTransition implements Transition {
	/** Drawing parameters. */
	private Image image;
	private int  top, left;
    
    /**
     * Arrays which contain the horizontal/vertical offsets specifying the
     * various positions where the image graphics are to be rendered.
     */
    int[] offsetsY, offsetsX;
    
    /** These values contain the dimensions of the area being drawn. */
    private int[] clipWidths, clipHeights;
    
    /** The current "frame" in the animation process. */
    int step = 0;
    
    /**
     * The millisecond duration between successive executions
     * of the drawing process.
     */
    int delay = 100;
    
    private boolean running = false;
    
    /** This method renders successive "drawing" segments onto the screen. */
    public final void paint(Graphics g) {
    	// X offsets are absolute canvas coordinates, while Y offsets are relative to top. A
    	// single-entry array is reused for every step.
    	g.setClip(
    			offsetsX.length == 1 ? offsetsX[0] : offsetsX[step], 
    			top + (offsetsY.length == 1 ? offsetsY[0] : offsetsY[step]),
    			clipWidths.length == 1 ? clipWidths[0] : clipWidths[step], 
    			clipHeights.length == 1 ? clipHeights[0] : clipHeights[step]
    	);
		// The whole image is drawn each time; the clip limits it to the current strip or tile.
		g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
    }

	/**
     * This method performs the necessary constructions of the various 
     * clipping/positional subsystems for conducting the drawing for the
     * tile transition.
	 * @see com.quamelin.j2me.transition.Transition
	 */
    public final void begin(final PageCanvas canvas, final Image image, final int style) {
    	this.image = image;
		final int width = canvas.canvasWidth;
		final int imageHeight = image.getHeight();
		top = canvas.statusBarHeight + 1;
		left = (width - image.getWidth()) / 2;
		final int vertExtent = canvas.canvasHeight - (2 * top);
		// Example: canvas height 320 and margin 20 give top 21 and vertExtent 278, so an image 400
		// tall gets vertLength 278.
		final int vertLength = imageHeight < vertExtent ? imageHeight : vertExtent;
		
		switch (style) {
			// Sequential downward falling drawing strips in a vertical column.
			case 0 :
				clipWidths = new int[] { width };
				// Ten strips of vertLength / 10 rows each; with integer division they cover 10 *
				// (vertLength / 10) rows.
				clipHeights = new int[] { vertLength / 10 };
				offsetsX = new int[1];
				offsetsY = new int[] { 0, clipHeights[0], 2 * clipHeights[0], 3 * clipHeights[0], 4 * clipHeights[0],
				                           5 * clipHeights[0], 6 * clipHeights[0], 7 * clipHeights[0], 8 * clipHeights[0], 9 * clipHeights[0] };
				delay = 25;
				break;
			// Full-height vertical strips widening outward from the centre.
			case 1 :
				// Example: width 180 gives wPart 20, with strips at x 80, 60, 40, 20, 0 and widths
				// 20, 60, 100, 140, 180.
				final int wPart = width / 9;
				clipWidths = new int[] { wPart, 3 * wPart, 5 * wPart, 7 * wPart, width };
				clipHeights = new int[] { vertLength };
				offsetsX = new int[] { wPart << 2, 3 * wPart, wPart << 1, wPart, 0 };
				offsetsY = new int[1];
				delay = 25;
				break;
			// Concentric rectangles growing outward from the centre.
			case 2 :
				final int wPart2 = width / 9;
				// The same widening applies on both axes, ending at the full width and vertLength.
				final int hPart = vertLength / 9;
				clipWidths = new int[] { wPart2, 3 * wPart2, 5 * wPart2, 7 * wPart2, width };
				clipHeights = new int[] { hPart, 3 * hPart, 5 * hPart, 7 * hPart, vertLength };
				offsetsX = new int[] { wPart2 << 2, 3 * wPart2, wPart2 << 1, wPart2, 0 };
				offsetsY = new int[] { hPart << 2, 3 * hPart, hPart << 1, hPart, 0 };
				delay = 25;
				break;
			// Clockwise spiral over a 4x3 grid, starting at the top-left tile.
			case 4 :
				// Tiles are width / 4 by vertLength / 3, and the spiral visits all twelve cells
				// once.
				final int wPart3 = width / 4;
				final int hPart2 = vertLength / 3;
				clipWidths = new int[] { wPart3 };
				clipHeights = new int[] { hPart2 };
				offsetsX = new int[] { 0, wPart3, wPart3 << 1, 3 * wPart3, 3 * wPart3, 3 * wPart3,
						wPart3 << 1, wPart3, 0, 0, wPart3, wPart3 << 1 };
				offsetsY = new int[] { 0, 0, 0, 0, hPart2, hPart2 << 1, hPart2 << 1, hPart2 << 1, hPart2 << 1, hPart2, hPart2, hPart2 };
				delay = 25;
				break;
			// Spiral over a 4x3 grid, starting from the middle row.
			case 5 :
				final int wPart3b = width / 4;
				final int hPart2b = vertLength / 3;
				clipWidths = new int[] { wPart3b };
				clipHeights = new int[] { hPart2b };
				offsetsX = new int[] { wPart3b << 1, wPart3b, 0, 0, wPart3b, wPart3b << 1, 3 * wPart3b, 3 * wPart3b, 3 * wPart3b,
						wPart3b << 1, wPart3b, 0 };
				offsetsY = new int[] { hPart2b, hPart2b, hPart2b, 0, 0, 0, 0, hPart2b, hPart2b << 1, hPart2b << 1, hPart2b << 1, hPart2b << 1 };
				delay = 25;
				break;
			// Diagonal sweep over a 4x3 grid from the top-left corner.
			case 6 :
			// Styles 6 and 7 share one layout, drawn along anti-diagonals.
			case 7 :
				final int wPart3c = width / 4;
				final int hPart2c = vertLength / 3;
				clipWidths = new int[] { wPart3c };
				clipHeights = new int[] { hPart2c };
				offsetsX = new int[] { 0, 0, wPart3c, 0, wPart3c, wPart3c << 1, wPart3c, wPart3c << 1, 3 * wPart3c, wPart3c << 1, 3 * wPart3c, 3 * wPart3c };
				offsetsY = new int[] { 0, hPart2c, 0, hPart2c << 1, hPart2c, 0, hPart2c << 1, hPart2c, 0, hPart2c << 1, hPart2c, hPart2c << 1 };
				delay = 25;
				break;
			// Tiles of a 4x3 grid drawn in a scattered order.
			default :
				// Style 3 and any other unlisted value use this layout.
				final int wPart3d = width / 4;
				final int hPart2d = vertLength / 3;
				clipWidths = new int[] { wPart3d };
				clipHeights = new int[] { hPart2d };
				offsetsX = new int[] { wPart3d << 1, 0, wPart3d, wPart3d << 1, 3 * wPart3d, 0, wPart3d, 0, wPart3d << 1, 3 * wPart3d, wPart3d, 3 * wPart3d };
				offsetsY = new int[] { hPart2d, 0, hPart2d, 0, hPart2d, hPart2d << 1, 0, hPart2d, hPart2d << 1, 0, hPart2d << 1, hPart2d << 1 };
				delay = 25;
				break;
		}
		
		// The arrays and delay are set before start, so the animator thread sees their final
		// values.
		final Thread animator = new StepAnimator(this, canvas);
		animator.start();
    }
}
