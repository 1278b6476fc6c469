/*
 * Stores the service object from the binder in whichever owner built the connection. For
 * Podcast3026 it also hands over any playlist and refreshes the list and menu. For
 * Podcast3026_Episode it reconciles the episode's playlist with the one the service already holds.
 * For AudioService it stores the cache service. Disconnect clears the bound flag and reference of
 * the same owner. The owner checks run podcast first, then episode, then service.
 */
package com.mivorio.dev86290.app221258;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * One connection class for three owners: AudioService (its binding to AudioCacheService),
 * Podcast3026_Episode and Podcast3026 (their bindings to AudioService). Exactly one owner is set.
 */
final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;
    final Podcast3026_Episode episode;
    final Podcast3026 podcast;

    AudioServiceConnection(AudioService audioService) {
        this.service = audioService;
        this.episode = null;
        this.podcast = null;
    }

    AudioServiceConnection(Podcast3026_Episode episode) {
        this.service = null;
        this.episode = episode;
        this.podcast = null;
    }

    AudioServiceConnection(Podcast3026 podcast) {
        this.service = null;
        this.episode = null;
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (this.podcast != null) {
            // The binder must be a ServiceBinder; any other binder type throws ClassCastException
            // here.
            this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
            this.podcast.serviceBound = true;
            if (this.podcast.playlist != null) {
                this.podcast.attachPlaylistToService(this.podcast.playlist);
            }
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Rebuilds the options menu now that the service is bound.
            this.podcast.invalidateOptionsMenu();
            return;
        }
        if (this.episode != null) {
            episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
            // A null service leaves the episode unbound and skips all playlist syncing.
            if (episode.audioService != null) {
                episode.audioServiceBound = true;
                episode.updateSeekBar();
                if (episode.playlist != null) {
                    Playlist playlist = episode.audioService.getPlaylist();
                    // When the service has no playlist or an empty one, the episode's list is
                    // handed over and playback starts.
                    if (playlist == null || playlist.size() == 0) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.play();
                    } else if (episode.playlist.matches(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getState() != PlayerState.Preparing
                            && playlist.getState() != PlayerState.Playing
                            && playlist.getState() != PlayerState.Paused) {
                        // A different list replaces the service's playlist only when that playlist
                        // is not Preparing, Playing or Paused, so active playback is never
                        // interrupted.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.play();
                    }
                    episode.invalidateOptionsMenu();

                    // The progress timer starts only when the service is Paused on this episode's
                    // track and the service's current item is the same as the playlist's.
                    if (episode.audioService != null 
                            && episode.playlist.getCurrentIndex() == episode.trackIndex
                            && episode.audioService.state == PlayerState.Paused) {
                        AudioItem item = episode.playlist.getCurrentItem();
                        if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                            episode.startProgressTimer();
                        }
                    }
                } else  {
                    // An episode without its own playlist adopts the service's playlist only when
                    // that list is non-empty and getStatusCode() returns 2.
                    Playlist playlist = episode.audioService.getPlaylist();
                    if (playlist != null && playlist.size() > 0 && episode.audioService.getStatusCode() == 2) {
                        String name = episode.getClass().getName();

                        // The playlist is taken only when its stored class name equals this
                        // episode's class name, or that name contains the playlist's fragment. The
                        // episode then shows the playlist's current track.
                        if (name.equals(playlist.getClassName()) || name.contains(playlist.getClassNameFragment())) {
                            episode.playlist = playlist;
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
            return;
        }
        // Reaching here means the connection was built for AudioService; the binder then yields
        // AudioCacheService.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.service.cacheBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        if (this.podcast != null) {
            this.podcast.serviceBound = false;
            this.podcast.audioService = null;
            return;
        }
        if (this.episode != null) {
            episode.audioServiceBound = false;
            episode.audioService = null;
            return;
        }
        this.service.cacheBound = false;
        this.service.cacheService = null;
    }
}
