/*
 * Checks the fresh-install path. The application's start has already asked for
 * InstallMultiDexActivity in a new task. Creating that activity sets DEX_OPT in the shared
 * preferences, starts MainActivity, finishes and calls System.exit. A temporary SecurityManager
 * turns that exit into a ProcessEnd exception so the test can go on to check the results. A second
 * application onCreate then starts nothing.
 */
package com.duowan.golive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.duowan.golive.common.utils.LoginStateHelper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A fresh install starts the multidex hand-off, which marks DEX_OPT, opens the home screen and ends its process. */
@RunWith(RobolectricTestRunner.class)
public class InstallMultiDexActivityTest {

    /** Stands for the end of the process: System.exit throws instead of stopping the test JVM. */
    private static class ProcessEnd extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void aFreshInstallHandsOverUntilDexOptIsMarked() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's onCreate ran before the test, so its requested start is already
        // queued.
        Intent handOff = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallMultiDexActivity.class.getName(), handOff.getComponent().getClassName());
        // The start comes from the application context rather than an activity, which needs a new
        // task.
        assertTrue((handOff.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything so only the exit is intercepted; the previous manager
        // comes back in finally even if create fails otherwise.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd();
            }
        });
        ActivityController<InstallMultiDexActivity> screen = Robolectric.buildActivity(InstallMultiDexActivity.class);
        try {
            screen.create();
            // Reached only if create returns without calling System.exit.
            fail("the process goes on");
        } catch (ProcessEnd expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // The preferences file name comes from LoginStateHelper, and it is read in multi-process
        // mode.
        String prefs = LoginStateHelper.from(app).getPreferencesName(app);
        assertTrue(app.getSharedPreferences(prefs, Context.MODE_MULTI_PROCESS).getBoolean("DEX_OPT", false));
        Intent home = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The activity finished itself before exiting.
        assertTrue(screen.get().isFinishing());
        // A later start of the main process goes straight on.
        app.onCreate();
        // With DEX_OPT set, no hand-off is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
