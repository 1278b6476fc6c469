/*
 * Adapts the platform ScaleGestureDetector to ScaleDetectorBase. Touch events go to the wrapped
 * detector, which calls back this object, and each callback is handed to the inherited listener
 * together with the platform detector. The listener's return values pass straight through, so it
 * decides whether a pinch begins and whether each scale step is consumed.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Pinch detection through the platform ScaleGestureDetector, forwarded to the listener. */
final class FroyoScaleDetector extends ScaleDetectorBase implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    FroyoScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    final boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    final boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener.onScaleBegin(detector);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale(detector);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd(detector);
    }
}
