/*
 * Run repeatedly on the list screen, this copies the audio service's current position into the
 * position bar and the time view.
 */
package com.mivorio.dev86290.app221258;

/**
 * Shows the audio service's position in the list screen's position bar and time view while the
 * service plays this screen's playlist.
 */
final class UpdateRunnable implements Runnable {
    final Podcast3026 podcast;

    UpdateRunnable(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Without a position bar, or when the service is not playing this screen's playlist,
        // nothing is read or updated.
        if (podcast.positionBar != null && podcast.isPlaylistPlaying()) {
            // The same position value drives both the bar progress and the text given to
            // formatMillis, so the two always agree.
            int position = podcast.audioService.getCurrentPosition();
            podcast.positionBar.setProgress(position);
            if (podcast.currentTimeView != null) {
                podcast.currentTimeView.setText(FormatUtils.formatMillis(position));
            }
        }
    }
}
