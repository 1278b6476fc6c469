/*
 * Updates the episode's seek bar and current-time text from the playback service's position while
 * it plays or is paused. While playing, it posts episode.progressUpdater on the seek bar again
 * after 1000 ms, which keeps a one-second loop going when that field holds this runnable. Pausing
 * or stopping ends that loop.
 */
package com.mivorio.dev86290.app221258;

final class ProgressRunnable implements Runnable {
    final Podcast3026_Episode episode;

    ProgressRunnable(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                // Only the track shown on this screen moves the bar; if the service holds another
                // playlist or index, the bar is left alone.
                boolean current = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) &&
                        episode.audioService.getCurrentIndex() == episode.trackIndex;
                if (current) {
                    int progress = episode.audioService.getCurrentPosition();
                    // A position of zero or below shows 0:00 instead of being formatted.
                    if (progress > 0) {
                        episode.seekBar.setProgress(progress);
                        episode.setCurrentTime(FormatUtils.formatMillis(progress));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
