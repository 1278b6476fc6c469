/*
 * Base for banners that subclasses define through a layout, a stub id, a show condition and a
 * setup step. inflateView inflates the layout detached whenever shouldShow allows it. showInStub
 * swaps a ViewStub in an activity for the layout, gives it a 50dp minimum height, and collapses
 * the stub when nothing is shown. showAnimated adds the inflated view to a container and, for DOWN
 * or UP, schedules a slide-out 20 seconds later.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {
    BannerHost host;
    boolean inflated = false;

    protected abstract int getLayoutResId();

    protected abstract int getStubResId();

    /**
     * Returns whether the view is ready to show; showInStub uses this as its result, while
     * inflateView ignores it.
     */
    protected abstract boolean setupView(View view);

    protected abstract boolean shouldShow();

    public View inflateView(LayoutInflater layoutInflater) {
        View view = null;
        int layoutResId = getLayoutResId();
        if (shouldShow() && layoutInflater != null) {
            // With a null parent the view is inflated without attaching, so it only takes its
            // place once a caller adds it.
            view = layoutInflater.inflate(layoutResId, (ViewGroup) null);
            if (view != null) {
                setupView(view);
            }
        }
        return view;
    }

    public boolean showInStub(Activity activity) {
        boolean shown = false;
        if (shouldShow() && activity != null) {
            ViewStub viewStub = (ViewStub) activity.findViewById(getStubResId());
            if (activity != null && viewStub != null) {
                // The stub is inflated only once StubGate reports the activity ready; otherwise
                // control falls through to hiding the stub.
                if (StubGate.isReady(activity)) {
                    float density = 1.0f;
                    if (activity != null) {
                        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                        density = displayMetrics.density;
                    }
                    // 50dp converted to pixels
                    int minHeight = (int) ((50.0f * density) + 0.5f);
                    // With density 1.5 the minimum height is (int)(75 + 0.5) = 75 px; adding 0.5
                    // rounds to the nearest pixel.
                    viewStub.setLayoutResource(getLayoutResId());
                    // The inflated view keeps the layout's own id.
                    viewStub.setInflatedId(View.NO_ID);
                    // inflate() swaps the stub for the layout in its parent; a second call on the
                    // same stub fails because the stub has left its parent.
                    View inflated = viewStub.inflate();
                    if (inflated != null) {
                        if (minHeight > 0) {
                            inflated.setMinimumHeight(minHeight);
                        }
                        shown = setupView(inflated);
                    }
                }
                // When the activity is not ready or setup reports failure, the stub is set to GONE
                // so it takes no space.
                if (!shown) {
                    viewStub.setVisibility(View.GONE);
                }
            }
        }
        return shown;
    }

    public boolean showAnimated(Activity activity, ViewGroup viewGroup, AdConfig adConfig) {
        boolean added = false;
        if (activity != null && viewGroup != null) {
            View view = inflateView(activity.getLayoutInflater());
            if (view != null) {
                viewGroup.addView(view);
                // The view is already in the container before this switch, and a null adConfig
                // would throw here.
                switch (adConfig) {
                    case DOWN:
                        added = true;
                        if (AnimationGate.isReady(activity)) {
                            Handler handler = new Handler();
                            // Slides the view down by one full height of itself over 500 ms with
                            // acceleration; AnimationEndListener receives the end of the slide.
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                            translateAnimation.setDuration(500L);
                            translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                            translateAnimation.setAnimationListener(new AnimationEndListener(view));
                            // new Handler() binds to the calling thread's looper, so this must run
                            // on a thread that has one, such as the main thread. The slide starts
                            // 20000 ms after the view is added.
                            handler.postDelayed(new AnimationStarter(view, translateAnimation), 20000L);
                            break;
                        }
                        break;
                    case UP:
                        added = true;
                        if (AnimationGate.isReady(activity)) {
                            Handler handler = new Handler();
                            // Same as DOWN, but toY is -1.0, so the view slides up by its own
                            // height.
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                            translateAnimation.setDuration(500L);
                            translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                            translateAnimation.setAnimationListener(new AnimationEndListener(view));
                            handler.postDelayed(new AnimationStarter(view, translateAnimation), 20000L);
                            break;
                        }
                        break;
                    default:
                        // Other configs add the view with no animation; added is true in every
                        // case once a view was inflated.
                        added = true;
                        break;
                }
            }
        }
        return added;
    }
}
