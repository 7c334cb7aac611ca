/*
 * Shows one book page at a time: the page's image, caption and UTF-8 text are loaded from
 * resources and painted beneath a title bar, shifted by scrollY. Key presses change page, open an
 * options menu, or start a thread that changes scrollY while the key stays held. Text is wrapped
 * lazily during paint: drawLines reuses lines already in the lines cache and cuts new ones off the
 * remaining text held in lineBuffer[0]. While imageTransitioning is set, the transition paints in
 * place of the page until finishTransition clears it. Menu commands show the about screen, open
 * the store URL, or ask for a phone number and send the share text by SMS on its own thread.
 */
package com.quamelin.j2me;

import com.quamelin.j2me.trans.FadeTransition;
import com.quamelin.j2me.trans.PageTransition;
import com.quamelin.j2me.trans.SlideTransition;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This class provides an interface for the user to read the current page, share, and navigate to other pages
 *
 */
public final class BookCanvas extends Canvas implements CommandListener  {

	private QuamelinMIDlet midlet; 
	/**
	 * Zero-based index that builds the resource names "/image<idx>" and "/text<idx>"; the page
	 * indicator shows it plus one.
	 */
	private int pageIndex = 0;
	private BookInfo bookInfo;

	private Image pageImage;
	private String caption;
	private String pageText;
	private CanvasHelper renderer;
	private TextBox smsBox;
	
	private boolean needsRedraw = true;
	private boolean textEnded = false;

	public int width;
	public int height;
	public int topMargin;
	
	/**
	 * Offset added to the content's top. Scrolling moves it in steps of 10 from 0, so it stays a
	 * multiple of 10 at or below 0.
	 */
	private int scrollY;
		
	private Command shareCommand = new Command("Share", Command.ITEM, 0);
	private Command getMoreCommand = new Command("Get More", Command.ITEM, 0);
	private Command aboutCommand = new Command("About", Command.ITEM, 0);

	private OptionsMenu optionsMenu;
	private boolean menuOpen;

	//cache of wrapped lines, filled from the remaining page text in lineBuffer
	private Vector lines;
	private String[] lineBuffer;

	//scroll direction, whether the scroll key is held and how long it has been held
	private boolean scrollDown = false;
	private boolean scrollHeld = false;
	/**
	 * Grows while a scroll key is held; on narrow screens it shortens the scroll thread's sleep,
	 * so held scrolling speeds up.
	 */
	private int scrollSpeed = 0;
	
	/**
	 * Set on each paint; together with textEnded it decides whether scrolling down may continue
	 * and whether the down indicator shows.
	 */
	boolean imageFits = false;
	private boolean imageTransitioning = false;
	private PageTransition transition;

	public BookCanvas(QuamelinMIDlet midlet, BookInfo bookInfo) {
		this.midlet = midlet;
		this.bookInfo = bookInfo;
		renderer = CanvasHelper.getInstance(midlet);
		setFullScreenMode(true);

		width = getWidth();
		height = getHeight();

		topMargin = renderer.getBarHeight();

		loadPage(pageIndex);
	}

	/**
	 * The image is tried as .jpg, then as .png; if neither loads, pageImage stays null and no
	 * transition runs.
	 */
	private void loadPage(int idx) {

		try {
			pageImage = Image.createImage("/image"+ idx +".jpg");
		} catch (Exception e) {
			try {
				pageImage = Image.createImage("/image"+ idx +".png");
			} catch (Exception e2) {
				pageImage = null;
			}
		}

		//load caption
		caption = bookInfo.getCaption(idx);
	
		//load page text
        try {
			// The stream is read fully in 512-byte chunks before decoding, so a UTF-8 character
			// split across two chunks still decodes whole.
			InputStream is = getClass().getResourceAsStream("/text" + idx);
			
			if(is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] data = new byte[512];
				for (int n = is.read(data); n != -1; n = is.read(data)) {
					out.write(data, 0, n);
				}
				is.close();    
				pageText= new String(out.toByteArray(), "UTF-8");
			} else {
				pageText = null;
			}
		} catch (Exception e) {
			pageText = null;
		}
      
		// With no text, lines is null and paint skips drawLines; textEnded blocks scrolling down
		// once the image fits.
		if(pageText == null || pageText.length() == 0) {
			//no text for this page
			textEnded = true;
			lines = null;
			lineBuffer = new String[] { "" };
		} else {    
			lines = new Vector(100); //resize rarely
			lineBuffer = new String[] { pageText == null ? "" : pageText }; // buffer is array since it needs to be passed by reference       
		}
		
