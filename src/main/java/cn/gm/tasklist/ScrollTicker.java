/*
 * Each run redraws layout.animView, counts a step and posts layout.scrollTicker again after 70 ms,
 * until the view's position reaches the screen width minus 20 pixels.
 */
package cn.gm.tasklist;

class ScrollTicker implements Runnable {// 滚动任务
    final IntWaWebLayout layout;

    ScrollTicker(IntWaWebLayout intwawebl) {
        layout = intwawebl;
    }

    public void run() {
        // For a 1080-pixel-wide screen, ticking continues while the position is below 1060; once
        // it stops, nothing here restarts it.
        if (layout.animView.getPosition() < -20 + layout.displayMetrics.widthPixels) {
            layout.animView.postInvalidate();
            layout.stepCount++;
            layout.handler.postDelayed(layout.scrollTicker, 70);
        }
    }
}
