package com.quamelin.j2me;

/**
 * Moves the article in 10-pixel steps for as long as the scroll key is held.
 */
final class AnimationThread extends Thread {

    private PageCanvas article;

    AnimationThread(PageCanvas article) {
        this.article = article;
    }

    public final void run() {
        // Makes a short tap still move one step, even if the key is released before the loop
        // starts.
        boolean firstRun = true;
        article.scrollSpeed = 0;

        while (article.scrolling || firstRun) {
            firstRun = false;
            if (article.scrollUp) {
                // scrollOffset is 0 at the top and negative once scrolled, so this direction stops
                // at the top.
                if (article.scrollOffset < 0) {
                    article.scrollOffset += 10;
                } else {
                    // do not scroll
                    article.scrollOffset = 0;
                    article.needsRedraw = true;
                }
            } else {
                if (!article.textEnded || !article.contentFits) {
                    if (article.scrollOffset == article.statusBarHeight) {
                        // redraw the frame when the offset reaches the margin
                        article.needsRedraw = true;
                    }
                    article.scrollOffset -= 10;
                }
            }

            article.repaint();
            article.serviceRepaints();

            try {
                // Wide screens always use 10 ms steps. Smaller ones speed up: 60 ms steps until
                // scrollSpeed passes 1000 (about 16 steps at 65 each), then 40 ms until 2000, then 10
                // ms.
                if (article.canvasWidth > 230) {
                    sleep(10);
                } else {
                    if (article.scrollSpeed < 1000) {
                        sleep(60);
                        article.scrollSpeed += 65;
                    } else if (article.scrollSpeed < 2000) {
                        sleep(40);
                        article.scrollSpeed += 30;
                    } else {
                        sleep(10);
                    }
                }
            } catch (InterruptedException ex) {
            }
        }
    }
}
