package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that never does anything. init, show, bindView and isLoaded all return false,
 * createView returns null, and the size is 0 by 0.
 */
public final class NullAdPlugin extends AnimatedBanner {
    @Override
    public final View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    public final boolean init(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final boolean bindView(View view) {
        return false;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }
}
