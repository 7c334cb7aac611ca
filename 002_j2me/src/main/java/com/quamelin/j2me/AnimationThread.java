package com.quamelin.j2me;

/**
 * Moves the article in 10-pixel steps for as long as the scroll key is held.
 */
final class AnimationThread extends Thread {

    private ArticleCanvas article;

    AnimationThread(ArticleCanvas article) {
        this.article = article;
    }

    public final void run() {
        // Makes a short tap still move one step, even if the key is released before the loop
        // starts.
        boolean firstRun = true;
        article.elapsed = 0;

        while (article.keyHeld || firstRun) {
            firstRun = false;
            if (article.scrollDown) {
                // scrollOffset is 0 at the top and negative once scrolled, so this direction stops
                // at the top.
                if (article.scrollOffset < 0) {
                    article.scrollOffset += 10;
                } else {
                    // do not scroll
                    article.scrollOffset = 0;
                    article.repaintNeeded = true;
                }
            } else {
                if (!article.textEnded || !article.canScrollMore) {
                    if (article.scrollOffset == article.margin) {
                        // redraw the frame when the offset reaches the margin
                        article.repaintNeeded = true;
                    }
                    article.scrollOffset -= 10;
                }
            }

            article.repaint();
            article.serviceRepaints();

            try {
                // Wide screens always use 10 ms steps. Smaller ones speed up: 60 ms steps until
                // elapsed passes 1000 (about 16 steps at 65 each), then 40 ms until 2000, then 10
                // ms.
                if (article.width > 230) {
                    sleep(10);
                } else {
                    if (article.elapsed < 1000) {
                        sleep(60);
                        article.elapsed += 65;
                    } else if (article.elapsed < 2000) {
                        sleep(40);
                        article.elapsed += 30;
                    } else {
                        sleep(10);
                    }
                }
            } catch (InterruptedException ex) {
            }
        }
    }
}
