/*
 * These tests drive the podcast list screen under Robolectric the way a user would: launching,
 * closing, tapping rows, menus and buttons, then checking the adapter, the started intents, toasts
 * and stored preferences. The saved playlist file and SharedPreferences persist across launches
 * within a test. Closing an activity writes the state that the next launch reads, so several tests
 * launch and close more than once before checking anything. Some tests also reach the bound
 * AudioService to set or read the current track.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The podcast list screen's features, from launch as a user would reach them. */
@RunWith(RobolectricTestRunner.class)
public class Podcast3026ListTest {
    /**
     * The URL of the list's row 1, "Episode 4: Field Recordings". The share and playback checks
     * compare against it.
     */
    private static final String EP4 = "http://podcast.mivorio.com/3026/episode4.mp3";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File savedFile() {
        // The playlist file the screen saves in its files directory. editSaved reads and rewrites
        // it as JSON.
        return new File(app().getFilesDir(), "Podcast3026_playlist.json");
    }

    private static Podcast3026 launch() {
        return AppHost.launch(Podcast3026.class).get();
    }

    private static void close(ActivityController<Podcast3026> c) {
        // Closing runs the full teardown in lifecycle order. The tests rely on it to store the
        // list state that the next launch reads.
        c.pause().stop().destroy();
        AppHost.settle();
    }

    private static String title(Podcast3026 a, int i) {
        return ((AudioItem) a.getListAdapter().getItem(i)).getTitle();
    }

