/*
 * Listens to an animation and, when it ends, sets the attached view to GONE so it no longer takes
 * layout space; the start and repeat callbacks do nothing.
 */
package com.mivorio.dev86290.app221258;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once it has slid out of view.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final View view;

    AnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
