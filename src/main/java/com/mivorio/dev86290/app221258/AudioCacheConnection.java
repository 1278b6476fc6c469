/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and a
 * bound flag in the episode, selects a cache file, and refreshes the status, cache progress and
 * cache menu for the episode's current track. On disconnect it clears both fields.
 */
package com.mivorio.dev86290.app221258;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    final Podcast3026_Episode episode;

    AudioCacheConnection(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The bound flag is set even if getService returns null; the null check below then skips
        // all further work.
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.audioCacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.switchCache("Podcast3026_cache.dat");

            if (episode.playlist != null) {
                // Update status/cache state
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());
                    // Cache progress is loaded only when the playback service is not already
                    // playing this same track of this same playlist, the case in which
                    // ProgressRunnable drives the seek bar from the player.
                    boolean current = episode.audioService != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) &&
                            episode.audioService.getCurrentIndex() == episode.trackIndex;
                    if (!current) {
                        episode.updateCacheProgress(item.getUrl());
                    }
                }
                // Menu items are refreshed even when the track index has no item.
                episode.updateCacheMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
