/*
 * Reads the magazine's settings once, at construction, through the MIDlet's getAppProperty, and
 * keeps them for the screens to read through getters. Missing text values fall back to defaults.
 * The colour, transition and article-count properties are parsed as integers, so they must be
 * present and numeric or the constructor throws. Article titles go into an array sized by that
 * count, while the get-more link and SMS number are read on first request and then cached.
 */
package com.quamelin.j2me;

import javax.microedition.midlet.MIDlet;

public final class AppConfig {
    private String author, magTitle, date, getMoreUrl, smsNumber;
    private int backColour, textColour, softKeyColour, highlightColour,
        articleCount;
    private int transitionSet = 0, transition = 0;
    private String[] articleTitles;
    
    /**
     * Kept so getGetMoreUrl and getSmsNumber can read their properties after construction.
     */
    private MIDlet midlet;
    
    public AppConfig(MIDlet midlet) {
        this.midlet = midlet;
        author = midlet.getAppProperty("quamelin-author");
        if (author == null)
            author = "";
        magTitle = midlet.getAppProperty("quamelin-magtitle");
        if (magTitle == null)
            magTitle = "PocketMag";
        date = midlet.getAppProperty("quamelin-date");
        if (date == null)
            date = "";
        backColour = Integer.parseInt(midlet.getAppProperty("quamelin-backcolour"));
        textColour = Integer.parseInt(midlet.getAppProperty("quamelin-textcolour"));
        softKeyColour = Integer.parseInt(midlet.getAppProperty("quamelin-softkeycolour"));
        highlightColour = Integer.parseInt(midlet.getAppProperty("quamelin-highlightcolour"));
        transitionSet = Integer.parseInt(midlet.getAppProperty("quamelin-transitionset"));
        transition = Integer.parseInt(midlet.getAppProperty("quamelin-transition"));
        articleCount = Integer.parseInt(midlet.getAppProperty("quamelin-articles"));
        articleTitles = new String[articleCount];
        for (int i = 0; i < articleCount; ++i) {
            // A missing title leaves a null slot, which the decoding step skips and
            // getArticleTitle returns as null.
            articleTitles[i] = midlet.getAppProperty("quamelin-s" + i + "-title");
            // Re-decode the title's bytes as UTF-8
            try {
                if (articleTitles[i] != null) {
                    // getBytes uses the platform default encoding; if decoding fails, the
                    // exception is swallowed and the title stays as first read.
                    articleTitles[i] = new String(articleTitles[i].getBytes(), "UTF-8");
                }
            } catch (Exception ex) {
            }
        }
    }

    public static String getSiteUrl() {
        return "www.pocketmag.example";
    }

    public final String getAuthor() {return author;}
    public final int getBackColour() {return backColour;}
    public final String getDate() {return date;}
    public final String getMagTitle() {return magTitle;}
    public final int getTextColour() {return textColour;}
    public final int getSoftKeyColour() {return softKeyColour;}
    public final int getHighlightColour() {return highlightColour;}
    public final int getArticleCount() {return articleCount;}
    public final String getArticleTitle(int i) {
        // An index at or past the array length gives null; a negative index is not checked and
        // throws.
        if (articleTitles != null && articleTitles.length > i)
            return articleTitles[i];
        return null;
    }
    
    public final String getGetMoreUrl() {
        // A null result is cached as null, so an absent property is looked up again on every call.
        if (getMoreUrl == null)
            getMoreUrl = midlet.getAppProperty("quamelin-getmore");
        return getMoreUrl;
    }
    
    public final String getSmsNumber() {
        if (smsNumber == null)
            smsNumber = midlet.getAppProperty("quamelin-sms");
        return smsNumber;
    }

    public final int getTransitionSet() {
        return transitionSet;
    }
    
    public final int getTransition() {
        return transition;
    }
}
