/*
 * An AsyncTask that gets metadata for one url: doInBackground builds a TrackMetadata from
 * MediaMetadataRetriever on a worker thread, and onPostExecute passes it, or null, to the listener
 * on the main thread.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of the item at the given URL off the main thread and hands them to the listener.
 * A source that can't be read gives a null result.
 */
final class UrlInfoTask extends AsyncTask<String, Void, TrackMetadata> implements Cancellable {
    final MetadataListener listener;

    UrlInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... params) {
        // Only params[0] is used; any further urls are ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The headers form is the one that accepts remote URLs.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            // The tags are copied out inside the try, before release() in finally frees the
            // retriever.
            return new TrackMetadata(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any RuntimeException from setDataSource or extraction becomes a null result, which
            // the listener must handle.
            return null;
        } finally {
            try {
                // An exception from release() is swallowed, so it cannot replace the result
                // already returned.
                retriever.release();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackMetadata result) {
        // Not called once the task is cancelled.
        listener.onMetadata(result);
    }
}
