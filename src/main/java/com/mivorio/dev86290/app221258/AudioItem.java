/*
 * An immutable value built once from an AudioItemBuilder or a Parcel; every field is final and
 * there are no setters. writeToParcel and the Parcel constructor list the fields in the same
 * order, with SourceType sent by name. Identity is by id alone, so two items with different urls
 * can still be the same item. Several getters are aliases of one field: url, source type and date
 * each have two.
 */
package com.mivorio.dev86290.app221258;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. Built with AudioItemBuilder; the duration is in seconds.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    /**
     * One shared instance that empty() returns where no item is set, so holders avoid null.
     */
    private static final AudioItem EMPTY = new AudioItem(new AudioItemBuilder());

    final String id;
    final String url;
    final String title;
    final SourceType sourceType;
    final String artist;
    final String album;
    final String artwork;
    final int duration;
    final String description;
    final String date;

    AudioItem(AudioItemBuilder builder) {
        this.id = builder.id;
        this.url = builder.url;
        this.title = builder.title;
        this.sourceType = builder.sourceType;
        this.artist = builder.artist;
        this.album = builder.album;
        this.artwork = builder.artwork;
        this.duration = builder.duration;
        // An empty description is no description, which the screens show as such.
        this.description = builder.description == null || builder.description.length() == 0 ? null : builder.description;
        this.date = builder.date;
    }

    AudioItem(Parcel parcel) {
        this.id = parcel.readString();
        this.url = parcel.readString();
        this.title = parcel.readString();
        // Must follow writeToParcel's order exactly; the type comes back from its written name.
        this.sourceType = SourceType.valueOf(parcel.readString());
        this.artist = parcel.readString();
        this.album = parcel.readString();
        this.artwork = parcel.readString();
        this.duration = parcel.readInt();
        // A null description survives the parcel trip as null, since the builder constructor has
        // already turned "" into null.
        this.description = parcel.readString();
        this.date = parcel.readString();
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public final String getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }

    public final String getTitle() {
        return title;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getArtwork() {
        return artwork;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getDescription() {
        return description;
    }

    public final String getDate() {
        return date;
    }

    /** The item's date stands for its year in share texts. */
    public final String getYear() {
        return date;
    }

    public final SourceType getMediaType() {
        return sourceType;
    }

    public final SourceType getSource() {
        return sourceType;
    }

    public final String getStreamUrl() {
        return url;
    }

    public final boolean isRemote() {
        return !sourceType.isLocal() && url != null
                && (url.regionMatches(true, 0, "http:", 0, 5) || url.regionMatches(true, 0, "https:", 0, 6)
                || url.regionMatches(true, 0, "rtsp:", 0, 5));
    }

    public final boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public final boolean isLocalFile() {
        return sourceType == SourceType.FILE;
    }

    public final boolean isLocal() {
        return sourceType.isLocal();
    }

    public final boolean isDownloadable() {
        // Only URI items with a remote scheme qualify; a live or asset item with an http url is
        // never downloadable.
        return sourceType == SourceType.URI && isRemote();
    }

    public final boolean isUnavailable() {
        // Both null and "" count as unavailable.
        return url == null || url.length() == 0;
    }

    /** Same id: an item rebuilt with the stream URL it resolved to is still the same item. */
    public final boolean isSameItem(AudioItem other) {
        return other != null && equal(id, other.id);
    }

    public final boolean isSameAs(AudioItem other) {
        return isSameItem(other);
    }

    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // Two nulls match because a == b; a null and a non-null never match, in either order.
        return a == b || (a != null && a.isSameItem(b));
    }

    private static boolean equal(String a, String b) {
        // Two null ids are equal, so items that have no id all match each other.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(title);
        parcel.writeString(sourceType.name());
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(artwork);
        parcel.writeInt(duration);
        parcel.writeString(description);
        parcel.writeString(date);
    }
}
