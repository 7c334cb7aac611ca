/*
 * Full-screen title page. It draws the magazine title, date, author picture and name once, then
 * redraws only a progress line or the soft-key labels. When created with autoAdvance, showNotify
 * starts a thread that raises progress and then asks the MIDlet for the menu screen; while that
 * runs, the loading flag hides the labels and keys are ignored. Without autoAdvance, showing the
 * screen only repaints it and waits for a key. sizeChanged resets the size, the compact flag and
 * the layout.
 */
package com.quamelin.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas {
    private QuamelinMIDlet midlet;
    private int progress = 0;
    private Image authorImage;
    private int width, height;
    private boolean needsLayout = true, loading = false;
    private int textY = 0;
    private AppConfig config;
    private UiRenderer ui;
    private boolean compact = false;
    private boolean autoAdvance = false;
    
    public SplashScreen(QuamelinMIDlet midlet, boolean autoAdvance, AppConfig config) {
        this.midlet = midlet;
        this.config = config;
        setFullScreenMode(true);
        this.autoAdvance = autoAdvance;
        
        // Only the first splash builds the shared renderer; every later call returns the same
        // instance.
        ui = UiRenderer.createInstance(midlet);
        
        width = getWidth();
        height = getHeight();
        // Screens under 150 pixels tall use a compact layout without the date, the author name or
        // the percentage.
        compact = height < 150;
        
        try {
            // If the image cannot be loaded, authorImage stays null and startup continues.
            authorImage = Image.createImage("/author.png");
        } catch (IOException e) {
        }
    }
    
    protected final void showNotify() {
        if (autoAdvance && !loading) {
            // Each showNotify with autoAdvance while no count runs starts a new thread. It adds 5
            // every 100 ms for 20 steps, reaching 100 after about 2 s, then opens the menu.
            Thread backgroundThread = new Thread() {
                private final SplashScreen splash;
                
                {
                    splash = SplashScreen.this;
                }
                
                public final void run() {
                    // The flag is set inside the thread, so it only turns on once the thread
                    // starts running.
                    loading = true;
                    
                    for (int i = 0; i < 20; ++i) {
                        splash.progress += 5;
                        repaint();
                        serviceRepaints();

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                    
                    loading = false;
                    // The menu is opened from the background thread once the last step is done.
                    midlet.showMenuScreen();
                }
            };
            backgroundThread.start();
        } else {
            repaint();
            serviceRepaints();
        }
    }
    
    protected final void paint(Graphics g) {
        if (needsLayout) {
            g.setClip(0, 0, width, height);
            
            // Example: with a 20-pixel bar on a 320-pixel-tall screen, text starts at 20 + 1 + 40
            // = 61; screens of 250 pixels or less get no extra 40.
            textY = ui.getBarHeight() + 1 + (height > 250 ? 40 : 0);
            
            ui.fillBackground(g, width, height);
            ui.drawHeader(g, width, height, true);
            
            if (compact) {
                g.setFont(UiRenderer.smallFont);
                g.drawString(config.getMagTitle(), (width - UiRenderer.smallFont.stringWidth(config.getMagTitle())) / 2, textY, Graphics.TOP | Graphics.LEFT);
                textY += UiRenderer.smallFontHeight + 1;
            } else {
                g.setFont(UiRenderer.largeBoldFont);
                g.drawString(config.getMagTitle(), (width - UiRenderer.largeBoldFont.stringWidth(config.getMagTitle())) / 2, textY, Graphics.TOP | Graphics.LEFT);
                textY += UiRenderer.largeBoldFontHeight + 2;
            }

            if (!compact) {
                g.setFont(UiRenderer.smallFont);
                g.drawString(config.getDate(), (width - UiRenderer.smallFont.stringWidth(config.getDate())) / 2, textY, Graphics.TOP | Graphics.LEFT);
                textY += UiRenderer.smallFontHeight + 2;
            }
            
            // White frame behind the author image
            g.setColor(0xffffff);
            g.fillRect((width - 98) / 2, textY, 98, 74);
            // The 94-pixel image sits 2 pixels inside the 98-pixel frame, and textY then moves
            // past the 74-pixel frame plus a 2-pixel gap.
            g.drawImage(authorImage, (width - 94) / 2, textY + 2, Graphics.TOP | Graphics.LEFT);
            textY += 76;
            
            if (!compact) {
                g.setColor(config.getTextColour());
                g.setFont(UiRenderer.boldFont);
                g.drawString(config.getAuthor(), (width - UiRenderer.boldFont.stringWidth(config.getAuthor())) / 2, textY, Graphics.TOP | Graphics.LEFT);
                textY += UiRenderer.boldFontHeight + 2;
            }
            
            // Later paints skip this block, so only the strip at textY and the labels are redrawn.
            needsLayout = false;
        }
        
        int barHeight = ui.getBarHeight();
        
        // The clip keeps progress drawing out of both bars, starting below the top bar and
        // stopping one pixel above the bottom bar.
        g.setClip(0, barHeight, width, height - barHeight * 2 - 1);

        g.setColor(config.getBackColour());
        // This clears the line at textY before each new percentage, so earlier digits do not show
        // through.
        g.fillRect(0, textY, width, UiRenderer.largeBoldFontHeight);
        if (loading) {
            if (!compact) {
                g.setFont(UiRenderer.largeBoldFont);
                g.setColor(config.getTextColour());
                String progressReport = progress + "%";
                g.drawString(progressReport, (width - UiRenderer.largeBoldFont.stringWidth(progressReport)) / 2, textY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setClip(0, 0, width, height);
            // Once loading has ended, the full clip is restored so the two labels can be drawn in
            // the bottom bar.
            ui.drawSoftKeyLabels(g, width, height, "Просмотр", "Выход");
        }
    }
    
    protected final void sizeChanged(int w, int h) {
        height = h;
        width = w;
        compact = height < 150;
        
        needsLayout = true;
        
        repaint();
        serviceRepaints();
    }
    
    protected final void keyPressed(int keyCode) {
        if (loading) return;
        
        // Fire and the left soft key both open the menu, and the right soft key ends the MIDlet.
        switch (UiRenderer.mapKeyCode(keyCode, this)) {
        case 104: // fire
            midlet.showMenuScreen();
            break;
        case 106: // right soft key
            midlet.notifyDestroyed();
            break;
        case 105: // left soft key
            midlet.showMenuScreen();
            break;
        }
    }
}
