/*
 * Clears the activity's showingTrackInfo flag when any button of the track info dialog is clicked,
 * whatever index is passed.
 */
package com.mivorio.dev86290.app221258;

import android.content.DialogInterface;

/**
 * OK button listener for track info dialog.
 */
final class TrackInfoButtonListener implements DialogInterface.OnClickListener {
    final Podcast3026 podcast;

    TrackInfoButtonListener(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
