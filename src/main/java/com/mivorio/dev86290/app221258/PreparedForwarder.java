/*
 * Listens for the player finishing preparation. It sets MediaPlayerWrapper's state to PREPARED
 * first, then calls the client's prepared listener if one is set, so that listener can start
 * playback on a permitted state.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final MediaPlayerWrapper wrapper;

    PreparedForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.wrapper.setState(MediaPlayerState.PREPARED);
        if (this.wrapper.onPreparedListener != null) {
            this.wrapper.onPreparedListener.onPrepared(mediaPlayer);
        }
    }
}
