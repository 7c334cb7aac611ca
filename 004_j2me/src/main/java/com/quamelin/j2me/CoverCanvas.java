/*
 * Shows the issue cover: title, date, the author picture on a white panel and the author name,
 * with a progress row below them. The static layout is drawn on the first paint only; later paints
 * redraw just the progress row. With autoFade, showNotify starts a FadeThread; while loading is
 * set, paint shows a percentage and keys are ignored, otherwise View and Exit soft keys appear,
 * 104 or 105 opens the articles through showArticle and 106 exits.
 */
package com.quamelin.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas to show the cover and then fade out / transition to the first article.
 *
 */
public final class CoverCanvas extends Canvas {

    QuamelinMIDlet midlet;
    /**
     * Percentage drawn in the progress row while loading is set.
     */
    int progress = 0;
    private Image authorImage;
    boolean loading = false;
    private MagazineInfo info;
    private Theme theme;
    private int width;
    private boolean firstPaint = true;
    private int height;
    private boolean compact = false;
    /**
     * Bottom of the static layout, worked out on the first paint and reused as the top of the
     * progress row.
     */
    private int y = 0;
    private boolean autoFade = false;

    public CoverCanvas(QuamelinMIDlet midlet, boolean autoFade, MagazineInfo info) {
        this.midlet = midlet;
        this.info = info;
        setFullScreenMode(true);
        this.autoFade = autoFade;

        theme = Theme.load(midlet);

        width = getWidth();
        height = getHeight();

        // Screens under 150 pixels tall get the compact layout: the title in the body font, with
        // no date, author name or percentage.
        compact = height < 150;
        try {
            authorImage = Image.createImage("/author.png");
        } catch (IOException ex) {
        }
    }

    protected final void showNotify() {
        // A showing while the fade runs starts no second fade.
        if (autoFade && !loading) {
            FadeThread fade = new FadeThread(this);
            fade.start();
        } else {
            repaint();
            serviceRepaints();
        }
    }

    protected final void paint(Graphics graphics) {
        if (firstPaint) {
            graphics.setClip(0, 0, width, height);

            y = theme.getMargin() + 1;
            // Screens over 250 pixels tall move the whole layout down 40 pixels.
            if (height > 250) {
                y += 40;
            }

            theme.drawBackground(graphics, width, height);

            theme.drawFrame(graphics, width, height, true);

            if (compact) {
                graphics.setFont(Theme.bodyFont);
                graphics.drawString(info.title, (width - Theme.bodyFont.stringWidth(info.title)) / 2, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.bodyHeight + 1;
            } else {
                graphics.setFont(Theme.headingFont);
                graphics.drawString(info.title, (width - Theme.headingFont.stringWidth(info.title)) / 2, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.headingHeight + 2;
            }

            if (!compact) {
                graphics.setFont(Theme.bodyFont);
                graphics.drawString(info.date, (width - Theme.bodyFont.stringWidth(info.date)) / 2, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.bodyHeight + 2;
            }

            graphics.setColor(0xFFFFFF);
            // A centred 98 by 74 white panel with the image drawn 2 pixels in from its left and
            // top, so a 94 by 70 picture gets a 2 pixel border.
            graphics.fillRect((width - 98) / 2, y, 98, 74);
            graphics.drawImage(authorImage, (width - 94) / 2, y + 2, Graphics.TOP | Graphics.LEFT);
            y += 76;

            if (!compact) {
                graphics.setColor(info.textColour);
                graphics.setFont(Theme.captionFont);
                graphics.drawString(info.author, (width - Theme.captionFont.stringWidth(info.author)) / 2, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.captionHeight + 2;
            }

            firstPaint = false;
        }


        int margin = theme.getMargin();
        graphics.setClip(0, margin, width, height - (margin << 1) - 1);

        graphics.setColor(info.backColour);
        // Clears one heading-height strip at y before each value so the previous percentage does
        // not show through.
        graphics.fillRect(0, y, width, Theme.headingHeight);

        // progress
        if (loading) {
            if (!compact) {
                graphics.setFont(Theme.headingFont);
                graphics.setColor(info.textColour);
                String str = progress + "%";
                graphics.drawString(str, (width - Theme.headingFont.stringWidth(str)) / 2, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // The soft keys lie outside the content clip, so the clip is widened for them.
            graphics.setClip(0, 0, width, height);
            theme.drawSoftKeys(graphics, width, height, "View", "Exit");
        }
    }

    protected final void keyPressed(int code) {
        // Keys are ignored while the fade runs.
        if (loading) {
            return;
        }

        switch (Theme.mapKey(code, this)) {
            case 104:
            case 105:
                midlet.showArticle();
                break;
            case 106:
                midlet.notifyDestroyed();
                break;
        }
    }
}
