/*
 * Holds URL-keyed cache state for audio items, implemented here by AudioCacheMap. The
 * three-argument setStatus sets progress and status together. generateFilePath only proposes a
 * path; setFilePath is what records it for the url.
 */
package com.mivorio.dev86290.app221258;

/**
 * Download status, cached flag, file path and playback progress of audio items, keyed by URL.
 */
public interface AudioCacheStore {
    void setCached(String uri, boolean cached);

    boolean isCached(String uri);

    boolean hasItem(String uri);

    CacheItem getItem(String uri);

    void setProgress(String uri, int progress);

    /**
     * In AudioCacheMap the two parts of this call are separate locked steps.
     */
    void setStatus(String uri, int progress, DownloadStatus status);

    /** The saved position in ms, or -1 when none is known. */
    int getProgress(String uri);

    void setStatus(String uri, DownloadStatus status);

    DownloadStatus getStatus(String uri);

    void setFilePath(String uri, String fileName);

    String getFilePath(String uri);

    String getFileName(String uri);

    String generateFilePath(String uri);

    String getCacheDirectory();

    void setListener(CacheListener listener);
}
