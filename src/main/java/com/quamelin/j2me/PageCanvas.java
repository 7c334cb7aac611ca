/*
 * Shows one page full-screen: an optional image from /imageN.jpg or /imageN.png, an optional
 * caption and the text resource /textN, with header, footer, page indicator and scroll arrows from
 * CanvasResources. loadPage resets per-page state, then either repaints at once or hands the image
 * to a Transition, and paint defers to that until onImageLoaded clears imageLoading. paint wraps
 * text lazily, reusing lines cached in wrappedLines and cutting new ones from the rest of the text
 * in textLines[0] only as far as the screen needs. Mapped key codes drive scrolling, paging, the
 * options menu and exit.
 */
package com.quamelin.j2me;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.quamelin.j2me.transition.TileTransition;
import com.quamelin.j2me.transition.Transition;
import com.quamelin.j2me.transition.SlideTransition;

public final class PageCanvas extends Canvas implements CommandListener {

	private QuamelinMIDlet midlet;

	/**
	 * Zero-based index of the shown page; the indicator shows it plus one, and paging keeps it
	 * between 0 and issue.articleCount - 1.
	 */
	private int pageIndex = 0;

	MagazineInfo issue;

	private Image pageImage;
	private String caption;
	private String pageText;

	private CanvasResources renderer;
	private TextBox numberBox;
	/**
	 * When true, the next paint redraws the chrome (background, header, footer labels, page
	 * indicator) before the body; paint clears it.
	 */
	boolean needsRedraw = true;
	boolean textEnded = false;
	public int canvasWidth,canvasHeight,statusBarHeight;
    /**
     * Added to the body's starting y, so a negative value moves content up and shows the up arrow;
     * loadPage resets it to 0.
     */
    int scrollOffset;
    private Command  msgCommand    = new Command( "Msg it!" , Command.ITEM, 0 );
    private Command  tweetCommand    = new Command( "Tweet it" , Command.ITEM, 0 );
    private Command  watchLiveCommand = new Command( "Watch Live Tv Now!" , Command.ITEM, 0 );
	private Command  aboutCommand   = new Command( "About" , Command.ITEM, 0 );
	/**
	 * Rebuilt on each options key; while menuOpen is true it takes every key and is painted last,
	 * over the page.
	 */
	private CommandMenu optionsMenu;
	boolean menuOpen;

    /**
     * Wrapped lines by index from the top of the text; null when the page has no text, which skips
     * the text loop in paint.
     */
    private Vector wrappedLines;
	/**
	 * One-element array holding the text not yet wrapped; paint shortens it one line at a time.
	 */
	private String[] textLines;

	boolean scrollUp = false;
    boolean scrolling = false;
	int scrollSpeed = 0;
	/**
	 * True when the image, then the caption, end above the footer bar; false keeps the down arrow
	 * shown after the text ends.
	 */
	boolean contentFits = false;
	private boolean imageLoading = false;

	private Transition pageTransition;

	/**
	 * Static, so shared by every PageCanvas; once isEndInstanceRunning is set, further exit
	 * presses return early.
	 */
	static Hashtable configHashTable ;
	static MIDlet vservMidlet;
	static boolean isEndInstanceRunning;

	////////////////////////////////////////////////////////////////////////////

	public PageCanvas( QuamelinMIDlet midlet, MagazineInfo issue ) {

		this.midlet = midlet;

		this.issue = issue;

		this.renderer = CanvasResources.initialize(midlet);

		setFullScreenMode(true);

		this.canvasWidth = getWidth();
		this.canvasHeight = getHeight();
		this.statusBarHeight = renderer.getGradientHeight();

        loadPage(0);
	}

	////////////////////////////////////////////////////////////////////////////

