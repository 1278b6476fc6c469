/*
 * Provides a ScaleDetectorBase that consumes no touch event and never reports a scale gesture in
 * progress.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.view.MotionEvent;

/** Before Froyo there is no platform pinch detection: never scales (double tap still zooms). */
final class LegacyScaleDetector extends ScaleDetectorBase {
    LegacyScaleDetector(Context context) {
    }

    @Override
    final boolean onTouchEvent(MotionEvent event) {
        // Every event is left unconsumed, so other handlers still see it.
        return false;
    }

    @Override
    final boolean isInProgress() {
        return false;
    }
}
