/*
 * Drives the episode screen from the podcast list. open clicks a list row, can change that row's
 * date in the playlist carried by the intent, and launches the screen through a controller kept in
 * a field, so tests can pause, stop and resume the screen. Helpers read views, collect the titles
 * of the long-press context menu, and build an options menu to check which items are visible.
 * Tests cover the displayed fields, streaming with pause, blinking time and seeking,
 * download-and-play by preference, a screen without a track, and following track changes made
 * through the player service.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The episode screen, opened from a row of the podcast list. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    private static final String EPISODE4 = "http://podcast.mivorio.com/3026/episode4.mp3";
    private ActivityController<Podcast3026_Episode> controller;

    private Podcast3026_Episode open(int row, String date) {
        Podcast3026 list = AppHost.launch(Podcast3026.class).get();
        // Clicked with no view, with row as both the position and the id.
        list.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        if (date != null) {
            // The playlist is read from the intent, edited and put back, so the screen sees the
            // new date.
            Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            AudioItemBuilder builder = new AudioItemBuilder(playlist.items.get(row));
            builder.date = date;
            playlist.items.set(row, new AudioItem(builder));
            intent.putExtra("PLAYLIST", playlist);
        }
        controller = AppHost.launch(Podcast3026_Episode.class, intent);
        return controller.get();
    }

    private static String text(Podcast3026_Episode episode, int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    private static boolean shown(Podcast3026_Episode episode, int id) {
        return episode.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The items of the context menu that a long press on the button area opens. */
    private static List<String> contextMenu(Podcast3026_Episode episode) {
        episode.findViewById(R.id.buttons).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // Each adapter item's toString is taken as its title.
            titles.add(items.getItem(i).toString());
        }
        // Dismissed so that no dialog stays open while the test goes on.
        dialog.dismiss();
        return titles;
    }

    private static boolean menuShows(Podcast3026_Episode episode, int id) {
        // A new menu is built on every call, so visibility reflects the screen's state at that
        // moment.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    @Test
    public void episodeShownFromListClick() {
        long dayAgo = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        // The date is one day before now, formatted with a zone offset; the expected text is
        // computed with the same DateUtils call at minute resolution.
        Podcast3026_Episode episode = open(1, new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(dayAgo));
        assertEquals("Episode 4: Field Recordings", text(episode, R.id.title_text));
        // Row 1 is shown as track 2 of the 6 in the playlist.
        assertEquals("2 of 6", text(episode, R.id.track_text));
        assertEquals(DateUtils.getRelativeTimeSpanString(dayAgo, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(episode, R.id.date_text));
        assertTrue(text(episode, R.id.description_text).startsWith("Sounds of the city"));
        assertEquals("0:00", text(episode, R.id.time_current));
        assertTrue(shown(episode, R.id.play));
        assertTrue(!shown(episode, R.id.pause));
        assertTrue(menuShows(episode, R.id.download));
        assertTrue(!menuShows(episode, R.id.delete));
    }

    @Test
    public void streamPauseBlinkAndSeek() {
        Podcast3026_Episode episode = open(1, null);
        episode.findViewById(R.id.play).performClick();
        AppHost.advance(1000);
        AudioService service = AppHost.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertTrue(shown(episode, R.id.pause));
        assertEquals(episode.getString(R.string.status_streaming), text(episode, R.id.status_text));
        assertEquals(List.of("Download and play", "Download", "Pause", "Stop", "Rewind"), contextMenu(episode));

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser set to true, as if the bar were dragged to
        // 30000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        AppHost.settle();
        assertTrue(service.getPosition() >= 30000);
        // The seek position is also stored as the cache progress for this url.
        assertEquals(30000, AppHost.service(AudioCacheService.class).getProgress(EPISODE4));

        // A click on the button area pauses playback.
        episode.findViewById(R.id.buttons).performClick();
        AppHost.settle();
        assertTrue(service.isPaused());
        assertTrue(shown(episode, R.id.play));
        assertEquals(episode.getString(R.string.status_paused), text(episode, R.id.status_text));
        // while paused the current time blinks, every 500 ms, until playback goes on
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 4; i++) {
            AppHost.advance(500);
            seen[i] = shown(episode, R.id.time_current);
        }
        // Visibility must alternate across four consecutive 500 ms steps.
        assertTrue(seen[0] != seen[1] && seen[1] != seen[2] && seen[2] != seen[3]);
        // leaving the screen stops the blink; coming back starts it again
        controller.pause().stop();
        for (int i = 0; i < 4; i++) {
            AppHost.advance(500);
            seen[i] = shown(episode, R.id.time_current);
        }
        // While the screen is stopped, the time stays visible at every step.
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
        controller.start().resume();
        AppHost.settle();
        for (int i = 0; i < 2; i++) {
            AppHost.advance(500);
            seen[i] = shown(episode, R.id.time_current);
        }
        // After resuming, two steps 500 ms apart differ again, so the blink has restarted.
        assertTrue(seen[0] != seen[1]);
        episode.findViewById(R.id.play).performClick();
        AppHost.advance(1500);
        assertTrue(service.isPlaying());
        assertTrue(shown(episode, R.id.time_current));
    }

    @Test
    public void downloadAndPlayWhenPreferred() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With DOWNLOAD_AND_PLAY preferred, the context menu offers Stream in place of playback
        // controls, and Play downloads before playing.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("playback_mode", "DOWNLOAD_AND_PLAY").commit();
        Podcast3026_Episode episode = open(1, null);
        assertEquals(List.of("Download and play", "Download", "Stream"), contextMenu(episode));
        episode.findViewById(R.id.play).performClick();
        AppHost.advance(3000);
        AppHost.advance(1000); // the download ends on its own thread; then the player prepares
        AudioCacheService cache = AppHost.service(AudioCacheService.class);
        assertTrue(cache.isCached(EPISODE4));
        assertTrue(AppHost.service(AudioService.class).isPlaying());
        assertEquals(episode.getString(R.string.status_playing), text(episode, R.id.status_text));
        assertTrue(menuShows(episode, R.id.delete));
        assertTrue(!menuShows(episode, R.id.download));
        // containsAll is used because the menu may hold further items.
        assertTrue(contextMenu(episode).containsAll(List.of("Pause", "Stop", "Delete")));
    }

    @Test
    public void openedWithoutATrackShowsNoTrackMenu() {
        Podcast3026 list = AppHost.launch(Podcast3026.class).get();
        // The intent carries the playlist but no chosen track, so neither download nor delete may
        // be offered.
        Intent intent = new Intent(list, Podcast3026_Episode.class).putExtra("PLAYLIST", list.playlist);
        Podcast3026_Episode episode = AppHost.launch(Podcast3026_Episode.class, intent).get();
        assertTrue(!menuShows(episode, R.id.download));
        assertTrue(!menuShows(episode, R.id.delete));
    }

    @Test
    public void goToCurrentTrackWithNothingPlaying() {
        // Row 3 is opened and nothing has been played, so going to the current track shows the
        // no-track message.
        Podcast3026_Episode episode = open(3, null);
        assertTrue(shadowOf(episode).clickMenuItem(R.id.goto_current_track));
        assertEquals(episode.getString(R.string.error_no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followsTrackChanges() {
        Podcast3026_Episode episode = open(2, null);
        episode.findViewById(R.id.play).performClick();
        AppHost.advance(1000);
        // Row 2 is track 3 of 6; NEXT sent to the service moves playback to track 4, and the
        // screen's title and counter follow while it keeps playing.
        episode.startService(new Intent("com.mivorio.dev86290.app221258.audio.action.NEXT"));
        AppHost.advance(1000);
        assertEquals("Episode 2: Interviews on the Road", text(episode, R.id.title_text));
        assertEquals("4 of 6", text(episode, R.id.track_text));
        assertTrue(shown(episode, R.id.pause));
    }
}
