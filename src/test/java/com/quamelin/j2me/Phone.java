package com.quamelin.j2me;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, inside the test JVM (one start a JVM), and acts
 * on it as the phone does: keys and paints on the emulator's event thread.
 */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The colours of the built JAD and of the placeholder art. */
	public static final int BACK = 0x102040, SOFT_KEY = 0xFFCC00, HIGHLIGHT = 0x3060A0;
	static final int[] PAGE_COLOURS = { 0x90A8C0, 0xA09080, 0x80A080 };
	/** The up arrow's colour when the page cannot scroll up. */
	static final int TOP_ARROW = 0x509050;

	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * Starts the MIDlet with the built JAD, changed by the given lines: "name: value" sets a
	 * property, a name alone drops it.
	 */
	public static void start(String... changes) throws Exception {
		List<String> jad = new ArrayList<String>(Files.readAllLines(Paths.get(System.getProperty("quamelin.jad")), StandardCharsets.UTF_8));
		for (String change : changes) {
			String name = change.split(":")[0];
			jad.removeIf(line -> line.startsWith(name + ":"));
			if (change.contains(":")) {
				jad.add(change);
			}
		}
		File file = File.createTempFile("quamelin", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad, StandardCharsets.UTF_8);

		final PrintStream console = System.out;
		System.setOut(new PrintStream(console, true) {
			public void write(byte[] buf, int off, int len) {
				super.write(buf, off, len);
				synchronized (printed) {
					printed.write(buf, off, len);
				}
			}
		});
		final String[] args = { "--appclassloader", "system", "--propertiesjad", file.getPath(),
				"com.quamelin.j2me.QuamelinMIDlet" };
		Thread emulator = new Thread() {
			public void run() {
				Headless.main(args);
			}
		};
		emulator.setDaemon(true);
		emulator.start();
	}

	public static QuamelinMIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet() instanceof QuamelinMIDlet ? (QuamelinMIDlet) MIDletBridge.getCurrentMIDlet() : null;
	}

	public static Displayable current() {
		return QuamelinMIDlet.display == null ? null : QuamelinMIDlet.display.getCurrent();
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T await(final Class<T> type) throws InterruptedException {
		await(type.getSimpleName(), () -> type.isInstance(current()));
		return (T) current();
	}

	/** Runs the action on the emulator's event thread, as key and paint events run, and waits for it. */
	public static void onPhone(final Runnable action) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		Display.getDisplay(midlet()).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		if (!done.await(15, TimeUnit.SECONDS)) {
			fail("the event thread did not run the action");
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Presses and releases a key on the current screen. */
	public static void press(final int key) throws InterruptedException {
		onPhone(() -> {
			Displayable screen = current();
			if (screen instanceof SplashCanvas) {
				((SplashCanvas) screen).keyPressed(key);
			} else {
				((PageCanvas) screen).keyPressed(key);
				((PageCanvas) screen).keyReleased(key);
			}
		});
	}

	/** Opens the options menu, moves its highlight with the given keys and chooses the entry. */
	public static void choose(int... moves) throws InterruptedException {
		press(LEFT_SOFT);
		for (int key : moves) {
			press(key);
		}
		press(SELECT);
	}

	/** Paints the current screen into an image of the given size. */
	public static Image snapshot(int width, int height) throws InterruptedException {
		final Image image = Image.createImage(width, height);
		onPhone(() -> {
			Canvas screen = (Canvas) current();
			if (screen instanceof SplashCanvas) {
				((SplashCanvas) screen).paint(image.getGraphics());
			} else {
				((PageCanvas) screen).paint(image.getGraphics());
			}
		});
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * The index of the page whose picture the current page shows at its top once its transition has
	 * ended (the footer's arrows are drawn), or -1.
	 */
	public static int pageShown() throws InterruptedException {
		if (!(current() instanceof PageCanvas)) {
			return -1;
		}
		Image image = snapshot(176, 220);
		for (int i = 0; i < PAGE_COLOURS.length; i++) {
			if (PAGE_COLOURS[i] == pixel(image, 88, 30) && pixel(image, 88, 208) == TOP_ARROW) {
				return i;
			}
		}
		return -1;
	}

	public static void awaitPage(final int index) throws InterruptedException {
		await("page " + (index + 1), () -> {
			try {
				return pageShown() == index;
			} catch (InterruptedException e) {
				return false;
			}
		});
	}

	/** How many times the console has shown the given text since the start. */
	public static int printedCount(String text) {
		String all;
		synchronized (printed) {
			all = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
		int count = 0;
		for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
			count++;
		}
		return count;
	}

	public static void awaitPrinted(final String text) throws InterruptedException {
		await("the console to show " + text, () -> printedCount(text) > 0);
	}
}
