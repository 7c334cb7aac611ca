/*
 * Tests the rules the jobs rest on: line wrapping, the mapping from key codes to commands, and
 * reading the JAD. The MIDlet starts once with quamelin-s2-title dropped and quamelin-articles set
 * to 4. The class fixes no method order, so the test that moves pages presses RIGHT a fixed number
 * of times and relies on paging stopping at the last page. wrapLine is private, so line reaches it
 * by reflection.
 */
package com.quamelin.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The rules the jobs rest on: line wrapping, key mapping and the JAD settings, with quamelin-s2-title
 * left out and a fourth page, whose text (a test resource) ends in blank lines.
 */
public class RulesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("quamelin-s2-title", "quamelin-articles: 4");
		// Waiting only for a page object, not a finished slide, is enough for these tests.
		Phone.await(PageCanvas.class);
	}

	private static String line(String text, int maxWidth) throws Exception {
		Method wrapLine = PageCanvas.class.getDeclaredMethod("wrapLine", String.class, int.class, Font.class);
		wrapLine.setAccessible(true);
		// wrapLine is static, so it is invoked with no receiver, and always with the plain font
		// the pages use.
		return (String) wrapLine.invoke(null, text, maxWidth, CanvasResources.plainFont);
	}

	@Test
	public void pageTextBreaksAtALineFeedASpaceOrACharacter() throws Exception {
		Font font = CanvasResources.plainFont;
		// A line feed ends the line and is kept in the result.
		assertEquals("ab\n", line("ab\ncd", 200));
		// With the width exactly that of "alpha beta", the line breaks at the first space and
		// keeps the space, so "beta" moves to the next line.
		assertEquals("alpha ", line("alpha beta gamma", font.stringWidth("alpha beta")));
		// A word wider than the line is cut by characters: a width one pixel more than "abcd"
		// returns just those four letters.
		assertEquals("abcd", line("abcdefghij", font.stringWidth("abcd") + 1));
		// Text made only of spaces and line feeds gives null, as there is no line left to draw.
		assertNull(line("  \n ", 200));
	}

	@Test
	public void textEndingInBlankLinesEndsThereAndStopsTheScroll() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Three presses from page one reach the fourth and last page; further presses would
			// stay there.
			Phone.press(Phone.RIGHT);
		}
		final PageCanvas page = (PageCanvas) Phone.current();
		Phone.await("the text's end", () -> page.textEnded);
		// The fourth page's text ends in blank lines, which are not scrolled into, so DOWN leaves
		// the offset at 0.
		Phone.press(Phone.DOWN);
		Thread.sleep(300);
		assertEquals(0, page.scrollOffset);
	}

	@Test
	public void keysMapToCommandsWithDirectionsFirst() throws Exception {
		Canvas canvas = (Canvas) Phone.current();
		// Each key code is checked against the command number it must give. The first two messages
		// note that -1 and -4 are also soft key codes, and the direction must win.
		assertEquals("UP, though -1 is also a left soft key code", 100, CanvasResources.mapKeyToCommand(Phone.UP, canvas));
		assertEquals(101, CanvasResources.mapKeyToCommand(Phone.DOWN, canvas));
		assertEquals(102, CanvasResources.mapKeyToCommand(Phone.LEFT, canvas));
		assertEquals("RIGHT, though -4 is also a right soft key code", 103, CanvasResources.mapKeyToCommand(Phone.RIGHT, canvas));
		assertEquals(105, CanvasResources.mapKeyToCommand(Phone.LEFT_SOFT, canvas));
		assertEquals(106, CanvasResources.mapKeyToCommand(Phone.RIGHT_SOFT, canvas));
		// Game keys A and C give the left soft key's command, and B and D give the right soft
		// key's command.
		assertEquals(105, CanvasResources.mapKeyToCommand(canvas.getKeyCode(Canvas.GAME_A), canvas));
		assertEquals(106, CanvasResources.mapKeyToCommand(canvas.getKeyCode(Canvas.GAME_B), canvas));
		assertEquals(105, CanvasResources.mapKeyToCommand(canvas.getKeyCode(Canvas.GAME_C), canvas));
		assertEquals(106, CanvasResources.mapKeyToCommand(canvas.getKeyCode(Canvas.GAME_D), canvas));
		assertEquals(104, CanvasResources.mapKeyToCommand(Phone.SELECT, canvas));
		assertEquals(104, CanvasResources.mapKeyToCommand(100, canvas));
		// A key with no command gives 0.
		assertEquals(0, CanvasResources.mapKeyToCommand(Canvas.KEY_NUM5, canvas));
	}

	@Test
	public void aMissingTitleStaysNullAndAMissingNumberThrows() throws Exception {
		QuamelinMIDlet midlet = Phone.midlet();
		assertEquals("Winter on the coast", midlet.issue.articleTitles[0]);
		// The third title is null because the JAD has no quamelin-s2-title.
		assertNull(midlet.issue.articleTitles[2]);

		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// The proxy answers null only for getAppProperty("quamelin-articles") and passes every
		// other call to the real emulator, so MagazineInfo sees a JAD without that property.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) ->
						"getAppProperty".equals(method.getName()) && "quamelin-articles".equals(args[0])
								? null : method.invoke(host, args)));
		try {
			new MagazineInfo(midlet);
			fail("a JAD without quamelin-articles is refused");
		} catch (NumberFormatException expected) {
		} finally {
			// The real emulator is put back whether or not the constructor threw, since the
			// running MIDlet still reads its properties through it.
			MIDletBridge.setMicroEmulator(host);
		}
	}
}
