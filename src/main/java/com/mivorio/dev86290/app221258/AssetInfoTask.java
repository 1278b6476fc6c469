/*
 * Reads track tags on AsyncTask's worker thread. doInBackground takes the first descriptor passed
 * to execute and fills a TrackMetadata from a MediaMetadataRetriever. onPostExecute hands it, or
 * null on failure, to the listener on the main thread.
 */
package com.mivorio.dev86290.app221258;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of an opened asset off the main thread and hands them to the listener. The
 * descriptor is closed here. An asset that can't be read gives a null result.
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements Cancellable {
    final MetadataListener listener;

    AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... params) {
        // execute needs at least one descriptor; any further ones are ignored.
        AssetFileDescriptor file = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length limit reading to the asset's own range within the packed file.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return new TrackMetadata(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Cleanup runs on both the success and the failure path, and an error during it never
            // replaces the returned result.
            try {
                retriever.release();
                file.close();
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
