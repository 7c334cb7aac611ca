/*
 * Tests the options menu on a page: the highlight moving and wrapping, each entry's command, and
 * Exit. Every test acts on one MIDlet started once for the class, and the tests run in name order.
 * Each job therefore starts on the screen the job before it left, which is page one for all but
 * the last. Keys and command calls reach the canvases on the emulator's event thread through
 * Phone. Results are read from painted pixels and from the console text that the SMS connection
 * and the device's URL handling print.
 */
package com.quamelin.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 to 11: the options menu and its commands, and Exit from a page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Console text printed ahead of each URL the MIDlet asks the device to open; the tests wait
	 * for it and the URL as one string.
	 */
	private static final String URL_REQUEST = "MIDlet requests that the device handle the following URL: ";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// Page one appears only once the start splash has finished counting, so every job begins
		// on a page.
		Phone.awaitPage(0);
	}

	/** The top row of the highlighted menu entry on the page, or -1 with no menu drawn. */
	private static int highlightRow() throws Exception {
		// Paints the page as it is now, at 176 by 220, and returns the first row from the top
		// where column 4 has the highlight colour.
		Image image = Phone.snapshot(176, 220);
		for (int y = 0; y < 220; y++) {
			if (Phone.pixel(image, 4, y) == Phone.HIGHLIGHT) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void job06MenuHighlightWrapsAndRightSoftKeyClosesIt() throws Exception {
		// The menu opens with its first entry highlighted, so UP must wrap round to the last
		// entry, which is drawn lower down.
		Phone.press(Phone.LEFT_SOFT);
		int first = highlightRow();
		assertTrue(first > 0);
		Phone.press(Phone.UP);
		int last = highlightRow();
		assertTrue(last > first);
		Phone.press(Phone.DOWN);
		assertEquals(first, highlightRow());
		Phone.press(Phone.DOWN);
		int second = highlightRow();
		assertTrue(second > first && second < last);

		// The right soft key closes the menu without choosing anything. LEFT and RIGHT then still
		// change pages, which shows that no menu is holding the keys, and page one is left for the
		// next job.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(-1, highlightRow());
		Phone.press(Phone.RIGHT);
		Phone.awaitPage(1);
		Phone.press(Phone.LEFT);
		Phone.awaitPage(0);
	}

	private static TextBox openNumberBox(String number) throws Exception {
		// With no moves, choose selects the first entry, where the highlight starts, and that
		// entry opens the number box.
		Phone.choose();
		TextBox box = Phone.await(TextBox.class);
		box.setString(number);
		return box;
	}

	private static void answer(final TextBox box, final int type) throws Exception {
		// The box is answered through the page it was opened from, which the MIDlet keeps as
		// previousScreen; the command's label follows its type.
		final PageCanvas page = (PageCanvas) QuamelinMIDlet.previousScreen;
		Phone.onPhone(() -> page.commandAction(new Command(type == Command.OK ? "OK" : "Cancel", type, 0), box));
		Phone.await("the page again", () -> Phone.current() == page);
	}

	@Test
	public void job07MsgItSendsOneSmsOnOkAndNoneOnCancel() throws Exception {
		TextBox box = openNumberBox("5550123");
		answer(box, Command.OK);
		Phone.awaitPrinted("SMS to sms://5550123: QML 12&m=5550123");
		// The same box answered a second time must send nothing more: the count after the Cancel
		// covers this answer and the Cancel together.
		answer(box, Command.OK);

		answer(openNumberBox("5550999"), Command.CANCEL);
		Thread.sleep(500);
		assertEquals(1, Phone.printedCount("SMS to"));
	}

	@Test
	public void job08TweetItOpensTheSendTwitterUrl() throws Exception {
		// One DOWN selects the second entry.
		Phone.choose(Phone.DOWN);
		Phone.awaitPrinted(URL_REQUEST + "http://localhost/quamelin/sendtwitter.jsp?issue=12");
	}

	@Test
	public void job09WatchLiveOpensTheGetMoreUrl() throws Exception {
		Phone.choose(Phone.DOWN, Phone.DOWN);
		Phone.awaitPrinted(URL_REQUEST + "http://localhost/quamelin/getmore.jsp?issue=12");
	}

	@Test
	public void job10AboutShowsTheSplashWithoutCountingAndViewOpensPageOne() throws Exception {
		Phone.press(Phone.RIGHT);
		Phone.awaitPage(1);
		// UP wraps to the last entry, About; its splash must not count, and the pause gives
		// counting time to start if it were going to. The left soft key then opens page one, not
		// the page About was chosen from.
		Phone.choose(Phone.UP);
		SplashCanvas splash = Phone.await(SplashCanvas.class);
		Thread.sleep(300);
		assertFalse(splash.loading);
		assertEquals(0, splash.percent);
		Phone.press(Phone.LEFT_SOFT);
		Phone.awaitPage(0);
	}

	@Test
	public void job11ExitFromAPageEndsTheMidletOnce() throws Exception {
		final PageCanvas page = (PageCanvas) Phone.current();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the MIDlet to end", () -> Phone.midlet() == null);
		// With the MIDlet ended, onPhone has no display to post to, so the key reaches the old
		// page directly; a second Exit must not end the MIDlet again.
		page.keyPressed(Phone.RIGHT_SOFT);
		Thread.sleep(300);
		assertEquals(1, Phone.printedCount("Common.notifyDestroyed("));
	}
}
