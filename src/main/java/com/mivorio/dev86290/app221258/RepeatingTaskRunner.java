/*
 * Runs the owner's task, then reposts itself on the owner's handler after intervalMs, so one post
 * starts a cycle that repeats until its callbacks are removed. A null task ends the cycle.
 */
package com.mivorio.dev86290.app221258;

final class RepeatingTaskRunner implements Runnable {
    final RepeatingTask owner;

    RepeatingTaskRunner(RepeatingTask repeatingTask) {
        this.owner = repeatingTask;
    }

    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.repeater, this.owner.intervalMs);
        }
    }
}
