/*
 * Runs off the UI thread to bring each playlist item's cache entry into line with storage, network
 * and playback state. On the UI thread it then tells the list adapter to redraw if anything
 * changed. doInBackground returns a Boolean dirty flag that onPostExecute reads, and both read
 * shared fields of the Podcast3026 activity. Cancellation stops the loops early and suppresses the
 * redraw.
 */
package com.mivorio.dev86290.app221258;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Background task to refresh the cache status of items in the playlist.
 * <p>
 * Checks each item in the playlist against the cache service, the file system,
 * and the playback service to determine the correct status (cached, playing,
 * streaming, paused, stopped) for each item.
 */
final class CacheRefreshTask extends AsyncTask {
    final Podcast3026 podcast;

    public CacheRefreshTask(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Without a playlist or cache service there is nothing to check, so the task reports no
        // change.
        if (podcast.playlist != null && podcast.cacheService != null) {
            String state = Environment.getExternalStorageState();
            // Read-only media counts as mounted, so a cached entry is invalidated only when
            // storage cannot be read or isDownloaded reports false.
            boolean mounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            // Network state decides whether queued downloads are started below.
            boolean connected = ConnectivityChecker.isOnline(podcast);
            boolean dirty = false;
            if (podcast.audioService != null) {
                boolean samePlaylist = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                // When the service is on another playlist, the current item comes from
                // AudioItem.empty(). The checks below also require samePlaylist before treating an
                // item as current.
                AudioItem current = samePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                for (int i = 0, j = podcast.playlist.size(); i < j && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameAs(current);
                        if (podcast.cacheService.hasItem(url)) {
                            CacheItem cacheItem = podcast.cacheService.getItem(url);
                            // A cached entry is marked not cached when storage is unavailable or
                            // isDownloaded returns false for its url.
                            if (cacheItem.isCached() && (!mounted || !podcast.isDownloaded(url))) {
                                podcast.cacheService.setCached(url, false);
                                dirty = true;
                            }
                            DownloadStatus status = cacheItem.getStatus();
                            // A queued entry starts downloading only while online, and only for a
                            // remote item whose source is not local.
                            if (connected && status == DownloadStatus.QUEUED) {
                                if (item.isRemote() && !item.getSource().isLocal()) {
                                    podcast.cacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if (status == DownloadStatus.PLAYING || status == DownloadStatus.STREAMING) {
                                // A PLAYING or STREAMING mark left on any item that is not the
                                // service's current one is reset to STOPPED.
                                if (!samePlaylist || !isCurrent) {
                                    podcast.cacheService.setStatus(url, DownloadStatus.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // The current item takes its status from the player: STREAMING or PLAYING
                        // while playing, PAUSED while paused. A stopped player leaves the status
                        // as set above. Each of these writes marks the list dirty, even when the
                        // status was already the same.
                        if (samePlaylist && isCurrent) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.cacheService.setStatus(url, DownloadStatus.STREAMING);
                                    dirty = true;
                                } else {
                                    podcast.cacheService.setStatus(url, DownloadStatus.PLAYING);
                                    dirty = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.cacheService.setStatus(url, DownloadStatus.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the cached flag is checked; download and
                // playback statuses are left alone.
                for (int i = 0, j = podcast.playlist.size(); i < j && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (podcast.cacheService.hasItem(url) && podcast.cacheService.getItem(url).isCached()
                                && (!mounted || !podcast.isDownloaded(url))) {
                            podcast.cacheService.setCached(url, false);
                            dirty = true;
                        }
                    }
                }
            }
            // This flag tells onPostExecute whether the adapter must redraw.
            return Boolean.valueOf(dirty);
        } else if (podcast.playlist != null) {
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    @Override
    protected final void onCancelled() {
        // empty
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // The redraw is skipped if the task was cancelled or nothing changed, and also when the
        // activity has no list adapter.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