	private void loadPage(int index) {

		/*
		 * Load the page image.
		 */
		try {
			// A missing or unreadable JPEG falls through to the PNG of the same index; if both
			// fail, pageImage stays null and the page has no image.
			this.pageImage = Image.createImage( "/image" + index + ".jpg");
		}
		catch (Exception e) {
			try {
				this.pageImage = Image.createImage( "/image" + index + ".png");
			}
			catch (Throwable t) {
				this.pageImage = null;
			}
		}
		catch (Throwable t) {
			this.pageImage = null;
		}

		/*
		 * Set page caption.
		 */
		this.caption = (issue.articleTitles != null && issue.articleTitles.length > index ? issue.articleTitles[index] : null);

		/*
		 * Load page text.
		 */
		try {
			InputStream txt = getClass().getResourceAsStream("/text" + index);
			if (txt != null) {

				// Reads to the end of the stream and decodes it as UTF-8.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] bb = new byte[512];
				// Copies in 512-byte chunks until read returns -1, then decodes the whole text at
				// once.
				for (int n = txt.read(bb); n != -1; n = txt.read(bb)) {
					out.write(bb, 0, n);
				}

				txt.close();

				this.pageText = new String(out.toByteArray(), "UTF-8");
			}
			else this.pageText = null;
		}
		catch (Exception e) {
			this.pageText = null;
		}

		// No text or an empty file leaves wrappedLines null and marks the text as ended, so it
		// adds no down arrow.
		if (this.pageText == null || this.pageText.length() == 0) {

			this.textEnded = true;
			this.wrappedLines = null;

			this.textLines = new String[] { "" };
		}
		else {

            wrappedLines = new Vector( 100 );

			this.textLines = (this.pageText == null ? new String[] { "" } : new String[] { this.pageText });
		}

        scrollOffset = 0;

		needsRedraw = true;


		// With no image the page is painted at once; otherwise imageLoading routes paint to the
		// transition until onImageLoaded.
		if (pageImage == null) {
			repaint();
			serviceRepaints();
		}
		else {

			imageLoading = true;

			// transitionSet 0 selects the slide; any other value selects the tiles.
			if (issue.transitionSet == 0) {
				pageTransition = new SlideTransition();
			}
			else {
				pageTransition = new TileTransition();
			}

			pageTransition.begin(this, pageImage, issue.transition);
		}

		System.gc();
	}

	////////////////////////////////////////////////////////////////////////////

