/*
 * Turns a LiveStreamTask result into the track info dialog. It clears podcast's track info, then
 * takes the title and description from the playing item. Artist, album and year are always blank
 * for a stream. The views are refreshed before dialog 2 is shown.
 */
package com.mivorio.dev86290.app221258;

/**
 * Result of LiveStreamTask for track info: fills the shoutcast section from the stream's ICY
 * headers and title, then shows dialog 2, as TrackInfoMetadataListener does for files.
 */
final class LiveStreamCallback implements MetadataListener {
    final Podcast3026 podcast;
    final AudioItem item;

    LiveStreamCallback(Podcast3026 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        // Dialog 3 is removed first, so it is gone before dialog 2 opens.
        podcast.removeDialog(3);
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        // A stream that couldn't be reached leaves the shoutcast section empty, so it is hidden.
        StringBuilder text = new StringBuilder();
        // Fields come in a fixed order: now playing, station, description, genre, bitrate.
        if (metadata != null) {
            append(text, R.string.shoutcast_now_playing, metadata.getStreamTitle());
            append(text, R.string.shoutcast_station, metadata.getName());
            append(text, R.string.shoutcast_description, metadata.getDescription());
            append(text, R.string.shoutcast_genre, metadata.getGenre());
            append(text, R.string.shoutcast_bitrate, metadata.getBitrate());
        }
        podcast.trackInfoShoutcast = text.toString();
        podcast.trackInfoDescription = item.getDescription();
        // The views take the new fields before the dialog is shown.
        podcast.refreshTrackInfoViews();
        podcast.showingTrackInfo = true;
        podcast.hideRefreshProgress();
        podcast.showDialog(2);
        Analytics.logView("Podcast", "Show Track Info", "Shoutcast");
    }

    /**
     * Adds one "label: value" line for a value that is present.
     */
    private void append(StringBuilder text, int resId, String value) {
        // Null and empty values add no line. With only a name and a genre the text is two lines,
        // joined by one newline and with no trailing one.
        if (value != null && value.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(podcast.getString(resId, value));
        }
    }
}
