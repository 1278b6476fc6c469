/*
 * Holder for track info. One constructor fills artist, album and year from a
 * MediaMetadataRetriever. The package-private fields let the other readers set name, genre,
 * description, bitrate and streamTitle directly. The getters only return the fields.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaMetadataRetriever;

/**
 * Track info read by UrlInfoTask and AssetInfoTask (tags of the file) or by LiveStreamTask (ICY
 * headers and the in-band stream title). Fields not found stay null.
 */
final class TrackMetadata {
    String artist;
    String album;
    String year;
    String name;
    String genre;
    String description;
    String bitrate;
    String streamTitle;

    /**
     * Leaves every field null, for callers that set the fields themselves.
     */
    TrackMetadata() {
    }

    /**
     * Only artist, album and year are read here, and the other fields stay null.
     */
    TrackMetadata(MediaMetadataRetriever retriever) {
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // Without a year tag the year is taken from the date, which starts with it (yyyyMMdd...).
        if (year == null) {
            String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // Example: a date "20120315T000000" gives "2012". A date of four characters or fewer,
            // such as "2012", is kept whole, and a missing date leaves year null.
            year = date != null && date.length() > 4 ? date.substring(0, 4) : date;
        }
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }

    public final String getName() {
        return name;
    }

    public final String getGenre() {
        return genre;
    }

    public final String getDescription() {
        return description;
    }

    public final String getBitrate() {
        return bitrate;
    }

    public final String getStreamTitle() {
        return streamTitle;
    }
}
