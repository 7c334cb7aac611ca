/*
 * With loading set, adds 5 to the cover's percent twenty times, repainting every 100 ms (100 in
 * about two seconds), then clears loading and calls showPageCanvas.
 */
package com.quamelin.j2me;

final class FadeThread extends Thread {

    private SplashCanvas cover;

    FadeThread(SplashCanvas cover) {
        this.cover = cover;
    }

    public final void run() {
        cover.loading = true;
        for (int i = 0; i < 20; i++) {
            cover.percent += 5;
            cover.repaint();
            cover.serviceRepaints();
            try {
                sleep(100);
            } catch (InterruptedException ex) {
            }
        }
        cover.loading = false;
        cover.midlet.showPageCanvas();
    }

}
