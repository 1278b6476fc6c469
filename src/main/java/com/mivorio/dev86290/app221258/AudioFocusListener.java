/*
 * Receives focus changes from AudioFocusHelper; canDuck is true only for a transient loss that
 * allows playing at lowered volume.
 */
package com.mivorio.dev86290.app221258;

public interface AudioFocusListener {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
