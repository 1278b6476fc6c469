/*
 * Runs as an IntentService that handles one save request at a time on its worker thread. It
 * serialises the given map with AudioCacheMap.write into the app's private storage, replacing any
 * file of that name. It answers with a broadcast that carries the file name.
 */
package com.mivorio.dev86290.app221258;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in extra AUDIO_CACHE to the app file named by extra FILENAME, then
 * broadcasts SAVED, or ERROR when it cannot.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		String fileName = workIntent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
		AudioCacheMap map = (AudioCacheMap) workIntent.getParcelableExtra("com.mivorio.dev86290.app221258.extra.AUDIO_CACHE");
		String action = "com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.ERROR";
		// A missing name or map sends ERROR without touching any file.
		if (fileName != null && fileName.length() > 0 && map != null) {
			DataOutputStream out = null;
			try {
				out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
				map.write(out);
				// Closing inside the try flushes the buffer, so a failed flush lands in the catch
				// and SAVED is not sent. Nulling out keeps finally from closing it a second time.
				out.close();
				out = null;
				// SAVED is chosen only after the close has succeeded.
				action = "com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
}
