/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded. It sets no track
 * info fields and opens no info dialog.
 */
package com.mivorio.dev86290.app221258;

import android.widget.Toast;

/**
 * Error runnable for track info.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Podcast3026 podcast;

    TrackInfoErrorRunnable(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