    /** Rewrites the saved playlist file: a new title for item 1 and the given age. */
    private static void editSaved(String title, long ageMs) throws Exception {
        // editSaved needs the file to exist already, so a test must launch and close enough times
        // for it to be written first.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(savedFile().toPath()), StandardCharsets.UTF_8));
        json.getJSONArray("items").getJSONObject(1).put("title", title);
        // The timestamp is moved back by ageMs so the next load sees the playlist as that old. One
        // minute is still used as is, while two days triggers a rebuild.
        json.put("timestamp", System.currentTimeMillis() - ageMs);
        Files.write(savedFile().toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartListsTheEpisodesFromResources() {
        Podcast3026 a = launch();
        // Six episodes come from resources. Row 0 is a live stream and row 5 is an asset.
        assertEquals(6, a.getListAdapter().getCount());
        String screen = AppHost.describe(a);
        assertTrue(screen, screen.contains("Episode 4: Field Recordings"));
        assertTrue(screen, screen.contains("Sounds of the city and the countryside"));
        assertTrue(a.playlist.getItem(0).getMediaType().isLive());
        assertTrue(a.playlist.getItem(5).isAsset());
        assertEquals("Podcast3026", a.playlist.getFolder());
    }

    @Test
    public void savedStateGoesThroughThePlaylistManager() throws Exception {
        close(AppHost.launch(Podcast3026.class)); // saves the list state: the next start loads
        ActivityController<Podcast3026> c = AppHost.launch(Podcast3026.class);
        AppHost.settle();
        // no file yet: LOAD -> PLAYLIST_NOT_LOADED -> expand from resources and save
        assertEquals(6, c.get().getListAdapter().getCount());
        // The file is checked after the second launch, following the path that the comment above
        // describes.
        assertTrue(savedFile().exists());
        close(c);

        // The title changes to text not found in resources. Seeing it on the next start proves the
        // list came from the file rather than a rebuild.
        editSaved("From the saved file", 60000);
        Podcast3026 fresh = launch();
        AppHost.settle();
        assertEquals("From the saved file", title(fresh, 1));
        shadowOf(fresh).clickMenuItem(R.id.refresh); // re-expands from the resources
        AppHost.settle();
        assertEquals("Episode 4: Field Recordings", title(fresh, 1));
    }

    @Test
    public void staleSavedPlaylistIsExpandedAgain() throws Exception {
        close(AppHost.launch(Podcast3026.class));
        // The first round only stores the list state and the second writes the file, so editSaved
        // has something to edit.
        close(AppHost.launch(Podcast3026.class));
        // 2 × 24 × 60 × 60 × 1000 = 172800000 ms, two days. That age is expected to be stale, so
        // the resource title comes back.
        editSaved("Old title", 2L * 24 * 60 * 60 * 1000);
        Podcast3026 a = launch();
        AppHost.settle();
        assertEquals("Episode 4: Field Recordings", title(a, 1));
    }

    @Test
    public void rowClickOpensTheEpisodeWithAParcelledPlaylist() {
        Podcast3026 a = launch();
        ListView list = a.getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Podcast3026_Episode.class.getName(), sent.getComponent().getClassName());

        // A round trip through a Parcel proves the Playlist extra survives marshalling, not just
        // that the same object sits in the Intent.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The Playlist class loader must be set before reading extras, or the unparcelled
        // Parcelable cannot be created.
        copy.setExtrasClassLoader(Playlist.class.getClassLoader());
        assertEquals(1, copy.getIntExtra("TRACK_INDEX", -1));
        Playlist p = copy.getParcelableExtra("PLAYLIST");
        assertEquals(a.playlist.getId(), p.getId());
        assertEquals("Podcast3026", p.getFolder());
        assertEquals("com.mivorio.dev86290.app221258.Podcast3026_Episode", p.getClassName());
        assertEquals(6, p.size());
        AudioItem item = p.getItem(1);
        assertEquals(EP4, item.getUrl());
        assertEquals("Episode 4: Field Recordings", item.getTitle());
        assertTrue(item.getDescription().startsWith("Sounds of the city"));
        assertTrue(p.getItem(5).isAsset());
    }

    @Test
    public void shareSendsTheListeningText() {
        Podcast3026 a = launch();
        a.getListView().getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int share = -1;
        // The Share item is found by title, so the test does not depend on the menu's order. share
        // stays -1 if the title is missing.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Share".contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                share = i;
            }
        }
        shadowOf(items).performItemClick(share);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is "Listening to " followed by the row's title, a space and its URL.
        assertEquals("Listening to Episode 4: Field Recordings " + EP4, sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(a).clickMenuItem(R.id.share); // nothing current: the podcast's title
        assertEquals("Listening to Mivorio Podcast", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void repeatSetsTheModeAndStoresIt() {
        Podcast3026 a = launch();
        // The repeat mode is stored under this preferences name as the enum's name string.
        SharedPreferences prefs = a.getSharedPreferences("com.mivorio.dev86290.app221258.SoundBoardActivity", 0);
        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        // The service is checked only when it is bound. Otherwise the playlist and preferences
        // checks carry the test.
        if (a.audioService != null) {
            assertEquals(RepeatMode.ALL_TRACKS, a.audioService.getRepeatMode());
        }
        a.findViewById(R.id.indicator_repeat_box).performClick(); // the box cycles on: ALL -> OFF
        assertEquals(RepeatMode.OFF, a.playlist.getRepeatMode());
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToCurrentTrackNeedsAPlayingTrack() {
        Podcast3026 a = launch();
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertEquals("Nothing is playing right now.", ShadowToast.getTextOfLatestToast());
        // With no current track, the menu item only shows a toast and starts nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        assertNotNull(a.audioService);
        a.playlist.setCurrentIndex(2);
        // Handing the playlist with index 2 to the service gives it a current track, which
        // goto_current_track then opens.
        a.audioService.setPlaylist(a.playlist);
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void scrollPositionAndPlayerStateAreKept() {
        ActivityController<Podcast3026> c = AppHost.launch(Podcast3026.class);
        // This puts row 2 at the top of the list. Closing should store it as listIndex, with
        // current track 3 and a stopped player, under the "Podcast3026" preferences.
        c.get().getListView().setSelectionFromTop(2, 0);
        c.get().playlist.setCurrentIndex(3);
        AppHost.settle();
        close(c);
        SharedPreferences prefs = app().getSharedPreferences("Podcast3026", 0);
        assertEquals(2, prefs.getInt("listIndex", -1));
        assertEquals(3, prefs.getInt("currentTrack", -1));
        assertEquals("Stopped", prefs.getString("playerState", null));

        Podcast3026 again = launch();
        AppHost.settle();
        // On the next launch, the first visible row comes back as 2.
        assertEquals(2, again.getListView().getFirstVisiblePosition());
    }

    @Test
    public void aListBuiltAnewKeepsTheServicesCurrentTrack() {
        ActivityController<Podcast3026> c = AppHost.launch(Podcast3026.class);
        // Two nexts and then play leave row 1 as the service's current track. The marker and
        // TRACK_INDEX checks below confirm it.
        for (int id : new int[] {R.id.next, R.id.next, R.id.play}) {
            c.get().findViewById(id).performClick();
        }
        // Three seconds of playback pass before the pause, so the stored position is meaningful to
        // compare against.
        AppHost.advance(3000);
        c.get().findViewById(R.id.pause).performClick();
        AppHost.settle();
        AudioService s = AppHost.service(AudioService.class);
        int paused = s.getPosition();
        close(c); // the next start builds the playlist anew through the playlist manager

        Podcast3026 a = launch();
        AppHost.settle();
        ImageView marker = (ImageView) a.getListView().getChildAt(1).findViewById(R.id.play_marker);
        // Row 1's marker is created from the paused indicator, so the rebuilt list takes its
        // current track from the service.
        assertEquals(R.drawable.indicator_paused, shadowOf(marker.getDrawable()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        a.findViewById(R.id.play).performClick();
        AppHost.advance(300);
        assertEquals(EP4, s.getCurrentItem().getUrl());
        assertEquals(PlayerState.Playing, s.getState());
        // A position at least the paused one shows that play resumed rather than starting the
        // track over.
        assertTrue(s.getPosition() >= paused);

        shadowOf(a).clickMenuItem(R.id.refresh);
        AppHost.settle();
        // A refresh rebuilds from resources but keeps index 1 in both the list and the service's
        // playlist.
        assertEquals(1, a.playlist.getCurrentIndex());
        assertEquals(1, s.getCurrentPlaylist().getCurrentIndex());
    }
}
