/*
 * Shows the book title, subtitle, author image and author name, and below them a percentage
 * counter or "View"/"Exit" soft keys. When built with asyncAnim, a showing with no count running
 * starts a thread that raises progress by 5 twenty times at 100 ms intervals, then calls showBook
 * on the midlet. The static layout is drawn only while needsLayout is set and leaves textY at the
 * counter row. Each later paint clears and redraws only that row. Keys are ignored during the
 * count; after it, action 106 exits and 104 or 105 show the book.
 */
package com.quamelin.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen showing the book title, the author image and a progress counter.
 */
public final class SplashCanvas extends Canvas {

	private QuamelinMIDlet midlet;

	/**
	 * Raised by 5 per step of the count thread; this class never resets it.
	 */
	private int progress = 0;

	private Image authorImage;

	private int width;
	private int height;
	private boolean needsLayout = true;
	/**
	 * Set by the count thread and read by paint and keyPressed on the UI side.
	 */
	private boolean loading = false;
	
	/**
	 * After layout this is the y of the counter row that later paints redraw.
	 */
	private int textY = 0;

	private BookInfo bookInfo;
	private CanvasHelper renderer;
	private boolean smallScreen = false;
	private boolean animateOnShow = false;

	
	public SplashCanvas(QuamelinMIDlet midlet, boolean asyncAnim, BookInfo bookInfo) {
		this.midlet = midlet;
		this.bookInfo = bookInfo;
		setFullScreenMode(true);

		animateOnShow = asyncAnim;
		renderer = CanvasHelper.getInstance(midlet);

		width = getWidth();
		height = getHeight();
		// Screens under 150 pixels high use the text font for the title and leave out the
		// subtitle, author name and counter.
		smallScreen = height < 150;
		
		try {
			authorImage = Image.createImage("/author.png");
		} catch (IOException e) {
			// splash is shown without the author image
		}

	}
	
	protected void showNotify() {
		
		// A showing while the count runs starts no second count.
		if(animateOnShow && !loading) {
			Thread thread = new Thread() {
				
				private final SplashCanvas splash;

				{
					splash = SplashCanvas.this;
				}
				
				public void run() {
					splash.loading = true;
					for(int j=0; j<20; j++) {
						splash.progress += 5;
						splash.repaint();
						splash.serviceRepaints();
					
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							
						}
						
						
					}
					splash.loading = false;
					splash.midlet.showBook();
					
				}
			};
			
			thread.start();
		} else {
			
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics g) {


		if(needsLayout) {
			g.setClip(0, 0, width, height);
			// Screens taller than 250 move the whole layout down by 40.
			textY = renderer.getBarHeight() + 1 + (height > 250 ? 40 : 0);

			renderer.drawBackground(g, width, height);
			renderer.drawTitleBar(g, width, height, true);

			if(smallScreen) {
				g.setFont(CanvasHelper.textFont);
				g.drawString(bookInfo.getTitle(), (width - CanvasHelper.textFont.stringWidth(bookInfo.getTitle()))/2, textY, Graphics.TOP|Graphics.LEFT);
				textY += CanvasHelper.textFontHeight + 1;
			} else {
				g.setFont(CanvasHelper.titleFont);
				g.drawString(bookInfo.getTitle(),(width - CanvasHelper.titleFont.stringWidth(bookInfo.getTitle()))/2, textY, Graphics.TOP|Graphics.LEFT);
				textY += CanvasHelper.titleFontHeight + 2;
			}
			
			if(!smallScreen) {
				g.setFont(CanvasHelper.textFont);
				g.drawString(bookInfo.getSubtitle(),(width - CanvasHelper.textFont.stringWidth(bookInfo.getSubtitle()))/2, textY, Graphics.TOP|Graphics.LEFT);
				textY += CanvasHelper.textFontHeight + 2;
			}
			g.setColor(0xffffff);
			// The white box is 4 pixels wider than the 94-pixel slot the image is centred in,
			// which leaves a 2-pixel margin.
			g.fillRect((width - 98)/2, textY, 98, 74);
			g.drawImage(authorImage, (width - 94)/2, textY + 2, Graphics.TOP|Graphics.LEFT);

			// Box height 74 plus a 2-pixel gap.
			textY += 76;

			if(!smallScreen) {
				g.setColor(bookInfo.getTextColor());
				g.setFont(CanvasHelper.captionFont);
				g.drawString(bookInfo.getAuthorName(), (width - CanvasHelper.captionFont.stringWidth(bookInfo.getAuthorName()))/2, textY, Graphics.TOP|Graphics.LEFT);
				textY += CanvasHelper.captionFontHeight + 2;
			}
			
			needsLayout = false;
		}

		int topMargin = renderer.getBarHeight();
		g.setClip(0, topMargin, width, height - (topMargin * 2) - 1);

		g.setColor(bookInfo.getBackgroundColor());
		// The counter row is cleared to the background, one title-font height tall, so each new
		// percentage replaces the last one.
		g.fillRect(0,textY,width,CanvasHelper.titleFontHeight);

		if(loading) {
			
			if(!smallScreen) {
				g.setFont(CanvasHelper.titleFont);
				g.setColor(bookInfo.getTextColor());
				String progressStr = progress + "%";
				g.drawString(progressStr, (width - CanvasHelper.titleFont.stringWidth(progressStr))/2, textY, Graphics.TOP|Graphics.LEFT);
			}
		} else {
			
			//after loading, tell user to proceed with the commands
			g.setClip(0, 0, width, height);
			renderer.drawSoftKeys(g, width, height, "View", "Exit");
		}

	}
	
	/**
	 * Small-screen mode is recomputed and a full layout pass is forced, because textY depends on
	 * both.
	 */
	protected void sizeChanged(int w, int h) {
		height = h;
		width = w;
		smallScreen = height < 150;
		needsLayout = true;
		repaint();
		serviceRepaints();
	}

	protected void keyPressed(int keyCode) {
	
		// Keys do nothing during the count, so showBook cannot also be reached from a key before
		// the thread calls it.
		if(loading) {
			return;
		}
		
		// action codes as returned by CanvasHelper.getAction
		switch(CanvasHelper.getAction(keyCode, this)) {
			case 106:
				midlet.notifyDestroyed();
				break;
			case 104:
			case 105:
				midlet.showBook();
				break;
		}
	};
}
