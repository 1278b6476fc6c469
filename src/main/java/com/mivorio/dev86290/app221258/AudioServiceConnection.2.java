package com.mivorio.dev86290.app221258;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast3026_Episode episode;

    AudioServiceConnection(Podcast3026_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder. Any other binder throws ClassCastException.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                // An absent or empty service playlist is replaced by this screen's playlist, and
                // playback starts.
                if (playlist == null || playlist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.play();
                } else if (episode.playlist.matches(playlist)) {
                    // A matching playlist adopts the service's instance, so both sides share one
                    // state.
                    episode.playlist = playlist;
                } else if (playlist.getState() != PlayerState.Preparing
                        && playlist.getState() != PlayerState.Playing
                        && playlist.getState() != PlayerState.Paused) {
                    // A different playlist replaces the service's only when that one is not
                    // preparing, playing or paused. Playback already running elsewhere is not cut
                    // off.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.play();
                }
                episode.invalidateOptionsMenu();

                // The progress timer starts only when the paused item is this screen's track.
                if (episode.audioService != null 
                        && episode.playlist.getCurrentIndex() == episode.trackIndex
                        && episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startProgressTimer();
                    }
                }
            } else  {
                Playlist playlist = episode.audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's playlist when the
                // status code is 2 and the playlist's class name matches this class.
                if (playlist != null && playlist.size() > 0 && episode.audioService.getStatusCode() == 2) {
                    String name = episode.getClass().getName();

                    if (name.equals(playlist.getClassName()) || name.contains(playlist.getClassNameFragment())) {
                        episode.playlist = playlist;
                        Podcast3026_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Both fields clear together, so a check for audioService != null sees the unbound state.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
