/*
 * Runs as an IntentService, so each load request runs on its worker thread, one after another. It
 * reads a cache file through AudioCacheMap's stream constructor. It replies by broadcast with the
 * requested file name echoed back, so a receiver can tell which load finished.
 */
package com.mivorio.dev86290.app221258;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the app file named by extra FILENAME and broadcasts LOADED with it
 * in extra AUDIO_CACHE. A file not written yet loads as an empty cache; an unreadable one gives
 * ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		String fileName = workIntent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
		AudioCacheMap map = null;
		// A missing or empty name skips reading and leaves map null, so the reply is ERROR.
		if (fileName != null && fileName.length() > 0) {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
				map = new AudioCacheMap(in);
			} catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			} catch (IOException e) {
				// A truncated or corrupt file leaves map null; entries read before the failure are
				// dropped with the half-built map.
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Intent intent = new Intent(map != null ? "com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.LOADED"
				: "com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The name is echoed in both the LOADED and the ERROR reply.
		intent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		if (map != null) {
			intent.putExtra("com.mivorio.dev86290.app221258.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(intent);
	}
}
