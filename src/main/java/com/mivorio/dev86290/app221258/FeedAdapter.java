/*
 * Binds cursor rows whose columns are COLUMNS, in that order. FeedLoadTask fills rows by index, so
 * reordering COLUMNS would shift the parsed fields; "_id" is the row id column that CursorAdapter
 * needs.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

/**
 * Base of the feed adapters: binds rows of the cursor RSSActivityBase builds from the feed, one
 * row per item, with the columns named here.
 */
abstract class FeedAdapter extends ResourceCursorAdapter {
    static final String[] COLUMNS = {"_id", "title", "link", "description", "date", "photo", "thumbnail"};

    FeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, layout, cursor, 0);
    }
}
