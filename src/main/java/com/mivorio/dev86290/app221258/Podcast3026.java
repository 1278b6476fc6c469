/*
 * Shows a podcast's episode list and drives playback through a bound audio service, with downloads
 * handled by a bound audio cache service. On creation it either asks the playlist manager service
 * to load the saved JSON playlist or builds one from the bundled path, and the manager's
 * broadcasts then install the result into the playlist field, the audio service and the list
 * adapter. onStart binds both services and registers four broadcast receivers, and onStop must
 * undo each of them, so the two methods stay paired. Context menu entries carry the list position
 * as the item id and the action as the group id. Dialog 3 starts a track info lookup for
 * pendingTrack, and dialog 2 renders the trackInfo fields that the lookup fills.
 */
package com.mivorio.dev86290.app221258;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is also the click listener for the transport buttons, and onClick tells them apart
 * by view id.
 */
public class Podcast3026 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Sent as the load request's maximum age from onCreate, but only when no track info dialog or
	 * pending lookup is being restored; in those cases the request carries 0 instead.
	 */
	private static final long MAXIMUM_REFRESH_LATENCY_MILLIS = 86400000; // 1 day

	/**
	 * Whether the options menu keeps its refresh item; true whenever a saved playlist exists, and
	 * kept across recreation through the instance state.
	 */
	private boolean needRefreshAction = false;
	/**
	 * Set when refresh progress was asked for before the refresh menu item existed, so
	 * onCreateOptionsMenu can replay it once the item is found.
	 */
	private boolean progressPending = false;
	/**
	 * True when Playlist.hasSaved reports a saved playlist; onStop only writes the playlist back
	 * when this is set.
	 */
	private boolean playlistExpandable = false;
	/**
	 * The refresh action item, or null when the menu has not been built or the refresh item was
	 * removed from it.
	 */
	private MenuItem refreshItem = null;
	/**
	 * Added to adapter positions to get playlist indices; it stays 0 within this class, so a list
	 * position equals a playlist index.
	 */
	private int listOffset = 0;
	/**
	 * Scroll state of the list saved in onSaveInstanceState, held from onRestoreInstanceState
	 * until onResume applies it once and clears it.
	 */
	private Parcelable listState;
	private boolean configChanging;

	/**
	 * Package-private so the receivers can replace it; the PLAYLIST_LOADED and PLAYLIST_EXPANDED
	 * handlers swap in the manager's playlist.
	 */
	Playlist playlist;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Stays -1 until onCreate takes the theme index; it sets the action bar colours and gives the
	 * fallback title for shared text.
	 */
	int sourceId = -1;
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace the shown text instead of
	 * queuing a new toast each time.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested together stop startAudioService from binding twice and let
	 * onStop unbind a bind that is still in progress.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These three flags gate the ringtone, notification and alarm groups (1 to 3) in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Gates the share entry (group 4) in the context menu and its handling.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider to it.
	 */
	private boolean shareActionEnabled = false;
	/**
	 * Each receiver is null while unregistered; onStart creates and registers one only when its
	 * field is null, and onStop unregisters and nulls it.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService cacheService;
	/**
	 * cacheServiceBinding marks a bind in progress, so onStart does not bind a second time and
	 * onStop unbinds it even if it never connected.
	 */
	boolean cacheServiceBound = false;
	private boolean cacheServiceBinding = false;
	boolean trackInfoLoading = false;
	/**
	 * Used to post the track info fallback and error runnables so they run after onPrepareDialog
	 * has returned.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);
	private RepeatingTask playlistLoader = new RepeatingTask(new PlaylistLoaderRunnable(this));
	Runnable updateTask = new UpdateRunnable(this);
	AudioService audioService;
	AudioCacheStore playlistListener;
	/**
	 * Started when the cache reports this podcast's cache file as loaded, and cancelled in onStop.
	 */
	CacheRefreshTask loadCacheTask;
	/**
	 * The running track info lookup; onDestroy cancels it and resetTrackInfo drops it.
	 */
	Cancellable currentTask;
	/**
	 * Updated from POSITION_CHANGED broadcasts only while set, and dropped in onStop.
	 */
	SeekBar positionBar;
	/**
	 * The item whose info is being looked up; saved as GettingTrackInfo so a recreated activity
	 * can start the lookup again.
	 */
	AudioItem pendingTrack;
	/**
	 * These fields hold what dialog 2 shows; all of them travel through the instance state so the
	 * dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Last text given to setTrackTitle, saved so onCreate can put it back into the title view.
	 */
	private String statusText;

	private ImageView backgroundView;
	private View trackInfoView;
	private Dialog trackInfoDialog;

	/**
	 * Found on first use by the position broadcast handler and cached after that.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Binds with the START action and player type 2; the guard keeps a second call from binding
	 * while a bind is already bound or pending.
	 */
	final void startAudioService()
	{
		if ( !serviceBound && !bindRequested )
		{
			bindRequested = true;

			Intent intent = new Intent("com.mivorio.dev86290.app221258.audio.action.START");
			intent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
			bindService(intent,audioServiceConnection,BIND_AUTO_CREATE);
		}
	}

	/**
	 * True only when the cache service is bound, the url is non-empty and a file exists at the
	 * path the cache gives for it, so it reads false before the cache binds.
	 */
	boolean isDownloaded(String url)
	{
		return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist is attached, the index is
	 * valid and the item is not live, showing a toast for the first check that fails, then hands
	 * the item to SetRingtoneService.
	 */
	private void setRingtoneFromItem(int index, int type)
	{
		String state = Environment.getExternalStorageState();

		if ( Environment.MEDIA_MOUNTED.equals(state) )
		{
			Playlist pl = playlist;

			if ( pl != null )
			{
				AudioItem item = null;

				if ( pl.isValidIndex(index) )
					item = pl.getItem(index);

				if ( item != null )
				{
					// A live stream is rejected here with a toast naming the requested sound type.
					if ( item.getMediaType().isLive() )
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else
					{
						// The item, the playlist folder and the ringtone type travel as extras;
						// the service reports back through the RINGTONE_SET and ERROR broadcasts
						// that SetRingtoneReceiver listens for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev86290.app221258.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev86290.app221258.SetRingtoneService.AUDIO_FOLDER", pl.getFolder());
						intent.putExtra("com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws, so callers must
	 * pass one of the three constants.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch ( type )
		{
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Builds share text such as "<listening_to> Ep 5 (Band) <url>" for title "Ep 5", artist "Band"
	 * and no album or year; with no title it is just the prefix and url, and it is empty for a
	 * null item, letting callers fall back to the source title.
	 */
	private String getListeningText(AudioItem item)
	{
		String text = "";

		if ( item != null )
		{
			String listeningTo = getString(R.string.listening_to);

			String title = item.getTitle();

			if ( title != null && title.length() > 0 )
			{
				text = listeningTo + " " + title;

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parenthesis opens only if at least one of album, artist or year is present,
				// and the parts follow the order album, artist, year, separated by commas.
				if ( hasAlbum || hasArtist || hasYear )
				{
					text += " (";

					if ( hasAlbum )
					{
						text += album;

						if ( hasArtist )
							text += ", " + artist;

						// The year string is parsed by DateParser and shown as an abbreviated date
						// in the device's locale.
						if ( hasYear )
							text += ", " + DateUtils.formatDateTime(this,DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					else if ( hasArtist )
					{
						text += artist;

						if ( hasYear )
							text += ", " + DateUtils.formatDateTime(this,DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					else if ( hasYear )
						text += DateUtils.formatDateTime(this,DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);

					text += ")";
				}

				if ( text.length() > 0 )
					text += " ";
				text += item.getUrl();
			}
			else
			{
				// Without a title the url alone is used, and an empty url leaves the text empty.
				String url = item.getUrl();

				if ( url != null && url.length() > 0 )
					text = listeningTo + " " + item.getUrl();
			}
		}

		return text;
	}

	/**
	 * Creates the adapter on first use, otherwise gives the existing one the current playlist and,
	 * when bound, the cache store; then it restores the scroll position that savePlaylistState
	 * stored.
	 */
	private void refreshListAdapter(ListView view)
	{
		if ( view != null )
		{		
			if ( getListAdapter() == null )
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if ( adapter != null )
				{
					adapter.setPlaylist(playlist);
					// A null cacheService leaves the adapter's previous store in place rather than
					// clearing it.
					if ( cacheService != null )
						adapter.setStore(cacheService);
				}
			}

			// The same activity-private preferences that savePlaylistState writes, so a refresh
			// comes back to the row the user was on.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if ( prefs != null )
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				// Uses getListView() rather than the view argument; the argument only decides
				// whether anything is done.
				getListView().setSelectionFromTop(listIndex, top);
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, persists it, and shows the message when
	 * one is given; the options menu passes null to change the mode without a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if ( audioService != null )
			audioService.setRepeatMode(mode);

		if ( playlist != null )
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app221258.SoundBoardActivity", MODE_PRIVATE);
		if ( prefs != null )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if ( prefsEditor != null )
			{
				// Stored by enum name, so renaming a RepeatMode constant would leave earlier saved
				// values unmatched.
				prefsEditor.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously on the calling thread.
				prefsEditor.commit();
			}
		}	

		if ( message != null && message.length() > 0 )
		{
			if ( message != null && message.length() > 0 )
			{
				if ( toast == null )
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

				if ( toast != null )
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Keeps the text in statusText for the instance state and finds the title view lazily, since
	 * onStop and playTrack drop the cached view.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;

		if ( trackTitleView == null )
			trackTitleView = (TextView)findViewById(R.id.track_title);

		if ( trackTitleView != null )
			trackTitleView.setText(title);
	}

	/**
	 * Makes the row current, hands the playlist to the service with a pending play, and sends the
	 * play action with the track index and any saved playback offset.
	 */
	private void playTrack(int position)
	{
		if ( playlist != null )
			playlist.setCurrentIndex(position);

		// The item comes from the adapter at the same position, so the adapter must already be
		// set.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if ( item != null && audioService != null )
		{
			audioService.setPlaylist(playlist);
			audioService.clearPending();
			audioService.setPendingPlay(true);

			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", position);

			if ( cacheService != null )
			{
				// A negative progress leaves out SEEK_TO; for example 0 is sent as an offset,
				// while -1 sends none.
				int seekTo = cacheService.getProgress(item.getUrl());

				if ( seekTo >= 0 )
					intent.putExtra("com.mivorio.dev86290.app221258.extra.SEEK_TO", seekTo);
			}

			startService(intent);
			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;

			// When the service is not yet bound the play intent itself is used for the bind.
			if ( !serviceBound )
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service but leaves the service alone if it is playing a
	 * playlist from another source; for the same source it carries over the current track and the
	 * service's repeat mode.
	 */
	void attachPlaylistToService(Playlist newPlaylist)
	{
		if ( audioService != null && newPlaylist != null )
		{
			Playlist pl = audioService.getCurrentPlaylist();

			if ( pl != null )
			{
				Playlist.reset();

				// When the service's playlist equals the activity's, the index search is skipped
				// and only the repeat mode is copied.
				if ( !pl.equalsPlaylist(playlist) )
				{
					// A playlist from another source stays with the service
					if ( !pl.isSameSource(newPlaylist) )
						return;

					// Try to find the current track again in the new playlist
					int index = pl.getCurrentIndex();

					// The service playlist's current index is kept only while it still names the
					// service's current item; otherwise the item is searched in the new playlist
					// by identity, then by url.
					if ( index == -1
							|| !AudioItem.isSameItem(pl.getItem(index), audioService.getCurrentItem()) )
					{
						AudioItem item = audioService.getCurrentItem();

						if ( item != null )
						{
							index = newPlaylist.indexOf(item);

							if ( index == -1 )
								index = newPlaylist.indexOfUrl(item.getUrl());
						}
						else
							index = -1;
					}

					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if ( newPlaylist.isValidIndex(index) )
						newPlaylist.setCurrentIndex(index);
				}

				// Keep the repeat mode the service is using
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.clearPending();
		}
	}

	/**
	 * True when the service's current playlist comes from the same source as this one; the player
	 * state is not checked, so a paused or stopped track still counts.
	 */
	final boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getCurrentPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel offset, for example 7 and -40, which
	 * refreshListAdapter passes to setSelectionFromTop; it also stores the player state name and
	 * current track.
	 */
	private void savePlaylistState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		// An empty list has no first child, so the offset is stored as 0.
		int top = listTopView == null ? 0 : listTopView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();

			if ( editor != null )
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);

				// Save the playlist state:
				if ( playlist != null )
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Prefers the service's current title and url while it is active, then the playlist's current
	 * item, and finally the source title, so the text is never empty.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		AudioService audio = audioService;

		if ( audio != null && audio.isActive() )
		{
			String title = audio.getCurrentTitle();
			// The no_track placeholder is not shared as a title; only the url is used then.
			if ( title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)) )
				text += getString(R.string.listening_to) + " " + title;

			AudioItem item = audio.getCurrentItem();
			if ( item != null )
			{
				if ( text.length() > 0 )
					text += " ";
				text += item.getUrl();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 )
			text = getListeningText(playlist.getCurrentItem());

		if ( text.length() == 0 )
		{
			String title = ActionBarHelper.getSourceTitle(this, sourceId);
			text = getString(R.string.listening_to) + " " + title;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Without the refresh item the request is only recorded, and onCreateOptionsMenu shows it once
	 * the item exists.
	 */
	private void showRefreshProgress()
	{
		if ( refreshItem != null )
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Clears progressPending as well, so a stop or an expansion result also cancels a replay that
	 * was waiting for the menu.
	 */
	final void hideRefreshProgress()
	{
		if ( refreshItem != null )
			refreshItem.setActionView(null);

		progressPending = false;
	}

	/**
	 * Clears the track info of the last lookup. The lookup is over, so its item and task are
	 * dropped too.
	 */
	final void resetTrackInfo()
	{
		// These are exactly the fields written to the instance state, so a reset also keeps a
		// recreated dialog from showing old values.
		trackInfoTitle = trackInfoAlbum = trackInfoArtist = trackInfoYear = null;
		trackInfoShoutcast = trackInfoDescription = null;
		trackInfoScrollY = 0;
		// With pendingTrack null, onSaveInstanceState stores no GettingTrackInfo, so a recreated
		// activity does not start the lookup again.
		pendingTrack = null;
		currentTask = null;
	}

	/**
	 * Refills the track info dialog's views from the trackInfo fields, as onPrepareDialog does.
	 */
	final void refreshTrackInfoViews()
	{
		// Does nothing until onCreateDialog has built dialog 2.
		if ( trackInfoDialog != null )
			onPrepareDialog(2, trackInfoDialog);
	}

	/**
	 * The playlist's order wins, then the service's, then SEQUENTIAL when neither exists.
	 */
	final PlaylistOrder getPlaybackOrder()
	{
		PlaylistOrder result = null;

		if ( result == null )
		{
			if ( playlist != null )
				result = playlist.getOrder();
			else if ( audioService != null )
				result = audioService.getPlaybackOrder();
			else
				result = PlaylistOrder.SEQUENTIAL;
		}

		return result;
	}

	/**
	 * Asks the playlist manager service to write the playlist to the shared JSON file; completion
	 * arrives as a PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.SAVE", null, this, Podcast3026_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.FILENAME", "Podcast3026_playlist.json");
		intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Builds a fresh playlist from the bundled path with the current order and repeat off, and
	 * asks the manager to expand it from the four array resources and save it afterwards; progress
	 * shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.EXPAND", null, this, Podcast3026_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder.setPath("Podcast3026/podcast_playlist_221258_86290_3026").setRefreshMode(PlaylistRefreshMode.MANUAL).setOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeClass("com.mivorio.dev86290.app221258.Podcast3026_Episode").build();

		if ( newPlaylist != null )
		{
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3026_track_files);
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3026_track_titles);
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3026_track_descriptions);
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3026_track_types);
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.FILENAME", "Podcast3026_playlist.json");
			intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed()
    {
	   // The helper runs before super, which finishes the activity.
	   ContentLayoutHelper.handleBackPressed(this);
	   super.onBackPressed();
    }

	@Override
	public void onClick(final View v)
	{
		if ( v != null )
		{
			int id = v.getId();

			// Play hands the playlist to the service and sends the play action for the playlist's
			// current index, or 0 without a playlist.
			if ( id == R.id.play )
			{
				if ( audioService != null )
				{
					audioService.setPlaylist(playlist);
					audioService.clearPending();

					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast3026");
				}
			}
			else if ( id == R.id.pause )
			{
				if ( audioService != null )
					startService(new Intent(audioService.getPauseAction()));
			}
			else if ( id == R.id.stop )
			{
				if ( audioService != null )
					startService(new Intent(audioService.getStopAction()));
			}
			else if ( id == R.id.prev )
			{
				// While the service is playing this playlist, previous and next go to the service;
				// otherwise only the playlist's own index moves and the list is redrawn to mark
				// the new row.
				if ( isPlaylistPlaying() )
					startService(new Intent(audioService.getPreviousAction()));
				else if ( playlist != null )
				{
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if ( id == R.id.next )
			{
				if ( isPlaylistPlaying() )
					startService(new Intent(audioService.getNextAction()));
				else if ( playlist != null )
				{
					playlist.advance(TrackAdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if ( id == R.id.indicator_shuffle_box )
			{
				PlaylistOrder order = getPlaybackOrder();

				if ( order == PlaylistOrder.SEQUENTIAL )
					order = PlaylistOrder.SHUFFLE;
				else
					order = PlaylistOrder.SEQUENTIAL;
			}
			else if ( id == R.id.indicator_repeat_box )
			{
				// Cycles the playlist's mode OFF, ONE_TRACK, ALL_TRACKS, back to OFF; with no
				// playlist the mode reads as OFF, so the first tap turns on ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch ( mode )
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Group ids choose the action: 1 to 3 ringtones, 4 share, 6 track info, 11 download and play,
	 * 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
	 * delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		// The item id carries the list position the context menu was built for
		int position = item.getItemId();

		if ( position != -1 )
		{
			// onCreateContextMenu stored the raw adapter position, so the offset is added again
			// here.
			position += listOffset;
			result = true;

			switch ( item.getGroupId() )
			{
				case 1:
					if ( ringtoneEnabled )
						setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if ( notificationEnabled )
						setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if ( alarmEnabled )
						setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if ( shareEnabled )
					{
						Intent intent = null;
						Playlist pl = playlist;

						if ( pl != null )
						{
							AudioItem listItem = pl.getItem(position);

							if ( listItem != null )
							{
								String text = getListeningText(listItem);

								// An item with neither title nor url falls back to the source
								// title, as createShareIntent does.
								if ( text.length() == 0 )
								{
									String title = ActionBarHelper.getSourceTitle(this, sourceId);
									text = getString(R.string.listening_to) + " " + title;
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();						
						}
						else
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();

						if ( intent != null )
							startActivity(intent);
					}
					break;
				case 6:
				{
					Playlist pl = playlist;

					if ( pl != null )
					{
						AudioItem listItem = pl.getItem(position);

						if ( listItem != null )
						{
							// pendingTrack must be set before showDialog(3), because
							// onPrepareDialog reads it to start the lookup.
							pendingTrack = listItem;
							showDialog(3);
						}
					}
				}
				break;
				case 11:
				{
					Playlist pl = playlist;

					if ( pl != null )
					{
						AudioItem listItem = pl.getItem(position);

						// Only downloadable items that are not live streams can be fetched;
						// without a bound cache service the request goes out as a DOWNLOAD intent
						// with AUTOPLAY, which the DOWNLOADED handler reads to start playback.
						if ( listItem != null && listItem.isDownloadable() && !listItem.getMediaType().isLive() )
						{
							if ( cacheService != null )
								cacheService.startDownload(listItem.getUrl(), false, true);
							else
							{
								Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", listItem.getUrl());
								intent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Podcast", "Play", "Podcast3026");
						}
					}
				}
				break;
				case 12:
				{
					Playlist pl = playlist;

					if ( pl != null )
					{
						AudioItem listItem = pl.getItem(position);

						if ( listItem != null && listItem.isDownloadable() && !listItem.getMediaType().isLive() )
						{
							// Same as group 11 but without autoplay, so the finished download is
							// not played.
							if ( cacheService != null )
								cacheService.startDownload(listItem.getUrl(), false, false);
							else
							{
								Intent intent = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", listItem.getUrl());
								intent.putExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
				case 13:
				{
					Playlist pl = playlist;

					// Cancelling needs the bound cache service; without it nothing happens.
					if ( pl != null && cacheService != null )
					{
						AudioItem listItem = pl.getItem(position);

						if ( listItem != null )
							cacheService.cancelDownload(listItem.getUrl());
					}
				}
				break;
				// Stream and play both go through playTrack, which resumes at the saved cache
				// progress when there is one.
				case 14:
					playTrack(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast3026");
					break;
				case 15:
					playTrack(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast3026");
					break;
				case 16:
				{
					// Pause and stop act only on the row that is the current track of the
					// service's playlist; other rows are ignored.
					if ( audioService != null && playlist != null )
					{
						boolean isPlaying = playlist.isSameSource(audioService.getCurrentPlaylist()) && playlist.isCurrent(position);

						if ( isPlaying )
						{
							audioService.clearPending();
							audioService.setPendingPlay(true);
							startService(new Intent(audioService.getPauseAction()));
						}
					}
				}
				break;
				case 17:
				{
					if ( audioService != null && playlist != null )
					{
						boolean isPlaying = playlist.isSameSource(audioService.getCurrentPlaylist()) && playlist.isCurrent(position);

						if ( isPlaying )
						{
							audioService.clearPending();
							audioService.setPendingPlay(true);
							startService(new Intent(audioService.getStopAction()));
						}
					}
				}
				break;
				case 18:
				{
					// On the current track rewind seeks the service to 0 and zeroes the stored
					// progress; on another row it only zeroes the stored progress, which needs the
					// cache service; either way the list is redrawn so the progress shown resets.
					if ( audioService != null && playlist != null )
					{
						boolean isPlaying = playlist.isSameSource(audioService.getCurrentPlaylist()) && playlist.isCurrent(position);
						boolean update = false;

						if ( isPlaying )
						{
							audioService.clearPending();
							audioService.setPendingPlay(true);
							audioService.seekTo(0);
							update = true;

							if ( cacheService != null )
								cacheService.setProgress(playlist.getItemUrl(position), 0);
						}
						else if ( cacheService != null )
						{
							cacheService.setProgress(playlist.getItemUrl(position), 0);
							update = true;
						}

						if ( update )
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if ( adapter != null )
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				case 19:
				{
					// Deleting goes through the bound cache service or, when unbound, a DELETE
					// intent; the DELETED broadcast then shows the confirmation toast.
					if ( playlist != null )
					{
						AudioItem listItem = playlist.getItem(position);
						if ( listItem != null )
						{
							if ( cacheService != null )
								cacheService.deleteItem(listItem.getUrl());
							else
							{
								Intent i = new Intent("com.mivorio.dev86290.app221258.AudioCache.action.DELETE");
								i.putExtra("com.mivorio.dev86290.app221258.extra.FROM_URI", listItem.getUrl());
								startService(i);
							}
						}
					}
				}
				break;
				// Unknown groups, like an item id of -1, go to the superclass.
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else
			result = super.onContextItemSelected(item);

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		Analytics.init(this);

		// Taken from the theme only while unset.
		if ( sourceId == -1 )
			sourceId = ActionBarHelper.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
		    ActionBarHelper.applyHomeUp(actionBar,false);
			ActionBarHelper.setThemeColor(actionBar, sourceId);
		}

		ListView lv = getListView();
		// Long presses on rows now open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if ( backgroundFrosting != null )
			backgroundFrosting.setBackgroundColor(0x7F333333);

		boolean restore = false;

		// A saved pendingTrack means a lookup was running, which also stops the load request from
		// asking for the one-day age limit.
		if ( savedInstanceState != null )
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

			if ( pendingTrack != null )
				restore = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Restored text is written back into the title view as well.
			if ( statusText != null )
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not already loading, a saved playlist is requested asynchronously;
		// otherwise the bundled playlist is built here and shown at once.
		if ( !Podcast3026_PlaylistManager.isLoading(this) )
		{
			playlistExpandable = Playlist.hasSaved(this);

			if ( playlistExpandable )
			{
				needRefreshAction = true;
				long maxLatency = 0L;

				if ( !showingTrackInfo && !restore )
					maxLatency = MAXIMUM_REFRESH_LATENCY_MILLIS;

				Intent intent = new Intent("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.action.LOAD", null, this, Podcast3026_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.FILENAME", "Podcast3026_playlist.json");
				intent.putExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLatency);
				startService(intent);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setPath("Podcast3026/podcast_playlist_221258_86290_3026").setContext(this).setRefreshMode(PlaylistRefreshMode.MANUAL).setOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeClass("com.mivorio.dev86290.app221258.Podcast3026_Episode").build();
				refreshListAdapter(lv);
			}
		}
		else
		{
			// While the manager is still loading, no new request is made and the broadcast
			// installs the result; on a fresh launch the refresh flags are recomputed.
			if ( savedInstanceState == null )
				needRefreshAction = playlistExpandable = Playlist.hasSaved(this);

			// An expansion still running, for example after a rotation, gets its progress
			// indicator back.
			if ( Podcast3026_PlaylistManager.isExpanding(this) )
				showRefreshProgress();
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		ContentLayoutHelper.attach(this, contentLayout);
		
		AdsHelper.attach(this);
	}

	/**
	 * Builds the menu only for a valid playlist index; item ids hold the raw adapter position, and
	 * track info is always offered for such a row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		AudioItem item = null;
		Playlist pl = playlist;

		if ( pl != null && pl.isValidIndex(position) )
		{
			item = pl.getItem(position);
			if ( item != null )
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			AudioCacheService service = cacheService;
			if ( service != null )
			{
				// With the cache bound, an item that cannot be downloaded, is local or is already
				// cached gets playback entries only; the other branch offers download entries.
				if ( item == null || !item.isDownloadable()
						|| item.isLocal() || service.isCached(item.getUrl()) )
				{
					// No download options
					boolean currentTrack = isPlaylistPlaying() && pl.isCurrent(position);
					// The player state is read from the playlist, not from the service.
					PlayerState ps = pl.getState();

					// Play is offered unless this row is the current track and already playing.
					if ( !currentTrack || ps != PlayerState.Playing )
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);

					if ( currentTrack )
					{
						if ( ps == PlayerState.Playing || ps == PlayerState.Preparing )
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);

						if ( ps != PlayerState.Stopped )
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);

						if ( audioService != null && audioService.getPosition() > 0 )
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					else if ( service.getProgress(item.getUrl()) > 0 )
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);

					if ( item != null && service.isCached(item.getUrl()) )
						menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
				}
				else
				{
					String url = item.getUrl();
					DownloadStatus ds = service.getStatus(url);

					// Download entries appear only when the status is none of queued, downloading,
					// downloaded or playing, and download-and-play is left out while streaming.
					if ( ds != DownloadStatus.QUEUED && ds != DownloadStatus.DOWNLOADING
							&& ds != DownloadStatus.DOWNLOADED && ds != DownloadStatus.PLAYING )
					{
						if ( service.getStatus(item.getUrl()) != DownloadStatus.STREAMING )
							menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);

						menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
					}

					url = item.getUrl();
					ds = service.getStatus(url);
					if ( ds == DownloadStatus.DOWNLOADING )
						menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);

					url = item.getUrl();
					ds = service.getStatus(url);
					// Stream is offered unless the item is streaming, downloading, downloaded or
					// playing.
					if ( ds != DownloadStatus.STREAMING && ds != DownloadStatus.DOWNLOADING && ds != DownloadStatus.DOWNLOADED
							&& ds != DownloadStatus.PLAYING )
						menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);

					boolean currentTrack = isPlaylistPlaying() && pl.isCurrent(position);

					// currentTrack is true only when isPlaylistPlaying found the service non-null,
					// so audioService can be called here.
					if ( currentTrack && audioService.isPlaying() )
						menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);

					if ( currentTrack && (audioService.isPlaying() || audioService.isPaused()) )
					{
						menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);

						if ( audioService != null && audioService.getPosition() > 0 )
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					else if ( service.getProgress(item.getUrl()) > 0 )
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
				}
			}

			// Without a bound cache service only share and track info are offered.
			if ( shareEnabled )
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);		
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}

	/**
	 * Dialog 2 shows track info, 3 is the indeterminate progress shown while info loads, and 0 is
	 * the about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;

		switch ( id )
		{
			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				result = trackInfoDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(R.string.ok, new TrackInfoButtonListener(this))
						.setOnCancelListener(new TrackInfoDismissListener(this))
						.create();
			}
			break;
			case 3:
			{
				ProgressDialog progress = new ProgressDialog(this);

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new TrackInfoLoadCancelListener(this));

				result = progress;
			}
			break;
			case 0:
				result = AboutDialogs.createAboutDialog(this);
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share intent is built when the menu is created, so it reflects the playback state of
		// that moment until the menu is rebuilt.
		if ( shareActionEnabled )
		{
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if ( shareItem != null )
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);

		ActionBarHelper.inflateMenu(inflater, menu);

		// refreshItem is assigned before showRefreshProgress so a pending progress lands in the
		// action view.
		if ( needRefreshAction )
		{
			refreshItem = menu.findItem(R.id.refresh);

			if ( progressPending )
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelling the lookup and dropping the service and item stop late callbacks from working
		// on a destroyed activity.
		if ( currentTask != null )
		{
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingTrack = null;
		audioService = null;

		if ( backgroundView != null )
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}	
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Opens the episode screen with the index and the whole playlist; CLEAR_TOP brings an
		// existing episode screen to the front instead of stacking another.
		int index = position + listOffset;

		if ( index >= 0 )
		{
			Intent intent = new Intent(this, Podcast3026_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST",  playlist);
			startActivity(intent);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = false;

		// Items not handled here go to ActionBarHelper and then to the superclass.
		switch ( item.getItemId() )
		{
			case R.id.stop:
				if ( audioService != null )
					startService(new Intent(audioService.getStopAction()));
				result = true;
				break;
			case R.id.shuffle_mode_off:
				{
					PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
				}

				break;
			case R.id.shuffle_mode_on:
				{
					PlaylistOrder order = PlaylistOrder.SHUFFLE;
				}

				break;
            case R.id.refresh:
            {
                // The scroll position is saved first so that refreshListAdapter can return to it
                // once the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3026");
                Analytics.trackFailure("Podcast", "Refresh", null);
            }
			result = true;
			break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.repeat_mode_off:
				// Repeat menu entries need a playlist and change the mode without a toast.
				if ( playlist != null )
				{
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if ( playlist != null )
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if ( playlist != null )
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
			{
				Playlist pl = playlist;
				AudioService audio = audioService;

				// Opens the current track only when the service plays this playlist and it has a
				// current index, the same test onPrepareOptionsMenu uses for visibility.
				if ( pl != null && audio != null )
				{
					boolean isPlaylistPlaying = pl.isSameSource(audio.getCurrentPlaylist());
					int index = pl.getCurrentIndex();

					if ( isPlaylistPlaying && index != -1 )
					{
						Intent intent = new Intent(this, Podcast3026_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						intent.putExtra("PLAYLIST",  pl);
						startActivity(intent);
					}
					else
						Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				result = true;
				break;
		}

		if ( !result )
			result = ActionBarHelper.handleMenuItem(this, item);

		if ( !result )
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs on every pause, so the scroll position and player state are stored before the
		// activity can be stopped.
		savePlaylistState();
		ContentLayoutHelper.pause();
		ContentLayoutHelper.release();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Fills dialog 2 from the trackInfo fields; it runs each time the dialog is shown and
		// again through refreshTrackInfoViews.
		if ( id == 2 )
		{
			if ( showingTrackInfo && trackInfoView != null )
			{
				TextView tv = null;

				tv = (TextView)trackInfoView.findViewById(R.id.title_text);

				if ( tv != null )
				{
					// An empty title shows the no_title placeholder, while empty artist, album,
					// year, shoutcast and description hide their heading, divider and text.
					if ( trackInfoTitle == null || trackInfoTitle.length() == 0 )
						tv.setText(getString(R.string.no_title));
					else
						tv.setText(trackInfoTitle);
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if ( trackInfoArtist == null || trackInfoArtist.length() == 0 )
				{
					if ( artistHeading != null )
						artistHeading.setVisibility(View.GONE);
					if ( artistLine != null )
						artistLine.setVisibility(View.GONE);
					if ( tv != null )
						tv.setVisibility(View.GONE);
				}
				else
				{
					if ( artistHeading != null )
						artistHeading.setVisibility(View.VISIBLE);
					if ( artistLine != null )
						artistLine.setVisibility(View.VISIBLE);
					if ( tv != null )
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);

				if ( trackInfoAlbum == null || trackInfoAlbum.length() == 0 )
				{
					if ( albumHeading != null )
						albumHeading.setVisibility(View.GONE);
					if ( albumLine != null )
						albumLine.setVisibility(View.GONE);
					if ( tv != null )
						tv.setVisibility(View.GONE);
				}
				else
				{
					if ( albumHeading != null )
						albumHeading.setVisibility(View.VISIBLE);
					if ( albumLine != null )
						albumLine.setVisibility(View.VISIBLE);
					if ( tv != null )
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);

				if ( trackInfoYear == null || trackInfoYear.length() == 0 )
				{
					if ( yearHeading != null )
						yearHeading.setVisibility(View.GONE);
					if ( yearLine != null )
						yearLine.setVisibility(View.GONE);
					if ( tv != null )
						tv.setVisibility(View.GONE);
				}
				else
				{
					if ( yearHeading != null )
						yearHeading.setVisibility(View.VISIBLE);
					if ( yearLine != null )
						yearLine.setVisibility(View.VISIBLE);
					if ( tv != null )
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if ( trackInfoShoutcast == null || trackInfoShoutcast.length() == 0 )
				{
					if ( shoutcastHeading != null )
						shoutcastHeading.setVisibility(View.GONE);
					if ( shoutcastLine != null )
						shoutcastLine.setVisibility(View.GONE);
					if ( tv != null )
						tv.setVisibility(View.GONE);
				}
				else
				{
					if ( shoutcastHeading != null )
						shoutcastHeading.setVisibility(View.VISIBLE);
					if ( shoutcastLine != null )
						shoutcastLine.setVisibility(View.VISIBLE);
					if ( tv != null )
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);

				if ( trackInfoDescription == null || trackInfoDescription.length() == 0 )
				{
					if ( descriptionHeading != null )
						descriptionHeading.setVisibility(View.GONE);
					if ( descriptionLine != null )
						descriptionLine.setVisibility(View.GONE);
					if ( tv != null )
						tv.setVisibility(View.GONE);
				}
				else
				{
					if ( descriptionHeading != null )
						descriptionHeading.setVisibility(View.VISIBLE);
					if ( descriptionLine != null )
						descriptionLine.setVisibility(View.VISIBLE);
					if ( tv != null )
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The scroll restore is posted to the view's queue rather than run now, so
						// it runs after this preparation pass.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if ( scrollView != null )
							scrollView.post(new ScrollRestorer(this,scrollView));
					}
				}
			}
		}
		else if ( id == 3 )
		{
			AudioItem item = pendingTrack;

			if ( item != null )
			{
				if ( item.getMediaType().isLive() )
				{
					String urlString = item.getUrl();

					pendingTrack = item;
					LiveStreamCallback callback = new LiveStreamCallback(this, item);

					LiveStreamTask task = new LiveStreamTask(callback);
					currentTask = task;
					task.execute(urlString);
				}
				else
				{
					pendingTrack = item;
					TrackInfoMetadataListener callback = new TrackInfoMetadataListener(this, item);

					if ( item.isAsset() )
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						currentTask = task;

						try
						{
							String urlString = item.getUrl();
							// A non-empty playlist folder prefixes the asset path, for example
							// folder "a" and url "b.mp3" open "a/b.mp3".
							String folder = playlist.getFolder();

							if ( folder != null && !"".equals(folder) )
								urlString = folder + "/" + urlString;

							AssetFileDescriptor file = getAssets().openFd(urlString);
							task.execute(file);
						}
						catch (IOException e)
						{
							// When the asset cannot be opened the lookup state is cleared and a
							// fallback runnable gets the item instead.
							e.printStackTrace();
							currentTask = null;
							pendingTrack = null;

							if ( handler != null )
								handler.post(new TrackInfoFallbackRunnable(this,item));
						}
					}
					else
					{
						UrlInfoTask task = new UrlInfoTask(callback);
						currentTask = task;
						task.execute(item.getUrl());
					}
				}
			}
			else
			{
				// Without a pending item an error runnable is posted and the failure is tracked.
				if ( handler != null )
					handler.post(new TrackInfoErrorRunnable(this));

				Analytics.trackFailure("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if ( id == 0 )
			AboutDialogs.refreshAnalyticsNotice(dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuItem current = menu.findItem(R.id.goto_current_track);

		if ( current != null )
		{
			Playlist pl = playlist;
			AudioService audio = audioService;

			if ( pl != null && audio != null )
			{
				boolean isPlaylistPlaying = pl.isSameSource(audio.getCurrentPlaylist());
				int index = pl.getCurrentIndex();

				// The goto entry is visible only when the service plays this playlist and it has a
				// current index.
				current.setVisible(isPlaylistPlaying && index != -1);
			}
			else
				current.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if ( listState != null )
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ContentLayoutHelper.resume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The same value also stays in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if ( pendingTrack != null )
			outState.putParcelable("GettingTrackInfo", pendingTrack);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read only while dialog 2 is showing; otherwise no TrackInfoScrollY
		// is written and onCreate reads the default 0.
		if ( showingTrackInfo && trackInfoView != null )
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if ( scrollView != null )
			{
				trackInfoScrollY = scrollView.getScrollY();

				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers, each with its own
	 * actions plus the default category; onStop undoes every step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ContentLayoutHelper.start();
		ActionBarHelper.applyTheme(getSupportActionBar(), sourceId);
		// The playback mode is re-read on each start, so a change made in the preferences screen
		// takes effect on return.
		playerType = PodcastPreferences.getPlaybackMode(this);

		startAudioService();

		if ( !cacheServiceBound && !cacheServiceBinding )
		{
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev86290.app221258.AudioCache.action.START"), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if ( cacheServiceReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheServiceReceiver = new AudioCacheServiceReceiver(this);
			if ( cacheServiceReceiver != null )
				registerReceiver(cacheServiceReceiver, filter);
		}

		if ( audioServiceReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221258.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app221258.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app221258.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app221258.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app221258.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if ( audioServiceReceiver != null )
				registerReceiver(audioServiceReceiver, filter);
		}

		if ( ringtoneReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev86290.app221258.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if ( ringtoneReceiver != null )
				registerReceiver(ringtoneReceiver, filter);
		}

		if ( playlistManagerReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if ( playlistManagerReceiver != null )
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		Analytics.trackPage(this, "Podcast");
	}

	/**
	 * Writes back an expandable playlist unless a save is already running, then cancels cache
	 * work, unbinds both services, unregisters the receivers and drops views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if ( playlistExpandable && !Podcast3026_PlaylistManager.isSaving(this) )
			savePlaylist();

		if ( loadCacheTask != null )
		{
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}

		// Unbinding resets both flags, so onStart binds again. A bind still pending is unbound too.
		if ( serviceBound || bindRequested )
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// The adapter loses its cache store before the cache service is unbound, so it stops
		// reading from a service the activity no longer holds.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if ( adapter != null )
			adapter.setStore(null);


		if ( cacheServiceBound || cacheServiceBinding )
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

		if ( cacheServiceReceiver != null )
		{
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		if ( audioServiceReceiver != null )
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if ( ringtoneReceiver != null )
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if ( playlistManagerReceiver != null )
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		positionBar = null;
		// Also clears progressPending, so a restart does not replay an old progress request.
		hideRefreshProgress();
		
		ContentLayoutHelper.destroy();
		Analytics.stop(this); 
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Keeps the list in step with the cache: status changes redraw rows, finished downloads may
	 * start playback, deletions toast and a loaded cache file starts CacheRefreshTask.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		final Podcast3026 podcast;

		public AudioCacheServiceReceiver(Podcast3026 podcast)
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE".equals(action) )
			{
				// Update the progress indicators
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if ( adapter != null )
					adapter.notifyDataSetChanged();
			}
			else if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app221258.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) )
			{
				String uri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");

				if ( uri != null && uri.length() > 0 )
				{
					int index = -1;

					if ( podcast.playlist != null )
						index = podcast.playlist.indexOfUrl(uri);

					// Urls not in this playlist give -1 and are ignored, so downloads for other
					// lists trigger nothing here.
					if ( index != -1 )
					{
						// Start playing
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app221258.extra.AUTOPLAY", false);

						if ( autoPlay )
						{
							if ( podcast.audioService != null )
							{
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.clearPending();
								podcast.audioService.setPendingPlay(true);
							}

							// The PLAY intent is sent even while the service is unbound;
							// startAudioService then binds so the activity gets the service
							// reference.
							Intent playIntent = new Intent("com.mivorio.dev86290.app221258.audio.action.PLAY");
							playIntent.putExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 2);
							podcast.startService(playIntent);
							podcast.startAudioService();
						}
					}
				}
			}
			else if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.DELETED".equals(action) )
			{
				String uri = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FROM_URI");

				if ( uri != null && uri.length() > 0 )
				{
					int index = -1;

					if ( podcast.playlist != null )
						index = podcast.playlist.indexOfUrl(uri);

					if ( index != -1 )
						Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.LOADED".equals(action) )
			{
				String cacheFile = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILENAME");

				// Only this podcast's cache file starts the refresh task.
				if ( cacheFile != null && cacheFile.equals("Podcast3026_cache.dat") )
				{
					podcast.loadCacheTask = new CacheRefreshTask(podcast);

					if ( podcast.loadCacheTask != null )
						podcast.loadCacheTask.execute();

					// Update the progress indicators
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
			}
			else if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.CANCELLED".equals(action) )
			{
			}
			else if ( "com.mivorio.dev86290.app221258.AudioCache.broadcast.ERROR".equals(action) )
			{
			}
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this playlist; state changes redraw
	 * the list, position changes move the seek bar and time label, and errors replace the title
	 * text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		final Podcast3026 podcast;

		public AudioServiceReceiver(Podcast3026 podcast)
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( podcast.isPlaylistPlaying() )
			{
				if ( "com.mivorio.dev86290.app221258.broadcast.STATE_CHANGED".equals(action) )
				{
					// Update the progress indicators
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else if ( "com.mivorio.dev86290.app221258.broadcast.POSITION_CHANGED".equals(action) )
				{
					if ( podcast.positionBar != null )
					{
						int position = intent.getIntExtra("com.mivorio.dev86290.app221258.extra.SEEK_POSITION", 0);
						podcast.positionBar.setProgress(position);

						if ( podcast.currentTimeView == null )
							podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);

						if ( podcast.currentTimeView != null )
							podcast.currentTimeView.setText(FormatUtils.formatMillis(position));
					}
				}
				else if ( "com.mivorio.dev86290.app221258.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
				{
				}
				else if ( "com.mivorio.dev86290.app221258.broadcast.TRACK_CHANGED".equals(action) )
				{
				}
				else if ( "com.mivorio.dev86290.app221258.broadcast.ERROR".equals(action) )
				{
					String text = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.ERROR_MESSAGE");
					if ( text != null )
						podcast.setTrackTitle(text);
				}
			}
		}
	}

	/**
	 * Installs playlists from the manager: a loaded one is set up and saved again, a missing one
	 * triggers expansion, an expanded one is set up and ends the progress, and an ERROR_EXPANDING
	 * status ends it too.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Podcast3026 podcast;

		public PlaylistManagerReceiver(Podcast3026 podcast)
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ( "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
			{
				// Decided before the playlist field is replaced, so it compares the service's
				// playlist with the old one; a service with no playlist always gets the new one.
				boolean setPlaylist = podcast.audioService != null && (podcast.audioService.getCurrentPlaylist() == null
						|| podcast.audioService.getCurrentPlaylist().isSameSource(podcast.playlist));

				RepeatMode mode = RepeatMode.OFF;
				// Read before the replacement, so the order of the previous playlist carries over;
				// for example a SHUFFLE playlist stays SHUFFLE after reloading.
				PlaylistOrder order = podcast.getPlaybackOrder();
				Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST");

				if ( newPlaylist != null )
				{
					podcast.playlist = newPlaylist;
					podcast.playlist.setRepeatMode(mode);
					podcast.playlist.setOrder(order);

					podcast.attachPlaylistToService(podcast.playlist);

					podcast.refreshListAdapter(podcast.getListView());
					podcast.savePlaylist();

					if ( setPlaylist )
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.clearPending();
					}

					// The menu is rebuilt so the share intent and the goto entry reflect the new
					// playlist.
					podcast.invalidateOptionsMenu();
				}
			}
			else if ( "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
				podcast.expandPlaylist();
			else if ( "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
			{
				boolean setPl = podcast.audioService != null && (podcast.audioService.getCurrentPlaylist() == null
						|| podcast.audioService.getCurrentPlaylist().isSameSource(podcast.playlist));

				RepeatMode mode = RepeatMode.OFF;
				PlaylistOrder order = podcast.getPlaybackOrder();
				Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.PLAYLIST");

				if ( newPlaylist != null )
				{
					podcast.playlist = newPlaylist;
					podcast.playlist.setRepeatMode(mode);
					podcast.playlist.setOrder(order);

					podcast.attachPlaylistToService(podcast.playlist);

					podcast.refreshListAdapter(podcast.getListView());

					if ( setPl )
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.clearPending();
					}

					podcast.invalidateOptionsMenu();
				}

				// Progress is hidden even when the broadcast carries no playlist.
				podcast.hideRefreshProgress();
			}
			else if ( "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) )
			{
			}
			else if ( "com.mivorio.dev86290.app221258.Podcast3026.PlaylistManager.broadcast.ERROR".equals(action) )
			{
				String status = intent.getStringExtra("com.mivorio.dev86290.app221258.PlaylistManager.extra.STATUS");
				if ( status != null )
				{
					// valueOf throws IllegalArgumentException for a name that isn't a
					// PlaylistManagerStatus constant.
					PlaylistManagerStatus value = PlaylistManagerStatus.valueOf(status);

					switch ( value )
					{
						case ERROR_EXPANDING:
							podcast.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Podcast3026 podcast;

		public SetRingtoneReceiver(Podcast3026 podcast)
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( "com.mivorio.dev86290.app221258.SetRingtoneService.RINGTONE_SET".equals(action) )
			{
			}
			else if ( "com.mivorio.dev86290.app221258.SetRingtoneService.ERROR".equals(action) )
			{
			}
		}
	}
}
