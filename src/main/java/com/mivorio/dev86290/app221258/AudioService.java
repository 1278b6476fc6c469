/*
 * Plays audio as a started and bound service: PLAY, PAUSE, STOP, NEXT and PREVIOUS intents arrive
 * in onStartCommand, and each state change goes out as a STATE_CHANGED broadcast.
 * MediaPlayerWrapper callbacks drive the flow. play chooses a source and prepares asynchronously;
 * onPrepared seeks and starts; onCompletion advances the playlist; onError reports the failure or
 * refetches a live stream's playlist. The cache service bound in onCreate stores positions and
 * statuses keyed by item id. Stream playlists are fetched on plain threads, and stale results are
 * dropped through a generation counter.
 */
package com.mivorio.dev86290.app221258;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the items of the playlist the screens hand it through one MediaPlayerWrapper: a cached
 * file when the cache has one, else the item's URL, else the asset. A live item's URL is a stream
 * playlist (.pls/.m3u) that is read off the main thread. State, position, track changes and
 * errors go out as broadcasts.
 */
public final class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {
    private static final String PREFIX = "com.mivorio.dev86290.app221258.";

    /**
     * Delays are in ms, with separate retry and backoff values for Wi-Fi and mobile;
     * onMetadataComplete picks between the two check delays.
     */
    static final long WIFI_RETRY_DELAY_MS = 5000;
    static final long MOBILE_RETRY_DELAY_MS = 15000;
    static final long WIFI_BACKOFF_MS = 30000;
    static final long MOBILE_BACKOFF_MS = 120000;
    static final int WIFI_MAX_RETRIES = 5;
    static final int MOBILE_MAX_RETRIES = 3;
    static final long WIFI_CHECK_DELAY_MS = 60000;
    static final long MOBILE_CHECK_DELAY_MS = 180000;

