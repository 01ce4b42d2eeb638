/*
 * Checks that VivoPermissionHelper starts a settings screen only when the package manager can
 * resolve it. With no vivo activity registered, nothing is started. Once the float window manager
 * activity is registered, both the Activity overload and the Fragment overload start that exact
 * component.
 */
package com.duowan.golive.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.duowan.golive.permission.vivo.VivoPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The vivo settings screens tried in turn. */
@RunWith(RobolectricTestRunner.class)
public class FlowWindowPermissionManagerTest {
    @Test
    public void vivoSettingsSkipScreensThatAreMissing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Empties the queue of intents started while the activity was set up, so the first
        // assertNull sees only what openPermissionSettings started.
        shadowOf(activity).clearNextStartedActivities();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so the Fragment overload below runs with this
        // activity as host, and its intent lands in the same shadow queue the last assertion
        // reads.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();

        VivoPermissionHelper.openPermissionSettings((Activity) activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName floatWindows = new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.FloatWindowManagerActivity");
        // Robolectric's package manager resolves no vivo activity until one is registered here,
        // which is why the first call started nothing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(floatWindows);
        VivoPermissionHelper.openPermissionSettings((Activity) activity);
        assertEquals(floatWindows, shadowOf(activity).getNextStartedActivity().getComponent());
        VivoPermissionHelper.openPermissionSettings(fragment);
        assertEquals(floatWindows, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
