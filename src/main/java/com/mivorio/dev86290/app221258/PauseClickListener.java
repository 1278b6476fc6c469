package com.mivorio.dev86290.app221258;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final Podcast3026_Episode episode;

    PauseClickListener(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // Delegates to pausePlayback(). Unlike PlayClickListener, it logs no analytics event.
        episode.pausePlayback();
    }
}
