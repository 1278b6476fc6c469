/*
 * Playback states; AudioServiceConnection treats Preparing, Playing and Paused as active.
 */
package com.mivorio.dev86290.app221258;

enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
