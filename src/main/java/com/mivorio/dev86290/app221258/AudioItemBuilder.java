/*
 * Mutable holder for AudioItem fields, which build() passes to the AudioItem constructor. The copy
 * constructor lets callers change one field, such as url, and rebuild. Strings default to "",
 * duration to 0 and the source type to URI.
 */
package com.mivorio.dev86290.app221258;

public final class AudioItemBuilder {
    String id = "";
    String url = "";
    String title = "";
    SourceType sourceType = SourceType.URI;
    String artist = "";
    String album = "";
    String artwork = "";
    int duration = 0;
    String description = "";
    String date = "";

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(AudioItem audioItem) {
        this.id = audioItem.id;
        this.url = audioItem.url;
        this.title = audioItem.title;
        this.sourceType = audioItem.sourceType;
        this.artist = audioItem.artist;
        this.album = audioItem.album;
        this.artwork = audioItem.artwork;
        this.duration = audioItem.duration;
        this.description = audioItem.description;
        this.date = audioItem.date;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
