// Stand-in for the outside ad service's layer, which can't be had here: it hands the screen's content layout to NullAdPlugin, which shows nothing.
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

final class ContentLayoutHelper {
    private static final String TAG = "ContentLayoutHelper";
    /**
     * Holds the banner made by the last attach; only attach and destroy touch it.
     */
    private static AnimatedBanner banner;

    static void attach(Activity activity, ViewGroup contentLayout) {
        banner = new NullAdPlugin();
        // The result of showAnimated is only logged, so a banner that does not show changes
        // nothing else attach does.
        boolean shown = banner.showAnimated(activity, contentLayout, AdConfig.DOWN);
        Log.d(TAG, "attach " + activity.getClass().getSimpleName() + ": banner shown " + shown);
    }

    /**
     * Like start, resume, pause and release, this only writes a debug log line.
     */
    static void handleBackPressed(Activity activity) {
        Log.d(TAG, "back pressed");
    }

    static void start() {
        Log.d(TAG, "start");
    }

    static void resume(Activity activity) {
        Log.d(TAG, "resume");
    }

    static void pause() {
        Log.d(TAG, "pause");
    }

    static void release() {
        Log.d(TAG, "release");
    }

    static void destroy() {
        banner = null;
        Log.d(TAG, "destroy");
    }
}
