/*
 * Drives Podcast3026 the way a user would, long-pressing rows for context menu entries or clicking
 * its buttons and menu items, then checks three things: the live AudioService from
 * AppHost.service, the broadcasts the shadow Application recorded, and the activity's playlist,
 * cache service and views. Every action is followed by an advance or settle, because AppHost runs
 * service starts on the main looper and the player prepares on Robolectric's clock. Network state
 * is set through ConnectivityManager's shadow before a live item plays, since the check and retry
 * timing read it. The last tests reach into AudioService and MediaPlayerWrapper fields directly to
 * check retry and state rules.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback: AudioService driven from the podcast list as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp") // every row on screen
public class AudioServiceTest {
    /**
     * Prefixes of the app's broadcast actions and extras; sent() and states() add the suffix.
     */
    private static final String B = "com.mivorio.dev86290.app221258.broadcast.";
    private static final String X = "com.mivorio.dev86290.app221258.extra.";
    /**
     * URL of the item in row 1, as the first test confirms from the broadcast.
     */
    private static final String EP4 = "http://podcast.mivorio.com/3026/episode4.mp3";

    private static Podcast3026 launch() {
        return AppHost.launch(Podcast3026.class).get();
    }

    private static AudioService service() {
        return AppHost.service(AudioService.class);
    }

    /** Long-presses a row and picks the context menu entry with that title. */
    private static void menu(Podcast3026 a, int row, String title) {
        // getChildAt counts laid-out rows, which the tall qualifier on the class makes the same as
        // list positions.
        a.getListView().getChildAt(row).performLongClick();
        // The long press shows the context menu as an AlertDialog whose adapter holds the
        // MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                shadowOf(items).performItemClick(i);
                AppHost.advance(300); // the player prepares in 100 ms
                return;
            }
        }
        // Reached only when no entry has that title, and names the row so the failure is clear.
        fail("no " + title + " for row " + row);
    }

    /** The live item's playlist is read on a worker thread: waits for the player to start. */
    private static void awaitPlaying() {
        // Up to 50 steps of 100 ms, which gives the player 5 s of clock to start before the
        // assertion fails.
        for (int i = 0; i < 50 && service().getState() != PlayerState.Playing; i++) {
            AppHost.advance(100);
        }
        assertEquals(PlayerState.Playing, service().getState());
    }

    private static List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        // Every broadcast since the test began, in send order, so get(0) is the first one with
        // that action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ((B + action).equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    private static String states() {
        StringBuilder s = new StringBuilder();
        for (Intent i : sent("STATE_CHANGED")) {
            s.append(i.getStringExtra(X + "STATE")).append(' ');
        }
        // STATE extras joined by spaces in send order, such as "Preparing Playing" for a stream
        // that prepared and then started.
        return s.toString().trim();
    }

    @Test
    public void streamFromTheListPlaysAndReportsItsPosition() {
        Podcast3026 a = launch();
        menu(a, 1, "Stream");
        assertEquals("Preparing Playing", states());
        // The second STATE_CHANGED is the Playing one, which carries the player type and the item.
        Intent playing = sent("STATE_CHANGED").get(1);
        assertEquals(2, playing.getIntExtra(X + "PLAYER_TYPE", 0));
        // The extras need a class loader that knows AudioItem before the Parcelable can be read.
        playing.setExtrasClassLoader(AudioItem.class.getClassLoader());
        assertEquals(EP4, ((AudioItem) playing.getParcelableExtra(X + "CURRENT_ITEM")).getUrl());
        assertEquals(PlayerState.Playing, a.playlist.getState());
        assertEquals(1, a.playlist.getCurrentIndex());
        assertEquals(DownloadStatus.STREAMING, a.cacheService.getStatus(EP4));
        ImageView marker = (ImageView) a.getListView().getChildAt(1).findViewById(R.id.play_marker);
        assertEquals(R.drawable.indicator_playing, shadowOf(marker.getDrawable()).getCreatedFromResId());

        // Three seconds of playback give at least three position broadcasts, the last of them at
        // 2000 ms or more.
        AppHost.advance(3000);
        List<Intent> positions = sent("POSITION_CHANGED");
        Intent last = positions.get(positions.size() - 1);
        assertTrue(positions.size() >= 3);
        assertEquals(EP4, last.getStringExtra(X + "FILE"));
        assertTrue(last.getIntExtra(X + "SEEK_POSITION", 0) >= 2000);
    }

    @Test
    public void pauseResumeRewindAndStopKeepTheProgress() {
        Podcast3026 a = launch();
        menu(a, 1, "Stream");
        AppHost.advance(3000);
        menu(a, 1, "Pause");
        assertEquals(PlayerState.Paused, service().getState());
        // The position while paused must not move even though the clock runs on for 2 s.
        int paused = service().getPosition();
        AppHost.advance(2000);
        assertEquals(paused, service().getPosition());

        menu(a, 1, "Stream"); // the paused item goes on where it was
        assertEquals(PlayerState.Playing, service().getState());
        assertTrue(service().getPosition() >= paused);
        menu(a, 1, "Rewind");
        // Rewind goes back to the start, so the position is under 1000 ms right afterwards.
        assertTrue(service().getPosition() < 1000);
        AppHost.advance(2000);
        menu(a, 1, "Stop");
        assertEquals(PlayerState.Stopped, service().getState());
        // Stop stores the position: rewinding to near 0 and then playing 2000 ms puts it between
        // 2000 and 3000.
        int saved = a.cacheService.getProgress(EP4);
        assertTrue("saved " + saved, saved >= 2000 && saved < 3000);
        assertEquals(DownloadStatus.STOPPED, a.cacheService.getStatus(EP4));
    }

    @Test
    public void cachedAndAssetItemsPlayFromTheirFiles() {
        Podcast3026 a = launch();
        String ep3 = a.playlist.getItemUrl(2);
        // Marking the URL as cached with a local path before Play makes the service play that file
        // instead of streaming.
        a.cacheService.setFilePath(ep3, "/sdcard/cache/episode3.mp3");
        a.cacheService.setCached(ep3, true);
        menu(a, 2, "Play");
        assertEquals("/sdcard/cache/episode3.mp3", service().player.dataSource);
        assertTrue(service().isPlayingCached());
        assertEquals(DownloadStatus.PLAYING, a.cacheService.getStatus(ep3));

        // Row 5 is a bundled asset, opened as a file descriptor with its asset path as the source.
        menu(a, 5, "Play");
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals(DataSourceType.FILE_DESCRIPTOR, service().player.sourceType);
        assertEquals("Podcast3026/episode_intro.mp3", service().player.dataSource);
    }

    @Test
    public void nextPreviousAndTrackEndFollowTheRepeatMode() {
        Podcast3026 a = launch();
        menu(a, 3, "Stream");
        a.findViewById(R.id.next).performClick();
        AppHost.advance(300);
        assertEquals(4, a.playlist.getCurrentIndex());
        assertEquals(4, sent("TRACK_CHANGED").get(0).getIntExtra(X + "TRACK_INDEX", -1));
        assertEquals(PlayerState.Playing, service().getState());
        a.findViewById(R.id.prev).performClick();
        AppHost.advance(300);
        assertEquals(3, a.playlist.getCurrentIndex());

        shadowOf(a).clickMenuItem(R.id.repeat_mode_single); // the end replays the same item
        // Advancing by the fixed duration that every source reports runs the track to its end.
        AppHost.advance(AppHost.MEDIA_DURATION_MS);
        assertEquals(3, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service().getState());

        shadowOf(a).clickMenuItem(R.id.repeat_mode_off); // off goes on to the next, stops at the end
        // Row 5 is the last item, so with repeat off its end stops playback instead of wrapping.
        menu(a, 5, "Play");
        AppHost.advance(AppHost.MEDIA_DURATION_MS);
        assertEquals(5, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Stopped, service().getState());

        shadowOf(a).clickMenuItem(R.id.repeat_mode_all); // all wraps to the first item
        menu(a, 5, "Play");
        AppHost.advance(AppHost.MEDIA_DURATION_MS);
        assertEquals(0, a.playlist.getCurrentIndex());
    }

    @Test
    public void liveItemPlaysTheStreamItsPlaylistNames() {
        Podcast3026 a = launch();
        // Wi-Fi is set before Play because the check and retry delays depend on the network type.
        network(ConnectivityManager.TYPE_WIFI);
        menu(a, 0, "Play");
        awaitPlaying();
        assertEquals("http://stream.mivorio.com:8000/live", service().getCurrentItem().getUrl());
        assertTrue(service().isStreaming());
        assertNotNull(service().checkTask);

        AppHost.advance(AudioService.WIFI_CHECK_DELAY_MS); // the re-check finds it and checks again later
        assertEquals(PlayerState.Playing, service().getState());
        assertNotNull(service().checkTask);
        assertTrue(sent("ERROR").isEmpty());
    }

    @Test
    public void theStreamPlayingIsTakenForTheLiveItem() {
        Podcast3026 a = launch();
        // A click on row 0 starts the episode screen, which is launched from the recorded intent
        // so that both screens follow the same stream.
        a.getListView().performItemClick(null, 0, 0);
        Podcast3026_Episode episode = AppHost.launch(Podcast3026_Episode.class, shadowOf(a).getNextStartedActivity()).get();
        menu(a, 0, "Play");
        awaitPlaying();
        View row = a.getListView().getChildAt(0);
        assertEquals(R.drawable.indicator_playing, shadowOf(((ImageView) row.findViewById(R.id.play_marker)).getDrawable()).getCreatedFromResId());
        assertEquals(a.getString(R.string.status_streaming), ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(a.getString(R.string.status_streaming), ((TextView) episode.findViewById(R.id.status_text)).getText().toString());

        menu(a, 0, "Pause");
        String before = states();
        menu(a, 0, "Play"); // goes on with the same stream
        // Only a single Playing is added, with no Preparing, so the stream was resumed rather than
        // prepared again.
        assertEquals(before + " Playing", states());
    }

    @Test
    public void aStreamTheServerDoesNotHaveShowsTheError() {
        Podcast3026 a = launch();
        // Row 0's item is replaced by a copy whose URL the stub server lacks, so reading it fails.
        AudioItemBuilder missing = new AudioItemBuilder(a.playlist.getItem(0));
        missing.url = "http://stream.mivorio.com/3026/gone.pls";
        a.playlist.items.set(0, missing.build());
        menu(a, 0, "Play");
        // The failure comes back from a worker thread, so the clock moves in 100 ms steps, at most
        // 50, until an ERROR broadcast appears.
        for (int i = 0; i < 50 && sent("ERROR").isEmpty(); i++) {
            AppHost.advance(100);
        }
        assertEquals(PlayerState.Stopped, service().getState());
        assertEquals("Error accessing the audio file.", ((TextView) a.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void anEpisodeTheServerDoesNotHaveFailsToPrepareAndShowsTheError() {
        Podcast3026 a = launch();
        AudioItemBuilder missing = new AudioItemBuilder(a.playlist.getItem(1));
        missing.url = "http://podcast.mivorio.com/3026/episode5.mp3";
        a.playlist.items.set(1, missing.build());
        menu(a, 1, "Stream");
        // HostMediaPlayer turns the missing file into an error while preparing, so the player goes
        // from Preparing straight to Stopped.
        assertEquals("Preparing Stopped", states());
        assertEquals(1, sent("ERROR").size());
        assertEquals("Error accessing the audio file.", ((TextView) a.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumes() {
        Podcast3026 a = launch();
        menu(a, 1, "Stream");
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        ShadowMediaPlayer mp = shadowOf(service().player.mp);

        // Ducking keeps playback running at 0.2 volume until focus returns.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals(0.2f, mp.getLeftVolume(), 0.01f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, mp.getLeftVolume(), 0.01f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayerState.Paused, service().getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Playing, service().getState());

        menu(a, 1, "Pause"); // a gain after the user paused leaves it paused
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Paused, service().getState());
    }

    @Test
    public void wrapperChecksEachCommandAgainstThePlayerState() {
        AppHost.setUp();
        // A new wrapper is in IDLE, where pause and seekTo are refused with IllegalStateException.
        MediaPlayerWrapper w = new MediaPlayerWrapper();
        for (Runnable call : new Runnable[] {w::pause, () -> w.seekTo(10)}) {
            try {
                call.run();
                fail("allowed in IDLE");
            } catch (IllegalStateException expected) {
                // refused before reaching the player
            }
        }
        // The refused command is still recorded as the last one.
        assertEquals(PlayerCommand.SEEK_TO, w.lastCommand);
        assertFalse(w.isPlaying()); // a query: answered, not tracked
        assertEquals(0, w.getCurrentPosition());
        assertEquals(PlayerCommand.SEEK_TO, w.lastCommand);

        // In ERROR even queries are refused, while reset is allowed and returns the wrapper to
        // IDLE.
        w.setState(MediaPlayerState.ERROR);
        assertFalse(w.isCommandAllowed(PlayerCommand.SET_VOLUME));
        assertFalse(w.isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION));
        w.reset(); // from any state
        assertEquals(MediaPlayerState.IDLE, w.state);
        assertTrue(PlayerCommand.START.isAllowedIn(MediaPlayerState.PLAYBACK_COMPLETED));
        assertFalse(PlayerCommand.PREPARE_ASYNC.isAllowedIn(MediaPlayerState.PREPARED));
        assertFalse(PlayerCommand.GET_DURATION.isAllowedIn(MediaPlayerState.INITIALIZED));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The pending retry runs after ms (the app's settling moves the clock a few ms on). */
    private static void assertRetryAfter(AudioService s, long ms) {
        Runnable task = s.retryTask;
        // Checks a 200 ms window around ms: for 10000 the task is still queued at 9900 and has run
        // by 10100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 100));
        assertTrue(s.handler.hasCallbacks(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(s.handler.hasCallbacks(task));
    }

    @Test
    public void playerErrorsOnTheStreamAreRetriedPerNetworkThenShown() {
        Podcast3026 a = launch();
        network(ConnectivityManager.TYPE_WIFI);
        menu(a, 0, "Play");
        awaitPlaying();
        AudioService s = service();
        shadowOf(s.player.mp).invokeErrorListener(1, 0); // the .pls is read again for the retry
        // The retry is scheduled from a worker thread, so the test settles until retryTask is set,
        // at most 50 times.
        for (int i = 0; i < 50 && s.retryTask == null; i++) {
            AppHost.settle();
        }
        assertEquals(PlayerState.Preparing, s.getState());
        assertRetryAfter(s, 10000); // 5 s on Wi-Fi is floored at 10 s
        AppHost.advance(300);
        assertEquals(PlayerState.Playing, s.getState());

        // A callback built directly on the service lets the test choose the URLs a retry receives.
        PlaybackRetryCallback retry = new PlaybackRetryCallback(s);
        network(ConnectivityManager.TYPE_MOBILE);
        // no primary: the alternate is taken and counted; the mobile backoff is capped at 60 s
        s.reset();
        retry.onRetryUrls("", "http://stream.mivorio.com:8000/live2");
        assertEquals("http://stream.mivorio.com:8000/live2", s.getCurrentItem().getUrl());
        assertEquals(1, s.retryCount);
        assertRetryAfter(s, 60000);

        // At the mobile retry limit, a further error schedules nothing and ends in Stopped with
        // the error shown.
        s.retryCount = AudioService.MOBILE_MAX_RETRIES;
        retry.onRetryUrls("unspecified", "");
        assertNull(s.retryTask);
        AppHost.settle();
        assertEquals(PlayerState.Stopped, s.getState());
        assertEquals("Error accessing the audio file.", ((TextView) a.findViewById(R.id.track_title)).getText().toString());
    }
}
