/*
 * Runs one launcher activity as a single test, moves the clock 2 s so delayed work runs, then
 * prints the screen text and tries to render the decor view to a PNG.
 */
package com.mivorio.dev86290.app221258;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the launcher activity named by -Dlaunch (Podcast3026
 * when none) on the host, lets the app settle, prints what the screen shows and writes
 * target/screen-NAME.png where Robolectric's native graphics run. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch", "Podcast3026");
        // The name is resolved in this class's package, so -Dlaunch takes a simple class name; a
        // class that is not an Activity fails with ClassCastException.
        Class<? extends Activity> cls = Class.forName(AppStart.class.getPackage().getName() + "." + name).asSubclass(Activity.class);
        Activity activity = AppHost.launch(cls).get();
        AppHost.advance(2000);
        System.out.println("=== " + name + " ===\n" + AppHost.describe(activity));
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/screen-" + name + ".png");
        } catch (Throwable e) {
            System.out.println("no PNG: " + e);
        }
    }
}
