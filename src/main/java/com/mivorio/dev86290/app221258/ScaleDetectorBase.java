/*
 * Abstract pinch detector: a subclass takes MotionEvents, reports whether a pinch is in progress,
 * and notifies the listener field.
 */
package com.mivorio.dev86290.app221258;

import android.view.MotionEvent;

/** Pinch detection for ImageViewTouch, reporting to its ScaleListener. */
abstract class ScaleDetectorBase {
    ScaleListener listener;

    abstract boolean onTouchEvent(MotionEvent event);

    abstract boolean isInProgress();
}
