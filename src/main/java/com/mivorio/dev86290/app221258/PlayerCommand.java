/*
 * Lists each player call with the states it may be made in, and whether it changes playback. Both
 * are fixed when the constant is built and read through isTracked and isAllowedIn.
 */
package com.mivorio.dev86290.app221258;

import static com.mivorio.dev86290.app221258.MediaPlayerState.*;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The calls MediaPlayerWrapper makes on its player, each with the player states it is valid in
 * (the MediaPlayer state table). Tracked commands act on playback; queries and settings are not
 * tracked.
 */
enum PlayerCommand {
    /**
     * NONE has no states, so isAllowedIn is false for every state.
     */
    NONE(false),
    SET_VOLUME(false, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    SET_LOOPING(false, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    IS_PLAYING(false, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    /**
     * This matches IS_PLAYING except PREPARING is left out.
     */
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    SET_DATA_SOURCE(true, IDLE),
    /**
     * A stopped player must be prepared again, so STOPPED is allowed here.
     */
    PREPARE_ASYNC(true, INITIALIZED, STOPPED),
    START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * RESET is refused only in RELEASED.
     */
    RESET(true, IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED);

    private final boolean tracked;
    /**
     * Each constant has its own set, filled once by the constructor.
     */
    private final EnumSet<MediaPlayerState> states = EnumSet.noneOf(MediaPlayerState.class);

    PlayerCommand(boolean tracked, MediaPlayerState... states) {
        this.tracked = tracked;
        this.states.addAll(Arrays.asList(states));
    }

    final boolean isTracked() {
        return this.tracked;
    }

    final boolean isAllowedIn(MediaPlayerState state) {
        return this.states.contains(state);
    }
}
