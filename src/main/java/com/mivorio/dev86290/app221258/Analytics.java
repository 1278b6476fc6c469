// Stand-in for an outside analytics service, which can't be had here: it logs each event and reports the service unavailable and not enabled.
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.util.Log;

/**
 * Every tracking call only writes a debug log line under TAG; nothing is sent or stored, so the
 * calls may come in any order.
 */
final class Analytics {
    private static final String TAG = "Analytics";

    /**
     * init and stop read the context's class name, so unlike the event methods they need a
     * non-null context.
     */
    static void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    static void trackPage(Context context, String page) {
        Log.d(TAG, "page " + page);
    }

    /**
     * Null arguments are concatenated as the text "null", so missing labels never throw.
     */
    static void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label);
    }

    static void logView(String category, String action, String label) {
        Log.d(TAG, "view " + category + " / " + action + " / " + label);
    }

    static void track(String category, String action, String label) {
        Log.d(TAG, "track " + category + " / " + action + " / " + label);
    }

    static void trackFailure(String category, String action, String label) {
        Log.d(TAG, "failure " + category + " / " + action + " / " + label);
    }

    static void stop(Context context) {
        Log.d(TAG, "stop " + context.getClass().getSimpleName());
    }

    /**
     * Both checks return false for any input, so any branch gated on them is never taken.
     */
    static boolean isEnabled(Context context) {
        return false;
    }

    static boolean isAvailable() {
        return false;
    }
}
