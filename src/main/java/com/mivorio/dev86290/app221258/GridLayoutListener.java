/*
 * Waits for the first layout of Flickr2877's grid, sets layoutReady, then applies any adapter
 * stored before layout.
 */
package com.mivorio.dev86290.app221258;

import android.view.ViewTreeObserver;

/**
 * Waits for Flickr2877's grid to be laid out, then marks the layout ready and applies an adapter
 * that arrived before it; runs once.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Flickr2877 activity;

    GridLayoutListener(Flickr2877 activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes it run once, so a layout caused by applyAdapter doesn't call
        // back here again.
        activity.findViewById(R.id.gridview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.layoutReady = true;
        if (activity.adapter != null) {
            activity.applyAdapter(activity.adapter);
        }
    }
}
