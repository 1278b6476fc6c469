/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, matching
 * what the button listener does on a click.
 */
package com.mivorio.dev86290.app221258;

import android.content.DialogInterface;

/**
 * Cancel listener for track info dialog.
 */
final class TrackInfoDismissListener implements DialogInterface.OnCancelListener {
    final Podcast3026 podcast;

    TrackInfoDismissListener(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
