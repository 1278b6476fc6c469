package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Track info: the list's context menu item, the lookup tasks and dialogs 3 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private ActivityController<Podcast3026> controller;
    private Podcast3026 activity;

    @Before
    public void setUp() throws Exception {
        controller = AppHost.launch(Podcast3026.class);
        activity = controller.get();
    }

    @Test
    public void episodeShowsItsTagsAndHidesEmptySections() throws Exception {
        // Episode 4: the tags stored in stubs/files' episode4.mp3
        int index = indexOf(item -> item.isDownloadable());

        Dialog progress = pickTrackInfo(index);
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(activity.currentTask instanceof UrlInfoTask);

        Dialog dialog = settledDialog();
        assertEquals(activity.playlist.getItem(index).getTitle(), text(dialog, R.id.title_text));
        assertEquals("Mivorio", text(dialog, R.id.artist_text));
        assertEquals("Mivorio Podcast", text(dialog, R.id.album_text));
        assertEquals("2014", text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void assetEpisodeIsReadFromTheOpenedAsset() throws Exception {
        int index = indexOf(item -> item.isAsset());

        assertTrue(pickTrackInfo(index).isShowing());
        assertTrue(activity.currentTask instanceof AssetInfoTask);

        Dialog dialog = settledDialog();
        assertEquals(activity.playlist.getItem(index).getTitle(), text(dialog, R.id.title_text));
        assertEquals("Mivorio", text(dialog, R.id.artist_text));
    }

    @Test
    public void episodeTheServerLacksShowsTitleAndDescriptionOnly() throws Exception {
        int index = indexOf(item -> item.isDownloadable());
        AudioItemBuilder builder = new AudioItemBuilder(activity.playlist.getItem(index));
        builder.url = "http://podcast.mivorio.com/3026/episode5.mp3";
        activity.playlist.items.set(index, builder.build());

        pickTrackInfo(index);
        Dialog dialog = settledDialog();
        assertEquals(builder.title, text(dialog, R.id.title_text));
        assertEquals(builder.description, text(dialog, R.id.description_text));
        for (int id : new int[] {R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    @Test
    public void assetThatCannotBeOpenedShowsTitleAndDescriptionOnly() throws Exception {
        int index = indexOf(item -> item.isAsset());
        AudioItemBuilder builder = new AudioItemBuilder(activity.playlist.getItem(index));
        builder.url = "no_such_episode.mp3";
        builder.title = "Lost Episode";
        builder.description = "Only the notes survive.";
        activity.playlist.items.set(index, builder.build());

        pickTrackInfo(index);
        Dialog dialog = settledDialog();
        assertEquals("Lost Episode", text(dialog, R.id.title_text));
        assertEquals("Only the notes survive.", text(dialog, R.id.description_text));
        for (int id : new int[] {R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        assertNull(activity.currentTask);
    }

    @Test
    public void liveStreamFillsTheShoutcastSection() throws Exception {
        int index = indexOf(item -> item.getMediaType().isLive());

        pickTrackInfo(index);
        assertTrue(activity.currentTask instanceof LiveStreamTask);

        Dialog dialog = settledDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());
        assertEquals(STUB_SHOUTCAST, text(dialog, R.id.shoutcast_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
        // The lookup is held back, so the cancel comes while it is still pending.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Dialog progress = pickTrackInfo(indexOf(item -> item.isDownloadable()));
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.currentTask;

        progress.cancel();
        AppHost.settle();
        assertTrue(task.isCancelled());
        assertNull(activity.currentTask);

        held.forEach(Runnable::run);
        AppHost.settle();
        assertFalse(progress.isShowing());
        assertFalse(activity.showingTrackInfo);
        assertTrue(progress == ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogAndScrollSurviveRecreationAndOkClosesIt() throws Exception {
        pickTrackInfo(indexOf(item -> item.isDownloadable()));
        String artist = text(settledDialog(), R.id.artist_text);
        ((ScrollView) ShadowDialog.getLatestDialog().findViewById(R.id.scrollview)).scrollTo(0, 12);

        controller.recreate();
        activity = controller.get();
        AppHost.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(artist, text(dialog, R.id.artist_text));
        assertEquals(12, dialog.findViewById(R.id.scrollview).getScrollY());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void streamTitleIsReadUpToTheFirstEndMarkerWithinTheLimit() throws Exception {
        LiveStreamTask task = new LiveStreamTask(null);
        // The value ends at "';", so a quote inside it is kept.
        assertEquals("Guns N' Roses - Patience",
                task.readStreamTitle(new StringReader("\u00ff\u0001audio\u0003StreamTitle='Guns N' Roses - Patience';StreamUrl='';"), 100));
        assertEquals("", task.readStreamTitle(new StringReader("StreamTitle='';"), 100));
        // The quote of the start marker does not end the value.
        assertEquals(";x", task.readStreamTitle(new StringReader("StreamTitle=';x';"), 100));
        // Not found: marker past the limit, or stream ends inside the value.
        assertNull(task.readStreamTitle(new StringReader("0123456789StreamTitle='a';"), 20));
        assertNull(task.readStreamTitle(new StringReader("StreamTitle='cut off"), 100));
    }

    private static final String STUB_SHOUTCAST = "Now playing: Mivorio - Live from the studio\nStation: Mivorio Live\n"
            + "About: The Mivorio podcast, live from the studio\nGenre: Talk\nBitrate: 128 kbps";

    private int indexOf(Predicate<AudioItem> test) {
        for (int i = 0; i < activity.playlist.size(); i++) {
            if (test.test(activity.playlist.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such item in the playlist");
    }

    /** Long-presses the item's row and picks Track info from the context menu; returns dialog 3. */
    private Dialog pickTrackInfo(int index) {
        ListView list = activity.getListView();
        int position = index; // Podcast3026.listOffset is 0
        list.setSelection(position);
        AppHost.settle();
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(activity.getString(R.string.audio_context_menu_track_info))) {
                shadowOf(items).performItemClick(i);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no Track info item");
    }

    private Dialog settledDialog() throws Exception {
        // The lookup runs off the main thread (a live stream takes a while); its result comes back
        // through the main looper.
        if (activity.currentTask != null) {
            ((AsyncTask<?, ?, ?>) activity.currentTask).get(10, TimeUnit.SECONDS);
        }
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(activity.showingTrackInfo);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
