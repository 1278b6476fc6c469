package com.mivorio.dev86290.app221258;

/**
 * Three repeat settings: off, the current track, or the whole list.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
