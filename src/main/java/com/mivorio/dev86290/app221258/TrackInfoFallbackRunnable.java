/*
 * Shows track info dialog 2 with only the item's own title and description, after removing dialog
 * 3, clearing prior info and hiding the refresh progress.
 */
package com.mivorio.dev86290.app221258;

/**
 * Fallback runnable for track info when metadata retrieval fails.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Podcast3026 podcast;
    final AudioItem item;

    TrackInfoFallbackRunnable(Podcast3026 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.resetTrackInfo();
        podcast.hideRefreshProgress();
        // Basic fallback info
        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked, so only the title and description carry
        // data.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.refreshTrackInfoViews();
        // The flag is set before showDialog, and the dialog's button and cancel listeners clear it
        // again.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.logView("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
