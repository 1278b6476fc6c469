/*
 * Wraps the system AudioManager to request and release audio focus on the music stream, and turns
 * focus-change codes into AudioFocusListener calls. The helper itself is the registered listener,
 * so abandonFocus must be called on the same instance that requested focus.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener audioFocusListener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = audioFocusListener;
    }

    public final boolean abandonFocus() {
        // True only when the system reports the release as granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * durationHint is passed straight through and should be one of AudioManager's AUDIOFOCUS_GAIN
     * constants.
     */
    public final boolean requestFocus(int durationHint) {
        // Returns true only if focus is granted at once.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With no listener set, every focus change is dropped.
        if (this.listener != null) {
            switch (focusChange) {
                // Each loss says whether ducking is allowed. Unknown codes are ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.listener.onFocusLost(false);
                    return;
                case AudioManager.AUDIOFOCUS_NONE:
                default:
                    return;
                // Only the plain GAIN code reports a gain; transient gain codes fall to the
                // default branch and are ignored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    return;
            }
        }
    }
}
