/*
 * Parcelable creator for Playlist: createFromParcel builds the object through Playlist(Parcel),
 * and newArray returns a Playlist array of the given size with every slot null.
 */
package com.mivorio.dev86290.app221258;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
