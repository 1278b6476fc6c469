/*
 * Three focus states: no focus without ducking, no focus with ducking allowed, and focused.
 */
package com.mivorio.dev86290.app221258;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
