/*
 * Reports the outcome of deleting one item's cached file. On success it marks the item uncached
 * with status READY, then broadcasts the deletion with its path; on failure it broadcasts an error
 * message naming the path.
 */
package com.mivorio.dev86290.app221258;

final class DeleteCallback implements DeleteResultListener {
    final String path;
    final AudioCacheService service;
    final String itemId;

    DeleteCallback(AudioCacheService audioCacheService, String itemId, String path) {
        this.service = audioCacheService;
        this.itemId = itemId;
        this.path = path;
    }

    @Override
    public final void onDeleteResult(boolean deleted) {
        if (deleted) {
            this.service.cache.setCached(this.itemId, false);
            this.service.cache.setStatus(this.itemId, DownloadStatus.READY);
            this.service.broadcastDeleted(this.itemId, this.path);
            return;
        }
        this.service.broadcastErrorMessage(this.itemId, "Unable to delete file: '" + this.path + "'");
    }
}
