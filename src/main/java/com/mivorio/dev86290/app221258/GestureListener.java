/*
 * Drives an ImageViewTouch from a GestureDetector. A double tap zooms to the scale getNextScale
 * picks from the current scale and maximum zoom, and a scroll marks the view as dragging.
 */
package com.mivorio.dev86290.app221258;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Double tap steps the zoom (getNextScale); a scroll pans the zoomed image. */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageViewTouch view;

    GestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        view.zoomTo(view.getNextScale(view.getScale(), view.getMaxZoom()), 200f);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.dragging = true;
        // GestureDetector reports distances as the old position minus the new one, so the negated
        // values move the image with the finger.
        view.panBy(-distanceX, -distanceY);
        return true;
    }
}
