package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener audioFocusListener) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = audioFocusListener;
    }

    public final boolean abandonFocus() {
        // True only when the manager returns 1, the granted result.
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int durationHint) {
        // Stream type 3 is the music stream. Returns true only if focus is granted at once.
        return 1 == this.audioManager.requestAudioFocus(this, 3, durationHint);
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        // With no listener, focus changes are dropped.
        if (this.listener != null) {
            switch (focusChange) {
                // -3 is a transient loss that allows ducking. -2 and -1 are losses without
                // ducking. 0 and unknown codes are ignored.
                case -3:
                    this.listener.onFocusLost(true);
                    return;
                case -2:
                case -1:
                    this.listener.onFocusLost(false);
                    return;
                case 0:
                default:
                    return;
                case 1:
                    this.listener.onFocusGained();
                    return;
            }
        }
    }
}
