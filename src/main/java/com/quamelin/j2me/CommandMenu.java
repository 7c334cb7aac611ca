package com.quamelin.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu that slides up from the footer gradient. Repaints go through parentCanvas, and commands
 * run through the parent's commandAction.
 */
public final class CommandMenu extends Canvas
{
    private final int gradientHeight;
    private int canvasHeight;
    private int canvasWidth;
    private int menuY = 0;
    private int targetY = 0;
    private int menuHeight = 0;
    private int menuWidth = 0;
    private String title;
    private Image icon;
    private Command[] commands;
    private static final Font labelFont = CanvasResources.plainFont;
    private static final Font titleFont = CanvasResources.boldFont;
    private static final int fontHeight = CanvasResources.plainFontHeight;
    /**
     * This is the fallback title height. layout replaces it with the gradient height when that
     * image exists.
     */
    private int titleHeight = Math.max(28, CanvasResources.boldFontHeight + 4);
    private static final int rowHeight = fontHeight + 4;
    /**
     * This flag is static and shared by all menus. While it is true, paint draws the frame and
     * title but not the rows.
     */
    private static boolean animating = false;
    private int selectedIndex = 0;
    private CanvasResources resources;
    private QuamelinMIDlet midlet;
    private PageCanvas parentCanvas;
    private Image titleBackground;

    /**
    * Command menu constructor.
    * @param midlet reference to the MIDlet
    * @param title menu title
    * @param icon not used; no icon is displayed
    * @param commands commands to display
    * @param parentCanvas the canvas from which the menu will be drawn.  The command menu is closed when commands is processed.
    */
    public CommandMenu(QuamelinMIDlet midlet, String title, Image icon, Command[] commands, PageCanvas parentCanvas) {
        this.title = title;
        // The icon argument is discarded, so the icon branches below never run.
        this.icon = null;
        this.commands = commands;
        this.parentCanvas = parentCanvas;

        resources = CanvasResources.getInstance();
        this.midlet = midlet;
        gradientHeight = resources.getGradientHeight();

        layout();
    }

    private void layout() {

        // Sizes come from the parent canvas, so it must already have its final size.
        canvasHeight = parentCanvas.getHeight();
        canvasWidth = parentCanvas.getWidth();
        titleBackground = resources.getGradientImage();
        if (titleBackground != null) titleHeight = titleBackground.getHeight();

        // calculate required width
        for (int i=0; i<commands.length; i++) {
            final int width = labelFont.stringWidth(commands[i].getLabel());
            if (width > menuWidth) menuWidth = width;
        }

        // is the title or icon wider?
        int width = titleFont.stringWidth(title);
        if (icon != null) width += icon.getWidth() + 4;	// space between icon and title

        if (width > menuWidth) {
            // A wide title is clamped to the canvas width minus 10. For example, a canvas of 240
            // gives 230.
            menuWidth = Math.min(width, canvasWidth - 6 - 4);
        }

        // space around title
        menuWidth += 6;

        // right shift a little if we can
        if (menuWidth + 15 + 2 < canvasWidth) menuWidth += 15;

        // required height for all commands + title height
        menuHeight = (titleHeight + (commands.length * rowHeight));

        // the y-coordinate where we want to stop animating the scroll
        targetY = canvasHeight - gradientHeight - menuHeight - 1;

        // may need to chop a little off the top
        if (targetY < 0) {
            // If the menu doesn't fit above the footer, the title is dropped to gain its height.
            // targetY can still be negative if the rows alone don't fit.
            targetY += titleHeight;
            menuHeight -= titleHeight;
            titleHeight = 0;
        }

        // animate starting at the bottom of the canvas
        menuY = canvasHeight - gradientHeight;

    }

    public final void paint(final Graphics g) {

        // The clip ends at the top of the footer gradient, hiding the part of the menu still below
        // it during the slide.
        g.setClip(2, menuY, menuWidth + 1, (canvasHeight - gradientHeight) - menuY);

        // fill bg
        g.setColor(midlet.issue.backColour);
        g.fillRect(2, menuY, menuWidth, menuHeight);

        // if we have a title, draw it
        if (titleHeight != 0) {

            if (titleBackground != null) {

                for (int i=0; i<menuWidth; i++) {
                    // The title background is tiled one column at a time, like the header bar.
                    g.drawImage(titleBackground, 2 + i, menuY, Graphics.TOP | Graphics.LEFT);
                }
            }
            else {
                g.setColor(midlet.issue.highlightColour);
                g.fillRect(2, menuY, menuWidth, titleHeight);
            }

            g.setColor(midlet.issue.softKeyColour);
            g.setFont(titleFont);

            if (icon == null) {
                // Vertical centring uses the plain font height even though the title is drawn in
                // bold.
                g.drawString(title, 8, menuY + ((titleHeight - fontHeight) / 2), Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawImage(icon, 8, menuY + ((titleHeight - icon.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                g.drawString(title, icon.getWidth() + 4 + 2 + 6, menuY + ((titleHeight - fontHeight) / 2), Graphics.TOP | Graphics.LEFT);
            }
        }

        // command list
        g.setFont(labelFont);
        if (!animating) {

            for (int i=0; i<commands.length; i++) {

                g.setColor(0xffffff);
                final int lineY = (menuY + titleHeight + (i * rowHeight));
                g.drawLine(3, lineY, 2 + menuWidth - 1, lineY);

                if (i == selectedIndex) {
                    g.setColor(midlet.issue.highlightColour);
                    g.fillRect(3, lineY + 1, menuWidth - 1, rowHeight - 1);
                    g.setColor(midlet.issue.softKeyColour);
                }
                else {
                    g.setColor(midlet.issue.textColour);
                }
                g.drawString(commands[i].getLabel(), 8, lineY + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0x0);
        g.drawRect(2, menuY, menuWidth, menuHeight);
    }


    protected final void keyPressed(final int keycode) {

        final int mappedCommand = CanvasResources.mapKeyToCommand(keycode, this);

        switch (mappedCommand) {
            case 100:   // up
                selectedIndex--;
                // The selection wraps from the first row to the last. Both this and the modulo
                // below require at least one command.
                if (selectedIndex < 0) selectedIndex = commands.length-1;
                parentCanvas.repaint();
                parentCanvas.serviceRepaints();
                break;
            case 101:   // down
                selectedIndex = (selectedIndex+1) % commands.length;
                parentCanvas.repaint();
                parentCanvas.serviceRepaints();
                break;
            case 105:   // left soft key
                // The left soft key and select both run the highlighted command.
                parentCanvas.commandAction(commands[selectedIndex], null);
                break;
            case 106:   // right soft key closes the menu
                // Closing only clears the parent's flags and repaints it.
                parentCanvas.menuOpen = false;
                parentCanvas.needsRedraw = true;
                parentCanvas.repaint();
                parentCanvas.serviceRepaints();
                break;
            case 104:   // select
                parentCanvas.commandAction(commands[selectedIndex], null);
                break;
        }
    }

    /**
    * Do scroll-up animation
    */
    protected final void showNotify() {
        // This loop runs synchronously, moving 8 px per frame and snapping once within 8 px of the
        // target. For example, start 300 and target 200 take 12 steps to reach 204, which then
        // snaps to 200.
        animating = true;

        while (animating) {

            // linear motion

            menuY -= 8;
            if (menuY <= targetY + 8) {
                menuY = targetY;
                animating = false;
            }

            parentCanvas.repaint();
            parentCanvas.serviceRepaints();
        }
    }
}
