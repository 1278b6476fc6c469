/*
 * Downloads a feed on a background thread and pulls its items into a MatrixCursor. The cursor, or
 * null after any I/O, XML or runtime failure, goes to the activity's onFeedLoaded on the main
 * thread. The stream and then the connection are closed in nested finally blocks before
 * doInBackground returns.
 */
package com.mivorio.dev86290.app221258;

import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an RSS 2.0 feed off the main thread and hands its items to RSSActivityBase as a cursor
 * with FeedAdapter's columns; a feed that can't be fetched or parsed gives null.
 */
final class FeedLoadTask extends AsyncTask<String, Void, MatrixCursor> {
    private final RSSActivityBase activity;

    FeedLoadTask(RSSActivityBase activity) {
        this.activity = activity;
    }

    @Override
    protected final MatrixCursor doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return parse(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(MatrixCursor cursor) {
        activity.onFeedLoaded(cursor);
    }

    // rss/channel/item: title, link, description, pubDate; the photo is media:content's url (else
    // enclosure's), the thumbnail media:thumbnail's url (else the photo). A document without a
    // channel is not a feed.
    static MatrixCursor parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Prefixed names (media:content, media:title) stay apart from the item's own title.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        // cursor stays null until a channel start tag, and items need a cursor, so items before
        // any channel are ignored.
        MatrixCursor cursor = null;
        Object[] row = null;
        String enclosure = "";
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                // Text is reset at every start tag, so at an end tag it holds only the text read
                // since the last start tag.
                text.setLength(0);
                if ("channel".equals(name)) {
                    // A later channel tag starts a fresh cursor, so only the last channel's items
                    // are returned.
                    cursor = new MatrixCursor(FeedAdapter.COLUMNS);
                } else if ("item".equals(name) && cursor != null) {
                    // The id is the count of rows added so far (0, 1, 2 and so on). Empty strings
                    // mark unfilled columns so the fallbacks at the item's end can test for "".
                    row = new Object[] {cursor.getCount(), "", "", "", "", "", ""};
                    enclosure = "";
                } else if (row != null && "media:content".equals(name)) {
                    row[5] = url(parser);
                } else if (row != null && "media:thumbnail".equals(name)) {
                    row[6] = url(parser);
                } else if (row != null && "enclosure".equals(name)) {
                    enclosure = url(parser);
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && row != null) {
                // The title, link, description and pubDate of the channel itself land nowhere,
                // because row is null outside an item.
                int column = "title".equals(name) ? 1 : "link".equals(name) ? 2 : "description".equals(name) ? 3
                        : "pubDate".equals(name) ? 4 : -1;
                if (column > 0) {
                    // pubDate is stored as its raw trimmed text, not parsed.
                    row[column] = text.toString().trim();
                } else if ("item".equals(name)) {
                    // An item with only enclosure url="a.jpg" gets photo and thumbnail "a.jpg". If
                    // it also has media:thumbnail url="t.jpg", the thumbnail stays "t.jpg".
                    if ("".equals(row[5])) {
                        row[5] = enclosure;
                    }
                    if ("".equals(row[6])) {
                        row[6] = row[5];
                    }
                    cursor.addRow(row);
                    // Clearing row stops fields after this item from writing into it until the
                    // next item starts.
                    row = null;
                }
            }
        }
        if (cursor == null) {
            // A document without a channel, such as an Atom feed, ends here, and doInBackground
            // turns this into a null cursor.
            throw new XmlPullParserException("not an RSS feed: no channel");
        }
        return cursor;
    }

    private static String url(XmlPullParser parser) {
        // A missing url attribute gives "", the same as an absent tag, so the fallbacks still
        // apply.
        String url = parser.getAttributeValue(null, "url");
        return url == null ? "" : url;
    }
}
