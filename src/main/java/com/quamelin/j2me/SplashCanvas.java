/*
 * Title screen with the issue's title, date, author picture and author name, then either a loading
 * percentage or the View and Exit labels. The static part is drawn on the first paint after
 * construction or a size change and leaves y just below it; later paints only clear and redraw the
 * band at y. With autoLoad set, showing the canvas starts a FadeThread instead of painting; keys
 * are ignored while loading is true.
 */
package com.quamelin.j2me;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

///////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////
public final class SplashCanvas extends Canvas {

	QuamelinMIDlet midlet;
	/**
	 * percent and loading are package-visible; paint shows percent only while loading, and
	 * keyPressed ignores keys then.
	 */
	int percent = 0;

	private Image authorImage;

	private int canvasWidth;
	private int canvasHeight;

	private boolean firstPaint = true;

	boolean loading = false;

	private int y = 0;

	private MagazineInfo issue;

	private CanvasResources renderer;

	/**
	 * Screens under 150 pixels tall get a plain-font title and no date, author name or percentage.
	 */
	private boolean compactScreen = false;

	private boolean autoLoad = false;

	////////////////////////////////////////////////////////////////////////////

	public SplashCanvas(QuamelinMIDlet parent ,
                        boolean autoLoad , MagazineInfo issue) {
		this.midlet = parent;
		this.issue = issue;

		setFullScreenMode(true);

		this.autoLoad = autoLoad;

		this.renderer = CanvasResources.initialize(parent);

		this.canvasWidth = getWidth();
		this.canvasHeight = getHeight();

		this.compactScreen = canvasHeight < 150;

		try {
			this.authorImage = Image.createImage("/author.png");
		}
		catch (IOException ioe) {
			// ignore
		}
	}

	////////////////////////////////////////////////////////////////////////////

	protected final void showNotify() {

		// With autoLoad, a showing while no count runs starts a new FadeThread thread and no
		// paint is forced here. Otherwise, the canvas paints at once.
		if (autoLoad && !loading) {
			FadeThread loader = new FadeThread(this);
			loader.start();
			return;
		}

		repaint();
		serviceRepaints();
	}

	////////////////////////////////////////////////////////////////////////////

