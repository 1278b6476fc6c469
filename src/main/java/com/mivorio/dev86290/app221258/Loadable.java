/*
 * Contract for something loaded on demand: reports readiness and starts the load.
 */
package com.mivorio.dev86290.app221258;

public interface Loadable {
    boolean isReady();

    void load();
}
