/*
 * Holds the MediaPlayerWrapper it was made for; MediaPlayerWrapper.getController creates one on
 * first use.
 */
package com.mivorio.dev86290.app221258;

public final class PlayerController {
    final MediaPlayerWrapper wrapper;

    public PlayerController(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }
}
