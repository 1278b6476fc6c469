/*
 * Cancel contract; the flag says whether work already running may be interrupted.
 */
package com.mivorio.dev86290.app221258;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
