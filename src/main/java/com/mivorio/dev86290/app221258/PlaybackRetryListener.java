/*
 * Single callback for the retry URLs after a live stream error.
 */
package com.mivorio.dev86290.app221258;

/**
 * Receives, on the main thread, the stream URLs a live item's playlist names after a player
 * error: the first entry and the next one, "" when missing.
 */
interface PlaybackRetryListener {
    void onRetryUrls(String url, String alternateUrl);
}
