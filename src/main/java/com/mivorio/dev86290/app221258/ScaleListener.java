/*
 * Turns each pinch step into a zoom on the shared ImageViewTouch by updating its baseScale and
 * scaleDirection fields directly.
 */
package com.mivorio.dev86290.app221258;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom: each step scales the view's base scale about the fingers' focus and becomes the new
 * base; a release outside 1..maxZoom snaps back (ImageViewTouch.onTouchEvent).
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ImageViewTouch view;

    ScaleListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Example: with a baseScale of 2 and a step factor of 1.1, the view zooms to 2.2 about the
        // focus point. Storing 2.2 as the base makes the next factor multiply from there, so the
        // steps compound.
        float scale = view.baseScale * detector.getScaleFactor();
        view.zoomTo(scale, detector.getFocusX(), detector.getFocusY());
        view.baseScale = scale;
        view.scaleDirection = 1;
        return true;
    }
}
