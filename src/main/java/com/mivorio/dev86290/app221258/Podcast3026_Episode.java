/*
 * Displays one episode of a playlist and drives its playback and download through two bound
 * services, an audio player and an audio cache. onStart loads the playlist from the launch intent,
 * shows the track at trackIndex, binds both services and registers three broadcast receivers.
 * onStop saves the cache, unbinds the services and unregisters the receivers, so each visible
 * period has its own bindings. Button, context-menu and options-menu actions call the services
 * directly when they are bound and otherwise send intents to start them. Receivers and service
 * connections call back into the package-private fields and update methods here to keep the status
 * text, seek bar, buttons and menu items in step with the services.
 */
package com.mivorio.dev86290.app221258;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3026_Episode extends SherlockActivity {
	/**
	 * Null until the connection supplies it, and set back to null in onStop; most methods check it
	 * before use.
	 */
	AudioService audioService = null;
	boolean audioServiceBound = false;
	/**
	 * Set before bindService and cleared in onStop. Together with audioServiceBound it keeps
	 * onStart from binding twice, and it makes onStop unbind even when the connection never
	 * completed.
	 */
	private boolean audioServiceConnecting;
	private Podcast3026_Episode$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Position of this screen in R.array.activity_classes, used for the action-bar title; it stays
	 * -1 when no entry matches.
	 */
	int activityIndex = -1;
	Playlist playlist;
	/**
	 * Index of the track shown from playlist; -1 until showTrack accepts one. It is saved under
	 * "Track" across recreation and can differ from the player's current track.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;

	private ImageView backgroundFrosting;

	/**
	 * These four fields are set by onCreateOptionsMenu so their visibility can change outside menu
	 * preparation; they stay null until the menu is built.
	 */
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	AudioCacheService audioCacheService;
	boolean audioCacheBound = false;
	private boolean audioCacheConnecting;
	private Podcast3026_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Shared with the receivers, which look it up lazily from R.id.download_progress.
	 */
	ProgressBar downloadProgress;

	private Podcast3026_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Replaced from the preferences in each onStart; startPlayback uses it to choose between
	 * streaming and downloading an uncached remote track.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;

	TextView currentTimeText;
	private TextView totalTimeText;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	private TextView statusText;
	boolean started;
	SeekBar seekBar;

	/**
	 * Created when the activity is constructed, so it posts to the thread that built it; the cache
	 * receiver uses it for the delayed status reset after a delete.
	 */
	final Handler handler 
		= new Handler();
	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	/**
	 * startProgressTimer and stopProgressTimer change the task's handler, repeater, interval and
	 * running flag directly.
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new ProgressTick(this));
	/**
	 * Posted on the seek bar by updateSeekBar one second ahead while playing, and removed in
	 * onStop.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);

	/**
	 * Adds a menu item only if it isn't already present. Use this method for context menus instead of menu.add()
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId) {
		// An id already in the menu is skipped, so a choice is never listed twice.
		if (menu.findItem(itemId) != null) {
			return;
		}
		menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
	}

	/**
	 * Returns the cache's status for cacheUri, or defval when the cache is not bound or reports
	 * NONE. A cached item with status DOWNLOADED keeps that label while playing, while an item the
	 * cache reports as NONE shows defval, for example PLAYING.
	 */
	final DownloadStatus resolveStatus(String cacheUri, DownloadStatus defval) {
		DownloadStatus status = DownloadStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(cacheUri);
		}
		if (status == DownloadStatus.NONE) {
			status = defval;
		}
		return status;
	}

	/**
	 * Stores the status of the given item in the cache, together with the player position when it is known.
	 */
	final void updateCacheStatus(String cacheUri, DownloadStatus status) {
		// Nothing is stored without a URI, a bound cache and a playlist. When no player is bound,
		// or it reports a position of -1, only the status is stored, with no position.
		if (cacheUri != null && audioCacheService != null && playlist != null) {
			int position;
			if (audioService != null) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				audioCacheService.setStatus(cacheUri, position, status);
			} else {
				audioCacheService.setStatus(cacheUri, status);
			}
		}
	}

	@Override
	public void onBackPressed() {
		ContentLayoutHelper.handleBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// Ids 11 to 19 are the context items added in onCreateContextMenu; other ids go to the
		// superclass.
		switch (item.getItemId()) {
		// Id 15 plays in the preferred mode from the preferences, while id 14 always streams.
		case 15:
			startPlayback(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3026");
			break;
		case 14:
			startPlayback(PlaybackMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3026");
			break;
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		// Stop is sent whenever the player holds this playlist, even if it is on another of its
		// tracks.
		case 17:
			if (isPlaylistPlaying()) {
				Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.STOP");
				startService(intent);
			}
			break;
		// Download-and-play calls the bound cache service directly. Without one, it sends a
		// DOWNLOAD intent with AUTOPLAY true, and the cache receiver starts playback when the
		// matching DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
		case 11:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3026");
			break;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			// Cancel needs the bound cache service; there is no intent path for it.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 18:
			// Rewind seeks the player and clears the saved position of the player's current item,
			// but moves the seek bar only when that item is the track shown here.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						audioCacheService.setProgress(current.getUrl(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			// Delete uses the bound service or, failing that, a DELETE intent; the outcome comes
			// back through the cache receiver's DELETED branch.
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3026);
		Analytics.init(this);

		// The buttons also anchor the context menu; updatePlayPauseButtons later gives the buttons
		// layout the play or pause listener.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}

		// Finds this screen's index by prefixing each array entry with the application package and
		// comparing the result with the full class name. When the package is
		// com.mivorio.dev86290.app221258, the entry "Podcast3026" matches. The index stays -1 if
		// no entry matches.
		if (activityIndex == -1) {
			String[] classNames = getResources().getStringArray(R.array.activity_classes);
			String packageName = this.getPackageName() + ".";
			for (int i = 0, n = classNames.length; i < n; ++i) {
				if ((packageName + classNames[i]).equals("com.mivorio.dev86290.app221258.Podcast3026")) {
					activityIndex = i;
					break;
				}
			}
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButtonEnabled(actionBar, true);
			if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostingLayout = findViewById(R.id.background_frosting);
		if (frostingLayout != null) {
			frostingLayout.setBackgroundColor(0x7F333333);
		}
		// On recreation, trackIndex comes back from the "Track" key written in
		// onSaveInstanceState, and onStart then shows that track.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int pendingTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				showTrack(pendingTrackIndex);
			}
		}

		ContentLayoutHelper.attach(this, (android.view.ViewGroup) findViewById(R.id.contentLayout));

		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Only the header is set until both the cache service and a playlist are available.
		if (audioCacheService == null || playlist == null) {
			return;
		}

		AudioItem track = playlist.getItem(trackIndex);
		// A remote track that is not yet cached gets download, cancel and stream choices based on
		// its cache status. With DOWNLOADING, for example, only cancel is offered among these
		// three.
		if (track != null && track.isRemote() &&
				!audioCacheService.isCached(getCurrentUrl()))
		{
			boolean canAlreadyDownload = canDownload(getCurrentUrl());
			if (canAlreadyDownload) {
				addMenuItemIfMissing(menu, 11, R.string.podcast_context_menu_download_and_play);
				addMenuItemIfMissing(menu, 12, R.string.podcast_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUrl())) {
				addMenuItemIfMissing(menu, 13, R.string.podcast_context_menu_cancel_download);
			}
			boolean canStream = false;
			String playUri = getCurrentUrl();
			if (audioCacheService != null) {
				DownloadStatus status = audioCacheService.getStatus(playUri);
				canStream = status != DownloadStatus.STREAMING &&
						status != DownloadStatus.DOWNLOADING &&
						status != DownloadStatus.DOWNLOADED &&
						status != DownloadStatus.PLAYING &&
						status != DownloadStatus.PAUSED;
			}
			if (canStream) {
				addMenuItemIfMissing(menu, 14, R.string.podcast_context_menu_stream);
			}
			// isCurrentTrackPlaying is false when audioService is null, so the && stops before
			// audioService is dereferenced.
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
			}
		} else if (audioService != null) {
			if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
				addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
			}
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
			}
		} else {
			// audioService is null in this branch, but isCurrentTrackPlaying() then returns false
			// and the || skips the isPlaying call, so play is always offered.
			if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
				addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
			}
		}
		// Rewind appears once the seek bar is past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItemIfMissing(menu, 18, R.string.podcast_context_menu_rewind);
		}
		// Delete is offered for any cached URL, whether or not the track is remote.
		if (audioCacheService.isCached(getCurrentUrl())) {
			addMenuItemIfMissing(menu, 19, R.string.podcast_context_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
		// time it is shown.
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Kept in fields so updateGotoMenuItem and updateCacheMenuItems can toggle the items
		// between menu preparations.
		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// The share text is the "listening to" string plus the title, then a parenthesised list of
		// whichever of artist, album and formatted date exist, then the URL. With only an artist A
		// and a date, it reads "… Title (A, date) url". A date DateParser cannot parse is left
		// out, so a date-only item with such a date gets "()". If the playlist has no item at
		// trackIndex, the message stays "".
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				String shareMessage = "";
				String listeningTo = getString(R.string.listening_to) + " ";
				String activityTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						shareMessage = listeningTo + item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getDate();
						boolean haveArtist = artist != null && artist.length() > 0;
						boolean haveAlbum = album != null && album.length() > 0;
						boolean haveDate = date != null && date.length() > 0;
						Date timestamp;
						if (haveArtist || haveAlbum || haveDate) {
							shareMessage += " (";
							if (haveArtist) {
								shareMessage += artist;
								if (haveAlbum) {
									shareMessage += ", " + album;
								}
								if (haveDate) {
									timestamp = DateParser.parse(date);
									if (timestamp != null) {
										shareMessage += ", " + DateUtils.formatDateTime(this, timestamp.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveAlbum) {
								shareMessage += album;
								if (haveDate) {
									timestamp = DateParser.parse(date);
									if (timestamp != null) {
										shareMessage += ", " + DateUtils.formatDateTime(this, timestamp.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveDate) {
								timestamp = DateParser.parse(date);
								if (timestamp != null) {
									shareMessage += DateUtils.formatDateTime(this, timestamp.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							shareMessage += ")";
						}
						shareMessage += " " + item.getUrl();
					}
				} else {
					// Without a playlist, the message uses the activity title.
					shareMessage = listeningTo + activityTitle;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes a later onStart read the same extras. The playlist is replaced only
			// when the intent carries one, and the track changes only when TRACK_INDEX is given.
			setIntent(intent);
			Playlist nextPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (nextPlaylist != null) {
				playlist = nextPlaylist;
			}
			int nextTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (nextTrackIndex != -1) {
				showTrack(nextTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Shows the playlist's current track, or a toast explaining why there is none.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		// The menu download never sets AUTOPLAY, the same as context item 12.
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.stop:
			if (isPlaylistPlaying()) {
				intent = new Intent("com.mivorio.dev86290.app221258.audio.action.STOP");
				startService(intent);
			}
			break;
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						audioCacheService.setProgress(current.getUrl(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			// Unknown items go first to ActionBarHelper, then to the superclass.
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ContentLayoutHelper.release();
		ContentLayoutHelper.pause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			AboutDialogs.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (goToCurrentTrackItem != null) {
			// Go-to is shown only when the player holds this playlist and the playlist's current
			// index exists and differs from the shown track.
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible(isCurrent && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		if (audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem current = playlist.getItem(trackIndex);
			// isPlayable here means a remote track not yet in the cache. Cancel is shown for
			// QUEUED as well as DOWNLOADING, and delete for any cached remote track.
			boolean isPlayable = current != null && current.isRemote() && !audioCacheService.isCached(currentUrl);
			if (downloadItem != null) {
				downloadItem.setVisible(isPlayable && canDownload(currentUrl));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isPlayable && isQueuedOrDownloading(currentUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(current != null && current.isRemote() && audioCacheService.isCached(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContentLayoutHelper.resume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate to restore the shown track.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ContentLayoutHelper.start();
		// The playlist comes from the launch intent's PLAYLIST extra the first time; later starts
		// keep the one already loaded.
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			// A track already chosen, whether restored or from an earlier start, takes precedence
			// over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int pendingTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (pendingTrackIndex != -1) {
						showTrack(pendingTrackIndex);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlaybackMode(this);

		// The connecting flag keeps a second onStart, arriving before the connection callback,
		// from binding again.
		if (!audioServiceBound && !audioServiceConnecting) {
			audioServiceConnecting = true;
			Intent startAudioServiceIntent = new Intent("com.mivorio.dev86290.app221258.audio.action.START");
			startAudioServiceIntent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
			bindService(startAudioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheBound && !audioCacheConnecting) {
			audioCacheConnecting = true;
			Intent startAudioCacheServiceIntent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.START");
			bindService(startAudioCacheServiceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only after onStop has cleared it, so every
		// registration is matched by exactly one unregister in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app221258.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast3026_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app221258.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast3026_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast3026_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		// audioService is cleared in onStop and binding completes later, so on a start this call
		// normally only looks the seek bar up again.
		updateSeekBar();
		Analytics.trackPage(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is written to Podcast3026_cache.dat on every stop. Without a bound service, a
		// SAVE_CACHE intent asks the service to do it; the cache receiver's LOADED branch watches
		// for the same file name.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast3026_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev86290.app221258.extra.FILENAME", "Podcast3026_cache.dat");
			startService(intent);
		}
		// Unbinding also covers a bind still in progress; the fields are then reset so onStart
		// binds afresh.
		if (audioServiceBound || audioServiceConnecting) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceConnecting = false;
			audioService = null;
		}
		if (audioCacheBound || audioCacheConnecting) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheConnecting = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The blink and the bar's updates stop here; the audio connection starts them again after
		// a restart.
		stopProgressTimer();
		if (seekBar != null) {
			seekBar.removeCallbacks(progressUpdater);
		}
		// Dropping the cached views makes later lookups go through findViewById again.
		statusText = null;
		seekBar = null;

		ContentLayoutHelper.destroy();
		Analytics.stop(this);
	}

	final String getCurrentUrl() {
		// Returns "" without a playlist or a shown track. isCurrentEpisode rejects "", so broadcasts
		// never match in that case.
		return playlist != null ? playlist.getItemUrl(trackIndex) : "";
	}

	private int getProgressPosition() {
		// Seek bar progress in milliseconds, used as the SEEK_TO start position; 0 without a seek
		// bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	void startAudioService(Intent intent) {
		// Starting the service keeps it running after this screen unbinds. Binding follows only if
		// not yet bound; otherwise the seek bar is refreshed from the bound player.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceConnecting = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	final void updateGotoMenuItem() {
		if (goToCurrentTrackItem == null) {
			return;
		}
		boolean oldValue = goToCurrentTrackItem.isVisible();
		// Visible while the player holds this playlist and the playlist's current index differs
		// from the shown track; the menu is invalidated only on a real change.
		boolean newValue = audioService != null && trackIndex != -1 &&
				isPlaylistPlaying() &&
				(playlist == null || playlist.getCurrentIndex() != trackIndex);
		if (oldValue != newValue) {
			goToCurrentTrackItem.setVisible(newValue);
			invalidateOptionsMenu();
		}
	}

	final void updateCacheProgress(String cacheUri) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(cacheUri);
			// A saved position of 0 or less leaves the seek bar where it is.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(FormatUtils.formatMillis(progress));
			}
		}
	}

	final void updateStatusFor(String currentUrl) {
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getStatus(currentUrl));
		}
	}

	final void updateStatusText(DownloadStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if (status != DownloadStatus.STOPPED && status != DownloadStatus.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	final void showStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	void showTrack(int pendingTrackIndex) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(pendingTrackIndex);
		// An index with no item leaves trackIndex and the screen unchanged.
		if (item == null) {
			return;
		}

		trackIndex = pendingTrackIndex;
		String title = "";
		String description = "";
		String dateText = "";
		String artistText = "";
		title = item.getTitle();
		description = item.getDescription();
		String date = item.getDate();
		if (date != null && date.length() > 0) {
			Date timestamp = DateParser.parse(date);
			Date now = new Date();
			if (timestamp != null) {
				// A parseable date is shown relative to now at minute resolution; an unparseable
				// one is shown as given.
				dateText = DateUtils.getRelativeTimeSpanString(timestamp.getTime(),
					now.getTime(),
					DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				dateText = date;
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackView = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The track number is 1-based, so index 2 of a 10-item playlist reads as 3 of 10
			// through R.string.x_of_y.
			String trackX = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackView != null) {
				trackView.setText(trackX);
				trackView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackView != null) {
				trackView.setVisibility(View.GONE);
			}
		}

		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (dateView != null) {
				dateView.setText(dateText);
				dateView.setVisibility(View.VISIBLE);
			}
		} else if (dateView != null) {
			dateView.setVisibility(View.GONE);
		}

		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			if (description != null) {
				descriptionView.setText(description);
			} else {
				descriptionView.setText(getString(R.string.no_description));
			}
		}

		TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistView = (TextView) findViewById(R.id.artist_text);
		if (artistText.length() > 0) {
			if (artistHeadingView != null) {
				artistHeadingView.setVisibility(View.VISIBLE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}
			if (artistView != null) {
				artistView.setText(artistText);
				artistView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingView != null) {
				artistHeadingView.setVisibility(View.GONE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}
			if (artistView != null) {
				artistView.setVisibility(View.GONE);
			}
		}

		// Status and saved position come from the cache first; when a player is bound, its state
		// below then overrides them.
		updateStatusFor(item.getUrl());
		updateCacheProgress(item.getUrl());
		// The item's duration is in seconds while the seek bar works in milliseconds, so 90 s
		// gives a max of 90000. updateSeekBar later replaces it with the player's own duration for
		// the playing track.
		if (item.getDuration() > 0) {
			setTotalTime(FormatUtils.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateGotoMenuItem();
		updateCacheMenuItems();

		// Applies the same per-state handling as the audio receiver's STATE_CHANGED branch once,
		// for the newly shown track.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());

			PlayerState playerState = audioService.getState();
			if (playerState == PlayerState.Playing) {
				updateSeekBar();
				stopProgressTimer();
				updateStatusText(resolveStatus(getCurrentUrl(), DownloadStatus.PLAYING));
			} else if (playerState == PlayerState.Paused) {
				startProgressTimer();
				updateStatusText(DownloadStatus.PAUSED);
			} else if (playerState == PlayerState.Stopped) {
				resetProgress();
				stopProgressTimer();
				updateStatusText(resolveStatus(getCurrentUrl(), DownloadStatus.STOPPED));
			} else if (playerState == PlayerState.Preparing) {
				stopProgressTimer();
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null && currentTrack.isRemote() &&
						(audioCacheService == null || !audioCacheService.isCached(currentTrack.getUrl())))
					{
						showStatus(getString(R.string.buffering));
					}
				}
			}
		}
		Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
	}

	private void setTotalTime(String timeString) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}

	final void setCurrentTime(String timeString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	final SeekBar getSeekBar() {
		// Lazily finds and keeps the seek bar; onStop clears the field.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	final void updateSeekBar() {
		// Unlike getSeekBar, this always looks the seek bar up again.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean trackMatches = false;
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylistId())) {
				if (audioService.getTrackIndex() == trackIndex) {
					trackMatches = true;
				}
			}
			// The player's duration and position are used only when it is prepared and on this
			// very track of this playlist; otherwise the cache's saved position is shown.
			if (audioService.isPrepared() && trackMatches) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				// While playing, progressUpdater is posted once, one second ahead.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				AudioItem track = null;
				if (playlist != null) {
					track = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && track != null) {
					int progress = audioCacheService.getProgress(track.getUrl());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(FormatUtils.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekListener(this));
			boolean isPlaying = audioService.isPlaying() && trackMatches;
			updatePlayPauseButtons(isPlaying);
		}
	}

	final void updateCacheMenuItems() {
		// Applies the same visibility rules as onPrepareOptionsMenu, except that cancel shows only
		// for DOWNLOADING. The menu is invalidated only when an item actually changed.
		boolean changed = false;
		if (audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem current = playlist.getItem(trackIndex);
			boolean isPlayable = current != null && current.isRemote() && !audioCacheService.isCached(currentUrl);
			if (downloadItem != null) {
				boolean oldValue = downloadItem.isVisible();
				boolean newValue = isPlayable && canDownload(currentUrl);
				if (oldValue != newValue) {
					downloadItem.setVisible(newValue);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldValue = cancelDownloadItem.isVisible();
				boolean newValue = isPlayable && audioCacheService.getStatus(currentUrl) == DownloadStatus.DOWNLOADING;
				if (oldValue != newValue) {
					cancelDownloadItem.setVisible(newValue);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean oldValue = deleteItem.isVisible();
				boolean newValue = current != null && current.isRemote() && audioCacheService.isCached(getCurrentUrl());
				if (oldValue != newValue) {
					deleteItem.setVisible(newValue);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed) {
			invalidateOptionsMenu();
		}
	}

	final void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		// A tap anywhere on the buttons layout triggers whichever action the visible button
		// offers.
		if (buttonsLayout != null) {
			buttonsLayout.setOnClickListener(isPlaying
					? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Resets the seek bar and current time text to the beginning.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private boolean canDownload(String cacheUri) {
		boolean canDownload = false;
		if (audioCacheService != null) {
			DownloadStatus status = audioCacheService.getStatus(cacheUri);
			// Downloading is allowed for any other status, such as NONE, CANCELLED or ERROR.
			// Without a bound cache the method returns false.
			canDownload = status != DownloadStatus.QUEUED &&
					status != DownloadStatus.DOWNLOADING &&
					status != DownloadStatus.DOWNLOADED &&
					status != DownloadStatus.PLAYING;
		}
		return canDownload;
	}

	private boolean isCurrentTrackPlaying() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			// True when the player holds this playlist at the shown index, whether or not audio is
			// actually playing.
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex;
		}
		return isPlaying;
	}

	final boolean isCurrentEpisode(String path) {
		return path != null && path.length() > 0 &&
			path.equals(getCurrentUrl());
	}

	private boolean isPlaylistPlaying() {
		// True whenever the player holds this playlist, whatever track it is on.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylistId());
	}

	private boolean isQueuedOrDownloading(String uri) {
		boolean isQueuedOrDownloading = false;
		if (audioCacheService != null) {
			DownloadStatus status = audioCacheService.getStatus(uri);
			isQueuedOrDownloading = status == DownloadStatus.QUEUED ||
									status == DownloadStatus.DOWNLOADING;
		}
		return isQueuedOrDownloading;
	}

	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex;
			if (isPlaying) {
				// The cache is marked PAUSED before the PAUSE intent is sent, so the status is
				// recorded even before the player's state broadcast arrives.
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUrl(), DownloadStatus.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.PAUSE");
				startService(intent);
			}
		}
	}

	/**
	 * Starts progress timer. Updates the seek bar on an interval basis until stopProgressTimer() is called.
	 */
	final void startProgressTimer() {
		if (progressTimer != null) {
			RepeatingTask timer = progressTimer;
			// The running flag keeps a second start from posting the repeater twice.
			if (!timer.running) {
				timer.handler.postDelayed(timer.repeater, timer.intervalMs);
				timer.running = true;
			}
		}
	}

	/**
	 * Stops progress timer.
	 */
	final void stopProgressTimer() {
		// Nothing happens until setCurrentTime has looked up currentTimeText.
		if (progressTimer != null && currentTimeText != null) {
			RepeatingTask timer = progressTimer;
			timer.handler.removeCallbacks(timer.repeater);
			timer.running = false;
			// make sure time is visible
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts playback for the current track.
	 */
	void startPlayback(PlaybackMode playMode) {
		// Playback needs a playlist and a valid shown index.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		// The bound player is given this playlist, reset and set to autoplay before any PLAY
		// intent below is sent.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(true);
		}
		AudioItem track = playlist.getItem(trackIndex);
		if (track == null) {
			return;
		}
		// Local files and assets play directly, starting at the seek bar's position.
		if (track.isLocalFile() || track.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
			int seekPosition = getProgressPosition();
			intent.putExtra("com.mivorio.dev86290.app221258.extra.SEEK_TO", seekPosition);
			if (audioCacheService != null) {
				audioCacheService.setProgress(track.getUrl(), seekPosition);
			}
			updateStatusText(DownloadStatus.PLAYING);
			startAudioService(intent);
		} else if (!track.isUnavailable() && track.isRemote()) {
			if (audioCacheService != null) {
				// For a cached track, the label reads STREAMING only if the player is already
				// streaming this same episode; otherwise it reads PLAYING.
				if (audioCacheService.isCached(track.getUrl())) {
					Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
					int seekPosition = getProgressPosition();
					intent.putExtra("com.mivorio.dev86290.app221258.extra.SEEK_TO", seekPosition);
					audioCacheService.setProgress(track.getUrl(), seekPosition);
					if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUrl()) &&
						audioService.isStreaming())
					{
						updateStatusText(DownloadStatus.STREAMING);
					} else {
						updateStatusText(DownloadStatus.PLAYING);
					}
					startAudioService(intent);
				} else if (playMode == PlaybackMode.STREAM) {
					Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
					int seekPosition = getProgressPosition();
					intent.putExtra("com.mivorio.dev86290.app221258.extra.SEEK_TO", seekPosition);
					audioCacheService.setProgress(track.getUrl(), seekPosition);
					if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUrl()) &&
						audioService.isPlayingCached())
					{
						updateStatusText(DownloadStatus.PLAYING);
					} else {
						updateStatusText(DownloadStatus.STREAMING);
					}
					startAudioService(intent);
				} else if (canDownload(track.getUrl())) {
					String mediaLink = track.getUrl();
					if (mediaLink != null && mediaLink.length() > 0) {
						if (StorageUtils.isStorageAvailable()) {
							audioCacheService.setProgress(track.getUrl(), getProgressPosition());
							boolean success = audioCacheService.startDownload(mediaLink, false, true);
							if (!success) {
								Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				// Without a bound cache, a remote track cannot be checked, streamed or downloaded,
				// so only a toast is shown.
				Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
