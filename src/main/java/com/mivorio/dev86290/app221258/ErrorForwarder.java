/*
 * Listens for player errors. It moves MediaPlayerWrapper into ERROR, then returns whatever the
 * client's error listener returns. With no client listener it returns false, and Android then
 * calls the completion listener, so CompletionForwarder moves the state on to PLAYBACK_COMPLETED.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper wrapper;

    ErrorForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.wrapper.setState(MediaPlayerState.ERROR);
        if (this.wrapper.onErrorListener != null) {
            return this.wrapper.onErrorListener.onError(mediaPlayer, what, extra);
        }
        return false;
    }
}
