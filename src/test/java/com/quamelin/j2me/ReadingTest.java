/*
 * Tests reading a page: the slide transition, moving between pages, scrolling, pausing and
 * resuming, and a change of screen size. The tests run in name order on one MIDlet started once,
 * so each job starts on the screen the job before it left. Results come from Phone's painted
 * snapshots and from the page's scrollOffset and textEnded fields. pageShown returns -1 until the
 * footer's up arrow is drawn, which lets a test tell a finished transition from a running one.
 */
package com.quamelin.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 3, 4, 5, 12 and 13: a page and its slide transition, navigation, scrolling, pause and resume, size change. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReadingTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.awaitPage(0);
	}

	@Test
	public void job03PageSlidesItsImageInThenDrawsCaptionAndWrappedText() throws Exception {
		Phone.press(Phone.RIGHT);
		// LEFT straight after RIGHT starts a new slide, and while it runs the footer is not drawn,
		// so pageShown is still -1.
		Phone.press(Phone.LEFT);
		assertEquals("the slide is still running", -1, Phone.pageShown());
		Phone.awaitPage(0);

		Image page = Phone.snapshot(176, 220);
		int textRows = 0;
		// Rows 111 to 199 lie below the picture. More than 20 of them must hold text pixels for
		// the caption and the wrapped text to count as drawn.
		for (int y = 21 + 90; y < 200; y++) {
			boolean text = false;
			for (int x = 0; x < 176; x++) {
				// Text is drawn smoothed: any pixel near the white text colour belongs to it.
				if ((Phone.pixel(page, x, y) & 0xC0C0C0) == 0xC0C0C0) {
					text = true;
				}
			}
			textRows += text ? 1 : 0;
		}
		assertTrue("caption and text below the image", textRows > 20);
	}

	@Test
	public void job04NavigationStopsAtTheFirstAndLastPage() throws Exception {
		// No slide starts on page one, so the page is checked at once without waiting.
		Phone.press(Phone.LEFT);
		assertEquals(0, Phone.pageShown());
		Phone.press(Phone.RIGHT);
		Phone.awaitPage(1);
		// SELECT moves forward just as RIGHT does.
		Phone.press(Phone.SELECT);
		Phone.awaitPage(2);
		Phone.press(Phone.RIGHT);
		assertEquals(2, Phone.pageShown());
		Phone.press(Phone.LEFT);
		Phone.awaitPage(1);
	}

	/** Holds a key until the page stops scrolling, and returns the scroll offset then. */
	private static int hold(final PageCanvas page, final int key) throws Exception {
		// The key stays down until released, so the page keeps scrolling in steps.
		Phone.onPhone(() -> page.keyPressed(key));
		int offset;
		do {
			offset = page.scrollOffset;
			Thread.sleep(400);
		} while (offset != page.scrollOffset);
		Phone.onPhone(() -> page.keyReleased(key));
		return offset;
	}

	@Test
	public void job05DownScrollsInStepsUntilTheTextEndsAndUpStopsAtTheTop() throws Exception {
		PageCanvas page = (PageCanvas) Phone.current();
		// Scrolling down makes the offset negative. It must stop more than 100 pixels down, on a
		// multiple of 10, once the text's end is reached.
		int bottom = hold(page, Phone.DOWN);
		assertTrue(bottom < -100);
		assertEquals(0, bottom % 10);
		assertTrue(page.textEnded);
		assertEquals(0, hold(page, Phone.UP));
		// Back at the top, the footer's up arrow has the top colour again, so page two is still
		// shown as it was.
		Phone.awaitPage(1);
	}

	@Test
	public void job12PauseChangesNothingAndResumeShowsTheCountingSplashAgain() throws Exception {
		QuamelinMIDlet midlet = Phone.midlet();
		PageCanvas page = (PageCanvas) Phone.current();
		MagazineInfo issue = midlet.issue;
		// pauseApp and startApp are called directly, as the platform would call them.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		Thread.sleep(300);
		assertSame(page, Phone.current());
		assertEquals(1, Phone.pageShown());

		MIDletBridge.getMIDletAccess(midlet).startApp();
		final SplashCanvas splash = Phone.await(SplashCanvas.class);
		Phone.await("counting", () -> splash.loading);
		// Resuming counts again from the start and builds a new MagazineInfo, then opens page one.
		assertNotSame(issue, midlet.issue);
		Phone.awaitPage(0);
	}

	/** Whether the image holds the colour anywhere in the given area. */
	private static boolean shows(Image image, int colour, int left, int top, int right, int bottom) {
		// Looks for an exact match over the half-open box from left to right and from top to
		// bottom, stopping at the first hit.
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (Phone.pixel(image, x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void job13PageAndSplashDrawToTheNewSize() throws Exception {
		final PageCanvas page = (PageCanvas) Phone.current();
		// After the size change, painting at 240 by 320 must fill the width beyond the old 176
		// with the background colour and draw the up arrow in the bottom 20 rows.
		Phone.onPhone(() -> page.sizeChanged(240, 320));
		Image image = Phone.snapshot(240, 320);
		assertEquals(Phone.BACK, Phone.pixel(image, 220, 160));
		assertTrue("up arrow at the new bottom", shows(image, Phone.TOP_ARROW, 110, 300, 130, 320));

		// UP wraps to About, whose splash must then draw the Exit soft key in the new bottom right
		// corner.
		Phone.choose(Phone.UP);
		final SplashCanvas splash = Phone.await(SplashCanvas.class);
		Phone.onPhone(() -> splash.sizeChanged(240, 320));
		image = Phone.snapshot(240, 320);
		assertTrue("Exit at the new bottom right", shows(image, Phone.SOFT_KEY, 200, 300, 240, 320));
	}
}
