/*
 * Runs playlist load, expand and save requests on the service's worker thread and reports each
 * outcome as a broadcast with CATEGORY_DEFAULT. Every step records a PlaylistManagerStatus both in
 * a field and in private SharedPreferences, so other components can query progress through the
 * static isExpanding, isLoading and isSaving helpers without binding to the service. The cancel
 * action is handled in onStartCommand on the main thread: it sets the volatile cancelled flag and
 * cancels the current cache or expander, which the worker thread checks after loading or before
 * expanding. Expanding can end with a save of the expanded playlist to the same kind of file a
 * save request writes.
 */
package com.mivorio.dev86290.app221258;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3026_PlaylistManager extends IntentService {

	/**
	 * Actions accepted in incoming intents; onHandleIntent dispatches on the first three, and
	 * onStartCommand acts on the cancel action.
	 */
	private static final String PM_LOAD_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.LOAD";
	private static final String PM_EXPAND_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.EXPAND";
	private static final String PM_SAVE_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.SAVE";
	private static final String PM_CANCEL_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions sent back to receivers; payloads use the extra keys declared below.
	 */
	private static final String PLAYLIST_LOADED_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR_ACTION = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.ERROR";

	private static final String FILENAME_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.FILENAME";
	private static final String STATUS_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.STATUS";
	private static final String PLAYLIST_ID_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PLAYLIST_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST";
	private static final String MAX_AGE_MILLISECS_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String FILES_RES_ID_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev86290.app221258.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The status is kept in this preferences file so readStatus works from any ContextWrapper, not
	 * only from the running service instance.
	 */
	private static final String PREFERENCES_FILE = "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager";
	private static final String STATUS_PREFERENCE = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistCache cache; // for reading and writing the playlist file
	/**
	 * Expander of the most recent expand request; cancel and onDestroy call cancel() on it.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;


	/** An IntentService must always have a constructor that calls the super constructor. The string supplied to the constructor is used to give a name to the IntentService's background thread.
	 * 
	 */
	public Podcast3026_PlaylistManager() {
		super ("Podcast3026_PlaylistManager");
	}


	/**
	 * Returns a Playlist only if the file loads without cancellation or error and is fresh enough;
	 * otherwise returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left
	 * unchanged when the cache ends cancelled or in ERROR.
	 */
	private Playlist loadPlaylist (String filename, long maxPlaylistAgeInMillisecs) {

		Playlist p = null;

		cache = new PlaylistCache();

		if (cache != null) {

			try {

				// The time is taken before reading, so the age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();

				cache.load(this, filename);

				if (cache.isCancelled() || cache.state == TaskState.ERROR) {
					p = null;
				}
				else {
					long age = now - cache.timestamp;
					// A max age of zero or less turns the check off; for example with max 86400000
					// and a timestamp 90000000 ms before now, age exceeds max and the playlist is
					// STALE; a timestamp in the future gives a negative age and is STALE too.
					if (maxPlaylistAgeInMillisecs > 0 && (age < 0 || age > maxPlaylistAgeInMillisecs)) {
						p = null;
						setStatus(PlaylistManagerStatus.STALE);
					}
					else {
						p = new Playlist(cache, this);
						setStatus(PlaylistManagerStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistManagerStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}

		}

		return p;

	}


	/**
	 * Writes the playlist to an app-private file through PlaylistCache and broadcasts
	 * PLAYLIST_SAVED; a null playlist, a null or empty filename, or an IOException falls through
	 * to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist (Playlist p, String filename) {

		if (p != null && filename != null && !"".equals(filename)) {

			// With status SAVING, onDestroy leaves the cache state alone, so a write in progress
			// is not marked cancelled.
			setStatus(PlaylistManagerStatus.SAVING);

			cache = new PlaylistCache(p);

			try {
				if (cache != null) {
					cache.state = TaskState.RUNNING;
					DataOutputStream out = null;
					try {
						// MODE_PRIVATE replaces any existing file of that name.
						out = new DataOutputStream (new BufferedOutputStream (openFileOutput(filename, Context.MODE_PRIVATE)));
						cache.write(out);
						cache.state = TaskState.DONE;
					}
					catch (IOException e1) {
						// ERROR is recorded before rethrowing, so the success status and broadcast
						// below are skipped.
						cache.state = TaskState.ERROR;
						throw e1;
					}
					finally {
						if (out != null) {
							try {
								// Flushing pushes buffered bytes to the file; the nested finally
								// closes the stream even when the flush throws.
								out.flush();
							}
							catch (IOException e2) {
								throw e2;
							}
							finally {
								out.close();
							}
						}
					}

					setStatus(PlaylistManagerStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(PLAYLIST_SAVED_ACTION);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(FILENAME_EXTRA, filename);
					this.sendBroadcast(intent);
				}
				// Only reached without an exception, so the error reporting below is skipped.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}

		}

		setStatus(PlaylistManagerStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}


	/**
	 * commit writes synchronously, so once this returns readStatus in any component sees the new
	 * value.
	 */
	private void setStatus (PlaylistManagerStatus s) {
		status = s;

		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_PREFERENCE, s.name());
				editor.commit();
			}
		}
	}


	/**
	 * The current status goes into the broadcast so receivers can tell which failure happened;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		this.sendBroadcast(intent);
	}


	/**
	 * EXPANDING is counted by isLoading and isSaving as well, so both report true during an
	 * expansion.
	 */
	static boolean isExpanding (ContextWrapper context) {
		return readStatus(context) == PlaylistManagerStatus.EXPANDING;
	}


	static boolean isLoading (ContextWrapper context) {
		PlaylistManagerStatus s = readStatus(context);
		return s == PlaylistManagerStatus.LOADING || s == PlaylistManagerStatus.EXPANDING;
	}


	static boolean isSaving (ContextWrapper context) {
		PlaylistManagerStatus s = readStatus(context);
		return s == PlaylistManagerStatus.SAVING || s == PlaylistManagerStatus.EXPANDING;
	}


	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise it maps the stored enum name
	 * back with valueOf.
	 */
	private static PlaylistManagerStatus readStatus (ContextWrapper context) {
		PlaylistManagerStatus s = PlaylistManagerStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREFERENCE)) {
				s = PlaylistManagerStatus.valueOf(prefs.getString(STATUS_PREFERENCE, PlaylistManagerStatus.UNKNOWN.name()));
			}
		}

		return s;
	}


	@Override
	public void onCreate() {

		super.onCreate();

	}


	@Override
	public void onDestroy() {

		// Only a cache still PENDING or RUNNING is marked CANCELLED, and not during a save.
		if (status != PlaylistManagerStatus.SAVING) {

			if (cache != null && (cache.state == TaskState.PENDING || cache.state == TaskState.RUNNING)) {
				cache.state = TaskState.CANCELLED;
			}

		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {

			expander.cancel();

		}

		super.onDestroy();

	}


	/** This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, but the processing happens on a worker thread that runs independently from other application logic. So, if this code takes a long time, it will hold up other requests to the same IntentService, but it will not hold up anything else. When all requests have been handled, the IntentService stops itself -- so we don't need to call stopSelf() to stop the service.
	 * 
	 * TODO: Implement locking to ensure no concurrent read/writes to same playlist file by different service requests. 
	 */
	@Override
	protected void onHandleIntent (Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (PM_LOAD_ACTION.equals(action)) {

				Playlist p = null;

				setStatus(PlaylistManagerStatus.LOADING);

				String filename = intent.getStringExtra(FILENAME_EXTRA);

				// With no extra given, the maximum age defaults to 24 hours, 86400000 ms.
				long maxPlaylistAgeInMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 24 * 60 * 60 * 1000);

				if (filename != null && !"".equals(filename)) {

					p = loadPlaylist(filename, maxPlaylistAgeInMillisecs);

					// Cancellation is checked after the load and wins over any loaded result,
					// reporting CANCELLED_LOADING.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (p != null) {

						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(PLAYLIST_EXTRA, p);
							broadcastIntent.putExtra(FILENAME_EXTRA, filename);
							sendBroadcast(broadcastIntent);
						}

					}
					else { // stale, not found, or other error on load of playlist
						// TODO Assess status, take appropriate action
						Intent broadcastIntent = new Intent();
						// The status extra carries what loadPlaylist set, such as STALE, NOT_FOUND
						// or ERROR_LOADING, so the receiver can decide how to react.
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(STATUS_EXTRA, status.name());
						broadcastIntent.putExtra(FILENAME_EXTRA, filename);
						sendBroadcast(broadcastIntent);
					}

				}
				else {
					// A missing or empty filename is reported as a load error without touching the
					// file system.
					setStatus(PlaylistManagerStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			}
			else if (PM_EXPAND_ACTION.equals(action)) {

				Playlist p = null;

				setStatus(PlaylistManagerStatus.EXPANDING);

				p = (Playlist) intent.getParcelableExtra(PLAYLIST_EXTRA);

				if (p != null) {

					// The id is taken before p is replaced by the expansion, so error broadcasts
					// can still name the playlist when p becomes null.
					String playlistId = p.getId();

					// Each resource id defaults to 0 when the extra is absent and is passed
					// straight to getStringArray.
					int filesId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int titlesId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

					String filename = intent.getStringExtra(FILENAME_EXTRA);
					// An empty filename turns saving off; a null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

					// A cancel received before this point stops the request before any resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						p = null;
						return;
					}
					else if (p != null) {

						Resources res = getResources();
						if (res != null) {

							expander = new PlaylistExpander(p.getId(), p.getTitle());

							if (expander != null) {

								String[] urls = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);

								// The builder copies the playlist's metadata, adds the four
								// parallel track arrays and returns the expanded playlist from
								// expand().
								p =  expander.description(p.getDescription()).image(p.getImage()).date(p.getDate()).flags(p.getFlags()).tracks(urls, titles, descriptions, trackTypes).expand();

							}
							else {
								p = null;
							}

						}
						else {
							p = null;
						}

					}

					// A cancelled expander wins over any result and reports CANCELLED_EXPANDING.
					if (expander == null || !expander.isCancelled()) {

						if (p != null) {

							setStatus(PlaylistManagerStatus.EXPANDED);

							if (p != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(Podcast3026_PlaylistManager.PLAYLIST_EXTRA, p);
								broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, p.getId());
								sendBroadcast(broadcastIntent);
							}

							// The save runs on the same worker thread after the expanded
							// broadcast, so receivers get PLAYLIST_EXPANDED first, then
							// PLAYLIST_SAVED or an error.
							if (saveAfterExpanding) {
								this.savePlaylist(p, filename);
							}

						}
						else {
							setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}

					}
					else {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}

				}
				else { // p == null
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if (PM_SAVE_ACTION.equals(action)) {

				// savePlaylist sets SAVING again, but setting it here makes the status visible
				// before the extras are read.
				setStatus(PlaylistManagerStatus.SAVING);

				Playlist p = (Playlist) intent.getParcelableExtra(PLAYLIST_EXTRA);
				String filename = intent.getStringExtra(FILENAME_EXTRA);

				savePlaylist(p, filename);

			}
			else if (PM_CANCEL_ACTION.equals(action)) {
				// handled in onStartCommand
			}

		}

	}


	/**
	 * This runs on the main thread as each intent arrives, so a cancel takes effect while an
	 * earlier request is still being handled; the super call still queues the intent, and
	 * onHandleIntent then ignores the cancel action.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			if (PM_CANCEL_ACTION.equals(action)) {

				// The flag is never reset, so later load or expand requests handled by this same
				// instance report cancellation.
				cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();

			}
		}

		return super.onStartCommand(intent, flags, startId);

	}


}
