/*
 * An empty final subclass of BaseFragment that adds no behaviour of its own.
 */
package com.mivorio.dev86290.app221258;

public final class BaseFragmentHost extends BaseFragment {
}
