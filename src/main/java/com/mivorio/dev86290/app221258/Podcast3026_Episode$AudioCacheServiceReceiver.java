/*
 * Turns audio-cache broadcasts into updates on the Podcast3026_Episode screen it was built with.
 * onReceive branches on the intent action. Every branch except LOADED acts only when the
 * broadcast's URI extra equals the activity's getCurrentUrl(), so events about other episodes are
 * dropped. The receiver keeps no state of its own: it reads and writes the activity's
 * package-private fields (downloadProgress, handler, trackIndex) and calls its update methods.
 * Most often that is updateCacheMenuItems, which refreshes the download, cancel and delete
 * options.
 */
package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3026_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the receiver reads and writes this activity's fields directly.
	 */
	final Podcast3026_Episode activity;
	
	public Podcast3026_Episode$AudioCacheServiceReceiver(Podcast3026_Episode episode) {
		activity = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// LOADED carries a cache file name instead of a URI, and only Podcast3026_cache.dat, the
		// file the activity saves in onStop, refreshes the menu.
		if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.LOADED".equals(intentAction)) {
			String cacheFileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (cacheFileName != null && cacheFileName.equals("Podcast3026_cache.dat")) {
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			// A null or empty FROM_URI never matches, and neither does anything while
			// getCurrentUrl() returns "" because no track is shown.
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
				"com.mivorio.dev86290.app221258.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction))
		{
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				// The progress bar is looked up lazily and kept on the activity; a layout without
				// it leaves the field null and the hide step is skipped.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateCacheMenuItems();
				// With AUTOPLAY set, the shown track is marked PLAYING both on screen and in the
				// cache before the PLAY intent starts it; otherwise it is marked DOWNLOADED.
				// PLAYER_TYPE 2 is the same value the activity binds with and the audio receiver
				// filters on.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);
				if (autoplay) {
					Intent playIntent = new Intent("com.mivorio.dev86290.app221258.audio.action.PLAY");
					activity.updateStatusText(DownloadStatus.PLAYING);
					activity.updateCacheStatus(path, DownloadStatus.PLAYING);
					playIntent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", activity.trackIndex);
					playIntent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
					activity.startAudioService(playIntent);
				} else {
					activity.updateStatusText(DownloadStatus.DOWNLOADED);
					activity.updateCacheStatus(path, DownloadStatus.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.DELETED".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				activity.showStatus(context.getString(R.string.status_deleted));
				// Without a handler the deleted text is not replaced later, but the toast still
				// shows.
				if (activity.handler != null) {
					// The deleted status stays for 4.5 s, and then CacheStatusRunnable runs on the
					// activity's handler.
					activity.handler.postDelayed(new CacheStatusRunnable(this), 4500L);
				}
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted),
					Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				activity.updateStatusText(DownloadStatus.CANCELLED);
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR".equals(intentAction)) {
			// Unlike the branches above, ERROR and STATUS_CHANGE name the episode in the FILE
			// extra, not FROM_URI.
			String filePath = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILE");
			if (filePath != null && filePath.length() > 0 && filePath.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE");
				// A non-empty service message is shown after "Error: "; otherwise the generic
				// ERROR label of DownloadStatus is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.showStatus("Error: " + errorMessage);
				} else {
					activity.updateStatusText(DownloadStatus.ERROR);
				}
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILE");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				String statusText = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.STATUS");
				if (statusText != null) {
					// valueOf needs an exact constant name, so a STATUS string that names no
					// DownloadStatus constant throws IllegalArgumentException here; a missing
					// extra is skipped by the null check.
					DownloadStatus status = DownloadStatus.valueOf(statusText);
					activity.updateStatusText(status);
					activity.updateCacheMenuItems();
				}
			}
		}
	}
}
