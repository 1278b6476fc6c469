package com.mivorio.dev86290.app221258;

final class CacheStatusRunnable implements Runnable {
    final Podcast3026_Episode.AudioCacheServiceReceiver receiver;

    CacheStatusRunnable(Podcast3026_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live playback state wins. The cache status shows only when the service is unbound or
        // neither playing nor paused.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3026_Episode.updateStatusText(receiver.episode, DownloadStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3026_Episode.updateStatusText(receiver.episode, DownloadStatus.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                Podcast3026_Episode.updateStatusText(receiver.episode, receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            Podcast3026_Episode.updateStatusText(receiver.episode, receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUrl()));
        }
        // Runs even when neither service is bound.
        receiver.episode.updateCacheMenuItems();
    }
}
