/*
 * Status values of the playlist manager. Because they are stored by name, renaming a constant
 * changes the stored text.
 */
package com.mivorio.dev86290.app221258;

/**
 * Status of the playlist manager, stored by name in its preferences and sent with its ERROR and
 * PLAYLIST_NOT_LOADED broadcasts.
 */
public enum PlaylistManagerStatus {
    UNKNOWN,
    LOADING,
    EXPANDING,
    SAVING,
    SAVED,
    EXPANDED,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    ERROR_SAVING,
    ERROR_EXPANDING,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING
}
