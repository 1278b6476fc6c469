/*
 * Base flow for feed screens: onCreate sets the title and starts a load, FeedLoadTask calls
 * onFeedLoaded with a MatrixCursor, and the subclass wraps it in an adapter and shows it. The
 * current cursor is owned here and closed when replaced. Taps and long presses rebuild an item
 * from that cursor into an Intent whose extras both open the content screen and choose the photo
 * actions. Refresh from the menu goes through the same loadFeed guard.
 */
package com.mivorio.dev86290.app221258;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * Base of the RSS feed screens: loads the feed at getFeedUrl() (FeedLoadTask), hands its items to
 * createAdapter as a cursor and the adapter to applyAdapter; a tap opens the item in
 * getContentActivity(), a long press offers the photo actions putPhotoExtras enables.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    /**
     * Cursor behind the current adapter; it stays open until the next successful load replaces it.
     */
    private Cursor cursor = null;
    /**
     * Created on the first long press and then reused for every photo action started from this
     * screen.
     */
    private ImageLoader photoLoader = null;

    protected abstract ContentMode getFeedType();

    protected abstract FeedAdapter createAdapter(Cursor cursor);

    protected abstract void putPhotoExtras(Intent intent);

    protected abstract void applyAdapter(FeedAdapter adapter);

    protected abstract boolean hasGridLayout();

    protected abstract boolean isLoading();

    protected abstract String getFeedUrl();

    protected abstract int getItemLayout();

    protected abstract ListView getListView();

    protected abstract String getFeedTitle();

    protected abstract void onPreLoad();

    protected abstract void onPostLoad();

    protected abstract Class getContentActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the load starts, so it is shown while the feed loads.
        setTitle(getFeedTitle());
        loadFeed();
    }

    final void loadFeed() {
        // A load already under way is not started again, so repeated refresh taps do not run
        // overlapping tasks.
        if (isLoading()) {
            return;
        }
        onPreLoad();
        new FeedLoadTask(this).execute(getFeedUrl());
    }

    final void onFeedLoaded(MatrixCursor result) {
        // onPostLoad runs even on failure, so whatever onPreLoad showed is always undone.
        onPostLoad();
        if (result == null) {
            Toast.makeText(this, R.string.feed_load_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The old cursor is closed only after the new adapter is applied, because the old adapter
        // may read from it until it is replaced.
        Cursor old = cursor;
        cursor = result;
        applyAdapter(createAdapter(result));
        if (old != null) {
            old.close();
        }
    }

    // The item at position as the extras getContentActivity() reads; null when there is none.
    private Intent itemIntent(int position) {
        // moveToPosition is false for a position outside the rows, for example after the list
        // changed, and that gives null rather than a crash.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        Intent intent = new Intent(this, getContentActivity());
        // getColumnIndexOrThrow requires the cursor from FeedLoadTask to have title, link,
        // description and photo columns.
        intent.putExtra("TITLE", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        intent.putExtra("LINK", cursor.getString(cursor.getColumnIndexOrThrow("link")));
        intent.putExtra("DESCRIPTION", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        intent.putExtra("PHOTO_URL", cursor.getString(cursor.getColumnIndexOrThrow("photo")));
        // The subclass adds the PHOTO_* booleans here; they decide which actions the long-press
        // dialog and the content screen's menu offer.
        putPhotoExtras(intent);
        return intent;
    }

    protected void onFeedItemClick(int position) {
        Intent intent = itemIntent(position);
        if (intent != null) {
            startActivity(intent);
        }
    }

    // Offers the photo actions the item's flags enable, as the content screen's menu does.
    protected void onFeedItemLongClick(int position) {
        final Intent item = itemIntent(position);
        if (item == null) {
            return;
        }
        final ArrayList<Integer> actions = new ArrayList<Integer>();
        ArrayList<String> labels = new ArrayList<String>();
        // actions maps each dialog row back to its action index. For example, with PHOTO_WALLPAPER
        // and PHOTO_TEXT set, actions is [0, 2], so tapping the second row (which = 1) runs action
        // 2.
        for (int i = 0; i < RSSPhotoContentActivity.FLAGS.length; i++) {
            if (item.getBooleanExtra(RSSPhotoContentActivity.FLAGS[i], false)) {
                actions.add(i);
                labels.add(getString(RSSPhotoContentActivity.LABELS[i]));
            }
        }
        if (photoLoader == null) {
            photoLoader = new ImageLoader(Volley.newRequestQueue(this), BitmapLruCache.getInstance());
        }
        new AlertDialog.Builder(this)
                .setTitle(item.getStringExtra("TITLE"))
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RSSPhotoContentActivity.runAction(RSSActivityBase.this, actions.get(which), photoLoader, item);
                    }
                })
                .show();
    }

    // Dialog 0 is About (ActionBarHelper.handleMenuItem shows it).
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id falls back to the framework's handling.
        return id == 0 ? AboutDialogs.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.inflateMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh goes through loadFeed, so the isLoading guard also applies here.
        if (item.getItemId() == R.id.refresh) {
            loadFeed();
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
