/*
 * Shows one feed item's photo loaded through Volley into a zoomable view and offers, by menu or by
 * the list screen's long press, the actions its extras enable. FLAGS and LABELS are parallel
 * arrays indexed by action number. runAction is the single entry for all actions, shared with
 * RSSActivityBase. Text is shown at once, while wallpaper and save first fetch the bitmap and then
 * hand it to applyPhoto.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One feed item: its photo in a zoomable ImageViewTouch, and a menu with the actions its flags
 * (PHOTO_WALLPAPER, PHOTO_DOWNLOAD, PHOTO_TEXT) enable: set as wallpaper, save to Pictures, show
 * its text. The extras TITLE, LINK, DESCRIPTION, PHOTO_URL come from RSSActivityBase.
 */
public class RSSPhotoContentActivity extends SherlockActivity {
    /**
     * Index i of FLAGS and LABELS is action i of runAction, so the order must match runAction's 0,
     * 1, 2 numbering.
     */
    static final String[] FLAGS = {"PHOTO_WALLPAPER", "PHOTO_DOWNLOAD", "PHOTO_TEXT"};
    static final int[] LABELS = {R.string.photo_wallpaper, R.string.photo_save, R.string.photo_text};

    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_photo_content);
        setTitle(getIntent().getStringExtra("TITLE"));
        // Uses the shared BitmapLruCache, so the later runAction fetch of the same url can be
        // served from memory.
        imageLoader = new ImageLoader(Volley.newRequestQueue(this), BitmapLruCache.getInstance());
        final ImageViewTouch photo = (ImageViewTouch) findViewById(R.id.content_photo);
        imageLoader.get(getIntent().getStringExtra("PHOTO_URL"), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse with a null bitmap while the image is
                // still loading; that call is skipped and the real bitmap comes in a later call.
                if (response.getBitmap() != null) {
                    photo.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RSSPhotoContentActivity.this, R.string.photo_load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are the action index + 1.
        for (int i = 0; i < FLAGS.length; i++) {
            if (getIntent().getBooleanExtra(FLAGS[i], false)) {
                // The order argument i keeps menu items in action order whichever flags are set.
                menu.add(Menu.NONE, i + 1, i, LABELS[i]);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Example: the item with id 3 maps to action 2 (text). Ids outside 1 to 3, such as the
        // home button, fall through to the superclass.
        int action = item.getItemId() - 1;
        if (action >= 0 && action < FLAGS.length) {
            runAction(this, action, imageLoader, getIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Action 0 sets the photo as wallpaper, 1 saves it to the Pictures directory, 2 shows the
    // item's title and description. The photo comes through the loader (its cache when shown).
    static void runAction(final Activity activity, final int action, ImageLoader loader, Intent item) {
        // The text action needs no photo, so it returns before any image fetch.
        if (action == 2) {
            new AlertDialog.Builder(activity)
                    .setTitle(item.getStringExtra("TITLE"))
                    .setMessage(Html.fromHtml(item.getStringExtra("DESCRIPTION")))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        final String url = item.getStringExtra("PHOTO_URL");
        loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null placeholder response is ignored, so the action runs once, when the bitmap
                // arrives.
                if (response.getBitmap() != null) {
                    applyPhoto(activity, action, response.getBitmap(), url);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, R.string.photo_load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void applyPhoto(Activity activity, int action, Bitmap bitmap, String url) {
        try {
            // Any action other than 0 reaching here is treated as save, which is action 1 from
            // runAction.
            if (action == 0) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                Toast.makeText(activity, R.string.photo_wallpaper_done, Toast.LENGTH_SHORT).show();
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The file takes the url's last path segment as its name. For example,
                // ".../img/sun.png" is saved as "sun.png" in PNG, while any other extension is
                // saved as JPEG at quality 90. A second save of the same name overwrites the file.
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(dir, name);
                OutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                            : Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // The stream is closed in finally even if compress throws.
                    out.close();
                }
                Toast.makeText(activity, activity.getString(R.string.photo_saved, file.getPath()), Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            // An IOException from setBitmap, opening the file or closing it shows one generic
            // failure toast.
            Toast.makeText(activity, R.string.photo_action_error, Toast.LENGTH_LONG).show();
        }
    }
}
