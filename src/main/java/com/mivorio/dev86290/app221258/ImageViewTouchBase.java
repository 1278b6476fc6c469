/*
 * Draws a bitmap through two matrices: a base that fits it into the view and a zoom layered on top
 * for pinch, double tap and pan. Every change ends in apply, which corrects the zoom so the image
 * stays centred or covers the view, then sets base times zoom as the image matrix. The base is
 * rebuilt on each bitmap and layout. The zoom survives both unless the bitmap itself changes.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap to the view (base matrix) and zooms and pans it on top of that
 * (zoom matrix). Scale 1 is the fitted image; the image is kept centred when smaller than the view
 * and edge to edge when larger.
 */
public abstract class ImageViewTouchBase extends ImageView {
    /**
     * Only getMaxZoom reports this limit; neither zoomTo clamps to it.
     */
    private static final float MAX_ZOOM = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final float[] values = new float[9];
    private ImageHolder image = null;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        // Without the MATRIX scale type, the ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // This is worked out before image is replaced, so setting the same bitmap again keeps the
        // current zoom.
        boolean changed = image == null || image.bitmap != bitmap;
        super.setImageBitmap(bitmap);
        image = bitmap == null ? null : new ImageHolder(bitmap);
        onImageSet(image, changed);
    }

    public void onImageSet(ImageHolder image, boolean changed) {
        if (changed) {
            zoomMatrix.reset();
        }
        fit();
        onScaleUpdate(getScale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new view size changes the fit, so the base matrix is rebuilt here.
        fit();
    }

    protected void onScaleUpdate(float scale) {
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getScale() {
        zoomMatrix.getValues(values);
        // Only uniform post-scales and translations reach the zoom matrix, so its X scale is the
        // zoom level, and 1 means the plain fitted image.
        return values[Matrix.MSCALE_X];
    }

    // Zooms to scale at once, about the point (centerX, centerY) of the view.
    void zoomTo(float scale, float centerX, float centerY) {
        // The scale is applied as a relative factor: going from scale 1.5 to 3 post-scales the
        // matrix by 2 about the given point.
        float delta = scale / getScale();
        zoomMatrix.postScale(delta, delta, centerX, centerY);
        apply();
        onScaleUpdate(scale);
    }

    // Zooms to scale about the view's centre over durationMs, eased out (EasingUtil.easeOutCubic).
    protected void zoomTo(final float scale, final float durationMs) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                // The time is clamped so the last frame lands exactly on the target scale and ends
                // the loop.
                float time = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(from + EasingUtil.easeOutCubic(time, scale - from, durationMs), getWidth() / 2f, getHeight() / 2f);
                if (time < durationMs) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        apply();
    }

    private void fit() {
        baseMatrix.reset();
        // Before layout the view has no size, so the base stays the identity.
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            // A 2000x500 bitmap in a 1000x500 view gets a fit of 0.5 and is shifted down by (500 -
            // 250) / 2 = 125.
            float fit = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((getWidth() - image.getWidth() * fit) / 2f, (getHeight() - image.getHeight() * fit) / 2f);
        }
        apply();
    }

    // Keeps the image within bounds, then shows base and zoom combined.
    private void apply() {
        Matrix matrix = new Matrix(baseMatrix);
        if (image != null) {
            matrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
            matrix.mapRect(rect);
            // The correction is folded into zoomMatrix itself, so later pans and zooms start from
            // the corrected position.
            zoomMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
            // The matrix is rebuilt from base so the corrected zoom is applied only once.
            matrix.set(baseMatrix);
        }
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // Content that fits is centred: size 100, start 10 and end 60 return 15, moving the
        // content to 25..75.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // Larger content is pulled back over a gap at either edge: start 20, end 220 and size 100
        // return -20.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
