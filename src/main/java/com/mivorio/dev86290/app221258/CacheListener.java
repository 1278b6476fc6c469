/*
 * Callback told when one cache item, named by its id, changes download status.
 */
package com.mivorio.dev86290.app221258;

public interface CacheListener {
    void onStateChanged(String itemId, DownloadStatus status);
}
