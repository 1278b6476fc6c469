/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays
 * of the requested size.
 */
package com.mivorio.dev86290.app221258;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CacheItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
