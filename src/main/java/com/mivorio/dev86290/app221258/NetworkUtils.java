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
     * is resolved against the base str. A null url, a syntax error or a result that URLUtil
     * rejects gives "".
     */
    public static String resolveUrl(String url, String str) {
        String uri = "";
        if (url != null) {
            if ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) || ((url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) || (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))))) {
                return url;
            }
            try {
                URI resolved = new URI(str).resolve(new URI(url));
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
        NetworkInfo info = getActiveNetworkInfo2(context);
        // Types 1 and 9 are ConnectivityManager.TYPE_WIFI and TYPE_ETHERNET.
        if (info == null || info.isRoaming() || !(info.getType() == 9 || info.getType() == 1)) {
            wifiOrEthernet = false;
        } else {
            wifiOrEthernet = true;
        }
        if (wifiOrEthernet) {
            info = getActiveNetworkInfo2(context);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a HEAD request and is true only for a 200 reply. Null or empty input gives false, as
     * does any URI, URL or I/O failure, which is logged. An opened connection is disconnected on
     * every path.
     */
    public static boolean isUrlReachable(String str) {
        boolean b = false;
        if (str != null && str.length() > 0) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URI(str).toURL().openConnection();
                try {
                    httpURLConnection.setRequestMethod("HEAD");
                    b = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return b;
    }

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        // Needs the ACCESS_NETWORK_STATE permission. Returns null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
