/*
 * Works out the current screen's index in the activity class list and uses it to pick the action
 * bar's colour and title from parallel arrays. An index outside them falls back to the app name
 * and leaves the background unchanged. getThemeIndex gives the index that applyTheme takes.
 * inflateMenu adds the shared About item, and handleMenuItem answers About with dialog 0 and the
 * home button by returning to the podcast list.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Title, colour, home button and the common menu of the action bar. Titles and colours are
 * resources parallel to R.array.activity_classes.
 */
final class ActionBarHelper {
    /**
     * The title at the index of R.array.activity_titles, or the app name for an index outside it.
     */
    static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // Both -1 from getThemeIndex and an index past the end fall back to the app name; for
        // example, index 5 with 5 titles gives the app name.
        if (index < 0 || index >= titles.length) {
            return context.getString(R.string.app_name);
        }
        return titles[index];
    }

    static String getSourceTitle(Context context, int index) {
        return getActivityTitle(context, index);
    }

    /**
     * The activity's place in R.array.activity_classes, or -1 when it is not listed.
     */
    static int getThemeIndex(Activity activity) {
        String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
        // The dot joins package and entry, so a listed "Foo" matches only the class package +
        // ".Foo"; entries must be simple names relative to the app package.
        String packageName = activity.getPackageName() + ".";
        for (int i = 0; i < classNames.length; i++) {
            // The first match wins, so a duplicated entry never yields its later index.
            if ((packageName + classNames[i]).equals(activity.getClass().getName())) {
                return i;
            }
        }
        return -1;
    }

    static void setThemeColor(ActionBar actionBar, int index) {
        // The TypedArray is recycled whether or not the index was in range; an out-of-range index
        // such as -1 keeps the current background.
        TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_theme_colors);
        if (index >= 0 && index < colors.length()) {
            // A missing colour at that index falls back to 0, which as an ARGB value is fully
            // transparent.
            actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(index, 0)));
        }
        colors.recycle();
    }

    /**
     * Sets the colour and the title of the screen at the index.
     */
    static void applyTheme(ActionBar actionBar, int index) {
        // Only this helper tolerates a null action bar; the others dereference it directly.
        if (actionBar != null) {
            setThemeColor(actionBar, index);
            setTitle(actionBar, getActivityTitle(actionBar.getThemedContext(), index));
        }
    }

    static void applyHomeUp(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void setHomeButtonEnabled(ActionBar actionBar, boolean enabled) {
        // This sets both flags, while applyHomeUp changes only the up arrow.
        actionBar.setHomeButtonEnabled(enabled);
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Adds the items every screen shares (About).
     */
    static void inflateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    /**
     * About shows dialog 0; home returns to the podcast list.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // On the list screen itself the home item falls through to false. Elsewhere, CLEAR_TOP
        // with SINGLE_TOP brings back the running list instead of stacking a new one, and finish
        // drops this screen.
        if (id == android.R.id.home && !(activity instanceof Podcast3026)) {
            Intent intent = new Intent(activity, Podcast3026.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        // False tells the caller the item was not handled here.
        return false;
    }
}
