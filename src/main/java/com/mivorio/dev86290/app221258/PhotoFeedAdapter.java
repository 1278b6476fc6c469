/*
 * Fills one feed grid cell from the cursor row. Each view is bound only if the cell's layout has
 * it, so text and photo layouts share this code. The thumbnail request is kept in the photo view's
 * tag, so a recycled cell can cancel it.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Binds a feed item to a grid cell: the thumbnail (photo_feed_entry) loaded through the shared
 * ImageLoader, the title, and in text mode (photo_feed_entry_text) the description.
 */
final class PhotoFeedAdapter extends FeedAdapter {
    /**
     * The loader is static, so every adapter shares it. Until setImageLoader is called, cells show
     * no thumbnail.
     */
    private static ImageLoader imageLoader = null;

    PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, cursor, layout);
    }

    static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        TextView description = (TextView) view.findViewById(R.id.description);
        if (description != null) {
            // Descriptions hold HTML and are rendered as styled text.
            description.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("description"))));
        }
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        if (photo != null) {
            // A recycled cell drops the request of the item it showed before.
            ImageLoader.ImageContainer previous = (ImageLoader.ImageContainer) photo.getTag();
            if (previous != null) {
                previous.cancelRequest();
            }
            // The view is cleared so a recycled cell does not show the old bitmap while the new
            // one loads.
            photo.setImageDrawable(null);
            String url = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
            // An empty URL or no loader leaves the tag null, so the next bind has nothing to
            // cancel. The zeros set no default or error image.
            photo.setTag(url.length() == 0 || imageLoader == null ? null
                    : imageLoader.get(url, ImageLoader.getImageListener(photo, 0, 0)));
        }
    }
}