		//show page top 
		scrollY = 0;
		needsRedraw = true;

		// Transition type 0 picks a slide and any other value picks a fade.
		if(pageImage == null) {
			repaint();
			serviceRepaints();
		} else {
			imageTransitioning = true;

			transition = bookInfo.getTransitionType() == 0 ? (PageTransition)new SlideTransition() :  (PageTransition)new FadeTransition();
			transition.start(this, pageImage, bookInfo.getTransitionSpeed());
		}
		
		System.gc();

	}
	
	public void finishTransition() {
		imageTransitioning = false;
		repaint();
		serviceRepaints();
	}

	/**
	 * Bars, soft keys and the page indicator are drawn only when needsRedraw is set. The content
	 * below them is clipped to the band between the bars, so scrolled content cannot draw over
	 * them.
	 */
	protected void paint(Graphics g) {

		//draw bar at top and bottom of page
		if(needsRedraw) {
			g.setClip(0, 0, width, height);
			renderer.drawBackground(g, width, height);
			renderer.drawTitleBar(g, width, height, false);

			if(menuOpen) {
				renderer.drawSoftKeys(g, width, height, "Select", "Cancel");
			} else {
				renderer.drawSoftKeys(g, width, height, "Options", "Exit");
			}
		
			needsRedraw = false;
			renderer.drawPageIndicator(g, width,  pageIndex > 0, pageIndex < bookInfo.getPageCount() - 1, pageIndex + 1);
			needsRedraw = false;
		}
		
		if(imageTransitioning) {
			transition.paint(g);
			
			return;
		}

		g.setClip(0, topMargin, width, height - topMargin * 2);
		renderer.drawBackground(g, width, height);
		int textY = topMargin + 1 + scrollY;

		if(pageImage != null) {
			g.drawImage(pageImage, (width - pageImage.getWidth())/2, textY, Graphics.TOP|Graphics.LEFT);
			// Example: topMargin 20, height 320, scrollY 0 and an image 250 high give 21 + 250 =
			// 271 <= 300, so it fits. An image 290 high gives 311, so scrolling down stays
			// allowed.
			imageFits = ((textY + pageImage.getHeight()) <= height -  topMargin); 
			textY += pageImage.getHeight() + 5;
		} else {
			imageFits = true;
		}

		g.setColor(midlet.bookInfo.getTextColor());
		//draw caption
		if(caption!= null) {
			CanvasHelper.drawWrappedString(caption, g, CanvasHelper.captionFont, 2, textY, width - 4, CanvasHelper.captionFontHeight*2, midlet.bookInfo.getTextColor());
			// The caption is wrapped into at most two caption-line heights, but three are
			// reserved, which leaves a gap before the text.
			textY += CanvasHelper.captionFontHeight * 3;
		}

		//render text area
		if(lines != null) {
			// Rows are drawn until y passes height - topMargin, the top edge of the bottom bar.
			drawLines(g, CanvasHelper.textFont, lines, lineBuffer, 0, 2, textY, width - 2, height - topMargin);
		}

		//draw scroll bar at the end, over the text
		renderer.drawScrollIndicator(g, width, height, scrollY < 0 , !(textEnded && imageFits));
		
		//draw options menu
		if(menuOpen && optionsMenu != null) {
			optionsMenu.paint(g);
		}

	}

	/**
	 * While the menu is open, every key goes to the menu and none reaches the page.
	 */
	protected void keyPressed(int keyCode) {

		if(menuOpen && optionsMenu != null) {
			optionsMenu.keyPressed(keyCode);
			return;
		}

		// action codes as returned by CanvasHelper.getAction
		switch(CanvasHelper.getAction(keyCode, this)) {
			case 106:
				midlet.notifyDestroyed();
				break;
			case 102:
				if(pageIndex> 0) {
					// The pre-decrement updates pageIndex before loadPage reads it, so the
					// indicator and resources agree.
					loadPage(--pageIndex);
				}
				break;
			case 103:
			case 104:	
				if((pageIndex + 1) < bookInfo.getPageCount()) {
					loadPage(++pageIndex);
				}
				break;
			case 105:
				Command cmds[] = new Command[3];
				cmds[0] = shareCommand;
				cmds[1] = getMoreCommand;
				cmds[2] =  aboutCommand;

				// A new menu is built each time it opens, so it does not keep state between
				// openings.
				optionsMenu = new OptionsMenu(midlet, "Options", null, cmds, this);
				menuOpen = true;
				needsRedraw = true;
				optionsMenu.showNotify();
				repaint();

				serviceRepaints();
				break;
			case 100:
				scrollDown = true;
				scrollHeld = true;
				startScrolling();
				break;
			case 101:
				scrollDown = false;
				scrollHeld = true;
				startScrolling();
				break;
		}
	}

	/**
	 * Releasing any key stops the scroll loop after its current step, since the thread checks
	 * scrollHeld on each pass.
	 */
	protected void keyReleased(int keyCode) {
		scrollHeld = false;
	}
	
	protected void sizeChanged(int w, int h) {
		height = h;
		width = w;
		needsRedraw = true;
		repaint();
		serviceRepaints();
	}



	/**
	 * Menu commands are matched by identity. The OK and Cancel commands from the SMS box are
	 * matched by command type, because they are created anew for each box.
	 */
	public void commandAction(Command cmd, Displayable arg1) {
		if(cmd == aboutCommand) {
			menuOpen = false;
			midlet.showAbout();
			return;
		} else if(cmd == getMoreCommand) {
			menuOpen = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(bookInfo.getStoreUrl());
			} catch (ConnectionNotFoundException e) {

			}
			return;
		} else if(cmd == shareCommand) {
			menuOpen = false;
			repaint();
			serviceRepaints();
			smsBox  = new TextBox("Enter Number:", "", 200, TextField.PHONENUMBER);
			smsBox.addCommand(new Command("OK", Command.OK, 0));
			smsBox.addCommand(new Command("Cancel", Command.CANCEL, 1));
			smsBox.setCommandListener(this);

			QuamelinMIDlet.show(smsBox);
			return;
		}

		if(cmd.getCommandType() == Command.OK) {
			QuamelinMIDlet.restoreDisplay();
			if(smsBox == null) {
				return;
			}

			// The number is read on the UI thread before the thread starts, since smsBox is set to
			// null right after.
			final String enteredNumber = smsBox.getString();
			Thread thread = new Thread() {
				
				private final String number;
				private final BookCanvas book;

				{
					book = BookCanvas.this;
					number = enteredNumber;
				}
				
				public void run() {
					MessageConnection smsConnection = null;
					try {
					
						// Opening the connection and sending can block, so they run off the UI
						// thread; any failure is dropped and the connection is still closed.
						smsConnection = (MessageConnection) Connector.open("sms://" + number, Connector.WRITE, true);
						
						TextMessage textMessage = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
						// The payload is the book's share text with "&m=" and the entered number
						// appended.
						textMessage.setPayloadText(book.bookInfo.getShareText() + "&m=" +  number);
						smsConnection.send(textMessage);	
						
					} catch(Exception ex) { 
						
					} finally {
						try {
							if(smsConnection != null) {
								smsConnection.close();
							}
						} catch(Exception ex) {
						}
					}

				}
			};
			
			thread.start();

		} else if (cmd.getCommandType() == Command.CANCEL) {
			QuamelinMIDlet.restoreDisplay();
		} else {
			return;
		}
		// Only OK and Cancel reach this line; any other command type returned earlier.
		smsBox = null;
		
		
	}

	protected void showNotify() {
		needsRedraw = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Forcing a full redraw puts the soft keys back to "Options" and "Exit".
	 */
	public void closeOptions() {
		menuOpen = false;
		needsRedraw=true;
		repaint();
		serviceRepaints();	
	}

	/**
	 * lineBuffer here is the Vector of wrapped lines, and textBufferHolder holds the unwrapped
	 * rest. Row i on screen takes cache entry i. Rows above the bar height are counted but neither
	 * fetched nor drawn.
	 */
	private void drawLines(Graphics g, Font font, Vector lineBuffer, String[] textBufferHolder,  int firstLine, int left, int top, int pixWidth, int clipHeight) {
		try {
			int i = 0;
			int y = top;
			int h = font.getHeight();

			// Cleared on each paint and set again only if the text runs out within the rows being
			// walked.
			textEnded = false;

			g.setFont(font);
			while(y <= clipHeight) {

				String line = null;
				if(y >= renderer.getBarHeight()) {
					if(lineBuffer.size() > i) {
						//retrieve line from cache
						line = (String)lineBuffer.elementAt(i);
					} else {
						//next line not ready, except if no more text
						if(textBufferHolder != null && textBufferHolder[0] != null && textBufferHolder[0].length() > 0) {
							line = wrapText(textBufferHolder[0], pixWidth, font);
							if(line != null) {
								lineBuffer.addElement(line);
								// The rest is cut after the returned line, so the next wrap
								// resumes there. The line keeps its trailing space or line break,
								// which trim removes when drawing.
								textBufferHolder[0] = textBufferHolder[0].substring(line.length());
							} else {
								//only whitespace is left, so the text has ended
								textEnded = true;
								return;
							}
						} else {
							//out of text and no line ready, set end of text flag and quit
							textEnded = true;
							// End of text is flagged only when the cache and the remaining text
							// run out (or only whitespace is left) while rows are still visible.
							break;
						}
					}
				}

				//draw if line is in range starting from firstLine
				if(i >=firstLine && y >= renderer.getBarHeight()) {
					g.drawString(line.trim(), left, y,  Graphics.TOP|Graphics.LEFT);
				}

				y += h;
				i++;
			}

		} catch (OutOfMemoryError err) {
			//just give up, no need for more text on the page
			System.gc();
		}

	}

	/**
	 * Returns the next line of str that fits into pixWidth, or null if only whitespace is left.
	 */
	private static String wrapText(String str, int pixWidth, Font font) {

		if(str == null || str.trim().length() == 0) { //all spaces is invalid
			return null;
		}

		if(font.stringWidth(str) <=  pixWidth && str.indexOf('\n') == -1 && str.indexOf('\r') == -1) {
			return str;
		}

		int idx = str.indexOf('\n');
		if(idx == -1) {		
			idx = str.indexOf('\r');
		}
		if(idx != -1) {
			String firstLine = str.substring(0, idx + 1);
			if(font.stringWidth(firstLine) < pixWidth) { //cut line only if it fits
				return firstLine;
			}
		}

		String currentLine = "";
		int newWidth = 0;

		int cursor = 0;
		StringBuffer sb = new StringBuffer(64);

		// Each pass adds one word with its space and stops once the width reaches pixWidth.
		// currentLine holds the text before the last word added, so a word that overflows is left
		// for the next line. Example: at 30 px, "ab " (18) then "ab cd " (36) gives "ab ".
		while(newWidth < pixWidth) {
			currentLine = sb.toString();
			idx = str.indexOf(' ', cursor);
			if(idx == -1) {
				break;
			}
			idx++;
			sb.append(str.substring(cursor, idx));
			newWidth = font.stringWidth(sb.toString());
			cursor = idx;
		}

		// If no word fits or there are no spaces, the line is filled character by character until
		// the width reaches pixWidth.
		if(currentLine.length() == 0 &&  str.length() > 0) {
			//line has no spaces, use dummy algorithm	

			int i = 0;
			newWidth = 0;
			sb = new StringBuffer(64);
			while(i < str.length() && newWidth < pixWidth) {
				currentLine = sb.toString();
				sb.append(str.charAt(i++));
				newWidth = font.stringWidth(sb.toString());
			}
		}
		return currentLine;
	}
	
	/**
	 * Each press starts a new thread. The started flag makes it scroll one step even if the key is
	 * already released.
	 */
	private void startScrolling() {
		Thread thread = new Thread() {
			
			private final BookCanvas book;

			{
				book = BookCanvas.this;
			}
			
			public void run() {
				boolean started = false;
				book.scrollSpeed = 0;
				while(book.scrollHeld || !started) {
					started = true;
					if(book.scrollDown) {
						if (book.scrollY < 0 ) {
							book.scrollY += 10;
						} else {
							book.scrollY = 0;
							// Reaching the top sets needsRedraw, so the next paint redraws the
							// bars, soft keys and page indicator as well.
							book.needsRedraw = true;
						}
					} else {
						if(!book.textEnded || !book.imageFits) {
							if(book.scrollY == book.topMargin) {
								book.needsRedraw = true;
							}
							book.scrollY -= 10;
						}
					}
					book.repaint();
					book.serviceRepaints();
					
					// Screens wider than 230 step every 10 ms. Others sleep 60 ms for 16 steps (65
					// per step gives 1040), then 40 ms for 32 steps (30 per step gives 2000), then
					// 10 ms.
					try {
						if(book.width > 230) {
							Thread.sleep(10);
						} else {
							if(book.scrollSpeed < 1000) {
								Thread.sleep(60);
								book.scrollSpeed += 65;
							} else if(book.scrollSpeed < 2000) {
								Thread.sleep(40);
								book.scrollSpeed += 30;
							} else {
								Thread.sleep(10);
							}

						}

					} catch (InterruptedException e) {

					}		
				}
			}
		};
		
		
		
		thread.start();
	}
}
