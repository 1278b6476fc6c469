package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that never does anything. showInStub, showAnimated, setupView and shouldShow all
 * return false, inflateView returns null, and the layout and stub ids are 0.
 */
public final class NullAdPlugin extends AnimatedBanner {
    @Override
    public final View inflateView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected final boolean shouldShow() {
        return false;
    }

    @Override
    public final boolean showInStub(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup viewGroup, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final int getStubResId() {
        return 0;
    }
}
