/*
 * Names the states the wrapper records; PlayerCommand.isAllowedIn checks each call against them.
 */
package com.mivorio.dev86290.app221258;

/**
 * MediaPlayer has no public state getter, so the wrapper tracks these states itself.
 */
public enum MediaPlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
}
