package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			// it's a save command being told to us
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			// it's a cancelled command being told to us
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			// it's an error being told to us
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastGenericError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
