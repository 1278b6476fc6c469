/*
 * These tests check the playlist rules directly, with no screen involved. One test writes a
 * playlist built from resources through PlaylistCache and reads it back. Another parses feed dates
 * into UTC instants. A third walks advance and previous under each RepeatMode, and the last checks
 * the time, percent and size formats. Every test builds its own playlist, and the file tests reuse
 * the single private file "t.json", so no state carries over between tests.
 */
package com.mivorio.dev86290.app221258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Rules the podcast list rests on: the saved playlist file, feed dates, track advance. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    /**
     * The Robolectric application; openFileOutput and PlaylistCache.load both resolve "t.json"
     * against its private files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Playlist fromResources() {
        return new PlaylistBuilder(context).setPath("Podcast3026/podcast_playlist_221258_86290_3026").setContext(context)
                .setEpisodeClass("x.Episode").build();
    }

    private Playlist saveAndLoad(Playlist p) throws IOException {
        // try-with-resources closes the stream before load runs, so the reader sees the complete
        // written file.
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput("t.json", Context.MODE_PRIVATE))) {
            new PlaylistCache(p).write(out);
        }
        PlaylistCache cache = new PlaylistCache();
        cache.load(context, "t.json");
        // After a successful read, the cache is expected to report DONE and carry a write
        // timestamp within one minute (60000 ms) of now.
        assertEquals(TaskState.DONE, cache.state);
        assertTrue(Math.abs(System.currentTimeMillis() - cache.timestamp) < 60000);
        return new Playlist(cache, context);
    }

    @Test
    public void playlistFileKeepsEveryFieldAndReportsMissingOrBadFiles() throws IOException {
        Playlist p = fromResources();
        // Index 4 and ONE_TRACK are set to values other than the defaults, so reading them back
        // proves they were stored.
        p.setCurrentIndex(4);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        Playlist back = saveAndLoad(p);
        assertFalse(back.equalsPlaylist(p)); // read back, it is another playlist from the same source
        assertTrue(back.isSameSource(p));
        assertEquals(p.size(), back.size());
        assertEquals(p.getItemUrl(3), back.getItemUrl(3));
        assertEquals("Podcast3026", back.getFolder());
        assertEquals("x.Episode", back.getClassName());
        assertEquals(4, back.getCurrentIndex());
        assertEquals(RepeatMode.ONE_TRACK, back.getRepeatMode());
        assertEquals(p.getItem(5).getDescription(), back.getItem(5).getDescription());
        assertEquals(SourceType.LIVE, back.getItem(0).getSource());

        try {
            // A file that was never written must throw FileNotFoundException. The test does not
            // check the state in this case.
            new PlaylistCache().load(context, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        PlaylistCache bad = new PlaylistCache();
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput("t.json", Context.MODE_PRIVATE))) {
            // A truncated JSON object makes the read fail with IOException and leaves the cache in
            // ERROR rather than DONE.
            out.writeBytes("{\"id\":");
        }
        try {
            bad.load(context, "t.json");
            fail();
        } catch (IOException expected) {
            assertEquals(TaskState.ERROR, bad.state);
        }
    }

    /**
     * Month is 1-based here and shifted for Calendar's 0-based months. clear() zeroes the
     * milliseconds, so the result equals a parsed Date exactly.
     */
    private static Date utc(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d, h, min, s);
        return c.getTime();
    }

    @Test
    public void feedDatesParse() {
        assertEquals(utc(2013, 5, 1, 10, 20, 30), DateParser.parse("Wed, 01 May 2013 10:20:30 GMT"));
        // 10:20:30 at +0200 is 08:20:30 UTC, and a single-digit day is accepted.
        assertEquals(utc(2013, 5, 1, 8, 20, 30), DateParser.parse("Wed, 1 May 2013 10:20:30 +0200"));
        assertEquals(utc(2013, 5, 1, 10, 20, 30), DateParser.parse("2013-05-01T10:20:30Z"));
        assertEquals(utc(2013, 5, 1, 8, 20, 30), DateParser.parse("2013-05-01T10:20:30.000+02:00"));
        Calendar year = Calendar.getInstance();
        // A bare year is only checked by its YEAR field, read in the default time zone.
        year.setTime(DateParser.parse("2013"));
        assertEquals(2013, year.get(Calendar.YEAR));
        assertNull(DateParser.parse("last week"));
        // Month 13 and day 45 must be rejected with null rather than rolled over leniently.
        assertNull(DateParser.parse("2013-13-45"));
    }

    @Test
    public void advanceAndPreviousFollowRepeatMode() {
        Playlist p = fromResources();
        p.setCurrentIndex(5);
        // With repeat OFF, automatic advance from index 5 fails and keeps the index. The later
        // wrap to 0 and back to 5 shows 5 is the last index.
        assertFalse(p.advance(TrackAdvanceMode.AUTOMATIC));
        assertEquals(5, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats the same track on automatic advance but still refuses a manual skip
        // past the end.
        assertTrue(p.advance(TrackAdvanceMode.AUTOMATIC));
        assertEquals(5, p.getCurrentIndex());
        assertFalse(p.advance(TrackAdvanceMode.MANUAL));
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.advance(TrackAdvanceMode.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(5, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.OFF);
        p.setCurrentIndex(0);
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void timesAndSizesFormat() {
        // 75999 ms is 75 s, shown as 1:15, so the fraction is dropped, not rounded. 3725 s is 1 h
        // 2 min 5 s, and 30 of 120 is 25%.
        assertEquals("1:15", FormatUtils.formatMillis(75999));
        assertEquals("1:02:05", FormatUtils.formatSeconds(3725));
        assertEquals("25%", FormatUtils.formatPercent(30, 120));
        // 1536 bytes is 1.5 KB, and 3 << 20 is 3145728 bytes, which is 3.0 MB. Both are placed
        // into the format string's two slots.
        assertEquals("1.5 KB of 3.0 MB", FormatUtils.formatProgress(1536, 3 << 20, "%1$s of %2$s"));
    }
}
