package com.quamelin.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Single shared holder for the canvas images and fonts. getInstance returns null until initialize
 * has run.
 */
public final class CanvasResources
{

    // canvas image references
    private Image gradientImage;
    private Image flippedGradientImage;
    private Image rightArrowImage;
    private Image leftArrowImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image upArrowGreenImage;
    private Image downArrowGreenImage;
    private Image gradientIconImage;

    // canvas font references
    public static final Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int plainFontHeight = CanvasResources.plainFont.getHeight();
    public static final Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int boldFontHeight = CanvasResources.boldFont.getHeight();
    public static final Font boldLargeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final int boldLargeFontHeight = CanvasResources.boldLargeFont.getHeight();

    private QuamelinMIDlet midlet;
    private static CanvasResources instance = null;

    public static CanvasResources getInstance(){
        return instance;
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore their
     * midlet argument.
     */
    public static CanvasResources initialize(QuamelinMIDlet midlet){
        if (instance == null) instance = new CanvasResources(midlet);
        return instance;
    }

    private CanvasResources(QuamelinMIDlet midlet) {

        this.midlet = midlet;

        // initialize all images once

        try {
            // An IOException here or in a later load leaves this image and every later one null,
            // because the catch block is empty.
            gradientImage = Image.createImage("/gradient.png");
            // This is a copy rotated 180 degrees, so the one gradient also closes off the bottom
            // bar from the other side.
            flippedGradientImage = Image.createImage(gradientImage, 0, 0, gradientImage.getWidth(), gradientImage.getHeight(), Sprite.TRANS_ROT180);
            leftArrowImage = Image.createImage("/larrow.png");
            rightArrowImage = Image.createImage("/rarrow.png");
            upArrowImage = Image.createImage("/uarrow.png");
            downArrowImage = Image.createImage("/darrow.png");
            upArrowGreenImage = Image.createImage("/uarrowgr.png");
            downArrowGreenImage = Image.createImage("/darrowgr.png");
            gradientIconImage = Image.createImage("/gradicon.png");
        }
        catch (IOException ex) {
        }
    }

    /**
    * Draw the header bar
    */
    public final void drawHeaderBar(Graphics g, int width, int height, boolean isFront) {

        final int gradientHeight = gradientImage.getHeight();

        // This is the top edge of the bottom gradient. For example, height 320 with a 20 px
        // gradient gives 300.
        final int bottomY = height - flippedGradientImage.getHeight();

        // draw top and flipped bottom gradients
        for (int i=0; i<width; i++) {
            // The gradient is tiled one pixel column at a time across the full width, so it is
            // meant to be a one-pixel-wide strip.
            g.drawImage(gradientImage, i, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(flippedGradientImage, i, bottomY, Graphics.TOP | Graphics.LEFT);
        }

        // solid lines below the top gradient and above the bottom gradient
        g.setColor(0x0);
        // This line overwrites the last row of the top gradient instead of drawing below it.
        g.drawLine(0, (gradientHeight-1), width, gradientHeight-1);
        g.drawLine(0, bottomY, width, bottomY);

        // The icon is drawn after the gradients so it sits on top of them. The label that follows
        // starts at its right edge.
        g.drawImage(gradientIconImage, 0, 0, Graphics.TOP | Graphics.LEFT );

        // draw issue label in top bar
        g.setFont(boldFont);
        g.setColor(midlet.issue.softKeyColour);
        if (isFront){
            // The front page shows this fixed text instead of the issue label.
            g.drawString("http://magazine-portal.example", gradientIconImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }
        else{
            g.drawString(midlet.issue.title, gradientIconImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }        
    }

    /**
    * Paint the background a consistent background colour
    */
    public final void fillBackground(Graphics g, int width, int height) {
        g.setColor(midlet.issue.backColour);
        g.fillRect(0, 0, width, height);
    }

    /**
    * Draw the page indicator (eg 5/33) and (if appropriate) left/right arrows
    * @param width width of canvas
    * @param drawLeftArrow flag to denote whether the user can hit the left arrow to load the previous page
    * @param drawRightArrow flag to denote whether the user can hit the right arrow to load the next page
    * @param pageIndex index of the current page
    */
    public final void drawPageIndicator(Graphics g, int width, boolean drawLeftArrow, boolean drawRightArrow, int pageIndex) {


        // draw the page picker

        final boolean showPageNumbers = width > 200;
        // This stays 0 when numbers are hidden, so the left arrow position does not depend on
        // label width.
        int pageLabelWidth = 0;

        // draw the page indicator

        if (showPageNumbers) {
            final String pageLabel = pageIndex + "/" + midlet.issue.articleCount;
            pageLabelWidth = boldFont.stringWidth(pageLabel);
            g.setFont(boldFont);
            g.setColor(midlet.issue.softKeyColour);
            // The label is right-aligned with a 10 px margin. For example, width 240 with a 30 px
            // label gives x = 200.
            g.drawString(pageLabel, width - 10 - pageLabelWidth, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (drawLeftArrow) {
            // The left arrow sits 4 px left of the label. With width 240 and a 30 px label, x =
            // 240 - 14 - 34 = 192. Without numbers it sits at width - 14.
            g.drawImage(leftArrowImage, width - 14 - (showPageNumbers ? pageLabelWidth+4 : 0), 5, Graphics.TOP | Graphics.LEFT);
        }

        if (drawRightArrow) {
            // The right arrow falls inside the 10 px margin kept to the right of the page label.
            g.drawImage(rightArrowImage, width - 7, 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
    * Draw up/down arrows at the bottom, indicating that the content is scrollable
    * @param width width of canvas
    * @param height height of canvas
    * @param drawUpArrow flag to denote whether the user can hit the up arrow
    * @param drawDownArrow flag to denote whether the user can hit the down arrow
    */
    public final void drawScrollArrows(Graphics g, int width, final int height, boolean drawUpArrow, boolean drawDownArrow){

        // draw arrows, centered at bottom.  Lighten arrows in which no acton can be taken.
        
        g.setClip(0, (height - gradientImage.getHeight()), width, gradientImage.getHeight());
        // The clip set above limits the arrows to the bottom gradient strip, and it is still set
        // on return. Up is drawn at height - 14 and down at height - 7. The green images mark a
        // direction with no scrolling left.
        if (drawUpArrow)
            g.drawImage(upArrowImage, (width / 2) - 5, height - 14, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(upArrowGreenImage, (width / 2) - 5, height - 14, Graphics.TOP | Graphics.LEFT);

        if (drawDownArrow)
            g.drawImage(downArrowImage, (width / 2) - 5, height - 7, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(downArrowGreenImage, (width / 2) - 5, height - 7, Graphics.TOP | Graphics.LEFT);
    }

    /**
    * Draw labels at the bottom of the canvas
    * @param width width of canvas
    * @param height height of canvas
    * @param leftLabel label to draw on left softkey (If null, nothing is drawn)
    * @param rightLabel label to draw on right softkey (If null, nothing is drawn)
    */
    public final void drawFooterLabels(Graphics g, int width, int height, String leftLabel, String rightLabel){
        g.setColor(midlet.issue.softKeyColour);
        g.setFont(boldFont);
        // Labels are bottom-aligned by lifting them one bold-font height from the bottom edge.
        if (leftLabel != null) g.drawString(leftLabel, 5, height-(boldFontHeight), Graphics.TOP | Graphics.LEFT);
        // The right label is right-aligned 5 px from the edge, measured with the bold font it is
        // drawn in.
        if (rightLabel != null) g.drawString(rightLabel, width-5-boldFont.stringWidth(rightLabel), height-(boldFontHeight), Graphics.TOP | Graphics.LEFT);
    }

    public final int getGradientHeight() {
        return gradientImage.getHeight();
    }

    /** 
    * helper function to draw arbitrary string on Canvas 
    * @param x not used; text is always drawn starting at x = 2
    * @param y the y coordinate to begin drawing
    * @param width the width of the area to draw in
    * @param height the height of the area to draw in
    * @param s the string to draw
    * @param fontColor the colour of the text
    */
    public static void drawTextInArea(String s, Graphics g, Font font,int x, int y, int width, int height, int fontColor) {
        // The x argument is ignored. Text always starts at x = 2.
        drawWrappedText(s,g,font,2, y, width, height,fontColor,0); 

    }

    /** 
    * helper function to draw arbitrary string on Canvas 
    * @param x the x coordinate to begin drawing
    * @param y the y coordinate to begin drawing
    * @param width the width of the area to draw in
    * @param height the height of the area to draw in
    * @param s the string to draw
    * @param fontColor the colour of the text
    * @param borderWidth not used
    * @return true if an empty line was reached, false otherwise
    */
    private static boolean drawWrappedText(String s, Graphics g, Font font,int x, int y, int width, int height, int fontColor, int borderWidth) {
        
        // Any Exception or OutOfMemoryError ends drawing, and the method then returns false.
        try {



            // With startLine at 0, every line that fits is drawn.
            int startLine = 0; // this is the line we want to begin at

            
            // Empty input returns before the colour or font is changed.
            if (s == null || s.length() == 0) return false;

            if (y + height < 0) return false;

            System.out.println("Article text: " + s);
            g.setColor(fontColor);

            g.setFont(font);
            //Reject drawing blank strings
            if (s != null && !"".equals(s)) {


                int linedepth = font.getHeight();
                // Integer division drops a partial last line. For example, height 100 and
                // linedepth 13 give 7 lines.
                int maxNumLines = height/linedepth;  // max number of lines that fit in the area
                System.out.println("DrawTextInArea: height - " + height + ", linedepth - " + linedepth + ", maxNumLines: " + maxNumLines + ", starting at line: " + startLine);
                boolean startLineReached = false;
                for (int i = 0; i < maxNumLines; i++) {
                    String outputline = "";

                    
                    boolean newLineInserted = false;
                    // The search starts at 1 because s begins with the separator left by the
                    // previous substring. Starting at 0 would find that separator again.
                    int spaceIndex = s.indexOf(' ',1);
                    int eoln = s.indexOf('\n',1);
                    
                    // && binds tighter than ||. A newline ends the line when it comes before the
                    // next space, or when no space remains, since then eoln < -1 is false.
                    if (eoln != -1 && eoln < spaceIndex || (spaceIndex == -1 && eoln != -1)) {
                        newLineInserted = true;
                        spaceIndex = eoln;
                    }
                    String candidate;
                    if (spaceIndex == -1) 
                        candidate = s;
                    else 
                        candidate = s.substring(0,spaceIndex);

                    // keep adding words while the line still fits
                    while (font.stringWidth(candidate) <= width) {

                        outputline = candidate;

                        if (newLineInserted) {

                            // The newline stays at the front of s. The next search from index 1
                            // skips it, and trim removes it from the output.
                            s = s.substring(spaceIndex); // continue with the rest of the string
                            break;
                        }
                        if (spaceIndex == -1)  {
                            s = "";
                            break;
                        }

                        // s keeps its leading space, so the next candidate includes the space
                        // between words.
                        s = s.substring(spaceIndex);
                        spaceIndex = s.indexOf(' ', 1);
                        eoln = s.indexOf('\n',1);
                        if (eoln != -1 && eoln < spaceIndex || (spaceIndex == -1 && eoln != -1)) {
                            newLineInserted = true;
                            spaceIndex = eoln;
                        }

                        if (spaceIndex == -1)  candidate = candidate + s;
                        else candidate = candidate + s.substring(0,spaceIndex);


                    }

                    int charIndex = 0;

                    if (outputline.length() == 0) {// can't fit even one word, try one character at a time
                        // Characters are added while the line still fits the width. At least the
                        // final character of s is left for the next line.
                        while (charIndex < (s.length()-1) && font.stringWidth(outputline + s.charAt(charIndex)) <= width) {
                            outputline = outputline + s.charAt(charIndex++);
                        }
                        s = s.substring(charIndex);

                    }

                    // Trimming removes the leading space or newline carried over from the split.
                    outputline = outputline.trim();
                    System.out.println("outputlnie: " + outputline);
                    if (outputline.length() == 0) return true;
                    System.out.println("Line " + i + ":" + outputline + " - y=" + (y+i*linedepth));

                        // Lines may extend up to 3 px past the bottom of the area.
                        if (y + ((i+1)*linedepth) < (y + height + 3) && i >= startLine) {
                            g.drawString(outputline, x, y+i*linedepth, Graphics.TOP | Graphics.LEFT);
                    }

                }
                // startLineReached is never set, so this returns false.
                return startLineReached;
            }
            else {
                return true;
            }

        }

        catch (Exception e) {
            System.out.println("CanvasUtils.drawTextInArea failed to draw text: " + e.getMessage());


        }
        catch (OutOfMemoryError e) {
            System.gc();
        }
        return false;
    }

    /**
    * Get the gradient this class uses
    * @return the image
    */
    public final Image getGradientImage() {
        return gradientImage;
    }

    /**
     * These are raw key codes accepted as soft keys. They are checked before the game-action
     * fallback in isSoftKey.
     */
    private static final int[] leftSoftKeyCodes  = { -6, -10, -21, 21, 57345, -1, 480, 119 };
    private static final int[] rightSoftKeyCodes = { -7, -11, -22, 22, 57346, -4, 1140, 128, -19 };

    /**
    * Map a key code to a command code:
    * 100 up, 101 down, 102 left, 103 right, 104 select,
    * 105 left soft key, 106 right soft key, 0 for anything else.
    */
    public static int mapKeyToCommand(int keyCode, Canvas canvas) {


        int gameAction = 0;

        // getGameAction rejects invalid key codes with IllegalArgumentException. That case is
        // treated as no game action.
        try { gameAction = canvas.getGameAction(keyCode); } catch (Exception e) {
        }

        // Directions take priority over soft keys and select.
        switch (gameAction) {

            case Canvas.UP:     return 100;
            case Canvas.DOWN:   return 101;
            case Canvas.LEFT:   return 102;
            case Canvas.RIGHT:  return 103;
        }

        // Soft keys are checked before FIRE, so a code that is both a soft key and FIRE maps to
        // 105.
        if (isSoftKey(true, keyCode, canvas)) return 105;
        if (isSoftKey(false, keyCode, canvas))  return 106;

        // Raw key code 100 also counts as select.
        return (gameAction == Canvas.FIRE || keyCode == 100 ? 104 : 0);
    }

    private static boolean isSoftKey(boolean left, int keyCode, Canvas canvas) {

        int codes[] = (left ? leftSoftKeyCodes : rightSoftKeyCodes);

        for (int i=0; i<codes.length; i++)
            if (codes[i] == keyCode) return true;

        int gameAction;

        try { gameAction = canvas.getGameAction(keyCode); } catch (Exception e) { return false; }

        // GAME_A and GAME_C count as left soft keys, and GAME_B and GAME_D as right.
        if ((!left && (gameAction == Canvas.GAME_B || gameAction == Canvas.GAME_D)) ||
                (left && (gameAction == Canvas.GAME_A || gameAction == Canvas.GAME_C))) {
            return true;
        }
        else {
            return false;
        }
    }
}
