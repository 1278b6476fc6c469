/*
 * Single callback for the re-fetched stream URL of a live item.
 */
package com.mivorio.dev86290.app221258;

/**
 * Receives, on the main thread, the stream URL fetched again for the playing live item.
 */
interface MetadataResultListener {
    void onFetchResult(MetadataResult metadataResult);
}