	protected final void paint(Graphics g) {

		if (firstPaint == true) {

			g.setClip(0, 0, canvasWidth, canvasHeight);

			// y starts just under the header; screens taller than 250 pixels move it 40 down, e.g.
			// with a 20-pixel header, from 21 to 61.
			y = renderer.getGradientHeight() + 1;

			if( canvasHeight > 250 ){
				// Give more margin to the title on tall screens
				y +=40;
			}

			renderer.fillBackground(g, canvasWidth, canvasHeight);
			renderer.drawHeaderBar(g, canvasWidth, canvasHeight, true);

			if (compactScreen) {

				g.setFont(CanvasResources.plainFont);
				g.drawString(	issue.title,
							(canvasWidth - CanvasResources.plainFont.stringWidth(issue.title)) / 2, y,
							Graphics.TOP|Graphics.LEFT);
				y += CanvasResources.plainFontHeight + 1;
			} else {
                g.setFont( CanvasResources.boldLargeFont );
                g.drawString(	issue.title,
                    (canvasWidth - CanvasResources.boldLargeFont.stringWidth(issue.title)) / 2, y,
                    Graphics.TOP|Graphics.LEFT);
				y += CanvasResources.boldLargeFontHeight + 2;
			}

			if (compactScreen == false) {
				g.setFont(CanvasResources.plainFont);
				g.drawString(	issue.date,
							(canvasWidth - CanvasResources.plainFont.stringWidth(issue.date)) / 2, y,
							Graphics.TOP|Graphics.LEFT);
				y += CanvasResources.plainFontHeight + 2;
			}

			g.setColor(0x00FFFFFF);
			// A white 98 by 74 frame, centred; the picture is drawn 2 pixels in from its left and
			// top, and y then moves 76, past the frame plus 2 pixels.
			g.fillRect((canvasWidth - 98) / 2, y, 98, 74);

			g.drawImage(authorImage, (canvasWidth - 94) / 2, y+2, Graphics.TOP|Graphics.LEFT);

			y += 76;

			if (compactScreen == false) {

				g.setColor(issue.textColour);

				g.setFont(CanvasResources.boldFont);
				g.drawString(issue.author,
							(canvasWidth - CanvasResources.boldFont.stringWidth(issue.author)) / 2, y,
							Graphics.TOP|Graphics.LEFT);

				y += CanvasResources.boldFontHeight + 2;
			}

			// Cleared so later paints skip the static part; sizeChanged sets it again.
			firstPaint = false;
		}

		int gradientHeight = renderer.getGradientHeight();
		// Clipped between the header and footer bars, so the cleared band cannot reach either.
		g.setClip(0, gradientHeight, canvasWidth, canvasHeight - (gradientHeight << 1) - 1);

		g.setColor(issue.backColour);
		// Clears one large-bold line at y each paint, so a new percentage is not drawn over the
		// old one.
		g.fillRect(0, y, canvasWidth, CanvasResources.boldLargeFontHeight);

		if (loading == true) {

			if (compactScreen == false) {

				g.setFont(CanvasResources.boldLargeFont);
				g.setColor(issue.textColour);

				final String str = percent + "%";
				g.drawString(str,
							(canvasWidth - CanvasResources.boldLargeFont.stringWidth(str)) / 2,
							y,
							Graphics.TOP|Graphics.LEFT);
			}

		} else {

			// Widened to the whole screen because the footer labels lie outside the body clip.
			g.setClip(0, 0, canvasWidth, canvasHeight);

			renderer.drawFooterLabels(g, canvasWidth, canvasHeight, "View", "Exit");
		}
	}

	////////////////////////////////////////////////////////////////////////////

	protected void sizeChanged(int w, int h) {
		canvasHeight = h;
		canvasWidth = w;
		// The compact layout is re-decided from the new height, and the static part is redrawn in
		// full.
		compactScreen = canvasHeight < 150;
		firstPaint = true;
		repaint();
		serviceRepaints();
	}

	////////////////////////////////////////////////////////////////////////////
	static Hashtable configHashTable ;
	/**
	 * Static and separate from PageCanvas's fields, so each screen guards its own exit.
	 */
	static MIDlet vservMidlet;
	static boolean isEndInstanceRunning;

    protected final void keyPressed( int keyCode ){

        // No key, exit included, is handled while loading.
        if( loading ){
            return;
        }

        keyCode = CanvasResources.mapKeyToCommand(keyCode, this);

        switch( keyCode ){

            case 104:
            case 105:
                // Both mapped codes open a new PageCanvas at the first page.
                midlet.showPageCanvas();
                break;


            case 106:
                // Exit: show the end ad
				vservMidlet = midlet ;
				// Only the first exit press on this screen builds the config and calls showAtEnd.
				if (isEndInstanceRunning) {
					return;
				}
				isEndInstanceRunning = true;

				configHashTable = new Hashtable();

			    configHashTable.put("staticAdOnlyOnFailure",					"false");
			    configHashTable.put("zoneId",									"YOUR_ZONE_ID");
			    configHashTable.put("viewMandatory",							"true");
			    configHashTable.put("staticAdResource", 						"Your_Resource_Name.Extention");
			    configHashTable.put("supportedScreens", 						"352x288|300x250|216x162|168x126|120x90");
			    configHashTable.put("staticAdPosition", 						"0");
			    configHashTable.put("staticAdTemplate",							"staticAd_end.txt");
			    configHashTable.put("showAds", 									"true");

				(new VservManager(vservMidlet,configHashTable)).showAtEnd();

                break;
        }
    }

	////////////////////////////////////////////////////////////////////////////

}
///////////////////////////////////////////////////////////////////////////////
