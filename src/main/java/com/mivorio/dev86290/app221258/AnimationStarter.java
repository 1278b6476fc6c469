/*
 * Wraps a view and an animation in a Runnable, so starting the animation can be deferred and run
 * wherever Runnables are run later.
 */
package com.mivorio.dev86290.app221258;

import android.view.View;
import android.view.animation.Animation;

final class AnimationStarter implements Runnable {
    final View view;
    final Animation animation;

    AnimationStarter(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        view.startAnimation(animation);
    }
}
