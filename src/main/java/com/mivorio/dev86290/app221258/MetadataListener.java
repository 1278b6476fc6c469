/*
 * Single callback connecting LiveStreamTask to its LiveStreamCallback consumer.
 */
package com.mivorio.dev86290.app221258;

/**
 * Receives the result of a track info lookup on the main thread. A null result means the lookup
 * failed.
 */
interface MetadataListener {
    void onMetadata(TrackMetadata metadata);
}
