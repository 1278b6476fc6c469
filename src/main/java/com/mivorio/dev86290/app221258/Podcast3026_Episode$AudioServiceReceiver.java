/*
 * Mirrors audio-player broadcasts onto the Podcast3026_Episode screen. A STATE_CHANGED broadcast
 * updates the buttons, seek bar, progress timer and status text, but only for player type 2. The
 * activity's playlist must also sit on the shown track, and the broadcast item must be that same
 * item. Any other state broadcast resets the screen to a stopped look. POSITION_CHANGED moves the
 * seek bar and stores the position in the cache for the shown episode. A second if-chain then
 * handles TRACK_CHANGED and ERROR, which fall through the first chain untouched.
 */
package com.mivorio.dev86290.app221258;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3026_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3026_Episode activity;
	
	public Podcast3026_Episode$AudioServiceReceiver(Podcast3026_Episode episode) {
		activity = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.mivorio.dev86290.app221258.broadcast.STATE_CHANGED".equals(intentAction)) {
			String playerState = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev86290.app221258.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app221258.extra.CURRENT_ITEM");
			// All five conditions must hold. For example, a broadcast for the same playlist at
			// another index falls to the else branch and clears the play state shown here.
			if (playerType == 2 && activity.playlist != null && currentItem != null &&
					activity.playlist.getCurrentIndex() == activity.trackIndex &&
					currentItem.isSameItem(activity.playlist.getCurrentItem()))
			{
				// PlayerState.valueOf throws NullPointerException when the STATE extra is missing
				// and IllegalArgumentException for a name that is not a PlayerState constant.
				PlayerState state = PlayerState.valueOf(playerState);
				activity.updatePlayPauseButtons(state == PlayerState.Playing);
				// While playing, the seek bar is driven by the updater that updateSeekBar posts,
				// so the repeating progress timer is stopped; pausing starts it again.
				if (state == PlayerState.Playing) {
					activity.updateSeekBar();
					activity.stopProgressTimer();
					// resolveStatus prefers the cache's own status for the URL and falls back to
					// PLAYING only when the cache reports NONE or is not bound.
					activity.updateStatusText(activity.resolveStatus(activity.getCurrentUrl(), DownloadStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					activity.startProgressTimer();
					activity.updateStatusText(DownloadStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					activity.resetProgress();
					activity.stopProgressTimer();
					activity.updateStatusText(activity.resolveStatus(activity.getCurrentUrl(), DownloadStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					activity.stopProgressTimer();
					if (activity.playlist != null) {
						AudioItem currentTrack = activity.playlist.getItem(activity.trackIndex);
						// Buffering is shown only for a remote track that is not in the cache, or
						// when no cache service is bound to ask.
						if (currentTrack != null && currentTrack.isRemote() &&
							(activity.audioCacheService == null ||
							 !activity.audioCacheService.isCached(currentTrack.getUrl())))
						{
							activity.showStatus(activity.getString(R.string.buffering));
						}
					}
				}
				if (PlayerState.valueOf(playerState) == PlayerState.Playing) {
					activity.updateGotoMenuItem();
				}
			} else {
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopProgressTimer();
			}
		} else if ("com.mivorio.dev86290.app221258.broadcast.POSITION_CHANGED".equals(intentAction)) {
			String filePath = intent.getStringExtra("com.mivorio.dev86290.app221258.extra.FILE");
			// isCurrentEpisode rejects a null or empty FILE extra as well as any other episode's
			// path.
			if (activity.isCurrentEpisode(filePath)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app221258.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null) {
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(FormatUtils.formatMillis(seekPosition));
				}
				if (activity.audioCacheService != null) {
					activity.audioCacheService.setProgress(filePath, seekPosition);
				}
			}
		} else if ("com.mivorio.dev86290.app221258.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			// Now-playing text changes nothing on this screen, so the method returns before the
			// second chain.
			return;
		}
		
		if ("com.mivorio.dev86290.app221258.broadcast.TRACK_CHANGED".equals(intentAction)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app221258.extra.TRACK_INDEX", -1);
			// Only a different index switches the screen; a broadcast for the track already shown
			// is ignored.
			if (trackIndex != activity.trackIndex) {
				activity.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev86290.app221258.broadcast.ERROR".equals(intentAction)) {
			// The error status is shown only while the audio service is bound.
			if (activity.audioService != null) {
				activity.updateStatusText(DownloadStatus.ERROR);
			}
		}
	}
}
