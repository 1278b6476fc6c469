/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates typed AudioItem
 * arrays when lists are unparcelled.
 */
package com.mivorio.dev86290.app221258;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
