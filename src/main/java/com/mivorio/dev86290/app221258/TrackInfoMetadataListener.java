/*
 * Receives metadata for an item and shows track info dialog 2, built from the item's title and
 * description plus artist, album and year from the metadata.
 */
package com.mivorio.dev86290.app221258;

/**
 * Metadata listener for track info loading.
 */
final class TrackInfoMetadataListener implements MetadataListener {
    final Podcast3026 podcast;
    final AudioItem item;

    TrackInfoMetadataListener(Podcast3026 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        // A null metadata result still shows the dialog, with those three fields blank, as in the
        // fallback runnable.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.refreshTrackInfoViews();
        podcast.showingTrackInfo = true;
        podcast.hideRefreshProgress();
        // Dialog 3 is removed first and dialog 2 is shown last, after showingTrackInfo is set and
        // the views are refreshed.
        podcast.showDialog(2);
        Analytics.logView("Podcast", "Show Track Info", "MediaMetadata");
    }
}
