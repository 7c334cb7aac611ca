/*
 * Shows one article at a time in full-screen mode. loadArticle reads the image and text resources
 * for an index, and paint draws the themed frame, the centred image, the caption and body text
 * that is wrapped to the screen width only as it comes into view. Key presses step between
 * articles, start an AnimationThread for scrolling or open an OptionsMenu, whose commands come
 * back through commandAction to share by SMS, open the Twitter or get-more address, or show the
 * cover. The flags repaintNeeded, textEnded, imageLoading and showingMenu are shared between
 * loadArticle, the key handlers and paint.
 */
package com.quamelin.j2me;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.quamelin.j2me.transition.SlideTransition;
import com.quamelin.j2me.transition.TileTransition;
import com.quamelin.j2me.transition.Transition;

/**
 * Canvas to load and show the article image and text.
 *
 */
public final class ArticleCanvas extends Canvas implements CommandListener {

    private QuamelinMIDlet midlet;
    /**
     * Current article, from 0 to info.articleCount - 1; keyPressed changes it only inside that
     * range and then calls loadArticle.
     */
    private int index = 0;
    MagazineInfo info;
    private Image image;
    private String caption;
    private String text;
    private Theme theme;
    private TextBox numberBox;
    /**
     * When true, the next paint redraws the background, frame, soft keys and pager; paint clears
     * it, and loadArticle, showNotify and opening the menu set it.
     */
    boolean repaintNeeded = true;
    /**
     * Set once the text has been wrapped to its end, or at load when the article has no text; each
     * wrapping pass in paint clears it first, and it decides the down arrow.
     */
    boolean textEnded = false;
    public int width;
    public int height;
    public int margin;
    /**
     * Added to the content's top y, so zero shows the start of the article and negative values
     * move it up; the up arrow is shown only while it is below zero.
     */
    int scrollOffset;
    /**
     * The menu commands are matched by identity in commandAction, so these same instances are the
     * ones handed to OptionsMenu.
     */
    private Command shareCommand = new Command("Share", Command.ITEM, 0);
    private Command twitterCommand = new Command("Twitter", Command.ITEM, 0);
    private Command moreCommand = new Command("Get More", Command.ITEM, 0);
    private Command aboutCommand = new Command("About", Command.ITEM, 0);
    private OptionsMenu optionsMenu;
    boolean showingMenu;
    /**
     * Cache of wrapped rows in screen order: the row paint reaches at lineIndex is element
     * lineIndex. Null when the article has no text, which makes paint skip the text block.
     */
    private Vector lines;
    /**
     * One-element holder for the text not yet wrapped; each row cut in paint is removed from its
     * front.
     */
    private String[] pendingText;
    boolean scrollDown = false;
    boolean keyHeld = false;
    int elapsed = 0;
    /**
     * Set by paint: true while the bottom of the last drawn image or caption lies above the bottom
     * margin.
     */
    boolean canScrollMore = false;
    /**
     * While true, paint hands all content drawing to imageLoader and returns early.
     */
    private boolean imageLoading = false;
    private Transition imageLoader;

    /**
     * Width, height and margin are read once, after switching to full-screen mode so getWidth and
     * getHeight report the whole screen.
     */
    public ArticleCanvas(QuamelinMIDlet midlet, MagazineInfo info) {
        this.midlet = midlet;
        this.info = info;
        theme = Theme.load(midlet);
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        margin = theme.getMargin();

        loadArticle(0);
    }

