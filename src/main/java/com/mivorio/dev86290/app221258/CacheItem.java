/*
 * An immutable cache entry, built from a CacheItemBuilder or read back from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: id, path, state name,
 * then pinned as 1 or 0.
 */
package com.mivorio.dev86290.app221258;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry. pinned means the downloaded file is kept in the cache.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * One shared instance built from a fresh builder, so it carries the builder's defaults;
     * empty() always returns this same object.
     */
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    final int id;
    final String path;
    final DownloadStatus state;
    final boolean pinned;

    CacheItem(CacheItemBuilder builder) {
        this.id = builder.id;
        this.path = builder.path;
        this.state = builder.state;
        this.pinned = builder.pinned;
    }

    CacheItem(Parcel parcel) {
        this.id = parcel.readInt();
        this.path = parcel.readString();
        String state = parcel.readString();
        // A null state is written as a null string and read back as null, which getStatus reports
        // as NONE; a name that matches no constant makes valueOf throw.
        this.state = state != null ? DownloadStatus.valueOf(state) : null;
        this.pinned = parcel.readInt() != 0;
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public final int getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isCached() {
        return pinned;
    }

    public final DownloadStatus getStatus() {
        return state != null ? state : DownloadStatus.NONE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(path);
        parcel.writeString(state != null ? state.name() : null);
        parcel.writeInt(pinned ? 1 : 0);
    }
}
