/*
 * When dialog 3 is cancelled, cancels the activity's current task with interruption allowed, hides
 * the refresh progress, clears track info and removes the dialog. With no current task it does
 * nothing.
 */
package com.mivorio.dev86290.app221258;

import android.content.DialogInterface;

/**
 * Cancel listener for track info loading dialog.
 */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3026 podcast;

    TrackInfoLoadCancelListener(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.currentTask != null) {
            podcast.currentTask.cancel(true);
            podcast.hideRefreshProgress();
            podcast.resetTrackInfo();
            podcast.removeDialog(3);
        }
    }
}