    /** Load the article content at the given index */
    private void loadArticle(int index) {
        // Tries the JPEG resource, then the PNG one. Only an Exception from the first attempt
        // leads to the PNG attempt; any other Throwable, such as an OutOfMemoryError, leaves the
        // article without an image.
        try {
            image = Image.createImage("/image" + index + ".jpg");
        } catch (Exception ex) {
            try {
                image = Image.createImage("/image" + index + ".png");
            } catch (Throwable ex2) {
                image = null;
            }
        } catch (Throwable ex) {
            image = null;
        }

        // Null when there are no titles, too few of them, or the entry itself is null, so paint
        // skips the caption block.
        caption = (info.articleTitles != null && info.articleTitles.length > index) ? info.articleTitles[index] : null;

        // load the article data
        try {
            InputStream istream = getClass().getResourceAsStream("/text" + index);
            if (istream != null) {
                // Reads to the end of the stream, decoding as UTF-8. A missing resource or any
                // exception leaves the article without text.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[512];
                for (int n = istream.read(data); n != -1; n = istream.read(data)) {
                    out.write(data, 0, n);
                }
                istream.close();
                text = new String(out.toByteArray(), "UTF-8");
            } else {
                text = null;
            }
        } catch (Exception ex) {
            text = null;
        }

        // Empty text counts as already ended, so paint draws no text rows and the down arrow
        // depends only on the image and caption.
        if (text == null || text.length() == 0) {
            textEnded = true;
            lines = null;
            pendingText = new String[]{""};
        } else {
            lines = new Vector(100);
            pendingText = text == null ? new String[]{""} : new String[]{text};
        }

        // Each article starts unscrolled with a full redraw of the frame.
        scrollOffset = 0;
        repaintNeeded = true;

        // Without an image the article is painted at once. With one, a transition is chosen by
        // info.transitionSet (0 gives the slide, any other value the tile) and draws alone until
        // onImageLoaded clears imageLoading.
        if (image == null) {
            repaint();
            serviceRepaints();
        } else {
            imageLoading = true;

            if (info.transitionSet == 0) {
                imageLoader = new SlideTransition();
            } else {
                imageLoader = new TileTransition();
            }
            imageLoader.begin(this, image, info.transition);
        }

        // Asks the VM to reclaim the previous article's image, text and wrapped rows, which the
        // assignments above have let go.
        System.gc();
    }

    /**
     * Ends the transition phase so the next paint draws the full article content.
     */
    public final void onImageLoaded() {
        imageLoading = false;
        repaint();
        serviceRepaints();
    }