	public final void onImageLoaded() {
		imageLoading = false;
		repaint();
		serviceRepaints();
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the next line of the given text that fits in the given width,
	 * breaking at a line feed, a space or, failing that, a character.
	 * Returns null when the text is blank.
	 */
	private static String wrapLine(String text, int maxWidth, Font font) {

		if (text == null || text.trim().length() == 0) {
			return null;
		}

		// A text that fits and has no line break is returned whole.
		if (font.stringWidth(text) <= maxWidth && text.indexOf('\n') == -1 && text.indexOf('\r') == -1) {
			return text;
		}

		// \r is looked for only when there is no \n. The head keeps the break character, so
		// cutting it off the text drops the break too; it is used only when strictly narrower than
		// maxWidth.
		int breakIndex = text.indexOf('\n');
		if (breakIndex == -1) {
			breakIndex = text.indexOf('\r');
		}
		if (breakIndex != -1) {
			String head = text.substring(0, breakIndex + 1);
			if (font.stringWidth(head) < maxWidth) {
				return head;
			}
		}

		String line = "";
		StringBuffer buffer = new StringBuffer(64);
		int start = 0;
		// Adds whole words, each with its trailing space, while the measured width is below
		// maxWidth; line keeps the last prefix that measured under it. With maxWidth 100 and "aa
		// bb cc", each word plus space measuring 40, line becomes "aa bb " and the next call
		// returns "cc".
		for (int width = 0; width < maxWidth; width = font.stringWidth(buffer.toString())) {
			line = buffer.toString();
			int space = text.indexOf(' ', start);
			if (space == -1) {
				break;
			}
			space++;
			buffer.append(text.substring(start, space));
			start = space;
		}

		// A first word too wide for the line falls back to a break between characters, keeping the
		// longest prefix measured below maxWidth.
		if (line.length() == 0 && text.length() > 0) {
			buffer = new StringBuffer(64);
			int charIndex = 0;
			for (int width = 0; charIndex < text.length() && width < maxWidth; width = font.stringWidth(buffer.toString())) {
				line = buffer.toString();
				buffer.append(text.charAt(charIndex++));
			}
		}

		return line;
	}

	////////////////////////////////////////////////////////////////////////////

	protected final void paint(Graphics g) {

		// Chrome is drawn only when needsRedraw is set; other paints redraw just the body.
		if (needsRedraw == true) {

			g.setClip(0, 0, canvasWidth, canvasHeight);

			renderer.fillBackground(g, canvasWidth, canvasHeight);

			renderer.drawHeaderBar(g, canvasWidth, canvasHeight, false);

			// The labels follow the menu state, which is why opening the menu sets needsRedraw.
			if( menuOpen){
				renderer.drawFooterLabels(g, canvasWidth, canvasHeight, "Select", "Cancel");
			}
			else
				renderer.drawFooterLabels(g, canvasWidth, canvasHeight, "Options", "Exit");
			   needsRedraw = false;

			renderer.drawPageIndicator(g, canvasWidth, (pageIndex > 0), pageIndex < (issue.articleCount-1), pageIndex+1);

			needsRedraw = false;
		}

		// During a transition the chrome stays and the body is left to the transition.
		if (imageLoading == true) {
			pageTransition.paint(g);
			return;
		}

		/////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////

		g.setClip( 0, statusBarHeight, canvasWidth, canvasHeight-(statusBarHeight<<1)+ 1);
		// The clip set just before keeps the body between the header and footer bars, so this
		// refill and the drawing below cannot touch them.
		renderer.fillBackground( g, canvasWidth, canvasHeight);

		int y = statusBarHeight + 1 + scrollOffset;

        if (pageImage != null) {

            g.drawImage( pageImage, (canvasWidth - pageImage.getWidth()) / 2, y, Graphics.TOP|Graphics.LEFT);

            // An image ending below the top of the footer bar keeps the down arrow shown.
            contentFits = y + pageImage.getHeight() <= canvasHeight - statusBarHeight;

            y += pageImage.getHeight() + 5;
        }
		else contentFits = true;

        g.setColor(midlet.issue.textColour);

        if (caption != null) {

			CanvasResources.drawTextInArea(caption,
									g,
									CanvasResources.boldFont,
									2 , y,
									canvasWidth-4,
									CanvasResources.boldFontHeight<<1,
									midlet.issue.textColour);

            // The caption area is two bold lines high, but y moves by three, leaving a bold line
            // of space before the text.
            y += CanvasResources.boldFontHeight * 3;

            // Recomputed here, so with a caption only the caption's end decides contentFits.
            contentFits = y <= canvasHeight - statusBarHeight;
        }

        /////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////

		if (wrappedLines != null) {

			Font font = CanvasResources.plainFont;
			int textLimit = canvasWidth - 2;
			int textBottom = canvasHeight - statusBarHeight;
			int lineIndex = 0;
			String line = null;

			try {

				int lineHeight = font.getHeight();

				// Cleared on every pass and set again only if this pass reaches the end of the
				// text; stopping at textBottom leaves it false.
				textEnded = false;

				g.setFont(font);

				while (y <= textBottom) {
					// ============================================
					//              Line Extraction
					// ============================================
					if (y >= renderer.getGradientHeight()) {
						/*
						 * Pick out the line.
						 */

						if (wrappedLines.size() > lineIndex) {
							// Lines above the header are neither fetched nor drawn but still
							// advance y and lineIndex; wrapped lines come from the cache by index.
							line = (String)wrappedLines.elementAt(lineIndex);
						}
						else if( textLines != null && textLines [0] != null && textLines[0].length()>0) {

							// A new line is wrapped only when the cache runs out, then appended
							// and cut off the front of the rest, so each part of the text is
							// wrapped once.
							line = wrapLine(textLines[0], textLimit, font);

							if (line == null) {
								// Only whitespace is left: the text has ended.
								textEnded = true;
								break;
							}

							wrappedLines.addElement(line);

							textLines[0] = textLines[0].substring(line.length());

						}
						else {
							/*
							 * End of text: no more lines can be found.
							 */
							textEnded = true;
							break;
						}
	            	}
					// ============================================
					//              Line Draw
					// ============================================
					if(lineIndex >= 0 && y >= renderer.getGradientHeight()) {
						// trim drops the trailing space or line-break character that wrapLine
						// keeps.
						g.drawString( line.trim() ,2,y,Graphics.TOP | Graphics.LEFT);
					}

					y += lineHeight;
					lineIndex++;
	            }
			}
			catch (OutOfMemoryError mem) {
				// The text stops for this paint only; the scroll arrows and menu are still drawn.
				System.gc();
			}
		}

		/*
		 * The scroll arrow.
		 */
		renderer.drawScrollArrows(g, canvasWidth, canvasHeight, scrollOffset < 0, !textEnded||!contentFits);

		if (menuOpen && optionsMenu != null) optionsMenu.paint( g);
	}

	////////////////////////////////////////////////////////////////////////////

    protected final void keyPressed( int keyCode ){
		// An open menu takes every key before any mapping.
		if( menuOpen && optionsMenu != null){
			optionsMenu.keyPressed( keyCode );
			return;
		}
        keyCode = CanvasResources.mapKeyToCommand(keyCode, this);

        switch(keyCode){

			case 100: {
				// Scroll up

				scrollUp = true;
				// The direction travels in the scrollUp field, so it is set before scrollText
				// starts the thread; keyReleased clears scrolling.
				scrolling = true;

				scrollText();
			}
			break;

			case 101: {
				// Scroll down

				scrollUp = false;
				scrolling = true;

				scrollText();
			}
			break;

			case 102:
				// Previous page

				if (pageIndex > 0) {
					loadPage(--pageIndex);
				}
				break;

			case 103:
			// Both mapped commands advance, stopping at the last page.
			case 104:
				// Next page

				if (pageIndex + 1 < issue.articleCount) {
					loadPage(++pageIndex);
				}
				break;

            case 105:
            {

				// Options Menu
				Command[] availableCmds;

				availableCmds =  new Command[]{ msgCommand , tweetCommand , watchLiveCommand , aboutCommand };
				// A new menu with the four page commands each time, with this canvas as their
				// listener.
				optionsMenu = new CommandMenu( midlet , "Options" , null , availableCmds , this );
				menuOpen = true;
				needsRedraw = true;
				optionsMenu.showNotify();

				repaint();
				serviceRepaints();
			}
			break;

			case 106:
			{
				// Exit: show the end ad
				vservMidlet = midlet;

				// The static flag is set before the config is built, so only the first exit press
				// reaches showAtEnd.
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
			}
			break;
        }
    }

	////////////////////////////////////////////////////////////////////////////

    public final void commandAction( Command command, Displayable displayable ){
        if( command == aboutCommand ){
			menuOpen = false;
            // autoLoad false means the splash screen paints on showing instead of starting a
            // FadeThread.
            SplashCanvas splashCanvas = new SplashCanvas( midlet , false , midlet.issue );

			QuamelinMIDlet.display.setCurrent( splashCanvas );
        }
        else if( command == watchLiveCommand ){

			menuOpen = false;

			repaint();

			serviceRepaints();

			try {
				// A ConnectionNotFoundException is ignored and the canvas stays shown.
				midlet.platformRequest( issue.getMoreUrl());
			}
			catch (ConnectionNotFoundException ex) {
			}
        }
        else if( command == tweetCommand) {

			menuOpen = false;

			repaint();

			serviceRepaints();

        	try{
				String modifiedURL = "";
				String remURL = "";

				String target = issue.getMoreUrl();

				// First part

				int idx;
				// The result is the text before "getmore", then "sendtwitter", then everything
				// from ".jsp" on; "p/getmore.jsp?q" gives "p/sendtwitter.jsp?q". With no "getmore"
				// the prefix is empty, with no ".jsp" the tail is empty.
				idx = target.indexOf( "getmore" );
				if(idx>-1) {
					modifiedURL = target.substring(0,idx);
					modifiedURL=modifiedURL+"sendtwitter";
				}

				// Last Part starts with ".jsp"

                idx = target.indexOf( ".jsp");
                if(idx>-1){
                    remURL = target.substring(idx);
                }

              	midlet.platformRequest( modifiedURL+remURL );

            }
   			catch( ConnectionNotFoundException ex) {
      		}
        }
        else if( command == msgCommand ){
			menuOpen = false;

			repaint();

			serviceRepaints();

			// Up to 200 characters in phone-number mode; its OK and Cancel come back to this
			// listener and are matched by command type below.
			numberBox = new TextBox("Enter Number:", "", 200, TextField.PHONENUMBER);

			numberBox.addCommand(new Command("OK", Command.OK, 0));

			numberBox.addCommand(new Command("Cancel", Command.CANCEL, 1));

	    	numberBox.setCommandListener(this);

			// Saved so OK and Cancel return here through restorePreviousScreen.
			QuamelinMIDlet.previousScreen = QuamelinMIDlet.display.getCurrent();

			QuamelinMIDlet.display.setCurrent(numberBox);

        }
		else if (command.getCommandType() == Command.OK) {

			QuamelinMIDlet.restorePreviousScreen();

			// The null check and the reset below let one number box send only once.
			if (this.numberBox != null) {

				String text = numberBox.getString();

				// Sending runs on its own thread, so commandAction returns without waiting for it.
				SmsThread numberSender = new SmsThread(this, text);
				numberSender.start();

				numberBox = null;
			}
		}
		else if (command.getCommandType() == Command.CANCEL) {

			QuamelinMIDlet.restorePreviousScreen();

			this.numberBox = null;
		}
	}

	protected final void showNotify() {
		// Forces a full redraw when the canvas is shown again, e.g. after the number box.
		needsRedraw = true;
		repaint();
		serviceRepaints();
	}
	/////////////////////////////////////////////////////////////
	private void scrollText() {
		// Each scroll key starts a new AnimationThread thread. scrollUp gives the direction.
		AnimationThread animation = new AnimationThread(this);
		animation.start();
	}

	/////////////////////////////////////////////////////////////
    protected final void keyReleased( int keyCode ){
   		scrolling = false;
	}

	protected void sizeChanged(int w, int h) {
		// statusBarHeight keeps its value; only width, height and the redraw flag change.
		canvasHeight = h;
		canvasWidth = w;
		needsRedraw = true;
		repaint();
		serviceRepaints();
	}

}
