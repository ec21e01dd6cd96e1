/*
 * Launches MainActivity under Robolectric in a landscape 1280x720 dp layout, with the receiver
 * address set to loopback and broadcast turned off. Both preferences are written before the
 * activity is built, so they are already stored when setup runs. The test then pumps the main
 * looper for about three seconds, confirming each project-name dialog it sees, and renders the
 * window into a PNG.
 */
package com.dravenex.virtualboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would (mvn test -Dtest=Start): receiver at 127.0.0.1, no broadcast,
 * answers the first project-name dialog with OK and writes target/start.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity.pr_default_use_broadcast = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prIP", "127.0.0.1").putBoolean("prUseBroadcast", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty rounds of a 100 ms sleep followed by draining the looper give delayed work about
        // three seconds to reach the main thread.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Matching on the title string, not on the dialog instance, finds the dialog
                // whichever code created it.
                if (dialog.isShowing() && activity.getString(R.string.project_name)
                        .equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
        }
        View window = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the bitmap should be about 1280x720.
        Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        // The relative path resolves against the working directory, and try-with-resources closes
        // the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
