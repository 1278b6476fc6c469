/*
 * Adds pinch zooming and gesture handling to ImageViewTouchBase. initialize picks a scale detector
 * and a gesture detector by platform level. onTouchEvent passes every event to the scale detector
 * and, outside a pinch, to the gesture detector. When a finger lifts, it snaps the scale back into
 * the range 1 to getMaxZoom. getNextScale steps through zoom levels whose step size onImageSet
 * sets to a third of the maximum zoom.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
	ScaleDetectorBase scaleDetector;
	protected GestureDetector gestureDetector;
	protected int touchSlop;
	protected float baseScale;
	protected ScaleListener scaleListener;
	protected GestureListener gestureListener;
	protected boolean dragging;
	protected float zoomThreshold;
	protected int scaleDirection;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void initialize() {
		super.initialize();

		touchSlop = ViewConfiguration.getTouchSlop();

		gestureListener = new GestureListener(this);
		scaleListener = new ScaleListener(this);
		Context context = getContext();
		ScaleDetectorBase detector;
		// Below API level 8 (Froyo) the platform has no scale gesture detector, so the legacy
		// detector is used there.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			detector = new LegacyScaleDetector(context);
		}
		else {
			detector = new FroyoScaleDetector(context);
		}
		detector.listener = scaleListener;
		scaleDetector = detector;
		
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		}
		else {
			// From Froyo on, the fourth argument tells the gesture detector to ignore multi-touch,
			// leaving pinches to the scale detector.
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}
		baseScale = 1f;
		scaleDirection = 1;
	}

	@Override
	protected final void onScaleUpdate(float scale)
	{
		super.onScaleUpdate(scale);
		if (!scaleDetector.isInProgress()) {
			// Updated only outside a pinch, so during one baseScale keeps the scale the pinch
			// started from.
			baseScale = scale;
		}
	}

	@Override
	public final void onImageSet(ImageHolder image, boolean changed) {
		super.onImageSet(image, changed);
		zoomThreshold = getMaxZoom() / 3f;
	}
	
	// Steps the zoom up toward maxScale, then jumps back to 1 on the following call.
	protected final float getNextScale(float scale, float maxScale) {
		// With maxZoom 3 the threshold is 1. From 1 it returns 2. From 2 (2+2 > 3) it returns 3
		// and flips direction. The next call returns 1.
		if (scaleDirection == 1) {
			if (scale + 2*zoomThreshold <= maxScale) {
				return scale + zoomThreshold;
			}
			else {
				scaleDirection = -1;
				return maxScale;
			}
		}
		else {
			scaleDirection = 1;
			return 1f;
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	
		scaleDetector.onTouchEvent(event);

		// Gestures are skipped during a pinch so that scrolls and taps do not fight the scaling.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}

		// ACTION_MASK strips the pointer index, so events from a second finger match these cases
		// too.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, a scale below 1 snaps back with the short 50 argument, and one
			// above the maximum eases back with 500.
			if (getScale() < 1f) {
				zoomTo(1f, 50f);
			}
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500f);
			}
			break;
		}
    	// Always true, so the view keeps receiving the rest of each gesture.
    	return true;
    }
}
