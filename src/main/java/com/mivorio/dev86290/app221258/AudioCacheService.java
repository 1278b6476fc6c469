/*
 * Runs a bound and started Android service that keeps a per-URI audio cache table and drives three
 * helper services through intents: a file downloader, a cache saver and a cache loader. Requests
 * arrive through the public methods or as onStartCommand actions. Results come back as broadcasts,
 * caught by three receivers registered in onCreate, which update the table and re-broadcast
 * AudioCache events. Switching cache files is a chain: save the loaded table, then load the
 * pending one, then swap in the loaded map. The in-flight file name fields make sure only the
 * matching result is acted on.
 */
package com.mivorio.dev86290.app221258;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	
	/**
	 * The active table; it starts as an AudioCacheMap, is replaced by the loader receiver on
	 * LOADED and is set to null in onDestroy, so every reader must allow for null.
	 */
	AudioCacheStore cache;
	CacheListener listener;
	
	private final Handler handler = new Handler();

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Name of the cache file whose table is in use; empty means nothing has been loaded, which
	 * makes switchCache load directly instead of saving first.
	 */
	String loadedFileName = "";
	/**
	 * File names of the load and save now in flight; a second request for the same name is
	 * dropped, and receivers ignore results for any other name.
	 */
	String loadingFileName;
	String savingFileName;
	
	boolean loading;
	boolean saving;
	/**
	 * Cache file to load once the current save finishes, set by switchCache and consumed by the
	 * saver receiver; empty means none is waiting.
	 */
	String pendingFileName = "";
	
	public AudioCacheService() {
		this.cache = new AudioCacheMap();
	}
	
	@Override
	public final void setCached(String uri, boolean cached) {
		// Reads the field once into a local so the null check and the call use the same reference
		// even if the loader receiver or onDestroy replaces the field; every delegate below does
		// the same and returns a neutral default when the table is gone.
		final AudioCacheStore cache = this.cache;
		if (cache != null) {
			cache.setCached(uri, cached);
		}
	}
	@Override
	public final boolean isCached(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.isCached(uri) : false;
	}
	@Override
	public final boolean hasItem(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.hasItem(uri) : false;
	}
	@Override
	public final CacheItem getItem(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}
	@Override
	public final void setProgress(String uri, int progress) {
		final AudioCacheStore cache = this.cache;
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}
	@Override
	public final void setStatus(String uri, int progress, DownloadStatus status) {
		final AudioCacheStore cache = this.cache;
		if (cache != null) {
			cache.setStatus(uri, progress, status);
		}
	}
	@Override
	public final int getProgress(String uri) {
		final AudioCacheStore cache = this.cache;
		// -1 is returned when there is no table, as opposed to any progress value the table would
		// report.
		return cache != null ? cache.getProgress(uri) : -1;
	}
	@Override
	public final void setStatus(String uri, DownloadStatus status) {
		final AudioCacheStore cache = this.cache;
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}
	@Override
	public final DownloadStatus getStatus(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.getStatus(uri) : DownloadStatus.NONE;
	}
	@Override
	public final void setFilePath(String uri, String fileName) {
		final AudioCacheStore cache = this.cache;
		if (cache != null) {
			cache.setFilePath(uri, fileName);
		}
	}
	@Override
	public final String getFilePath(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.getFilePath(uri) : "";
	}
	@Override
	public final String getFileName(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.getFileName(uri) : "";
	}
	@Override
	public final String generateFilePath(String uri) {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.generateFilePath(uri) : "";
	}
	@Override
	public final String getCacheDirectory() {
		final AudioCacheStore cache = this.cache;
		return cache != null ? cache.getCacheDirectory() : "";
	}
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when the item is already usable or a download was handed to FileDownloader, and
	 * false on a null or empty URI, a missing table, or unavailable storage.
	 */
	public final boolean startDownload(String fromUri,
			boolean overwrite, boolean autoplay) {
		final AudioCacheStore cache = this.cache;
		if (cache == null ||
				fromUri == null || fromUri.length() <= 0) {
			return false;
		}
		
		// The cache hit short-cut applies only when overwrite is false and the recorded file still
		// exists on disk; a cached entry whose file has vanished falls through and is downloaded
		// again.
		if (!overwrite && cache.isCached(fromUri)) {
			String filePath = cache.getFilePath(fromUri);
			File file = new File(filePath);
			if (file.exists()) {
				cache.setStatus(fromUri, DownloadStatus.READY);
				
				// tell listeners it's already in the cache
				Intent downloadedIntent = new Intent();
				downloadedIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ALREADY_IN_CACHE");
				downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", fromUri);
				downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.TO_PATH", filePath);
				downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", autoplay);
				sendBroadcast(downloadedIntent);
				
				// No download is started in this branch, so the caller gets true and listeners get
				// ALREADY_IN_CACHE instead of DOWNLOADED.
				return true;
			}
		}
		
		// we have to download this
		if (!StorageUtils.isStorageAvailable()) {
			return false;
		}
		
		// The item is marked QUEUED before the downloader starts; FileDownloaderReceiver later
		// moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
		cache.setStatus(fromUri, DownloadStatus.QUEUED);


		File cacheDir = new File(cache.getCacheDirectory());
		// Creates the cache directory tree before any path inside it is handed to the downloader.
		cacheDir.mkdirs();

		String toPath = cache.generateFilePath(fromUri);
		// The generated path is stored first and then read back for the TO_PATH extra, so the
		// downloader and the table agree on the target file.
		cache.setFilePath(fromUri, toPath);
		
		Intent serviceIntent = new Intent(this, FileDownloader.class);
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI",
				fromUri);
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.TO_PATH",
				cache.getFilePath(fromUri));
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.ACCEPT_HEADER",
				"audio/*");
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY",
				autoplay);
		// The downloader is always told not to overwrite; the overwrite argument only decides
		// whether the cache hit short-cut above is taken.
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.OVERWRITE",
				false);
		ArrayList<String> contentTypes = new ArrayList<String>();
		contentTypes.add("text/html");
		serviceIntent.putStringArrayListExtra("com.mivorio.dev86290.app221258.extra.UNACCEPTABLE_MIME_TYPES",
				contentTypes);
		startService(serviceIntent);
		
		return true;
	}

	public final void cancelDownload(String fromUri) {
		final AudioCacheStore cache = this.cache;
		if (cache == null ||
				fromUri == null || fromUri.length() <= 0) {
			return;
		}
		// Only a DOWNLOADING item gets a CANCEL intent; QUEUED and all other states are left
		// unchanged and nothing is sent.
		DownloadStatus status = cache.getStatus(fromUri);
		switch(status) {
		case QUEUED:
			// queued items are left as they are
			break;
		case DOWNLOADING:
			// it's downloading, so we have to cancel it - send off the cancel
			Intent cancelIntent = new Intent("com.mivorio.dev86290.app221258.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			cancelIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI",
					fromUri);
			startService(cancelIntent);
			break;
		default:
		}
	}
	/**
	 * Returns false for bad input, unavailable storage or an item not marked cached, and true
	 * otherwise, even when the recorded path is empty and nothing is done.
	 */
	public final boolean deleteItem(String fromUri) {
		final AudioCacheStore cache = this.cache;
		if (cache == null ||
				fromUri == null || fromUri.length() <= 0) {
			return false;
		}
		
		// storage required to delete cache item
		if (!StorageUtils.isStorageAvailable()) {
			return false;
		}
		
		if (cache.isCached(fromUri)) {
			String fileName = cache.getFilePath(fromUri);
			if (fileName != null && fileName.length() > 0) {
				File file = new File(fileName);
				if (file.exists()) {
					// The file is deleted off the calling thread by DeleteFileTask, so true means
					// the deletion was started, not that it finished.
					DeleteFileTask task = new DeleteFileTask(
							new DeleteCallback(this, fromUri, fileName));
					task.execute(fileName);
				} else {
					// it says it's cached but it isn't so reset and return true
					cache.setCached(fromUri, false);
					cache.setStatus(fromUri, DownloadStatus.READY);
				}
			}
			
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * These broadcast helpers turn FileDownloader results into AudioCache events; all use
	 * CATEGORY_DEFAULT to match receivers that filter on it.
	 */
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent downloadingIntent = new Intent();
		downloadingIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADING");
		downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadingIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", fromUri);
		downloadingIntent.putExtra("com.mivorio.dev86290.app221258.extra.TO_PATH", toPath);
		sendBroadcast(downloadingIntent);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent downloadedIntent = new Intent();
		downloadedIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADED");
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", fromUri);
		downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.TO_PATH", toPath);
		downloadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", autoplay);
		sendBroadcast(downloadedIntent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent deletedIntent = new Intent();
		deletedIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DELETED");
		deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		deletedIntent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", fromUri);
		deletedIntent.putExtra("com.mivorio.dev86290.app221258.extra.TO_PATH", toPath);
		sendBroadcast(deletedIntent);		
	}

	
	/**
	 * Sends the table to AudioCacheSaver by casting it to AudioCacheMap, which holds because the
	 * constructor, onCreate and the loader receiver only ever install that type.
	 */
	final void saveCache(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		
		final AudioCacheStore cache = this.cache;
		if (cache == null) return;
		// A save for the same file name already in flight is dropped; the name is cleared by the
		// saver receiver or by onDestroy.
		if (fileName.equals(savingFileName)) return;
		
		Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
		AudioCacheMap map = (AudioCacheMap)cache;
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.AUDIO_CACHE", map);
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		saving = true;
		savingFileName = fileName;
		startService(serviceIntent);
	}

	/**
	 * For example, with a.dat loaded, switchCache("b.dat") sets pending to b.dat and saves a.dat;
	 * the saver receiver's SAVED for a.dat then calls loadCache("b.dat"), and LOADED for b.dat
	 * makes it the loaded file.
	 */
	public final void switchCache(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		// With nothing loaded there is no table to save first, so the load starts right away.
		if (loadedFileName == null || loadedFileName.length() == 0) {
			loadCache(fileName);
		} else {
			if (!fileName.equals(loadedFileName)) {
				// we have to save then load this one
				pendingFileName = fileName;
				// The saver receiver loads the pending file on SAVED, CANCELLED or ERROR, so the
				// switch continues even when the save fails.
				saveCache(loadedFileName);
			} else {
				// if the one that's loaded is the same as the one we want
				// then delete any pending
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * Only starts AudioCacheLoader; the table itself is swapped in later by
	 * AudioCacheLoaderReceiver when LOADED arrives for this name.
	 */
	final void loadCache(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		
		final AudioCacheStore cache = this.cache;
		if (cache == null) return;
		// A load for the same file name already in flight is dropped, which keeps a repeated
		// switch from starting a second loader.
		if (fileName.equals(loadingFileName)) return;
		
		Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
		serviceIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		loading = true;
		loadingFileName = fileName;
		startService(serviceIntent);
		
		// and if this file name is the pending filename then erase it
		if (fileName.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind for later clients instead of onBind.
		return true;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// The constructor already made a map, but the field may also hold
		// AudioCacheMap.DEFAULT_CACHE, which is swapped for a fresh map here.
		if (cache == null ||
			cache == AudioCacheMap.DEFAULT_CACHE) {
			// replace the default cache with our own map
			cache = new AudioCacheMap();
		}
		
		CacheListener listener = new CacheStatusListener(this);
		cache.setListener(listener);
		
		// receive any downloaded messages
		if (downloaderReceiver == null) {
			IntentFilter downloadsFilter = new IntentFilter(
					"com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADED");
			downloadsFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADING");
			downloadsFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.CANCELLED");
			downloadsFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.ERROR");
			downloadsFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, downloadsFilter);
			}
		}
		
		// receive any saved messages
		if (saverReceiver == null) {
			IntentFilter savedFilter = new IntentFilter(
					"com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.SAVED");
			savedFilter.addAction("com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.CANCELLED");
			savedFilter.addAction("com.mivorio.dev86290.app221258.AudioCacheSaver.broadcast.ERROR");
			savedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerReceiver(saverReceiver, savedFilter);
				// In-flight state is reset at registration, since no result from an earlier saver
				// or loader will be matched against these names.
				saving = false;
				savingFileName = "";
			}
		}
		
		// receive any loaded messages
		if (loaderReceiver == null) {
			IntentFilter loadedFilter = new IntentFilter(
					"com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.LOADED");
			loadedFilter.addAction("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.CANCELLED");
			loadedFilter.addAction("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.ERROR");
			loadedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerReceiver(loaderReceiver, loadedFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		// Receivers are unregistered first, so results of the save started below never reach this
		// service.
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// savingFileName was just cleared, so the duplicate guard cannot block this final save; if
		// nothing was loaded, loadedFileName is empty and saveCache returns at once.
		saveCache(loadedFileName);
		
		if (cache != null) {
			cache.setListener(null);
		}
		// After this the delegate methods return their defaults and the start, cancel, delete,
		// save and load methods return early.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each action is matched against a fixed string and routed to the same method a bound
		// client would call.
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.START")) {
		} else if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.SAVE_CACHE")) {
			String fileName;
			fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				// SAVE_CACHE and LOAD_CACHE without a FILENAME extra fall back to the same default
				// cache file name.
				fileName = "com.mivorio.dev86290.app221258_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.LOAD_CACHE")) {
			String fileName;
			fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev86290.app221258_cache.dat";
			}
			loadCache(fileName);
		} else if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD")) {
			startDownload(intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI"),
					intent.getBooleanExtra("com.mivorio.dev86290.app221258.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false));
		} else if (action.equals("com.mivorio.dev86290.app221258.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI"));
		}
		// START_NOT_STICKY means Android does not restart the service after it is killed unless
		// there are intents still waiting to be delivered.
		return START_NOT_STICKY;
	}

	final void broadcastStatusChange(String file, DownloadStatus status) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name string, so receivers must map it back with
		// DownloadStatus.valueOf or compare names.
		statusIntent.putExtra("com.mivorio.dev86290.app221258.extra.STATUS", status.name());
		statusIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILE", file);
		sendBroadcast(statusIntent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.LOADED");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		sendBroadcast(loadedIntent);
	}
	
	final void broadcastSaved(String fileName) {
		Intent savedIntent = new Intent();
		savedIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		sendBroadcast(savedIntent);
	}

	final void broadcastCancelled(String fileName) {
		Intent cancelledIntent = new Intent();
		cancelledIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.CANCELLED");
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		cancelledIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", fileName);
		sendBroadcast(cancelledIntent);
	}
	
	/**
	 * All three error helpers use the same ERROR action; they differ only in whether FILE names a
	 * URI or file and whether ERROR_MESSAGE is present.
	 */
	final void broadcastErrorForFile(String fileName) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILE", fileName);
		sendBroadcast(errorIntent);
	}

	final void broadcastErrorMessage(String fileName, String errorMessage) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE", errorMessage);
		errorIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILE", fileName);
		sendBroadcast(errorIntent);
	}
	
	final void broadcastGenericError() {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// An empty FILE extra marks an error that is not tied to any one file.
		errorIntent.putExtra("com.mivorio.dev86290.app221258.extra.FILE", "");
		sendBroadcast(errorIntent);
	}

	/**
	 * Maps FileDownloader broadcasts onto the table; each branch needs a non-empty FROM_URI that
	 * the table already has, so results for unknown URIs are ignored.
	 */
	public static class FileDownloaderReceiver extends
			BroadcastReceiver {
		final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService service) {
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
						// The status changes before the AudioCache broadcast goes out, so a
						// listener that queries the service on that broadcast sees DOWNLOADING.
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
						// The item is marked cached before its status changes, so a status
						// listener reading isCached already sees true; the AUTOPLAY flag is passed
						// through from the original startDownload request.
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
						// A cancel only updates the status and sends no AudioCache broadcast of
						// its own.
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
						// A non-empty downloader message is forwarded with the URI; otherwise the
						// generic error with an empty FILE is sent.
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

	/**
	 * Finishes a save step; each result counts only if its FILENAME matches savingFileName, so
	 * late results from an earlier save are ignored.
	 */
	public static class AudioCacheSaverReceiver extends
			BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService service) {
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
					// Whatever the outcome, a file waiting from switchCache is loaded next;
					// clearing pending here again is harmless because loadCache has already
					// cleared it.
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

	/**
	 * Finishes a load step; a result counts only if its FILENAME matches loadingFileName.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				// the loader finished loading a cache
				String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					// On LOADED the service's whole table is replaced by the map carried in the
					// broadcast, so entries in the previous table are dropped from memory;
					// switchCache saved them first.
					service.loadedFileName = fileName;
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app221258.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingFileName)) {
						service.pendingFileName = "";
					}
					// The new map gets a fresh listener, since the listener set in onCreate was
					// attached to the table that has just been replaced.
					service.cache.setListener(new CacheStateForwarder(AudioCacheLoaderReceiver.this));
					service.broadcastLoaded(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.mivorio.dev86290.app221258.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				// the loader cancelled loading a cache
				String fileName = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");
				// A cancelled or failed load clears the in-flight name but keeps loadedFileName
				// and the current table, so the earlier cache stays in use.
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
}
