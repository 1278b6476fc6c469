/*
 * Refreshes the episode screen's status text and cache menu items from the receiver's activity. A
 * playing or paused player decides the status; otherwise the cache service's stored status for the
 * current url is shown.
 */
package com.mivorio.dev86290.app221258;

final class CacheStatusRunnable implements Runnable {
    final Podcast3026_Episode$AudioCacheServiceReceiver receiver;

    CacheStatusRunnable(Podcast3026_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.updateStatusText(DownloadStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.updateStatusText(DownloadStatus.PAUSED);
            } else if (receiver.activity.audioCacheService != null) {
                receiver.activity.updateStatusText(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUrl()));
            }
        } else if (receiver.activity.audioCacheService != null) {
            receiver.activity.updateStatusText(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUrl()));
        }
        // If neither service is bound, the status text is left as it is, but the menu items are
        // still updated.
        receiver.activity.updateCacheMenuItems();
    }
}
