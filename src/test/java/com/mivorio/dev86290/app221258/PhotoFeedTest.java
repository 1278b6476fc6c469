/*
 * Checks the feed activity Flickr2877 and its photo screen under Robolectric, with a
 * WallpaperManager shadow that captures the bitmap being set. Most tests launch the feed, then
 * call loadImages so images are delivered before the grid is read. The photo screen is reached
 * either from a grid tap's intent or from a hand-built intent, and its menu items 1 to 3 set the
 * wallpaper, save the photo to the pictures directory and show the text. The last tests call
 * FeedLoadTask.parse directly on in-memory XML and check BitmapLruCache, with no activity
 * involved.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Photo feed: Flickr2877's grid from the stub feed, the photo screen and its actions,
 * the long press, refresh, a feed that can't be loaded, double-tap zoom; then the feed parser's
 * rules and BitmapLruCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoFeedTest.HostWallpaperManager.class)
public class PhotoFeedTest {
    private static final String PHOTO = "http://farm4.staticflickr.com/3026/photo1_b.jpg";

    private Flickr2877 launchFeed() {
        Flickr2877 activity = AppHost.launch(Flickr2877.class).get();
        loadImages();
        return activity;
    }

    // Volley's ImageLoader hands loaded images over in batches 100 ms apart.
    private static void loadImages() {
        // Two 200 ms steps cover more than one 100 ms batch.
        AppHost.advance(200);
        AppHost.advance(200);
    }

    private GridView grid(Flickr2877 activity) {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    @Test
    public void gridShowsTheFeedsItemsWithThumbnails() {
        Flickr2877 activity = launchFeed();
        GridView grid = grid(activity);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Studio microphone", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void tapOpensThePhotoWhoseMenuSetsWallpaperSavesAndShowsText() {
        Flickr2877 activity = launchFeed();
        GridView grid = grid(activity);
        // Clicked with the child view, its position and the adapter's id for it.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Studio microphone", intent.getStringExtra("TITLE"));
        assertEquals(PHOTO, intent.getStringExtra("PHOTO_URL"));
        // All three action flags are set for this item.
        assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false) && intent.getBooleanExtra("PHOTO_DOWNLOAD", false)
                && intent.getBooleanExtra("PHOTO_TEXT", false));

        RSSPhotoContentActivity photo = AppHost.launch(RSSPhotoContentActivity.class, intent).get();
        loadImages();
        assertNotNull(((ImageViewTouch) photo.findViewById(R.id.content_photo)).getDrawable());
        // Menu ids 1, 2 and 3 are plain numbers, not resource ids: wallpaper, save, text.
        shadowOf(photo).clickMenuItem(1);
        assertNotNull(HostWallpaperManager.bitmap);
        shadowOf(photo).clickMenuItem(2);
        // The photo is saved under the last segment of its url.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo1_b.jpg").isFile());
        shadowOf(photo).clickMenuItem(3);
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Studio microphone", shadowOf(text).getTitle().toString());
        assertTrue(shadowOf(text).getMessage().toString().contains("The microphone we record every episode with."));
    }

    @Test
    public void longPressOffersTheFlaggedPhotoActionsForThatItem() {
        Flickr2877 activity = launchFeed();
        GridView grid = grid(activity);
        // The second cell's long press opens a dialog titled with that item, offering three
        // actions.
        grid.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Harbour at dusk", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("Save photo", items.getItem(1).toString());
        // Index 1 is "Save photo"; loadImages then lets the photo load before the file is checked.
        shadowOf(dialog).clickOnItem(1);
        loadImages();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo2_b.jpg").isFile());
        // The long press starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuRefreshesTheFeedAndShowsAbout() {
        Flickr2877 activity = launchFeed();
        ListAdapter before = grid(activity).getAdapter();
        // The old cursor is kept to check that refreshing closes it.
        Cursor cursor = ((FeedAdapter) before).getCursor();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // isLoading is already true right after the click, before the load settles.
        assertTrue(activity.isLoading());
        AppHost.settle();
        assertNotSame(before, grid(activity).getAdapter());
        assertEquals(6, grid(activity).getAdapter().getCount());
        // The cursor of the replaced adapter has been closed.
        assertTrue(cursor.isClosed());
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().startsWith("About"));
    }

    @Test
    public void feedThatCannotBeFetchedOrParsedShowsAMessage() {
        Flickr2877 activity = launchFeed();
        // The first url cannot be fetched, and the second returns an image that is not a feed;
        // both must show the toast and keep the grid's 6 items.
        for (String url : new String[] {"http://api.flickr.com/services/feeds/missing.gne", PHOTO}) {
            // Reset so that the latest toast comes from this attempt.
            ShadowToast.reset();
            new FeedLoadTask(activity).execute(url);
            AppHost.settle();
            assertEquals(activity.getString(R.string.feed_load_error), ShadowToast.getTextOfLatestToast());
            assertEquals(6, grid(activity).getAdapter().getCount());
        }
    }

    @Test
    public void doubleTapAndPinchZoomThePhoto() {
        Intent intent = new Intent().putExtra("TITLE", "t").putExtra("DESCRIPTION", "d").putExtra("PHOTO_URL", PHOTO);
        RSSPhotoContentActivity photo = AppHost.launch(RSSPhotoContentActivity.class, intent).get();
        loadImages();
        ImageViewTouch view = (ImageViewTouch) photo.findViewById(R.id.content_photo);
        // Successive double taps step the scale from 1 to 2, then 3, then back to 1.
        float[] expected = {2f, 3f, 1f};
        for (float scale : expected) {
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                // Events run at t, t+60, t+120 and t+180; each tap's down and up share a down
                // time, either t or t+120.
                view.dispatchTouchEvent(MotionEvent.obtain(t + (i / 2) * 120, t + i * 60, actions[i], 50f, 50f, 0));
            }
            // 400 ms lets the zoom settle before the scale is read.
            AppHost.advance(400);
            assertEquals(scale, view.getScale(), 0.01f);
        }
        // A pinch that starts at a 340 px span (past the slop) and opens to 680 px doubles the zoom.
        long t = SystemClock.uptimeMillis();
        // Pointer 0 stays at x 0 or moves left, and pointer 1 starts at 300; both sit at y 100.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 0f));
        // The pointer index 1 is packed into the action bits.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 300f));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, -20f, 320f));
        // The span grows from 340 (-20 to 320) to 680 (-190 to 490), a factor of 2 from the scale
        // of 1 left by the taps.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, -190f, 490f));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -190f, 490f));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, -190f));
        AppHost.advance(600);
        assertEquals(2f, view.getScale(), 0.01f);
    }

    /**
     * Builds a touch event with one finger pointer per x value, ids equal to their index, all at y
     * 100.
     */
    private static MotionEvent touch(long downTime, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100f;
        }
        // The pointer count is the number of x values, and the event time is the current uptime.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void parserReadsItemsWithFallbacksAndRejectsNonFeeds() throws Exception {
        // The first item has no link and only an enclosure; the second has a link, media thumbnail
        // and content, and an enclosure.
        Cursor cursor = FeedLoadTask.parse(stream("<rss><channel><title>Channel</title><link>http://c/</link>"
                + "<item><title> A </title><description><![CDATA[<p>x & y</p>]]></description><pubDate>Mon</pubDate>"
                + "<enclosure url=\"http://h/a.jpg\"/></item>"
                + "<item><title>B</title><link>http://h/b</link><description>&lt;b&gt;b&lt;/b&gt;</description>"
                + "<media:thumbnail url=\"http://h/b_s.jpg\"/><media:content url=\"http://h/b.jpg\"><media:title>T</media:title>"
                + "</media:content><enclosure url=\"http://h/other.jpg\"/></item></channel></rss>"));
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Fields are title, description, date, link, photo and thumbnail: the title is trimmed,
        // the CDATA markup is kept, the link is empty, and the thumbnail falls back to the
        // enclosure url.
        assertEquals("A|<p>x & y</p>|Mon||http://h/a.jpg|http://h/a.jpg", row(cursor));
        cursor.moveToNext();
        // media:content is preferred over the enclosure, escaped entities are decoded, and a
        // missing pubDate gives an empty date.
        assertEquals("B|<b>b</b>||http://h/b|http://h/b.jpg|http://h/b_s.jpg", row(cursor));
        // A channel with no items yields an empty cursor.
        assertEquals(0, FeedLoadTask.parse(stream("<rss><channel><title>Empty</title></channel></rss>")).getCount());
        // Both an HTML page and plain text must be rejected with XmlPullParserException.
        for (String bad : new String[] {"<html><body><p>Not found</p></body></html>", "Not found: /x"}) {
            try {
                FeedLoadTask.parse(stream(bad));
                // Reached only when parse accepted the input, which fails the test.
                throw new AssertionError(bad);
            } catch (XmlPullParserException expected) {
            }
        }
    }

    @Test
    public void bitmapCacheKeepsBitmapsAndShrinksHugeOnes() {
        BitmapLruCache cache = BitmapLruCache.getInstance();
        Bitmap small = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        cache.putBitmap("small", small);
        // The same bitmap object comes back, not a copy.
        assertTrue(small == cache.getBitmap("small"));
        cache.putBitmap("huge", Bitmap.createBitmap(2048, 10, Bitmap.Config.ARGB_8888));
        // A 2048 by 10 bitmap comes back as 1024 by 1024.
        assertEquals(1024, cache.getBitmap("huge").getWidth());
        assertEquals(1024, cache.getBitmap("huge").getHeight());
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class; this one keeps the bitmap set. */
    @Implements(WallpaperManager.class)
    public static class HostWallpaperManager {
        /**
         * Static, so tests can read the last bitmap set; it keeps that value from test to test.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            bitmap = fullImage;
            return 1;
        }
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String row(Cursor c) {
        // Columns 1, 3, 4, 2, 5 and 6 are joined as title, description, date, link, photo and
        // thumbnail; column 0 is not read.
        return c.getString(1) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(2) + "|" + c.getString(5)
                + "|" + c.getString(6);
    }
}
