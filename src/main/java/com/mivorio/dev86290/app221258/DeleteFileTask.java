/*
 * Deletes one file on AsyncTask's background thread and hands the result of File.delete to the
 * listener on the main thread. The first execute argument must be the path as a String.
 */
package com.mivorio.dev86290.app221258;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and reports the outcome to the listener.
 */
final class DeleteFileTask extends AsyncTask {
    final DeleteResultListener listener;

    DeleteFileTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return Boolean.valueOf(new File((String) params[0]).delete());
    }

    @Override
    protected final void onPostExecute(Object result) {
        listener.onDeleteResult(((Boolean) result).booleanValue());
    }
}
