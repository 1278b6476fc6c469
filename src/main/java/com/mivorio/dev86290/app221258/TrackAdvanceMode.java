/*
 * Two ways a track change happens, told apart so that repeat handling applies only to AUTOMATIC.
 */
package com.mivorio.dev86290.app221258;

/**
 * MANUAL is a user's next; AUTOMATIC is the end of a track, where ONE_TRACK repeats the item.
 */
public enum TrackAdvanceMode {
    MANUAL,
    AUTOMATIC
}
