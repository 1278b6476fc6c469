/*
 * Reacts to user drags on the episode's seek bar by seeking the player, updating the time text and
 * saving the position to the cache service for the current url. Changes made by code are ignored.
 */
package com.mivorio.dev86290.app221258;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast3026_Episode episode;

    SeekListener(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean current = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) &&
                    episode.audioService.getCurrentIndex() == episode.trackIndex;
            // The player seeks only when it holds this screen's track; otherwise only the shown
            // time and the stored progress change.
            if (current) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(FormatUtils.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // empty
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // empty
    }
}
