/*
 * Receives the framework's callbacks when the cache service connects or drops, and writes the
 * service and a bound flag into fields of the Podcast3026 instance it was given. That screen and
 * this connection share those fields.
 */
package com.mivorio.dev86290.app221258;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the podcast list to the cache service: switches the service to this podcast's cache file
 * and hands the service to the list adapter for download statuses.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Podcast3026 podcast;

    AudioCacheServiceConnection(Podcast3026 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
        // throws ClassCastException here.
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        if (podcast.cacheService != null) {
            // Its LOADED broadcast starts the cache refresh in Podcast3026's receiver.
            podcast.cacheService.switchCache("Podcast3026_cache.dat");

            // If the list has no adapter yet, the store is not handed over at this point.
            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setStore(podcast.cacheService);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the screen's fields are cleared; nothing here clears the store already given to the
        // adapter.
        podcast.cacheServiceBound = false;
        podcast.cacheService = null;
    }
}
