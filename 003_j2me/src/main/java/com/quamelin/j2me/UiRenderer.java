/*
 * Shared drawing helper that holds the static fonts, one renderer instance with the bar images,
 * and the key mapping the canvases use. The first createInstance call loads the images and binds
 * the MIDlet, whose config supplies the colours; getInstance returns null until then. getBarHeight
 * is the gradient image's height, so bar sizes on every screen follow that image. drawWrappedText
 * breaks text at spaces and newlines to fit a box, and mapKeyCode turns device key codes into the
 * fixed action numbers the screens switch on.
 */
package com.quamelin.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiRenderer {
    public static final Font smallFont = Font.getFont(
            Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int smallFontHeight = smallFont.getHeight();
    public static final Font boldFont = Font.getFont(
            Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int boldFontHeight = boldFont.getHeight();
    public static final Font largeBoldFont = Font.getFont(
            Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final int largeBoldFontHeight = largeBoldFont.getHeight();
    
    /**
     * One catch covers all the loads, so an image stays null if it, or any image loaded before it,
     * fails to load.
     */
    private Image gradient, flippedGradient, rightArrow, leftArrow, 
        upArrow, downArrow, upArrowGreyed, downArrowGreyed, gradientIcon;
    // Key codes that various devices report for the left soft key
    private static final int[] leftSoftKeyCodes = new int[] {
            -6,
            -10,
            -21,
            21,
            57345,
            -1,
            0x01e0,
            0x0077,
    };
    // Key codes that various devices report for the right soft key
    private static final int[] rightSoftKeyCodes = new int[] {
            -7,
            -11,
            -22,
            22,
            57346,
            -4,
            0x0474,
            0x0080,
            -19,
    };
    
    private QuamelinMIDlet midlet;
    
    private static UiRenderer instance = null;
    
    public static UiRenderer getInstance() {
        return instance;
    }
    
    /**
     * Later calls ignore their argument and return the first instance.
     */
    public static UiRenderer createInstance(QuamelinMIDlet midlet) {
        if (instance == null)
            instance = new UiRenderer(midlet);
        return instance;
    }
    
    private UiRenderer(QuamelinMIDlet midlet) {
        this.midlet = midlet;
        try {
            gradient = Image.createImage("/gradient.png");
            // The bottom-bar image is the top gradient rotated by 180 degrees, so its shading runs
            // the other way.
            flippedGradient = Image.createImage(
                gradient, 0, 0, gradient.getWidth(), gradient.getHeight(), 
                Sprite.TRANS_ROT180);
            leftArrow = Image.createImage("/larrow.png");
            rightArrow = Image.createImage("/rarrow.png");
            upArrow = Image.createImage("/uarrow.png");
            downArrow = Image.createImage("/darrow.png");
            upArrowGreyed = Image.createImage("/uarrowgr.png");
            downArrowGreyed = Image.createImage("/darrowgr.png");
            gradientIcon = Image.createImage("/gradicon.png");
        } catch (IOException e) {
        }
    }

    public final void drawHeader(Graphics g, int screenWidth, int screenHeight, boolean drawWebsite) {
        int nextLinePos = gradient.getHeight();
        int y = screenHeight - flippedGradient.getHeight();
        // Both images are drawn at every x from 0 up to the width, tiling them across the screen.
        for(int x = 0; x < screenWidth; x++) {
            g.drawImage(gradient, x, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(flippedGradient, x, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        // Black lines mark the lower edge of the top bar and the upper edge of the bottom bar.
        g.drawLine(0, nextLinePos - 1, screenWidth, nextLinePos - 1);
        g.drawLine(0, y, screenWidth, y);
        g.drawImage(gradientIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(boldFont);
        g.setColor(midlet.config.getSoftKeyColour());
        g.drawString(drawWebsite ? AppConfig.getSiteUrl() : midlet.config.getMagTitle(), gradientIcon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void fillBackground(Graphics g, int screenWidth, int screenHeight) {
        g.setColor(midlet.config.getBackColour());
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    public final void drawStatusBar(Graphics g, int screenWidth, boolean showLeft, boolean showRight, int articleId) {
        int articleNumberWidth = 0;
        // The "id/count" label appears only on screens wider than 200 pixels, and the left arrow
        // then moves left by its width plus 4; for example, a 30-pixel label on a 240-pixel screen
        // puts the arrow at 240 - 14 - 34 = 192.
        boolean showArticleNumber = screenWidth > 200;
        
        if (showArticleNumber) {
            String articleNumber = articleId + "/" + midlet.config.getArticleCount();
            articleNumberWidth = boldFont.stringWidth(articleNumber);
            g.setFont(boldFont);
            g.setColor(midlet.config.getSoftKeyColour());
            g.drawString(articleNumber, screenWidth - 10 - articleNumberWidth, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        if (showLeft)
            g.drawImage(leftArrow, screenWidth - 14 - 
                    (showArticleNumber ? articleNumberWidth + 4 : 0), 5, Graphics.TOP | Graphics.LEFT);

        if (showRight)
            g.drawImage(rightArrow, screenWidth - 7, 5, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void drawScrollArrows(Graphics g, int screenWidth, int screenHeight, boolean canScrollUp, boolean canScrollDown) {
        // Drawing is limited to the bottom bar; the arrows sit 14 and 7 pixels above the bottom
        // edge, 5 pixels left of centre.
        g.setClip(0, screenHeight - getBarHeight(), screenWidth, getBarHeight());
        g.drawImage(canScrollUp ? upArrow : upArrowGreyed, 
                (screenWidth / 2) - 5, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
        g.drawImage(canScrollDown ? downArrow : downArrowGreyed, 
                (screenWidth / 2) - 5, screenHeight - 7, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void drawSoftKeyLabels(Graphics g, int screenWidth, int screenHeight, String leftLabel, String rightLabel) {
        g.setColor(midlet.config.getSoftKeyColour());
        g.setFont(boldFont);
        // Labels sit one bold-font height above the bottom edge, and a null label is skipped.
        if (leftLabel != null)
            g.drawString(leftLabel, 5, screenHeight - boldFontHeight, Graphics.TOP | Graphics.LEFT);
        if (rightLabel != null)
            g.drawString(rightLabel, screenWidth - 5 - boldFont.stringWidth(rightLabel), screenHeight - boldFontHeight, Graphics.TOP | Graphics.LEFT);
    }
    
    public final int getBarHeight() {return gradient.getHeight();}
    
    public static void drawWrappedText(String text, Graphics g, Font f, int x, int y,
            int width, int height, int textColour) {
        drawWrappedTextLines(text, g, f, x, y, width, height, textColour, 0);
    }
    
    private static boolean drawWrappedTextLines(String text, Graphics g, Font f, int x, int y,
            int width, int height, int textColour, int skipLines) {
        try {
			if ((text == null)||(text.length() == 0)) return false;
			// A box lying entirely above y = 0 draws nothing.
			if (y+height < 0) return false;
			String buf;
			g.setColor(textColour);
			g.setFont(f);
			if (text == null || "".equals(text))
				return true;
			int fontHeight = f.getHeight();
			// Lines that fit in the box; the loop runs skipLines more times so skipped lines are
			// still taken out of the text.
			int lines = height / fontHeight;
			boolean done = false;
			for(int i = 0; i < lines+skipLines; i++) {
				String line = "";
				// Searching from index 1 passes over the space or newline that the previous cut
				// left at the front of text.
				int space = text.indexOf(' ', 1);
				int newline = text.indexOf('\n', 1);
				boolean newlineFound = false;
				// A newline ends the line when it comes before the next space, or when no space is
				// left.
				if (((newline != -1) && (newline < space)) || ((space == -1) && (newline != -1))) {
					newlineFound = true;
					space = newline;
				}
				buf = space == -1 ? text : text.substring(0, space);
				// Words are added while the line still fits, and the leading delimiter kept in
				// text is trimmed before drawing. Example: for "the quick brown" with room for
				// "the quick" only, the loop takes "the", then "the quick", stops at "the quick
				// brown", and leaves " brown" for the next line.
				while (f.stringWidth(buf) <= width) {
					line = buf;
					if (newlineFound) {
						text = text.substring(space);
						break;
					} else {
					    if (space == -1) {
					        text = "";
					        break;
					    }

                        text = text.substring(space);
                        space = text.indexOf(' ', 1);
                        int tmpNewline;
                        if (((tmpNewline = text.indexOf('\n', 1)) != -1) && (tmpNewline < space) || ((space == -1) && (tmpNewline != -1))) {
                            newlineFound = true;
                            space = tmpNewline;
                        }

                        buf = line + (space == -1 ? text : text.substring(0, space));
					}
				}
				if (line.length() == 0) {
				    // A single word wider than the line: break it by characters
				    int j = 0;
					// The last character is never taken here, so at least one character remains
					// for the next line.
					while ((j < text.length()-1) && (f.stringWidth(line + text.charAt(j)) <= width))
						line += text.charAt(j++);
					text = text.substring(j);
				}
				buf = line.trim();
				// An empty line means the text is used up, which returns true.
				if (buf.length() == 0)
				    return true;
		        // A line is drawn only after the skipped lines, and only if its bottom stays
		        // within 3 pixels below the box.
		        if (((y + (i - skipLines + 1) * fontHeight) < y + height + 3) &&	(i >= skipLines))
						g.drawString(buf, x, y + ((i - skipLines) * fontHeight), Graphics.TOP | Graphics.LEFT);
			}
			// Running out of lines before the text ends returns false.
			return done;
        } catch (java.lang.Exception se) {
			return false;
        } catch (OutOfMemoryError oome) {
			// Running out of memory triggers a collection and returns false, as other failures do.
			System.gc();
			return false;
		}
    }
    
    public final Image getGradient() {return gradient;}

    /**
     * Maps a key code to an action: 100 up, 101 down, 102 left, 103 right,
     * 104 fire, 105 left soft key, 106 right soft key, 0 none.
     */
    public static int mapKeyCode(int keyCode, Canvas canvas) {
        int gameAction = 0;
        try {
            // getGameAction throws for a key code the device does not recognise; gameAction then
            // stays 0, and only the soft-key tables and the raw code 100 can still match.
            gameAction = canvas.getGameAction(keyCode);
            switch (gameAction) {
            case Canvas.UP:
                return 100;
            case Canvas.LEFT:
                return 102;
            case Canvas.RIGHT:
                return 103;
            case Canvas.DOWN:
                return 101;
            }
        } catch (Exception ex) {
        }

        // Soft keys are tested after the direction game actions and before fire.
        if (isLeftSoftKey(keyCode, canvas))
            return 105;
        
        if (isRightSoftKey(keyCode, canvas))
            return 106;

        // A raw key code of 100 is also treated as fire.
        if ( gameAction == Canvas.FIRE || keyCode == 100)
            return 104;

        return 0;
    }
    
    private static boolean isRightSoftKey(int keyCode, Canvas canvas) {
        return matchesSoftKey(false, keyCode, canvas);
    }
    
    private static boolean isLeftSoftKey(int keyCode, Canvas canvas) {
        return matchesSoftKey(true, keyCode, canvas);
    }

    private static boolean matchesSoftKey(boolean leftSoftKey, int keyCode, Canvas canvas) {
        int[] codes = leftSoftKey ? leftSoftKeyCodes : rightSoftKeyCodes;
        
        for (int i = 0; i < codes.length; ++i)
            if (codes[i] == keyCode)
                return true;
        
        try {
            int gameAction = canvas.getGameAction(keyCode);
            
            // Codes not in the tables still count when their game action is GAME_A or GAME_C for
            // the left key, or GAME_B or GAME_D for the right.
            return ((!leftSoftKey && (gameAction == Canvas.GAME_B || gameAction == Canvas.GAME_D)) ||
                    (leftSoftKey && (gameAction == Canvas.GAME_A || gameAction == Canvas.GAME_C)));
        } catch (Exception ex) {
        }

        return false;    
    }
}
