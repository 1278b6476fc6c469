/*
 * Starts playback of the episode in its current playMode when clicked, then logs a Play analytics
 * event for this podcast.
 */
package com.mivorio.dev86290.app221258;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast3026_Episode episode;

    PlayClickListener(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.startPlayback(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3026");
    }
}
