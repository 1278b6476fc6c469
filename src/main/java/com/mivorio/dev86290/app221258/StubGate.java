/*
 * One static check for whether a view stub can still be inflated into an activity.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;

final class StubGate {
    /**
     * A stub is inflated only into a screen that is not finishing.
     */
    static boolean isReady(Activity activity) {
        return !activity.isFinishing();
    }
}
