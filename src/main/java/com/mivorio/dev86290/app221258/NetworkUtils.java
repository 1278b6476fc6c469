/*
 * Static helpers for network URLs and connectivity. They resolve a possibly relative media URL
 * against a base, check for a non-roaming Wi-Fi or Ethernet connection through
 * ConnectivityManager, and probe a URL with an HTTP HEAD request. The methods share no state. URI
 * syntax and I/O errors are printed and give "" or false instead of propagating.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    /**
     * A url that starts with http:, https: or rtsp: in any case comes back unchanged. Otherwise it
     * is resolved against baseUrl. A null url, a syntax error or a result that URLUtil
     * rejects gives "".
     */
    public static String resolveUrl(String url, String baseUrl) {
        String uri = "";
        if (url != null) {
            // Uses the same prefix test as MediaPlayerWrapper.isHttpSource, so absolute stream
            // URLs skip resolution.
            if ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) || ((url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) || (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))))) {
                return url;
            }
            try {
                URI resolved = new URI(baseUrl).resolve(new URI(url));
                if (resolved != null) {
                    uri = resolved.toString();
                    if (!URLUtil.isValidUrl(uri)) {
                        uri = "";
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                uri = "";
            }
        }
        return uri;
    }

    // true only when connected over non-roaming Wi-Fi or Ethernet
    public static boolean isWifiOrEthernetConnected(Context context) {
        boolean wifiOrEthernet;
        NetworkInfo info = getActiveNetworkInfo(context);
        // Info is null when there is no active network, which gives false.
        if (info == null || info.isRoaming() || !(info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI)) {
            wifiOrEthernet = false;
        } else {
            wifiOrEthernet = true;
        }
        if (wifiOrEthernet) {
            // The active network is fetched again and must report connected, so a Wi-Fi network
            // that is still connecting gives false.
            info = getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrlReachable(String url) {
        boolean reachable = false;
        if (url != null && url.length() > 0) {
            try {
                // Performs blocking network I/O.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URI(url).toURL().openConnection();
                try {
                    // A HEAD request fetches headers only; only status 200 counts, so 204 or 404
                    // give false.
                    httpURLConnection.setRequestMethod("HEAD");
                    reachable = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                    // The connection is also closed on failure, and the exception is rethrown to
                    // the catches below.
                    httpURLConnection.disconnect();
                    throw th;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reachable;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
