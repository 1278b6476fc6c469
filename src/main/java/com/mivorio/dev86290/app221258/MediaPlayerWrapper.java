/*
 * Wraps an Android MediaPlayer and keeps its own record of the player state, so each call can be
 * checked against PlayerCommand rules before it reaches the player. Most public methods record the
 * command, ask isCommandAllowed whether the current state permits it, then call the player or
 * throw IllegalStateException. The three forwarders made in the constructor route prepared,
 * completion and error events into setState before client listeners hear of them. For http, https
 * and rtsp sources the wrapper also estimates playback position from wall-clock time until the
 * player reports a nonzero position. recreate swaps in a new player, so the player is always
 * reached through mp.
 */
package com.mivorio.dev86290.app221258;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {
    /**
     * Milliseconds of playback counted before the current running span; seekTo sets it to the
     * target and pause adds the finished span to it.
     */
    private long elapsedMillis;

    /**
     * The state as this wrapper records it, changed only through setState; isCommandAllowed and
     * hasSource read this value, not the player.
     */
    MediaPlayerState state;

    DataSourceType sourceType = DataSourceType.NONE;

    String dataSource = "";

    MediaPlayer mp;

    /**
     * Holds the last command whose isTracked returned true; untracked commands leave it unchanged.
     */
    PlayerCommand lastCommand;

    private PlayerController controller;

    private MediaPlayer.OnPreparedListener preparedForwarder;

    private MediaPlayer.OnCompletionListener completionForwarder;

    private MediaPlayer.OnErrorListener errorForwarder;

    /**
     * This listener and the next two are client listeners, called by the matching forwarder after
     * it has updated state.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;

    MediaPlayer.OnCompletionListener onCompletionListener;

    MediaPlayer.OnErrorListener onErrorListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    private MediaPlayer.OnInfoListener infoListener;

    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    /**
     * Set by setDataSource for http:, https: and rtsp: sources, and switched off for good by
     * getCurrentPosition once the player reports a nonzero position.
     */
    boolean positionTracking;

    /**
     * Wall-clock milliseconds when the current running span began; 0 means no span is running.
     */
    long startTime;

    private PlayerCallback callback;

    private StateListener stateListener;

    MediaPlayerWrapper() {
        // The forwarders are made once and reused by recreate, so every new player reports back to
        // this same wrapper.
        this.preparedForwarder = new PreparedForwarder(this);
        this.completionForwarder = new CompletionForwarder(this);
        this.errorForwarder = new ErrorForwarder(this);
        this.mp = new MediaPlayer();
        this.state = MediaPlayerState.IDLE;
        this.lastCommand = PlayerCommand.NONE;
        // Without these, prepare, completion and error events would never move the recorded state.
        this.mp.setOnPreparedListener(this.preparedForwarder);
        this.mp.setOnCompletionListener(this.completionForwarder);
        this.mp.setOnErrorListener(this.errorForwarder);
    }

    /**
     * Releases the player and replaces it with a new one in IDLE with no source and no tracked
     * time. A new player has no listeners, so every optional listener that was set is attached again.
     */
    public final void recreate() {
        // The old player is released before it is replaced and cannot be used afterwards.
        this.mp.release();
        this.mp = new MediaPlayer();
        setState(MediaPlayerState.IDLE);
        this.lastCommand = PlayerCommand.NONE;
        this.startTime = 0;
        this.elapsedMillis = 0;

        if (this.callback != null) {
            // the callback interface declares no notifications
        }

        this.sourceType = DataSourceType.NONE;
        this.dataSource = "";
        // The forwarders are always reattached, because the recorded state depends on them; the
        // optional listeners below are set only when non-null.
        this.mp.setOnPreparedListener(this.preparedForwarder);
        this.mp.setOnCompletionListener(this.completionForwarder);
        this.mp.setOnErrorListener(this.errorForwarder);

        if (this.bufferingUpdateListener != null) {
            this.mp.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }

        if (this.infoListener != null) {
            this.mp.setOnInfoListener(this.infoListener);
        }

        if (this.onSeekCompleteListener != null) {
            this.mp.setOnSeekCompleteListener(this.onSeekCompleteListener);
        }

        if (this.videoSizeChangedListener != null) {
            this.mp.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }
    }

    public final void setVolume(float left, float right) {
        // The command is recorded even when it is then refused with IllegalStateException.
        recordCommand(PlayerCommand.SET_VOLUME);
        if (isCommandAllowed(PlayerCommand.SET_VOLUME)) {
            this.mp.setVolume(left, right);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int position) {
        recordCommand(PlayerCommand.SEEK_TO);
        if (isCommandAllowed(PlayerCommand.SEEK_TO)) {
            this.mp.seekTo(position);
            // The seek target becomes the new elapsed base, and a span restarts only when the
            // state is STARTED. For example, seeking to 30000 while STARTED and asking 2000 ms
            // later gives 32000 if the player still reports 0.
            if (this.positionTracking) {
                this.elapsedMillis = position;
                this.startTime = this.state == MediaPlayerState.STARTED ? System.currentTimeMillis() : 0;
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    final void recordCommand(PlayerCommand command) {
        if (command.isTracked()) {
            this.lastCommand = command;
        }

        if (this.callback != null) {
            // the callback interface declares no notifications
        }
    }

    final void setState(MediaPlayerState state) {
        // Setting the state it already has does nothing.
        if (state != this.state) {
            if (this.stateListener != null) {
                // the state listener interface declares no notifications
            }
            this.state = state;
        }
    }

    public final void setDataSource(String path) throws IOException {
        recordCommand(PlayerCommand.SET_DATA_SOURCE);
        // Only an IDLE player takes a source, so after one is set, reset or recreate must come
        // first.
        if (this.state != MediaPlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            // If this throws, sourceType and dataSource keep their old values and the state
            // becomes ERROR before the exception is rethrown.
            this.mp.setDataSource(path);
            this.sourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = path;
            // The state must be INITIALIZED before isHttpSource runs, since isHttpSource returns
            // false unless hasSource is true.
            setState(MediaPlayerState.INITIALIZED);
            this.positionTracking = isHttpSource();
        } catch (IllegalArgumentException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(MediaPlayerState.ERROR);
            throw e;
        }
    }

    public final void setLooping(boolean looping) {
        recordCommand(PlayerCommand.SET_LOOPING);
        if (isCommandAllowed(PlayerCommand.SET_LOOPING)) {
            this.mp.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    public final boolean hasSource() {
        // Calls isPlaying, so this check can record IS_PLAYING as the last command.
        return isPlaying() || isPaused() || this.state == MediaPlayerState.INITIALIZED || this.state == MediaPlayerState.PREPARING || this.state == MediaPlayerState.PREPARED || this.state == MediaPlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isCommandAllowed(PlayerCommand command) {
        return command.isAllowedIn(this.state);
    }

    public final boolean isHttpSource() {
        if (!hasSource() || this.sourceType != DataSourceType.PATH_OR_URL) {
            return false;
        }
        String source = this.dataSource;
        return source != null
                && ((source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5)))
                || (source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6)))
                || (source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5))));
    }

    public final boolean isFileSource() {
        if (!hasSource() || this.sourceType != DataSourceType.PATH_OR_URL || this.dataSource == null || this.dataSource.length() <= 4 || !"file:".equalsIgnoreCase(this.dataSource.substring(0, 5))) {
            return false;
        }
        return true;
    }

    public final boolean isPlaying() {
        recordCommand(PlayerCommand.IS_PLAYING);
        // Returns false instead of throwing when the state does not allow the query.
        return isCommandAllowed(PlayerCommand.IS_PLAYING) ? this.mp.isPlaying() : false;
    }

    public final boolean isPaused() {
        return this.state == MediaPlayerState.PAUSED;
    }

    public final void pause() {
        recordCommand(PlayerCommand.PAUSE);
        if (isCommandAllowed(PlayerCommand.PAUSE)) {
            this.mp.pause();
            // The running span is added to the elapsed time and stopped; a span started 4000 ms
            // ago with 10000 elapsed leaves 14000.
            if (this.positionTracking && this.startTime > 0) {
                this.elapsedMillis += System.currentTimeMillis() - this.startTime;
                this.startTime = 0;
            }
            setState(MediaPlayerState.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void reset() {
        recordCommand(PlayerCommand.RESET);
        // There is no isCommandAllowed check, so reset always reaches the player.
        this.mp.reset();
        if (this.positionTracking) {
            this.startTime = 0;
            this.elapsedMillis = 0;
        }
        setState(MediaPlayerState.IDLE);
    }

    public final int getCurrentPosition() {
        int position = 0;
        recordCommand(PlayerCommand.GET_CURRENT_POSITION);
        if (!isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            // Returns 0 rather than throwing when the state does not allow the query.
            return 0;
        }
        if (this.positionTracking) {
            int currentPosition = this.mp.getCurrentPosition();
            // A nonzero report means the player now knows its position, so tracking is cleared and
            // later calls ask the player alone.
            if (currentPosition != 0) {
                position = currentPosition;
                this.positionTracking = false;
                this.startTime = 0;
                this.elapsedMillis = 0;
            } else if (this.elapsedMillis > 0 || this.startTime > 0) {
                // streams may report 0, so estimate the position from the tracked time
                long trackedMillis;
                // For example, 5000 elapsed plus a span started 1500 ms ago gives 6500; with both
                // values at 0 the result stays 0.
                if (this.startTime > 0) {
                    trackedMillis = this.elapsedMillis + (System.currentTimeMillis() - this.startTime);
                } else {
                    trackedMillis = this.elapsedMillis;
                }
                position = (int) trackedMillis;
            }
        } else {
            position = this.mp.getCurrentPosition();
        }
        return position;
    }

    public final PlayerController getController() {
        // Created on the first call, and the same instance is returned afterwards.
        if (this.controller == null) {
            this.controller = new PlayerController(this);
        }
        return this.controller;
    }
}
