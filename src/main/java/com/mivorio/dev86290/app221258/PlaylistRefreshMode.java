/*
 * A single refresh mode, MANUAL, as an enum with no behaviour of its own.
 */
package com.mivorio.dev86290.app221258;

public enum PlaylistRefreshMode {
    MANUAL
}
