/*
 * How a media item is played: streamed, or downloaded before playback.
 */
package com.mivorio.dev86290.app221258;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
