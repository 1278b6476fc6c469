/*
 * Off the main thread, opens a live stream with in-band metadata requested and reads its ICY name,
 * genre, description and bitrate headers. It then scans the start of the body for the first
 * StreamTitle. On the main thread the TrackMetadata, or null after an IOException, goes to the
 * listener. Cancelling stops the scan and suppresses the callback.
 */
package com.mivorio.dev86290.app221258;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream for its ICY (SHOUTcast/Icecast) headers and reads the stream until its first
 * in-band StreamTitle, off the main thread. A stream that can't be reached gives a null result.
 */
final class LiveStreamTask extends AsyncTask<String, Void, TrackMetadata> implements Cancellable {
    static final String TITLE_START = "StreamTitle='";
    static final String TITLE_END = "';";
    // A metadata block follows icy-metaint bytes of audio: one length byte, then up to 16 * 255
    // bytes.
    static final int MAX_METADATA_LENGTH = 1 + 16 * 255;

    final MetadataListener listener;

    LiveStreamTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AudioService.resolveStreamUrl(params[0])).openConnection();
            // Without this request header the server sends no in-band metadata.
            connection.setRequestProperty("Icy-MetaData", "1");
            TrackMetadata metadata = new TrackMetadata();
            // The first header read sends the request, so the request header above must be set
            // before it.
            metadata.name = connection.getHeaderField("icy-name");
            metadata.genre = connection.getHeaderField("icy-genre");
            metadata.description = connection.getHeaderField("icy-description");
            metadata.bitrate = connection.getHeaderField("icy-br");
            // The scan limit covers one audio interval plus one full metadata block: icy-metaint
            // 16000 gives 20081. Without the header only 4081 chars are read.
            int limit = connection.getHeaderFieldInt("icy-metaint", 0) + MAX_METADATA_LENGTH;
            metadata.streamTitle = readStreamTitle(new InputStreamReader(connection.getInputStream(), "UTF-8"), limit);
            return metadata;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the value of the first StreamTitle='...'; within limit chars, or null when there is
     * none. The value ends at the first "';", so it may hold single quotes.
     */
    final String readStreamTitle(Reader in, int limit) throws IOException {
        // The window is as long as the start marker, so it holds exactly the chars that endsWith
        // compares.
        CharRingBuffer window = new CharRingBuffer(TITLE_START.length());
        StringBuilder title = null;
        // Cancellation is checked before each char, so a cancel stops the read within one char.
        for (int i = 0; i < limit && !isCancelled(); i++) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            window.addLast((char) c);
            if (title == null) {
                if (window.endsWith(TITLE_START)) {
                    // A new window, so the start marker's own quote can't end the value.
                    title = new StringBuilder();
                    // The new window is sized to the two-char end marker.
                    window = new CharRingBuffer(TITLE_END.length());
                }
            } else if (window.endsWith(TITLE_END)) {
                // The quote of the end marker was already added to the value.
                return title.substring(0, title.length() - 1);
            } else {
                // For "StreamTitle='A';" the value collects "A'" before ";" completes the end
                // marker, and the trailing quote is cut off.
                title.append((char) c);
            }
        }
        // Null is returned on end of stream, on reaching the limit or on cancel.
        return null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata result) {
        // Not called once the task is cancelled.
        listener.onMetadata(result);
    }
}
