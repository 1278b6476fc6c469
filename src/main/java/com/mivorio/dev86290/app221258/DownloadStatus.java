/*
 * The states a cache item's download or playback can be in, each paired with a string resource.
 * getLabel resolves that resource through the Context it is given.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;

public enum DownloadStatus {
    NONE(R.string.status_none),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    PLAYING(R.string.status_playing),
    STREAMING(R.string.status_streaming),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped),
    READY(R.string.status_ready),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error);

    private final int labelId;

    DownloadStatus(int labelId) {
        this.labelId = labelId;
    }

    public final String getLabel(Context context) {
        return context.getString(labelId);
    }
}
