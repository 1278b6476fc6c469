/*
 * Immutable pair of stream url and availability, with one shared empty instance that callers can
 * return instead of null.
 */
package com.mivorio.dev86290.app221258;

/**
 * A resolved stream URL and whether the stream answered. empty() stands for "nothing resolved".
 */
final class StreamResult {
    /**
     * The empty result has url "" and is unavailable; it is created once, so every empty() call
     * returns the same object.
     */
    private static final StreamResult EMPTY = new StreamResult("", false);

    private final String streamUrl;
    private final boolean available;

    StreamResult(String streamUrl, boolean available) {
        this.streamUrl = streamUrl;
        this.available = available;
    }

    static StreamResult empty() {
        return EMPTY;
    }

    final boolean isAvailable() {
        return this.available;
    }

    final String getStreamUrl() {
        return this.streamUrl;
    }
}