    /**
     * Draws in two layers: the chrome only when repaintNeeded is set, then, unless the image
     * transition is running, the content area clipped between the top and bottom margins.
     */
    protected final void paint(Graphics g) {
        if (repaintNeeded) {
            g.setClip(0, 0, width, height);

            // background
            theme.drawBackground(g, width, height);

            // articles frame
            theme.drawFrame(g, width, height, false);

            if (showingMenu) {
                theme.drawSoftKeys(g, width, height, "Select", "Cancel");
            } else {
                theme.drawSoftKeys(g, width, height, "Options", "Exit");
            }

            repaintNeeded = false;

            // page counter
            theme.drawPager(g, width, index > 0, index < info.articleCount - 1, index + 1);

            repaintNeeded = false;
        }

        // The transition draws over the chrome just drawn; no content appears until onImageLoaded.
        if (imageLoading) {
            // draw the image loading transition
            imageLoader.paint(g);
            return;
        }

        // article content area
        g.setClip(0, margin, width, height - (margin << 1) + 1);

        // The clip set just above limits this clear and all later drawing to the content area;
        // with height 320 and margin 20 it starts at y 20 and is 281 pixels tall (320 - 40 + 1).
        theme.drawBackground(g, width, height);

        // Content starts one pixel below the top margin, shifted up by a negative scrollOffset.
        int y = margin + 1 + scrollOffset;

        if (image != null) {
            // Centred horizontally; an image wider than the screen gets a negative x and is cut by
            // the clip.
            g.drawImage(image, (width - image.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
            // True when the whole image is on screen above the bottom margin; a 5 pixel gap
            // follows the image.
            canScrollMore = y + image.getHeight() <= height - margin;
            y += image.getHeight() + 5;
        } else {
            canScrollMore = true;
        }

        //
        // draw the text
        //

        g.setColor(midlet.info.textColour);

        if (caption != null) {
            // The caption box is two caption rows tall but y moves down three, leaving a blank
            // row: with captionHeight 15 the box is 30 pixels and the body starts 45 pixels lower.
            // canScrollMore then follows the caption's end instead of the image's.
            Theme.drawText(caption, g, Theme.captionFont, 2, y, width - 4, Theme.captionHeight << 1, midlet.info.textColour);
            y += Theme.captionHeight * 3;

            canScrollMore = y <= height - margin;
        }

        // Text is wrapped lazily. Rows already wrapped come from the cache, and new ones are cut
        // from pendingText only when they reach the screen, until lineY passes the bottom margin.
        if (lines != null) {
            Font font = Theme.bodyFont;
            // Rows may use the screen width minus 2 and are drawn from x 2.
            int textWidth = width - 2;
            int textBottom = height - margin;
            int left = 2;
            int lineY = y;
            int lineIndex = 0;
            int lineHeight;

            try {
                lineHeight = font.getHeight();

                textEnded = false;
                g.setFont(font);

                // Rows are produced only until the next one would start below the bottom margin,
                // so no more text is wrapped than has been shown.
                while (lineY <= textBottom) {
                    String line = null;

                    // Rows above the top margin are neither fetched nor drawn. Only lineIndex
                    // advances, so it keeps matching the cache position for each row.
                    if (lineY >= theme.getMargin()) {
                        if (lines.size() > lineIndex) {
                            line = (String) lines.elementAt(lineIndex);
                        } else if (pendingText != null && pendingText[0] != null && pendingText[0].length() > 0) {
                            String nextLine = pendingText[0];
                            // wrap the next line to the available width
                            int i = nextLine == null || nextLine.trim().length() == 0 ? -1 : 1;
                            if (i == -1) {
                                nextLine = null;
                            } else {
                                // The rest is used whole as one row when it fits the width and
                                // holds no line break; otherwise it is cut below.
                                if (font.stringWidth(nextLine) > textWidth || nextLine.indexOf('\n') != -1 || nextLine.indexOf('\r') != -1) {
                                    int cursor = nextLine.indexOf('\n');
                                    if (cursor == -1) cursor = nextLine.indexOf('\r');
                                    if (cursor != -1) {
                                        // The piece up to and including the first '\n', or the
                                        // first '\r' when there is no '\n', becomes the row if it
                                        // is narrower than textWidth. The break character stays in
                                        // the cached row so the substring below consumes it, and
                                        // trim removes it when drawing.
                                        String currentLine = nextLine.substring(0, cursor + 1);
                                        if (font.stringWidth(currentLine) < textWidth) {
                                            i = currentLine.length();
                                            nextLine = currentLine;
                                        } else {
                                            // A piece too wide is word-wrapped from the start of
                                            // the remaining text, the same way as the branch
                                            // without breaks.
                                            currentLine = "";
                                            StringBuffer temp = new StringBuffer(64);
                                            cursor = 0;

                                            // Appends whole words, each with its trailing space,
                                            // while the width stays under textWidth. currentLine
                                            // keeps the last prefix that fitted. For example, if
                                            // "one two " fits but "one two three " does not, the
                                            // line is "one two ".
                                            for (i = 0; i < textWidth; i = font.stringWidth(temp.toString())) {
                                                currentLine = temp.toString();
                                                i = nextLine.indexOf(' ', cursor);
                                                if (i == -1) {
                                                    break;
                                                }
                                                i++;
                                                temp.append(nextLine.substring(cursor, i));
                                                cursor = i;
                                            }

                                            // No whole word fitted, for example one long word with
                                            // no space, so the row is cut by characters instead;
                                            // currentLine keeps the prefix before the character
                                            // that brought the width to textWidth or more.
                                            if (currentLine.length() == 0 && nextLine.length() > 0) {
                                                cursor = 0;
                                                temp = new StringBuffer(64);

                                                for (i = 0; cursor < nextLine.length() && i < textWidth; i = font.stringWidth(temp.toString())) {
                                                    currentLine = temp.toString();
                                                    temp.append(nextLine.charAt(cursor++));
                                                }
                                            }

                                            nextLine = currentLine;
                                        }
                                    } else {
                                        // Word wrapping for text with no break characters. A last
                                        // word with no trailing space is never added here: for a
                                        // too-wide "one two three" the row is "one two " and
                                        // "three" stays pending for the next row.
                                        String currentLine = "";
                                        StringBuffer temp = new StringBuffer(64);
                                        cursor = 0;

                                        for (i = 0; i < textWidth; i = font.stringWidth(temp.toString())) {
                                            currentLine = temp.toString();
                                            i = nextLine.indexOf(' ', cursor);
                                            if (i == -1) {
                                                break;
                                            }
                                            i++;
                                            temp.append(nextLine.substring(cursor, i));
                                            cursor = i;
                                        }

                                        if (currentLine.length() == 0 && nextLine.length() > 0) {
                                            cursor = 0;
                                            temp = new StringBuffer(64);

                                            for (i = 0; cursor < nextLine.length() && i < textWidth; i = font.stringWidth(temp.toString())) {
                                                currentLine = temp.toString();
                                                temp.append(nextLine.charAt(cursor++));
                                            }
                                        }

                                        nextLine = currentLine;
                                    }
                                }
                            }

                            line = nextLine;

                            if (nextLine == null) {
                                // Only whitespace is left: the text has ended.
                                textEnded = true;
                                break;
                            }
                            // The row is cached before it is cut from pendingText, so the cache
                            // and the remainder stay in step; its length covers any break
                            // character and trailing space it kept.
                            lines.addElement(nextLine);
                            pendingText[0] = pendingText[0].substring(nextLine.length());
                        } else {
                            // No cached row at this index and nothing left to wrap: the text has
                            // ended.
                            textEnded = true;
                            break;
                        }
                    }

                    // line is null only for rows above the top margin, and this same check skips
                    // them.
                    if (lineIndex >= 0 && lineY >= theme.getMargin()) {
                        g.drawString(line.trim(), left, lineY, Graphics.TOP | Graphics.LEFT);
                    }

                    lineY += lineHeight;
                    lineIndex++;
                }
            } catch (OutOfMemoryError err) {
                // Running out of memory ends this pass; rows already cached and drawn stay, and
                // the next paint continues from pendingText.
                System.gc();
            }
        }

        // Up arrow while scrolled away from the start; down arrow while text remains to be wrapped
        // or the last image or caption still reaches past the bottom margin.
        theme.drawScrollArrows(g, width, height, scrollOffset < 0, !textEnded || !canScrollMore);

        // Painted last so the menu overlays the article.
        if (showingMenu && optionsMenu != null) {
            optionsMenu.paint(g);
        }
    }

    /**
     * While the menu is open every key goes to it. Otherwise Theme.mapKey turns the code into an
     * action: 100 and 101 start the scroll animation with scrollDown true or false, 102 steps back
     * and 103 or 104 forward within range, 105 opens the options menu and 106 ends the MIDlet.
     */
    protected final void keyPressed(int code) {
        if (showingMenu && optionsMenu != null) {
            optionsMenu.keyPressed(code);
            return;
        }

        switch (Theme.mapKey(code, this)) {
            case 100:
                scrollDown = true;
                keyHeld = true;
                startAnimation();
                break;
            case 101:
                scrollDown = false;
                keyHeld = true;
                startAnimation();
                break;
            case 102:
                // previous article
                if (index > 0) {
                    // The field is updated first because paint reads it for the pager, while
                    // loadArticle uses only its parameter.
                    loadArticle(--index);
                }
                break;
            case 103:
            case 104:
                // next article
                if (index + 1 < info.articleCount) {
                    loadArticle(++index);
                }
                break;
            case 105:
                Command[] commands = new Command[4];
                commands[0] = shareCommand;
                commands[1] = twitterCommand;
                commands[2] = moreCommand;
                commands[3] = aboutCommand;

                optionsMenu = new OptionsMenu(midlet, "Options", null, commands, this);
                showingMenu = true;
                // Makes the next paint redraw the soft keys as Select and Cancel.
                repaintNeeded = true;
                optionsMenu.showNotify();

                repaint();
                serviceRepaints();
                break;
            case 106:
                midlet.notifyDestroyed();
                break;
        }
    }

    /**
     * Handles both the menu commands, matched by identity, and the number box's OK and Cancel,
     * matched by type; every menu choice first closes the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == aboutCommand) {
            // about
            showingMenu = false;

            CoverCanvas cover = new CoverCanvas(midlet, false, midlet.info);
            QuamelinMIDlet.display.setCurrent(cover);
        } else if (command == moreCommand) {
            // get more
            showingMenu = false;
            repaint();
            serviceRepaints();
            try {
                midlet.platformRequest(info.getMoreUrl());
            } catch (ConnectionNotFoundException ex) {
            }
        } else if (command == twitterCommand) {
            // send via twitter
            showingMenu = false;
            repaint();
            serviceRepaints();
            try {
                String more = info.getMoreUrl();
                String twitterUrl = "";
                // The Twitter address is built from the get-more address: the part before
                // "getmore", then "sendtwitter", then everything from ".jsp" on. For example
                // "A/getmore.jsp?id=7" gives "A/sendtwitter.jsp?id=7"; without "getmore" only the
                // ".jsp" tail is kept. This path needs a non-null get-more address.
                int i = more.indexOf("getmore");
                if (i > -1) {
                    twitterUrl = more.substring(0, i);
                    twitterUrl += "sendtwitter";
                }
                i = more.indexOf(".jsp");
                if (i > -1) {
                    twitterUrl += more.substring(i);
                }
                midlet.platformRequest(twitterUrl);
            } catch (ConnectionNotFoundException ex) {
            }
        } else if (command == shareCommand) {
            // send via sms
            showingMenu = false;
            repaint();
            serviceRepaints();
            // The box takes up to 200 characters of phone-number input.
            numberBox = new TextBox("Enter Number:", "", 200, TextField.PHONENUMBER);
            numberBox.addCommand(new Command("OK", Command.OK, 0));
            numberBox.addCommand(new Command("Cancel", Command.CANCEL, 1));
            numberBox.setCommandListener(this);
            Display display = QuamelinMIDlet.display;
            // The current screen is remembered so that OK or Cancel can return to it through
            // restoreDisplay.
            QuamelinMIDlet.previousDisplay = display.getCurrent();
            display.setCurrent(numberBox);
        } else if (command.getCommandType() == Command.OK) {
            QuamelinMIDlet.restoreDisplay();
            // numberBox is cleared after use, so a second OK finds it null and sends nothing.
            if (numberBox != null) {
                String number = numberBox.getString();
                SmsThread smsThread = new SmsThread(this, number);
                smsThread.start();
                numberBox = null;
            }
        } else if (command.getCommandType() == Command.CANCEL) {
            QuamelinMIDlet.restoreDisplay();
            numberBox = null;
        }
    }

    /**
     * On becoming visible again, for example after the number box, the chrome is redrawn too.
     */
    protected final void showNotify() {
        repaintNeeded = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Starts a new animation thread which stops when keyHeld is set to false and slowly accelerates
     * the text scrolling.
     */
    private void startAnimation() {
        AnimationThread animation = new AnimationThread(this);
        animation.start();
    }

    /**
     * Any key release clears keyHeld, whichever key was pressed.
     */
    protected final void keyReleased(int i) {
        keyHeld = false;
    }

}
