// Stand-in for the outside ad service, which can't be had here: NullAdPlugin is asked to fill the screen's banner stub and shows nothing.
package com.mivorio.dev86290.app221258;

import android.app.Activity;

final class AdsHelper {
    static void attach(Activity activity) {
        // A new plugin is made on every call, so nothing carries over between screens or calls.
        new NullAdPlugin().showInStub(activity);
    }
}
