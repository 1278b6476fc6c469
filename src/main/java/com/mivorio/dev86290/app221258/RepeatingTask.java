/*
 * Holds a task, a Handler and a repeater that reruns the task every 500 ms. The Handler binds to
 * the constructing thread's looper, and a null task leaves repeater null.
 */
package com.mivorio.dev86290.app221258;

import android.os.Handler;

public final class RepeatingTask {
    int intervalMs;
    Handler handler;
    boolean running;
    Runnable repeater;
    Runnable task;

    public RepeatingTask(Runnable runnable) {
        this.intervalMs = 500;
        if (runnable != null) {
            this.task = runnable;
            this.repeater = new RepeatingTaskRunner(this);
        }
        this.handler = new Handler();
    }
}
