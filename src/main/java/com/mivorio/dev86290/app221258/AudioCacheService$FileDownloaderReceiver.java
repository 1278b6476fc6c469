package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// check the cache
				if (service.cache.hasItem(fromUri)) {
					// get the toPath that it's downloading
					String toPath = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.TO_PATH");
					service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);
					// broadcast that it's downloading and what file it's using
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		}
		if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// check the cache
				if (service.cache.hasItem(fromUri)) {
					// get the toPath that it's downloaded to
					String toPath = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.TO_PATH");
					service.cache.setCached(fromUri, true);
					service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);
					// get whether or not to autoplay
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);
					// broadcast that's it's downloaded, to what file,
					// and whether or not to autoplay
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
		} else if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// check the cache
				if (service.cache.hasItem(fromUri)) {
					service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);
				}
			}
		} else if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// check the cache
				if (service.cache.hasItem(fromUri)) {
					service.cache.setStatus(fromUri, DownloadStatus.ERROR);
					String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						// let's broadcast the error message
						service.broadcastErrorMessage(fromUri, errorMessage);
					} else {
						// we say generic
						service.broadcastGenericError();
					}
				}
			}
		}
	}
}
