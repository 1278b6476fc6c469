package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Base for a banner that is either inflated into a stub or added to a container and later slid out
 * of view.
 */
public abstract class AnimatedBanner {
    BannerHost host;
    boolean inflated = false;

    protected abstract int getLayoutResId();

    protected abstract int getStubResId();

    protected abstract boolean setupView(View view);

    protected abstract boolean shouldShow();

    /**
     * Returns null when the banner should not show or no inflater is given. The result of
     * setupView is ignored here.
     */
    public View inflateView(LayoutInflater layoutInflater) {
        View view = null;
        int layoutResId = getLayoutResId();
        if (shouldShow() && layoutInflater != null) {
            view = layoutInflater.inflate(layoutResId, (ViewGroup) null);
            if (view != null) {
                setupView(view);
            }
        }
        return view;
    }

    /**
     * True only if the stub was inflated and setupView accepted the view. Otherwise a found stub
     * is set GONE.
     */
    public boolean showInStub(Activity activity) {
        boolean z = false;
        if (shouldShow() && activity != null) {
            ViewStub viewStub = (ViewStub) activity.findViewById(getStubResId());
            if (activity != null && viewStub != null) {
                if (StubGate.isReady(activity)) {
                    float f = 1.0f;
                    if (activity != null) {
                        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                        f = displayMetrics.density;
                    }
                    // 50dp converted to pixels
                    int i = (int) ((50.0f * f) + 0.5f);
                    viewStub.setLayoutResource(getLayoutResId());
                    // -1 is View.NO_ID, so the inflated view keeps the layout's own id.
                    viewStub.setInflatedId(-1);
                    View inflate = viewStub.inflate();
                    if (inflate != null) {
                        // The minimum height is the 50dp value. For example, density 1.5 gives
                        // (int)(75 + 0.5) = 75 px.
                        if (i > 0) {
                            inflate.setMinimumHeight(i);
                        }
                        z = setupView(inflate);
                    }
                }
                if (!z) {
                    viewStub.setVisibility(8);
                }
            }
        }
        return z;
    }

    /**
     * Returns true whenever a view was added, whether or not it will animate.
     */
    public boolean showAnimated(Activity activity, ViewGroup viewGroup, AdConfig adConfig) {
        boolean z = false;
        if (activity != null && viewGroup != null) {
            View inflateView = inflateView(activity.getLayoutInflater());
            if (inflateView != null) {
                viewGroup.addView(inflateView);
                switch (adConfig) {
                    case DOWN:
                        z = true;
                        if (AnimationGate.isReady(activity)) {
                            Handler handler = new Handler();
                            // Relative-to-self translation from 0 to +1 of its own height, so the
                            // banner slides down out of place.
                            TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
                            translateAnimation.setDuration(500L);
                            translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                            translateAnimation.setAnimationListener(new AnimationEndListener(inflateView));
                            // The animation starts 20 s after the banner is added and runs for 500
                            // ms.
                            handler.postDelayed(new AnimationStarter(inflateView, translateAnimation), 20000L);
                            break;
                        }
                        break;
                    case UP:
                        z = true;
                        if (AnimationGate.isReady(activity)) {
                            Handler handler2 = new Handler();
                            // Same as DOWN but toward -1 of its height, sliding up.
                            TranslateAnimation translateAnimation2 = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
                            translateAnimation2.setDuration(500L);
                            translateAnimation2.setInterpolator(new AccelerateInterpolator(1.0f));
                            translateAnimation2.setAnimationListener(new AnimationEndListener(inflateView));
                            handler2.postDelayed(new AnimationStarter(inflateView, translateAnimation2), 20000L);
                            break;
                        }
                        break;
                    // Any other config shows the banner without animation.
                    default:
                        z = true;
                        break;
                }
            }
        }
        return z;
    }
}
