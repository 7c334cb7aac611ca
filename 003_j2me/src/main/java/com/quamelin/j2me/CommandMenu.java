/*
 * Pop-up command list for an owning Viewport that rises from just above the bottom soft-key bar.
 * The constructor calls layout, which sets the width from the widest label or the title and the
 * height from the header plus one row per command, and fixes the resting top edge. showNotify runs
 * slideIn, which raises the top edge in 8-pixel steps and repaints the owner each time. Keys move
 * a wrapping selection, hand the chosen command to the owner's commandAction, or call its
 * hideMenu.
 */
package com.quamelin.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandMenu extends Canvas {
    private final int barHeight;
    private int screenHeight;
    private int screenWidth;
    
    /**
     * menuBottom is the top edge the menu settles at after sliding, and menuTop is its current top
     * edge during the slide.
     */
    private int menuTop = 0, menuBottom = 0, menuHeight = 0, menuWidth = 0;
    
    private String title;
    private Image icon;
    private Command[] commands;
    
    private static final Font itemFont = UiRenderer.smallFont;
    private static final Font titleFont = UiRenderer.boldFont;
    private static final int itemFontHeight = UiRenderer.smallFontHeight;
    /**
     * layout replaces this with the gradient image's height whenever that image exists, and sets
     * it to 0 when the header is dropped.
     */
    private int headerHeight = Math.max(28, UiRenderer.boldFontHeight + 4);
    private static final int itemHeight = itemFontHeight + 4;
    
    /**
     * The flag is static, so all menus share it; while it is set, paint draws only the background,
     * header and border and skips the rows.
     */
    private static boolean animating = false;
    
    private int selectedIndex = 0;
    private UiRenderer ui;
    
    private QuamelinMIDlet midlet;
    
    private Viewport owner;
    
    private Image headerImage;
    
    public CommandMenu(QuamelinMIDlet midlet, String title, Image icon, Command[] commands, Viewport owner) {
        this.title = title;
        this.icon = icon;
        this.commands = commands;
        this.owner = owner;
        ui = UiRenderer.getInstance();
        this.midlet = midlet;
        
        barHeight = ui.getBarHeight();
        
        layout();
    }
    
    private void layout() {
        screenHeight = owner.getHeight();
        screenWidth = owner.getWidth();
        
        headerImage = ui.getGradient();
        if (headerImage != null)
            headerHeight = headerImage.getHeight();
        
        for (int i = 0; i < commands.length; ++i) {
            int w = itemFont.stringWidth(commands[i].getLabel());
            if (w > menuWidth)
                menuWidth = w;
        }
        
        int titleWidth = titleFont.stringWidth(title);
        
        if (icon != null)
            titleWidth += icon.getWidth() + 4;

        // The title may widen the menu, but only up to the screen width less 10, which leaves room
        // for the 6 pixels of padding added next.
        if (titleWidth > menuWidth)
            menuWidth = Math.min(titleWidth, screenWidth - 6 - 4);
        
        menuWidth += 6;
        
        // Example: a widest label of 60 becomes 66 after padding; on a 176-pixel screen 66 + 17 <
        // 176, so 15 more pixels are added, giving 81.
        if (menuWidth + 15 + 2 < screenWidth)
            menuWidth += 15;
        
        menuHeight = headerHeight + commands.length * itemHeight;
        
        // Example: a 208-pixel screen with a 20-pixel bar, a 28-pixel header and three 16-pixel
        // rows gives a height of 76 and a resting top of 208 - 20 - 76 - 1 = 111.
        menuBottom = screenHeight - barHeight - menuHeight - 1;
        
        // Not enough room: drop the header
        if (menuBottom < 0) {
            menuBottom += headerHeight;
            menuHeight -= headerHeight;
            headerHeight = 0;
        }
        
        // The slide starts with the top edge at the bar's upper edge, so the menu begins hidden.
        menuTop = screenHeight - barHeight;
    }
    
    public final void paint(Graphics g) {
        // The clip ends at the top of the bar, which hides any part of the menu still below it
        // during the slide.
        g.setClip(2, menuTop, menuWidth + 1, screenHeight - barHeight - menuTop);
        g.setColor(midlet.config.getBackColour());
        g.fillRect(2, menuTop, menuWidth, menuHeight);
        
        if (headerHeight != 0) {
            if (headerImage == null) {
                g.setColor(midlet.config.getHighlightColour());
                g.fillRect(2, menuTop, menuWidth, headerHeight);
            } else {
                for (int i = 0; i < menuWidth; ++i)
                    g.drawImage(headerImage, 2 + i, menuTop, Graphics.LEFT | Graphics.TOP);
            }
        
            g.setColor(midlet.config.getSoftKeyColour());
            g.setFont(titleFont);
    
            if (icon == null)
                g.drawString(title, 8, menuTop + (headerHeight - itemFontHeight) / 2, Graphics.LEFT | Graphics.TOP);
            else {
                g.drawImage(icon, 8, menuTop + (headerHeight - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                g.drawString(title, 8 + icon.getWidth() + 4, menuTop + (headerHeight - itemFontHeight) / 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        g.setFont(itemFont);
        
        if (!animating) {
            for (int i = 0; i < commands.length; ++i) {
                
                g.setColor(0xffffff);
                g.drawLine(3, menuTop + headerHeight + i * itemHeight, 2 + menuWidth - 1, menuTop + headerHeight + i * itemHeight);
                if (i == selectedIndex) {
                    g.setColor(midlet.config.getHighlightColour());
                    g.fillRect(3, menuTop + headerHeight + i * itemHeight + 1, menuWidth - 1, itemHeight - 1);
                    g.setColor(midlet.config.getSoftKeyColour());
                } else {
                    g.setColor(midlet.config.getTextColour());
                }
                g.drawString(commands[i].getLabel(), 8, menuTop + headerHeight + i * itemHeight + 3, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        g.setColor(0);
        g.drawRect(2, menuTop, menuWidth, menuHeight);
    }
    
    protected final void keyPressed(int keyCode) {
        switch (UiRenderer.mapKeyCode(keyCode, this)) {
        case 100: // up
            --selectedIndex;
            if (selectedIndex < 0)
                selectedIndex = commands.length - 1;
            owner.repaint();
            owner.serviceRepaints();
            break;
        case 101: // down
            selectedIndex = (selectedIndex + 1) % commands.length;
            owner.repaint();
            owner.serviceRepaints();
            break;
        case 105: // left soft key
        case 104: // fire
            // The left soft key and fire both pass the selected command to the owner, with a null
            // displayable.
            owner.commandAction(commands[selectedIndex], null);
            break;
        case 106: // right soft key
            owner.hideMenu();
            break;
        }
    }
    
    private void slideIn() {
        animating = true;
        while (animating) {
            menuTop -= 8;
            // The top snaps to its resting edge once it comes within 8 pixels of it; for example,
            // from 188 toward 111 it steps 180, 172 and so on to 116, then snaps to 111.
            if (menuTop <= menuBottom + 8) {
                menuTop = menuBottom;
                animating = false;
            }
            owner.repaint();
            // serviceRepaints paints each frame before the next step, because the loop runs on the
            // calling thread and blocks until the slide ends.
            owner.serviceRepaints();
        }
    }
    
    protected final void showNotify() {
        slideIn();
    }
}
