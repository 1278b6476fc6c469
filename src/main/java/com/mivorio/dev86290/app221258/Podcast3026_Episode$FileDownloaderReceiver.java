/*
 * Shows FileDownloader progress, cancellation and errors for the episode on screen. Each branch
 * first requires the FROM_URI extra to equal the activity's getCurrentUrl(). It then writes the
 * status text, shows or hides the activity's shared download progress bar and refreshes the cache
 * menu items. The activity also registers this receiver for a DOWNLOADED action, which has no
 * branch here and is ignored.
 */
package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3026_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3026_Episode activity;
	
	public Podcast3026_Episode$FileDownloaderReceiver(Podcast3026_Episode episode) {
		activity = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			// A null or empty FROM_URI, or one for another episode, is ignored.
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				long progress = intent.getLongExtra("com.mivorio.dev86290.app221258.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev86290.app221258.extra.TOTAL_BYTES", 0L);
				// With a known total, the text shows progress against total and the bar is sized
				// from both. With a total of 0 (the extra is missing or reports no length), only
				// the byte count is shown and the bar is left as it is.
				if (total > 0) {
					String progressText = "Downloading " +
						FormatUtils.formatProgress(progress, total, activity.getString(R.string.progress_size_format_string));
					activity.showStatus(progressText);
					// Both byte counts go through the same conversion, so max and progress stay in
					// the same units for the int-based ProgressBar.
					int progressInt = FormatUtils.toProgressValue(progress);
					int totalInt = FormatUtils.toProgressValue(total);
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setMax(totalInt);
						activity.downloadProgress.setProgress(progressInt);
						// The bar hides once progress reaches total: 5 of 5 units gives GONE, and
						// 3 of 5 gives VISIBLE.
						activity.downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
					}
				} else {
					String progressText = "Downloading " +
						FormatUtils.formatSize(progress, "%.1f %s");
					activity.showStatus(progressText);
				}
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				activity.updateStatusText(DownloadStatus.CANCELLED);
				// Cancel hides the bar, which is looked up lazily as in the progress branch.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateCacheMenuItems();
			}
		} else if ("com.mivorio.dev86290.app221258.FileDownloader.broadcast.ERROR".equals(intentAction)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE");
				// A non-empty message is shown after "Error: "; otherwise the generic ERROR label
				// is used. In both cases the bar is hidden.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.showStatus("Error: " + errorMessage);
				} else {
					activity.updateStatusText(DownloadStatus.ERROR);
				}
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateCacheMenuItems();
			}
		}
	}
}
