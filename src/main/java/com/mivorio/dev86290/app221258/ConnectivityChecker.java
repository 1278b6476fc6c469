/*
 * Reports whether the device is online by asking ConnectivityManager for the active network;
 * having no active network counts as offline.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityChecker {
    /** True when a network is connected (needs the ACCESS_NETWORK_STATE permission). */
    static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
