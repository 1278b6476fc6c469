/*
 * Holds one stream URL and never changes. empty() always returns the same shared instance.
 */
package com.mivorio.dev86290.app221258;

/**
 * The stream URL a live item's playlist names now. empty() stands for "nothing fetched".
 */
final class MetadataResult {
    private static final MetadataResult EMPTY = new MetadataResult("");

    private final String url;

    MetadataResult(String url) {
        this.url = url;
    }

    static MetadataResult empty() {
        return EMPTY;
    }

    final String getUrl() {
        return this.url;
    }
}
