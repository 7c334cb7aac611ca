/*
 * Tests the start: the splash counting to 100 while it ignores keys, then page one, and the About
 * splash's SELECT and Exit keys. The tests run in name order on one MIDlet, so the second job
 * begins on the page the first job left shown.
 */
package com.quamelin.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 and 2: the start and the splash keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void job1SplashCountsToHundredIgnoringKeysThenOpensPageOne() throws Exception {
		final SplashCanvas splash = Phone.await(SplashCanvas.class);
		Phone.await("counting", () -> splash.loading);
		// While the splash counts, SELECT and the right soft key must leave it on screen.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT_SOFT);
		assertSame(splash, Phone.current());

		TreeSet<Integer> seen = new TreeSet<Integer>();
		// The percent is sampled every 5 ms until a page replaces the splash. The values must be
		// multiples of 5, and at least 15 of the 21 values from 0 to 100 must have been seen.
		while (!(Phone.current() instanceof PageCanvas)) {
			seen.add(splash.percent);
			Thread.sleep(5);
		}
		for (int percent : seen) {
			assertEquals("counts in steps of 5: " + seen, 0, percent % 5);
		}
		assertTrue("most steps seen: " + seen, seen.size() >= 15);
		assertEquals(100, splash.percent);
		Phone.awaitPage(0);
	}

	@Test
	public void job2SplashSelectOpensPageOneAndExitEndsTheMidlet() throws Exception {
		Phone.awaitPage(0);
		Phone.press(Phone.RIGHT);
		Phone.awaitPage(1);
		openAbout();
		// SELECT on About opens page one, even though About was chosen on page two.
		Phone.press(Phone.SELECT);
		Phone.awaitPage(0);

		openAbout();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the MIDlet to end", () -> Phone.midlet() == null);
	}

	private static void openAbout() throws Exception {
		// UP wraps the highlight to the last entry, About, whose splash does not count.
		Phone.choose(Phone.UP);
		assertFalse(Phone.await(SplashCanvas.class).loading);
	}
}
