/*
 * Source kinds for audio items, with checks for live and local sources and a lenient parser that
 * never fails, since anything unrecognised becomes URI.
 */
package com.mivorio.dev86290.app221258;

/**
 * Where an item's audio comes from: a remote URI, a live stream, a file bundled in the app's
 * assets, or a local file.
 */
public enum SourceType {
    URI,
    LIVE,
    ASSET,
    FILE;

    public final boolean isLive() {
        return this == LIVE;
    }

    public final boolean isLocal() {
        // Both ASSET and FILE count as local; URI and LIVE do not.
        return this == ASSET || this == FILE;
    }

    /**
     * Reads a track type from the playlist resources ("uri", "live", "asset" or "file", in any
     * case). Anything else is a remote URI.
     */
    public static SourceType fromString(String type) {
        // Example: "Live" matches LIVE. A null type matches nothing, because
        // equalsIgnoreCase(null) is false, and so gives URI.
        for (SourceType value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return URI;
    }
}
