/*
 * Tests the tile transition chosen by quamelin-transitionset 1, and paints every step of tile
 * styles 0 to 7 to check where each step clips.
 */
package com.quamelin.j2me.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quamelin.j2me.PageCanvas;
import com.quamelin.j2me.Phone;

/** Job 3 with quamelin-transitionset 1: the tile transition, and the steps of each tile style. */
public class TileTransitionTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("quamelin-transitionset: 1");
		Phone.awaitPage(0);
	}

	@Test
	public void job03PageTilesItsImageInThenDrawsIt() throws Exception {
		Phone.press(Phone.RIGHT);
		// While the tiles run the footer is not drawn, so pageShown gives -1.
		assertEquals("the tiles are still running", -1, Phone.pageShown());
		Phone.awaitPage(1);
	}

	@Test
	public void everyStyleClipsEachStepInsideThePageArea() throws Exception {
		PageCanvas page = (PageCanvas) Phone.current();
		Image picture = Image.createImage("/image1.png");
		int top = page.statusBarHeight + 1;
		// The page area runs from just below the status bar down by the picture's height, but no
		// further than the canvas less twice that top. For example, with a top of 21 and a canvas
		// 220 high, the area stops at most 178 rows lower.
		int bottom = top + Math.min(picture.getHeight(), page.canvasHeight - 2 * top);
		// Drawn on a larger image, so that no clip is cut to the image's bounds.
		Graphics g = Image.createImage(400, 400).getGraphics();
		for (int style = 0; style <= 7; style++) {
			final TileTransition tiles = new TileTransition();
			tiles.begin(page, picture, style);
			final int steps = Math.max(tiles.offsetsX.length, tiles.offsetsY.length);
			// Waiting until the transition has run past its last step keeps it from changing step
			// while the test sets each step by hand. The step count is the longer of the two
			// offset tables.
			Phone.await("style " + style + " to end", () -> tiles.step >= steps);
			for (int step = 0; step < steps; step++) {
				tiles.step = step;
				tiles.paint(g);
				String where = "style " + style + " step " + step;
				// Each step's clip must stay within the canvas width and between the area's top
				// and bottom.
				assertTrue(where, g.getClipX() >= 0 && g.getClipX() + g.getClipWidth() <= page.canvasWidth);
				assertTrue(where, g.getClipY() >= top && g.getClipY() + g.getClipHeight() <= bottom);
			}
		}
	}
}