    /**
     * The service is created on the main thread, so this handler runs posted updates, checks and
     * fetch results there.
     */
    final Handler handler = new Handler();
    final Runnable updateRunnable = new ServiceUpdateRunnable(this);
    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);
    MediaPlayerWrapper player;
    AudioFocusHelper focusHelper;
    AudioFocusState focus = AudioFocusState.NoFocusNoDuck;
    AudioCacheService cacheService;
    boolean cacheBound;
    Playlist playlist;
    PlayerState state = PlayerState.Stopped;
    AudioItem currentItem = AudioItem.empty();
    /** The live item as listed, with its stream playlist URL; null for other items. */
    AudioItem fallback;
    /**
     * Echoed in every STATE_CHANGED broadcast; an intent without the extra keeps the previous
     * value.
     */
    int playerType;
    /**
     * The start position for the next prepare, in ms; onPrepared and reset clear it back to 0.
     */
    int seekPosition;
    int retryCount;
    /**
     * Set when a live stream errors and cleared once a prepare succeeds.
     */
    boolean streamFailed;
    /**
     * Cleared by every start command; while true, isActive reports true even when stopped.
     */
    boolean pendingPlay;
    boolean autoPlay = true;
    /**
     * Kept so the handler can remove them later; null when nothing is scheduled.
     */
    Runnable retryTask;
    Runnable checkTask;
    /** Counts resets, so stream results that come back after playback moved on are dropped. */
    private int generation;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are set before any playback, because every prepare, completion and error
        // returns through this service.
        player = new MediaPlayerWrapper();
        player.onPreparedListener = this;
        player.onCompletionListener = this;
        player.onErrorListener = this;
        focusHelper = new AudioFocusHelper(this, this);
        // Binding is asynchronous, so cacheService stays null until the connection arrives, and
        // every use checks for that.
        bindService(new Intent(PREFIX + "AudioCache.action.START"), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // stop saves the position and resets before the player is released and marked RELEASED.
        stop();
        player.mp.release();
        player.setState(MediaPlayerState.RELEASED);
        if (cacheBound) {
            unbindService(cacheConnection);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
            // Any command cancels an earlier pending play.
            pendingPlay = false;
            if (getPlayAction().equals(action)) {
                // Another item, or a stopped one, starts over at SEEK_TO; the paused or playing
                // item just goes on.
                int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1);
                // With no playlist the item is null, so play() runs alone and does nothing when
                // stopped.
                AudioItem item = playlist == null ? null : playlist.getItem(index);
                // For example, if item A is paused and PLAY names A, A resumes where it was. If
                // PLAY names B, stop saves A's position and B starts at SEEK_TO.
                if (item != null && (state == PlayerState.Stopped || !item.isSameItem(currentItem))) {
                    stop();
                    playlist.setCurrentIndex(index);
                    seekPosition = intent.getIntExtra(PREFIX + "extra.SEEK_TO", 0);
                }
                play();
            } else if (getPauseAction().equals(action)) {
                pause();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action) || getPreviousAction().equals(action)) {
                // Captured before changeTrack resets to Stopped, so a stopped player stays stopped
                // on next or previous.
                boolean active = state != PlayerState.Stopped;
                // Saved first because the reset inside changeTrack would lose the position.
                savePosition();
                if (playlist != null && (getNextAction().equals(action) ? playlist.advance(TrackAdvanceMode.MANUAL) : playlist.previous())) {
                    changeTrack(active);
                }
            }
        }
        // After the process is killed the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /** Resumes the paused item, or starts the playlist's current item when stopped. */
    public void play() {
        AudioItem item = playlist == null ? null : playlist.getCurrentItem();
        // A paused item resumes without reloading; Playing and Preparing fall through untouched.
        if (state == PlayerState.Paused) {
            start();
        } else if (state == PlayerState.Stopped && item != null) {
            currentItem = item;
            // Cleared so a non-live item's error is reported rather than retried.
            fallback = null;
            // Preparing is broadcast but not recorded in the cache, because setState skips it.
            setState(PlayerState.Preparing);
            if (item.getSource().isLive()) {
                fallback = item;
                streamFailed = false;
                retryCount = 0;
                fetch(item.getUrl(), new StreamResolveCallback(this));
            } else if (cacheService != null && cacheService.isCached(item.getUrl())) {
                play(cacheService.getFilePath(item.getUrl()), false);
            } else {
                // An asset url is relative to the playlist folder; for example, folder "audio" and
                // url "a.mp3" open "audio/a.mp3".
                play(item.isAsset() ? playlist.getFolder() + "/" + item.getUrl() : item.getUrl(), item.isAsset());
            }
        }
    }

    void playUrl(String url) {
        play(url, false);
    }

    private void play(String path, boolean asset) {
        // A retry of the URL that is already playing again has nothing to do.
        if (player.state == MediaPlayerState.STARTED && path.equals(player.dataSource)) {
            return;
        }
        // MediaPlayer accepts a data source only after a reset to idle.
        player.reset();
        try {
            if (asset) {
                // The wrapper takes only paths and URLs, so the asset's descriptor goes to its
                // player and the wrapper's record is kept as setDataSource keeps it.
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.recordCommand(PlayerCommand.SET_DATA_SOURCE);
                player.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer keeps its own reference to the descriptor, so it can be closed once
                // setDataSource returns.
                afd.close();
                player.sourceType = DataSourceType.FILE_DESCRIPTOR;
                player.dataSource = path;
                player.positionTracking = false;
                player.setState(MediaPlayerState.INITIALIZED);
            } else {
                player.setDataSource(path);
            }
            player.recordCommand(PlayerCommand.PREPARE_ASYNC);
            // Returns at once; onPrepared finishes the start later.
            player.mp.prepareAsync();
            player.setState(MediaPlayerState.PREPARING);
        } catch (IOException e) {
            // showError stops playback and broadcasts ERROR.
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    private void start() {
        // Playback starts even when focus is refused; focus then keeps its previous value.
        if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focus = AudioFocusState.Focused;
        }
        player.recordCommand(PlayerCommand.START);
        player.mp.start();
        player.setState(MediaPlayerState.STARTED);
        if (player.positionTracking) {
            player.startTime = System.currentTimeMillis();
        }
        setState(PlayerState.Playing);
        // Starts the progress loop: updateProgress re-posts updateRunnable every 1000 ms while
        // Playing.
        handler.post(updateRunnable);
    }

    private void pause() {
        // Only Playing pauses; a pause while Preparing is ignored.
        if (state == PlayerState.Playing) {
            handler.removeCallbacks(updateRunnable);
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        // The position is saved first because reset zeroes it along with the player.
        savePosition();
        reset();
        focusHelper.abandonFocus();
    }

    /** Stops the player without keeping its position, and drops pending updates, checks and retries. */
    public void reset() {
        // Bumping the generation makes any fetch still in flight drop its result.
        generation++;
        handler.removeCallbacks(updateRunnable);
        cancelPendingRetry();
        cancelPendingChecks();
        seekPosition = 0;
        player.reset();
        // Stopped reaches the cache as STOPPED and is broadcast.
        setState(PlayerState.Stopped);
    }

    private void savePosition() {
        // Saved only once prepared, since an unprepared player has no real position; the key is
        // the item id.
        if (cacheService != null && isPrepared()) {
            cacheService.setProgress(currentItem.getId(), getPosition());
        }
    }

    private void changeTrack(boolean play) {
        // reset rather than stop: callers have already saved the position, and focus is kept for
        // the next item.
        reset();
        Intent intent = new Intent(PREFIX + "broadcast.TRACK_CHANGED");
        intent.putExtra(PREFIX + "extra.TRACK_INDEX", playlist.getCurrentIndex());
        broadcast(intent);
        if (play) {
            play();
        }
    }

    private void setState(PlayerState newState) {
        // A repeated state sends nothing and writes nothing.
        if (newState != state) {
            state = newState;
            if (playlist != null) {
                playlist.setState(newState);
            }
            if (cacheService != null && newState != PlayerState.Preparing) {
                // For example, Playing from an http source is recorded as STREAMING, and from a
                // file as PLAYING.
                cacheService.setStatus(currentItem.getId(), newState == PlayerState.Paused ? DownloadStatus.PAUSED
                        : newState == PlayerState.Stopped ? DownloadStatus.STOPPED
                        : isStreaming() ? DownloadStatus.STREAMING : DownloadStatus.PLAYING);
            }
            updateMetadata();
        }
    }

    /** Broadcasts the state with the current item. */
    void updateMetadata() {
        Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", state.name());
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        intent.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
        broadcast(intent);
    }

    PlayerState snapshot() {
        return state;
    }

    /** Brings the player in line with the state taken before the current item's URL changed. */
    void applySnapshot(PlayerState snapshot) {
        // Only a player that was preparing or playing moves to the new stream URL; paused or
        // stopped stays put.
        if (snapshot == PlayerState.Preparing || snapshot == PlayerState.Playing) {
            handler.post(new ServiceUrlRunnable(this, currentItem.getStreamUrl()));
        }
    }

    void updateProgress() {
        // Removing first keeps a single loop pending; the loop ends when the state leaves Playing.
        handler.removeCallbacks(updateRunnable);
        if (state == PlayerState.Playing) {
            Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", getPosition());
            intent.putExtra(PREFIX + "extra.FILE", currentItem.getId());
            broadcast(intent);
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    void showError(String message) {
        // Stopping first means the Stopped STATE_CHANGED broadcast goes out before ERROR.
        stop();
        Intent intent = new Intent(PREFIX + "broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        streamFailed = false;
        // For example, SEEK_TO 30000 resumes at 30 s; 0 starts from the top without a seek.
        if (seekPosition > 0) {
            player.seekTo(seekPosition);
        }
        seekPosition = 0;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Captured because changeTrack moves currentItem to the next item.
        String url = currentItem.getId();
        if (autoPlay && playlist != null && playlist.advance(TrackAdvanceMode.AUTOMATIC)) {
            changeTrack(true);
        } else {
            stop();
        }
        // A finished item starts from the beginning next time.
        if (cacheService != null) {
            // Runs after stop, so this 0 overwrites the position stop just saved.
            cacheService.setProgress(url, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handler.removeCallbacks(updateRunnable);
        if (fallback == null) {
            showError(getString(R.string.error_accessing_audio_file));
        } else {
            streamFailed = true;
            // A live item refetches its listed playlist, and PlaybackRetryCallback receives the
            // first two entries.
            fetch(fallback.getUrl(), new PlaybackRetryCallback(this));
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (state == PlayerState.Playing) {
            focus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
            if (canDuck) {
                // Ducking lowers the volume to 20% instead of pausing.
                player.setVolume(0.2f, 0.2f);
            } else {
                pause();
            }
        }
    }

    @Override
    public void onFocusGained() {
        if (focus == AudioFocusState.NoFocusCanDuck) {
            player.setVolume(1.0f, 1.0f);
        } else if (focus == AudioFocusState.NoFocusNoDuck && state == PlayerState.Paused) {
            start();
        }
        focus = AudioFocusState.Focused;
    }

    void checkUrl(String url) {
        fetch(url, new StreamErrorCallback(this));
    }

    void scheduleCheck(String url, long delay) {
        // Only one check is pending at a time.
        cancelPendingChecks();
        checkTask = new ServiceUrlTask(this, url);
        handler.postDelayed(checkTask, delay);
    }

    void cancelPendingChecks() {
        handler.removeCallbacks(checkTask);
        checkTask = null;
    }

    void scheduleRetry(String url, long delay) {
        // retryTask holds the latest retry so cancelPendingRetry can remove it.
        retryTask = new ServiceUrlRunnable(this, url);
        handler.postDelayed(retryTask, delay);
    }

    void cancelPendingRetry() {
        handler.removeCallbacks(retryTask);
        retryTask = null;
    }

    /** The stream is still listed: read its playlist again, then check it later. */
    void startStreamWatch() {
        fetch(fallback.getUrl(), new MetadataCallback(this));
    }

    void onMetadataComplete() {
        // The next check comes in 60 s on Wi-Fi or Ethernet and 180 s otherwise.
        scheduleCheck(currentItem.getStreamUrl(), NetworkUtils.isWifiOrEthernetConnected(this) ? WIFI_CHECK_DELAY_MS : MOBILE_CHECK_DELAY_MS);
    }

    /** A retry of the listed stream is coming. */
    void onPlaybackReady() {
        setState(PlayerState.Preparing);
    }

    /** With no retry left, the error is shown. */
    void onRetryComplete() {
        // A null retryTask means no retry was scheduled.
        if (retryTask == null) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * Reads url off the main thread and hands the result to listener on the main thread: a
     * StreamCallback gets the first entry and whether it answers, a MetadataResultListener the
     * first entry, a PlaybackRetryListener the first two.
     */
    private void fetch(final String url, final Object listener) {
        // The generation is taken at call time; if a reset happens before the result arrives, for
        // example the user stops while the playlist downloads, the result is dropped.
        final int fetchGeneration = generation;
        new Thread(() -> {
            List<String> urls = readStreamUrls(url);
            String first = urls.isEmpty() ? "" : urls.get(0);
            String second = urls.size() > 1 ? urls.get(1) : "";
            // Reachability is tested here on the worker thread, and only for StreamCallback,
            // because it needs the network.
            boolean available = listener instanceof StreamCallback && first.length() > 0 && NetworkUtils.isUrlReachable(first);
            handler.post(() -> {
                // Compared on the handler's thread, where reset changes generation, so the current
                // value is seen.
                if (fetchGeneration != generation) {
                    return;
                }
                if (listener instanceof StreamCallback) {
                    ((StreamCallback) listener).onStreamResolved(first.length() == 0 ? StreamResult.empty() : new StreamResult(first, available));
                } else if (listener instanceof MetadataResultListener) {
                    ((MetadataResultListener) listener).onFetchResult(first.length() == 0 ? MetadataResult.empty() : new MetadataResult(first));
                } else {
                    ((PlaybackRetryListener) listener).onRetryUrls(first, second);
                }
            });
        }).start();
    }

    /**
     * The stream URL a .pls or .m3u stream playlist names first, the url itself for any other
     * URL, "" when the playlist can't be read or names none. Blocking: call it off the main thread.
     */
    static String resolveStreamUrl(String url) {
        List<String> urls = readStreamUrls(url);
        return urls.isEmpty() ? "" : urls.get(0);
    }

    private static List<String> readStreamUrls(String url) {
        List<String> urls = new ArrayList<String>();
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null || !(path.toLowerCase().endsWith(".pls") || path.toLowerCase().endsWith(".m3u"))) {
            // Any other url is returned as its own single entry without network access.
            if (url != null && url.length() > 0) {
                urls.add(url);
            }
            return urls;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A non-200 reply leaves the list empty.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    // .pls lists "FileN=url"; .m3u lists bare urls between "#" comments.
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        line = line.trim();
                        if (line.toLowerCase().matches("file\\d+=.+")) {
                            urls.add(line.substring(line.indexOf('=') + 1).trim());
                        } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.indexOf('=') < 0) {
                            urls.add(line);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Entries read before the failure are kept.
            e.printStackTrace();
        }
        return urls;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // A new playlist is told the current state at once.
            playlist.setState(state);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Playlist getCurrentPlaylist() {
        return playlist;
    }

    public String getPlaylistId() {
        return playlist == null ? null : playlist.getId();
    }

    public int getTrackIndex() {
        return playlist == null ? -1 : playlist.getCurrentIndex();
    }

    public int getCurrentIndex() {
        return getTrackIndex();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getCurrentTitle() {
        String title = currentItem.getTitle();
        return title == null || title.length() == 0 ? getString(R.string.no_track) : title;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
    }

    public PlaylistOrder getPlaybackOrder() {
        return playlist == null ? PlaylistOrder.SEQUENTIAL : playlist.getOrder();
    }

    public void clearPending() {
        pendingPlay = false;
    }

    public void setPendingPlay(boolean pendingPlay) {
        this.pendingPlay = pendingPlay;
    }

    /** Off, playback stops at the end of the item instead of going on with the next one. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Seeks the loaded item; before it is prepared, the position is kept for the start. */
    public void seekTo(int position) {
        // For example, seekTo(5000) while preparing stores 5000, and onPrepared applies it.
        if (player.isCommandAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(position);
        } else {
            seekPosition = position;
        }
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getCurrentPosition() {
        return getPosition();
    }

    public int getDuration() {
        // 0 until prepared; otherwise MediaPlayer's duration in ms.
        return isPrepared() ? player.mp.getDuration() : 0;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isPrepared() {
        // Prepared means the wrapper would allow GET_DURATION in its current state.
        return player.isCommandAllowed(PlayerCommand.GET_DURATION);
    }

    /** True while a play is asked for or under way. */
    public boolean isActive() {
        return pendingPlay || state != PlayerState.Stopped;
    }

    public boolean isStreaming() {
        // True only while not stopped and the wrapper's source is http.
        return state != PlayerState.Stopped && player.isHttpSource();
    }

    public boolean isPlayingCached() {
        return isPlaying() && !isStreaming();
    }

    public PlayerState getState() {
        return state;
    }

    /** The player type the screens sent (2 for this app's player). */
    public int getStatusCode() {
        return playerType;
    }

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    public String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    public String getPreviousAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }
}
