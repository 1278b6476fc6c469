/*
 * Checked repeatedly during a playlist load, this hides the podcast screen's refresh progress as
 * soon as the playlist manager reports it is no longer loading.
 */
package com.mivorio.dev86290.app221258;

/**
 * Repeated while a playlist is being loaded: hides the refresh progress once the playlist
 * manager is no longer loading or expanding.
 */
final class PlaylistLoaderRunnable implements Runnable {
    final Podcast3026 podcast;

    PlaylistLoaderRunnable(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // While isLoading is true nothing happens, so the progress stays visible until a later run
        // sees loading finished.
        if (!Podcast3026_PlaylistManager.isLoading(podcast)) {
            podcast.hideRefreshProgress();
        }
    }
}
