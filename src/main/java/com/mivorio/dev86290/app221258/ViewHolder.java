/*
 * Holds one list row's child views, stored in the row's tag by PlaylistAdapter so recycled rows
 * skip lookups.
 */
package com.mivorio.dev86290.app221258;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView dateView;
    ImageView playMarkerView;
}
