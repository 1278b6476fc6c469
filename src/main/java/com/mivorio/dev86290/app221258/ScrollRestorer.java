/*
 * Scrolls the held ScrollView vertically to the activity's trackInfoScrollY when run, with the
 * horizontal offset fixed at zero.
 */
package com.mivorio.dev86290.app221258;

import android.widget.ScrollView;

/**
 * Runnable that restores the track info scroll position.
 */
final class ScrollRestorer implements Runnable {
    final Podcast3026 podcast;
    final ScrollView view;

    ScrollRestorer(Podcast3026 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
