/*
 * Reads the issue settings from the application properties in the constructor and keeps them in
 * package fields for the canvases and threads. Author, title and date default to empty strings;
 * colours, transition choices and the article count are required integers; titles may be null. The
 * get-more address is read on first use, and smsPrefix is left for its user to fill.
 */
package com.quamelin.j2me;

import javax.microedition.midlet.MIDlet;

/**
 * Full magazine parameters derived from the jad file.
 *
 */
public final class MagazineInfo {

    String author;
    String date;
    String title;
    private String moreUrl;
    String smsPrefix;
    int backColour;
    int textColour;
    int softKeyColour;
    int highlightColour;
    int transitionSet = 0;
    int transition = 0;
    int articleCount;
    String[] articleTitles;
    MIDlet midlet;

    public MagazineInfo(MIDlet midlet) {
        this.midlet = midlet;

        author = midlet.getAppProperty("quamelin-author");
        if (author == null) {
            author = "";
        }
        title = midlet.getAppProperty("quamelin-magtitle");
        if (title == null) {
            title = "";
        }
        date = midlet.getAppProperty("quamelin-date");
        if (date == null) {
            date = "";
        }

        // these properties are not optional
        backColour = Integer.parseInt(midlet.getAppProperty("quamelin-backcolour"));
        textColour = Integer.parseInt(midlet.getAppProperty("quamelin-textcolour"));
        softKeyColour = Integer.parseInt(midlet.getAppProperty("quamelin-softkeycolour"));
        highlightColour = Integer.parseInt(midlet.getAppProperty("quamelin-highlightcolour"));
        transitionSet = Integer.parseInt(midlet.getAppProperty("quamelin-transitionset"));
        transition = Integer.parseInt(midlet.getAppProperty("quamelin-transition"));

        articleCount = Integer.parseInt(midlet.getAppProperty("quamelin-articles"));

        // One entry per article; a missing title stays null. A present one is turned into bytes
        // with the platform default encoding and decoded as UTF-8, and on any exception the value
        // read keeps its place.
        articleTitles = new String[articleCount];
        for (int i = 0; i < articleCount; i++) {
            articleTitles[i] = midlet.getAppProperty("quamelin-s" + i + "-title");
            try {
                if (articleTitles[i] != null) {
                    articleTitles[i] = new String(articleTitles[i].getBytes(), "UTF-8");
                }
            } catch (Exception ex) {
            }
        }
    }

    public final String getMoreUrl() {
        // Read on first use and cached. It stays null when the jad has no "quamelin-getmore".
        if (moreUrl == null) {
            moreUrl = midlet.getAppProperty("quamelin-getmore");
        }
        return moreUrl;
    }

}
