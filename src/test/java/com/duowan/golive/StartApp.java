/*
 * Boots the app in Robolectric and saves the launcher screen as a PNG. Servers start once before
 * the class. The test then resolves the launcher activity, drives it to resumed, idles the main
 * looper for one second and draws the decor view into a bitmap. The default uncaught-exception
 * handler is saved first and restored in finally, so the one the activity installs does not
 * outlive the test.
 */
package com.duowan.golive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

/**
 * Starts the app in Robolectric as a phone would: mvn -B -ntp test -Dtest=StartApp
 * <p>
 * It starts the stand-in servers (which point golive.server at them), lets Robolectric create the
 * application, starts the manifest's launcher activity up to the resumed state, and saves what its
 * window draws to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        Servers.start();
    }

    @Test
    public void start() throws Exception {
        // MainActivity installs the crash handler for the whole JVM; the test run keeps its own.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest, so the test follows whichever activity is
            // declared as launcher instead of naming a class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // One second of simulated time lets the posts and delayed posts made during start-up
            // run before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View screen = activity.getWindow().getDecorView();
            // The size comes from the laid-out decor view, and createBitmap throws on a zero width
            // or height, so the activity must have been laid out by now.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/start.png");
            // Creates target/screens if it is missing; if it still cannot be created, opening the
            // stream below throws.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(launcher.getSimpleName() + " resumed; screen saved to " + file.getAbsolutePath());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
