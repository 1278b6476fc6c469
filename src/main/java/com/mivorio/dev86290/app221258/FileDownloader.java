/*
 * Downloads one URL at a time to a file or directory as an Android IntentService, and reports each
 * stage through broadcasts. Cancel actions are handled at once on the main thread in
 * onStartCommand. Queued requests are handled in order on a worker thread in onHandleIntent, which
 * calls downloadFile and then broadcasts downloaded or cancelled. downloadFile resolves the target
 * file, holds a Wi-Fi lock and hands the transfer to HttpDownloader with a DownloadListener. The
 * two threads share the cancelled flag, the current fromUri and the listener.
 */
package com.mivorio.dev86290.app221258;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * As an intent action, this stops the current download when its EXTRA_FROM_URI is absent or
	 * equals the URI being fetched.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app221258.FileDownloader.action.CANCEL";
	
	public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app221258.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app221258.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app221258.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app221258.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app221258.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app221258.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app221258.extra.TOTAL_BYTES";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app221258.extra.AUTOPLAY";
	
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE";
	
	/**
	 * Each broadcast carries EXTRA_FROM_URI and the default category. PROGRESS adds byte counts,
	 * DOWNLOADING and DOWNLOADED add the path, and ERROR adds the message.
	 */
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev86290.app221258.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app221258.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app221258.FileDownloader.broadcast.CANCELLED";
	
	/**
	 * fromUri is written on the worker thread and read in onStartCommand on the main thread, hence
	 * volatile. cancelled is written on the main thread and read by the worker.
	 */
	private volatile String fromUri;
	private volatile boolean cancelled;
	DownloadListener listener;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public void onDestroy() {
		// Marks both this service and the current listener cancelled, so a download still running
		// on the worker thread is flagged when the service is torn down.
		cancelled = true;
		if (listener != null)
			listener.cancelled = true;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// By operator precedence this is null OR (non-empty AND equal). A cancel with no
				// URI stops whatever is running, one naming another URI is ignored, and an empty
				// string never matches.
				if (fromUri == null || fromUri.length() > 0 && fromUri.equals(this.fromUri)) {
					cancelled = true;
					if (listener != null) {
						listener.cancelled = true;
					}
					broadcastCancelled(this.fromUri);
					stopSelf();
				}
			}
		}
		// The superclass queues every intent for onHandleIntent on its worker thread, cancel
		// intents included.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// A cancel request was acted on in onStartCommand; queued here, it is no download.
		if (ACTION_CANCEL.equals(workIntent.getAction()))
			return;
		fromUri = workIntent.getStringExtra(EXTRA_FROM_URI);
		String toPath = workIntent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = workIntent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = workIntent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true, so an existing file is fetched again unless the caller
		// passes false.
		boolean overwrite = workIntent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		if (fromUri == null || toPath == null) {
			broadcastError(fromUri, "Invalid Parameters");
			return;
		}
		
		File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation wins over the result: even when a file came back, a cancelled broadcast is
		// sent instead of a downloaded one.
		if (cancelled) {
			broadcastCancelled(fromUri);
			return;
		}
		
		// Null means downloadFile hit an IOException and has already broadcast the error.
		if (file == null)
			return;
		
		boolean autoPlay = workIntent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		broadcastDownloaded(fromUri, file.getAbsolutePath(), autoPlay);
	}

	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		if (fromUri == null || toPath == null)
			return null;
		
		File file = new File(toPath);
		// A directory target gets a file name guessed from the URL. For example, a URL ending in
		// /img/cat.jpg with target /sdcard/Pictures becomes /sdcard/Pictures/cat.jpg.
		if (file.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null)
				throw new IllegalArgumentException("Could not determine filename.");
			file = new File(file, filename);
		}
		
		// With overwrite off, an existing file is returned untouched, and onHandleIntent still
		// announces it as downloaded.
		if (!overwrite && file.exists()) {
			return file;
		}
		
		WifiManager.WifiLock wifiLock;
    	
		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		
		try {

			if (wifiLock != null) {
				// The lock is not reference-counted, so the single release in finally frees it. If
				// acquire throws UnsupportedOperationException, the download goes ahead without
				// the lock.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				}
				catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			String path = file.getAbsolutePath();
			broadcastDownloading(fromUri, path);
			
			// A new listener is made for each download and kept in the field, so onStartCommand
			// and onDestroy can mark it cancelled.
			listener = new DownloadListener(this, fromUri);
			
			HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, listener);
			return file;
		}
		catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
		}
		finally {
			// Released only if held, since acquire may have thrown.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		return null;
	}
	
	private void broadcastCancelled(String fromUri) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_CANCELLED);
    	broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
    	broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
    	sendBroadcast(broadcastIntent);
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_DOWNLOADED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
    	broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
    	broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
    	sendBroadcast(broadcastIntent);
	}

	private void broadcastDownloading(String fromUri, String toPath) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_DOWNLOADING);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
    	broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
    	sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Package-private, unlike the other broadcasts, so code in this package can report bytes
	 * received against the total.
	 */
	final void broadcastProgress(String fromUri, long progress, long max) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_PROGRESS);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
    	broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progress);
    	broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, max);
    	sendBroadcast(broadcastIntent);
	}
}
