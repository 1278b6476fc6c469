/*
 * Shows an RSS photo feed in a four-column grid and fills in the hooks RSSActivityBase uses. These
 * supply the feed URL and title, the item layout, the adapter, the loading state and the activity
 * opened for an entry. onCreate sets up the grid and its click listeners before handing over to
 * the base class. applyAdapter attaches the adapter only when the grid exists and layoutReady is
 * set. Clicks and long clicks on grid cells go to the base class handlers by position.
 */
package com.mivorio.dev86290.app221258;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr2877 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Number of grid columns, applied in onCreate.
	 */
	private final int columns = 4;
	
	/**
	 * Fixed flags read by putPhotoExtras. All three are true, so every photo intent gets all three
	 * extras.
	 */
	private final boolean wallpaperEnabled = true;
	private final boolean downloadEnabled = true;
	private final boolean textEnabled = true;
	
	private GridView gridView = null;
	boolean layoutReady = false;
	
	private boolean autoFit = true;
	/**
	 * Set by onPreLoad and cleared by onPostLoad; isLoading reports it to the base class.
	 */
	private boolean loading = false;
	
	FeedAdapter adapter = null;
	private boolean textMode = false;
	private int firstVisible = 0;
	private int lastVisible = 0;
	
	int itemCount = 0;
	int selectedPosition = 0;

	/** Used to load images */
	private ImageLoader imageLoader = null;
	
	@Override
	protected final ContentMode getFeedType() {
		return ContentMode.SHOW_RSS_CONTENT;
	}

	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
		// The image loader is built once, for the first adapter, from its own Volley request queue
		// and the shared bitmap LRU cache. It is then set statically on PhotoFeedAdapter, so later
		// adapters reuse it.
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(queue, BitmapLruCache.getInstance());
		}
		FeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getItemLayout());
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}
	
	@Override
	protected final void putPhotoExtras(Intent intent) {
		if (intent == null)
			return;
			
		if (wallpaperEnabled) {
			intent.putExtra("PHOTO_WALLPAPER", true);
		}
		if (downloadEnabled) {
			intent.putExtra("PHOTO_DOWNLOAD", true);
		}
		if (textEnabled) {
			intent.putExtra("PHOTO_TEXT", true);
		}
	}
	
	@Override
	protected final void applyAdapter(FeedAdapter adapter) {
		this.adapter = adapter;
		// If the grid is missing or layoutReady is still false, the adapter is only stored in the
		// field.
		if (gridView != null && layoutReady) {
			gridView.setAdapter(this.adapter);
		}
	}
	
	@Override
	protected final boolean hasGridLayout() {
		return true;
	}
	
	@Override
	protected final boolean isLoading() {
		return loading;
	}
	
	@Override
	protected final String getFeedUrl() {
		return this.getString(R.string.Flickr2877_rss_feed_url);
	}
	
	@Override
	protected final int getItemLayout() {
		// Picks the text variant of the entry layout when textMode is set.
		return textMode ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}
	
	@Override
	protected final ListView getListView() {
		// There is no list view: the feed is shown in the grid, as hasGridLayout reports.
		return null;
	}
	
	@Override
	protected final String getFeedTitle() {
		return "RSS Photo Feed";
	}

	@Override
	protected final void onPreLoad() {
		loading = true;
	}
	
	@Override
	protected final void onPostLoad() {
		loading = false;
	}
	
	@Override
	protected final Class getContentActivity() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view, grid and listeners are set up before super.onCreate, so they already
		// exist when the base class runs.
		setContentView(R.layout.photo_feed_grid);
		// Cleared so that applyAdapter holds off attaching until layoutReady is set again.
		layoutReady = false;
		gridView = (GridView)findViewById(R.id.gridview);
		if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(columns);
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		// The menu is inflated first, then the base class result is returned.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		onFeedItemClick(position);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		onFeedItemLongClick(position);
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
