/*
 * Relays each cache status change first as a broadcast from AudioCacheService, then to the
 * service's listener field. That field is read again on every call, so it may be set or cleared at
 * any time.
 */
package com.mivorio.dev86290.app221258;

/**
 * The service's own listener on its cache: broadcasts each status change, then tells the
 * service's optional listener.
 */
final class CacheStatusListener implements CacheListener {
    final AudioCacheService service;

    CacheStatusListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onStateChanged(String itemId, DownloadStatus downloadStatus) {
        this.service.broadcastStatusChange(itemId, downloadStatus);
        if (this.service.listener != null) {
            this.service.listener.onStateChanged(itemId, downloadStatus);
        }
    }
}
