package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			// the loader finished loading a cache
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.loadedFileName = fileName;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app221258.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				service.cache.setListener(new CacheStateForwarder(AudioCacheService$AudioCacheLoaderReceiver.this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			// the loader cancelled loading a cache
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			// the loader failed to load a cache
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastGenericError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
