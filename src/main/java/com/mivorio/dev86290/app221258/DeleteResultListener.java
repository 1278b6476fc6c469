/*
 * Receives the delete outcome: true only when File.delete succeeded.
 */
package com.mivorio.dev86290.app221258;

/**
 * Told by DeleteFileTask whether the file was deleted.
 */
interface DeleteResultListener {
    void onDeleteResult(boolean deleted);
}
