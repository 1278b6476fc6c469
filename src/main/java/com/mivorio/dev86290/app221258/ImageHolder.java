/*
 * Wraps one bitmap and answers the width and height the fitting code scales by.
 */
package com.mivorio.dev86290.app221258;

import android.graphics.Bitmap;

/** The bitmap an ImageViewTouchBase shows. */
final class ImageHolder {
    final Bitmap bitmap;

    ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    int getWidth() {
        return bitmap.getWidth();
    }

    int getHeight() {
        return bitmap.getHeight();
    }
}
