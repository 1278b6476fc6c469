package com.mivorio.dev86290.app221258;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (BaseFragmentHost).
 */
public class BaseFragment extends Fragment {
}
