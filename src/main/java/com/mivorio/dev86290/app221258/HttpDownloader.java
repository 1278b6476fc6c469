/*
 * Streams the body of one HTTP GET into a local file. The status code and Content-Type are checked
 * before any byte is written. The body is then copied in 8 KB reads, and the listener's cancelled
 * flag is polled before each read. The connection is always disconnected afterwards.
 */
package com.mivorio.dev86290.app221258;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

final class HttpDownloader {
    /**
     * GETs from into file. A non-2xx reply or a Content-Type in unacceptableTypes (such as an HTML
     * error page) throws an IOException whose message says why. Progress goes to the listener about
     * every 64 KB and at the end; once listener.cancelled is set the transfer stops. A transfer
     * that does not complete leaves no file behind.
     */
    static void download(String from, File file, String accept, Collection unacceptableTypes, DownloadListener listener) throws IOException {
        // The Accept header must be set before getResponseCode, because that call sends the
        // request.
        HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
        try {
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            // Only the media type is compared, lower-cased and with its parameters dropped:
            // "Text/HTML; charset=UTF-8" is looked up as "text/html".
            if (type != null && unacceptableTypes != null &&
                    unacceptableTypes.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type);
            }
            // This is -1 when the server sends no length, and it reaches the listener unchanged.
            long total = connection.getContentLength();
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long progress = 0;
                long reported = 0;
                int n;
                while (!listener.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress += n;
                    // With full 8 KB reads this reports at 65536, 131072 and so on. Short reads
                    // can push a report a little past each mark.
                    if (progress - reported >= 65536) {
                        listener.onProgress(progress, total);
                        reported = progress;
                    }
                }
                // An exception from read or write skips this line, so complete stays false and the
                // partial file is deleted.
                complete = !listener.cancelled;
                // This sends the final count only if the last report did not already carry it.
                if (complete && reported != progress) {
                    listener.onProgress(progress, total);
                }
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
