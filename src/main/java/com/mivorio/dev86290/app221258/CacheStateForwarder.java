/*
 * Relays a cached item's download-status change through the loader receiver's service. It always
 * broadcasts the change, then calls the service's own listener when one is set. The listener is
 * read at each call, so a listener set later is still used.
 */
package com.mivorio.dev86290.app221258;

final class CacheStateForwarder implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheStateForwarder(AudioCacheService.AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        this.receiver = audioCacheLoaderReceiver;
    }

    @Override
    public final void onStateChanged(String itemId, DownloadStatus downloadStatus) {
        this.receiver.service.broadcastStatusChange(itemId, downloadStatus);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onStateChanged(itemId, downloadStatus);
        }
    }
}
