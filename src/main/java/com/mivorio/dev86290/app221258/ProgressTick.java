/*
 * Toggles the current-time text between visible and invisible on each run, using the episode's
 * started flag, so repeated runs make the text blink.
 */
package com.mivorio.dev86290.app221258;

import android.view.View;

final class ProgressTick implements Runnable {
    final Podcast3026_Episode episode;

    ProgressTick(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Blink the current time indicator
        if (episode.currentTimeText != null) {
            if (episode.started) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is used: a true value shows the text, and the next run
            // hides it.
            episode.started = !episode.started;
        }
    }
}
