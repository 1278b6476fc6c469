/*
 * Listens for playback completion on MediaPlayerWrapper's player. It first sets the wrapper's
 * state to PLAYBACK_COMPLETED, then passes the event on to the client's completion listener if one
 * is set, so that listener already sees the new state.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper wrapper;

    CompletionForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.wrapper.setState(MediaPlayerState.PLAYBACK_COMPLETED);
        if (this.wrapper.onCompletionListener != null) {
            this.wrapper.onCompletionListener.onCompletion(mediaPlayer);
        }
    }
}
