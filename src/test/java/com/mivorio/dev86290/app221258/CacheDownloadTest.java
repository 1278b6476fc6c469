/*
 * Exercises the audio cache through the app's screens. Each test opens the podcast list and an
 * episode screen through open, then triggers download, cancel or delete from the episode menu. It
 * then waits on AudioCacheService's status and checks the recorded STATUS_CHANGE broadcasts, the
 * status text and the files on disk. The statuses list and the url field are shared state that
 * open fills, so open must run before menu, status or any check on statuses. The last tests skip
 * the screens and check AudioCacheMap persistence through the saver service, a restarted service,
 * a Parcel and a data stream.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcel;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Downloads and the audio cache, driven from the podcast list and the episode screen. */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadTest {
    /**
     * Prefix of the intent extra keys: the receiver appends FILE and STATUS to it, and the saver
     * intent appends AUDIO_CACHE and FILENAME.
     */
    static final String EXTRA = "com.mivorio.dev86290.app221258.extra.";
    static final String EPISODES = "http://podcast.mivorio.com/3026/";
    /**
     * Local copies of the episode files; downloadsAnEpisodeIntoTheCache compares their length with
     * the cached copy.
     */
    static final File STUBS = new File("stubs/files/podcast.mivorio.com/3026");

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in open, and only with statuses whose FILE extra equals
     * url, so status changes of other episodes are ignored; entries keep the order in which the
     * broadcasts arrived.
     */
    final List<String> statuses = new ArrayList<>();
    Podcast3026 list;
    Podcast3026_Episode episode;
    AudioCacheService cache;
    /**
     * Set by open from the episode screen's current url, which is replacementUrl when one is
     * given.
     */
    String url;

    @Before
    public void mountStorage() {
        // Every test starts with external storage reported as mounted, so the cache directory is
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the list, taps the row of the episode (optionally given another url) and records its status changes. */
    ActivityController<Podcast3026_Episode> open(String file, String replacementUrl) {
        list = AppHost.launch(Podcast3026.class).get();
        ListView rows = list.getListView();
        Playlist playlist = list.playlist;
        // The row is found by url rather than by a fixed position, so the test does not depend on
        // the order of the list.
        int index = playlist.indexOfUrl(EPISODES + file);
        shadowOf(rows).performItemClick(index); // listOffset stays 0
        // The intent is taken before any replacement, which then edits the list's playlist in
        // place at the same index; url is later read back from the screen rather than assumed.
        Intent intent = shadowOf(list).getNextStartedActivity();
        if (replacementUrl != null) {
            AudioItemBuilder item = new AudioItemBuilder(playlist.getItem(index));
            item.url = replacementUrl;
            playlist.items.set(index, item.build());
        }
        ActivityController<Podcast3026_Episode> controller = AppHost.launch(Podcast3026_Episode.class, intent);
        episode = controller.get();
        url = episode.getCurrentUrl();
        cache = AppHost.service(AudioCacheService.class);
        // Registered only after the screen is launched, so status changes from earlier steps are
        // not in statuses.
        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221258.AudioCache.broadcast.STATUS_CHANGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // url is read when each broadcast arrives, so after a second open the receiver
                // compares against the newer episode.
                if (url.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                    statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
                }
            }
        }, filter);
        return controller;
    }

    String status() {
        return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
    }

    void menu(int id) {
        shadowOf(episode).clickMenuItem(id);
        // Settling after the click lets the menu action's effects run before the caller checks
        // anything.
        AppHost.settle();
    }

    void download(String file) {
        open(file, null);
        menu(R.id.download);
        // The helper returns only once the cache reports DOWNLOADED for the opened url.
        AppHost.until(() -> cache.getStatus(url) == DownloadStatus.DOWNLOADED);
    }

    @Test
    public void downloadsAnEpisodeIntoTheCache() throws IOException {
        download("episode4.mp3");
        // A successful download reports exactly these three transitions, in this order.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
        File file = new File(cache.getFilePath(url));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        // The cached file must have the same length as the local copy, byte count for byte count.
        assertEquals(new File(STUBS, "episode4.mp3").length(), file.length());
        assertTrue(cache.isCached(url));
        assertEquals("Downloaded", status());
        // The list row shows Downloaded as well; the list's description is passed as the failure
        // message.
        assertTrue(AppHost.describe(list), AppHost.describe(list).contains("Downloaded"));
    }

    @Test
    public void downloadAndPlayFromTheListStartsPlayback() {
        list = AppHost.launch(Podcast3026.class).get();
        url = EPISODES + "episode4.mp3";
        ListView rows = list.getListView();
        // getChildAt counts only visible rows, so the playlist index is shifted by the first
        // visible position.
        rows.getChildAt(list.playlist.indexOfUrl(url) - rows.getFirstVisiblePosition()).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Every dialog item whose title matches is clicked.
            if ("Download and play".contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                shadowOf(items).performItemClick(i);
            }
        }
        cache = AppHost.service(AudioCacheService.class);
        AppHost.until(() -> cache.isCached(url));
        // 300 ms leaves room beyond the 100 ms preparation before playback is checked.
        AppHost.advance(300); // the player prepares in 100 ms
        AudioService player = AppHost.service(AudioService.class);
        assertTrue(player.isPlaying());
        assertEquals(url, player.getCurrentItem().getUrl());
        // Playback must come from the cached file, not from a stream.
        assertTrue(player.isPlayingCached());
    }

    @Test
    public void cancelStopsTheTransfer() throws IOException {
        open("episode2.mp3", null);
        // The stub server serves one request at a time: one whose headers never end holds the download back.
        try (Socket hold = new Socket(InetAddress.getLoopbackAddress(), AppHost.setUp().port())) {
            OutputStream out = hold.getOutputStream();
            out.write("GET http://podcast.mivorio.com/3026/episode1.mp3 HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            menu(R.id.download);
            // Waiting for DOWNLOADING first makes the cancel reach a transfer that has already
            // started.
            AppHost.until(() -> cache.getStatus(url) == DownloadStatus.DOWNLOADING);
            menu(R.id.cancel_download);
            assertEquals(List.of("QUEUED", "DOWNLOADING", "CANCELLED"), statuses);
            assertEquals("Download cancelled", status());
            assertEquals(null, AppHost.service(FileDownloader.class)); // it stopped itself, so it is gone
            // Finishing the headers lets the server move on to the held-back download request.
            out.write("Host: podcast.mivorio.com\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        // The transfer, let through now, stops at once and reports CANCELLED a second time.
        AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> FileDownloader.BROADCAST_CANCELLED.equals(i.getAction())).count() == 2);
        // statuses is unchanged: the second cancellation appears only among the FileDownloader
        // broadcasts.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "CANCELLED"), statuses);
        // No partial file remains after the cancel.
        assertFalse(new File(cache.getFilePath(url)).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void aCancelForAnotherEpisodeLeavesTheDownload() {
        open("episode2.mp3", null);
        menu(R.id.download);
        // A cancel for episode3 arrives while episode2 downloads; episode2 must still finish, and
        // no error broadcast may follow.
        app.startService(new Intent(FileDownloader.ACTION_CANCEL).putExtra(FileDownloader.EXTRA_FROM_URI, EPISODES + "episode3.mp3"));
        AppHost.until(() -> cache.getStatus(url) == DownloadStatus.DOWNLOADED);
        // Settling after DOWNLOADED gives any late broadcast caused by the cancel time to arrive
        // before the checks.
        AppHost.settle();
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> FileDownloader.BROADCAST_ERROR.equals(i.getAction())));
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheStatus() {
        download("episode1.mp3");
        File file = new File(cache.getFilePath(url));
        menu(R.id.delete);
        // Deletion returns the status to READY, the same value the wait uses.
        AppHost.until(() -> cache.getStatus(url) == DownloadStatus.READY);
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
        assertEquals(DownloadStatus.READY, cache.getStatus(url));
        assertEquals("Deleted", status());
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());
        // "Deleted" is shown only for a while: after 4500 ms the status text is empty again.
        AppHost.advance(4500);
        assertEquals("", status());
    }

    @Test
    public void cacheIsSavedAndLoadedAtTheNextStart() {
        // What a previous run saved: a download whose file has since gone, and a track left PLAYING.
        AudioCacheMap saved = new AudioCacheMap();
        // The saved path points at a file that does not exist.
        saved.setFilePath(EPISODES + "episode1.mp3", "/gone/episode1.mp3");
        saved.setCached(EPISODES + "episode1.mp3", true);
        saved.setStatus(EPISODES + "episode1.mp3", DownloadStatus.DOWNLOADED);
        // This overload also stores a progress of 30000 for episode2.
        saved.setStatus(EPISODES + "episode2.mp3", 30000, DownloadStatus.PLAYING);
        // The saver service writes the map to the named file in the app's files directory; the
        // wait below checks for that file.
        app.startService(new Intent(app, AudioCacheSaver.class).putExtra(EXTRA + "AUDIO_CACHE", saved)
                .putExtra(EXTRA + "FILENAME", "Podcast3026_cache.dat"));
        AppHost.until(() -> new File(app.getFilesDir(), "Podcast3026_cache.dat").exists());

        ActivityController<Podcast3026_Episode> controller = open("episode2.mp3", null);
        // After loading, the PLAYING entry becomes STOPPED and keeps its progress, and episode1 no
        // longer counts as cached because its file is gone.
        AppHost.until(() -> cache.getStatus(url) == DownloadStatus.STOPPED);
        assertFalse(cache.isCached(EPISODES + "episode1.mp3"));
        assertEquals(DownloadStatus.STOPPED, cache.getStatus(url));
        assertEquals(30000, cache.getProgress(url));
        // Changing the progress after loading means the reload below only sees 45000 if stopping
        // the screen saved the cache again.
        cache.setProgress(url, 45000);
        controller.pause().stop();
        AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.mivorio.dev86290.app221258.AudioCache.broadcast.SAVED".equals(i.getAction())));

        // A fresh service instance, so its values can only come from the file.
        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        restarted.loadCache("Podcast3026_cache.dat");
        // A progress of -1 means the url has no progress entry, as item "b" shows in
        // cacheMapSurvivesParcelAndFile.
        AppHost.until(() -> restarted.getProgress(url) != -1);
        assertEquals(45000, restarted.getProgress(url));
        assertEquals(DownloadStatus.STOPPED, restarted.getStatus(url));
        // episode1 keeps its DOWNLOADED status even though isCached was false for it above.
        assertEquals(DownloadStatus.DOWNLOADED, restarted.getStatus(EPISODES + "episode1.mp3"));
    }

    @Test
    public void failedDownloadsShowTheirErrorOnTheEpisodeScreen() {
        // The row is switched to a url that answers 404, and the screen's error text carries the
        // HTTP status.
        open("episode4.mp3", EPISODES + "episode9.mp3");
        menu(R.id.download);
        AppHost.until(() -> status().startsWith("Error: "));
        assertEquals(DownloadStatus.ERROR, cache.getStatus(url));
        assertEquals("Error: HTTP 404 Not Found", status());

        // A second open in the same test: url now names moved.html, whose text/html content type
        // is refused and leaves no file.
        open("episode3.mp3", EPISODES + "moved.html");
        menu(R.id.download);
        AppHost.until(() -> status().startsWith("Error: "));
        assertEquals(DownloadStatus.ERROR, cache.getStatus(url));
        assertEquals("Error: Unacceptable content type text/html", status());
        assertFalse(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void failedDeleteShowsTheError() {
        download("episode1.mp3");
        File file = new File(cache.getFilePath(url));
        file.delete();
        // A non-empty directory now sits at the file's path, so the delete must fail.
        new File(file, "busy").mkdirs(); // a non-empty directory cannot be deleted
        menu(R.id.delete);
        AppHost.until(() -> status().startsWith("Error"));
        assertEquals("Error: Unable to delete file: '" + file + "'", status());
        // A failed delete leaves the entry marked as cached.
        assertTrue(cache.isCached(url));
    }

    @Test
    public void cacheMapSurvivesParcelAndFile() throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // Item "a" has progress and status but no file; "b" has a file path and the cached flag
        // but no progress.
        map.setStatus("a", 1200, DownloadStatus.PAUSED);
        map.setFilePath("b", map.generateFilePath("b"));
        map.setCached("b", true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The parcel is rewound before it is read.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy.write(new DataOutputStream(bytes));
        AudioCacheMap loaded = new AudioCacheMap(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Both copies go through the same checks, so the parcel and stream formats must carry the
        // same fields.
        for (AudioCacheMap m : List.of(copy, loaded)) {
            assertEquals(1200, m.getProgress("a"));
            assertEquals(-1, m.getProgress("b"));
            assertEquals(DownloadStatus.PAUSED, m.getStatus("a"));
            assertEquals(map.getFilePath("b"), m.getFilePath("b"));
            assertTrue(m.isCached("b"));
            assertFalse(m.hasItem("c"));
        }
    }
}
