/*
 * Mutable holder for CacheItem fields; build() passes it to CacheItem's constructor. The copy
 * constructor lets a caller change one field and rebuild. Unless copied, id starts at 0 and state
 * at null.
 */
package com.mivorio.dev86290.app221258;

public final class CacheItemBuilder {
    int id;
    String path = "";
    DownloadStatus state;
    boolean pinned;

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem cacheItem) {
        this.id = cacheItem.id;
        this.state = cacheItem.state;
        this.pinned = cacheItem.pinned;
        this.path = cacheItem.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
