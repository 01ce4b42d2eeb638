package com.duowan.golive.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.duowan.golive.permission.vivo.VivoPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Job 4: the overlay permission check, and the vivo settings screens tried in turn. */
@RunWith(RobolectricTestRunner.class)
public class FlowWindowPermissionManagerTest {
    @Test
    public void overlayPermissionFollowsTheSystemSetting() {
        Context context = RuntimeEnvironment.getApplication();
        FlowWindowPermissionManager manager = new FlowWindowPermissionManager();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(manager.hasPermission(context));
        assertFalse(manager.checkPermission(context));

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(manager.hasPermission(context));
        assertTrue(manager.checkPermission(context));
    }

    @Test
    public void vivoSettingsSkipScreensThatAreMissing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();

        VivoPermissionHelper.openPermissionSettings((Activity) activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName floatWindows = new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.FloatWindowManagerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(floatWindows);
        VivoPermissionHelper.openPermissionSettings((Activity) activity);
        assertEquals(floatWindows, shadowOf(activity).getNextStartedActivity().getComponent());
        VivoPermissionHelper.openPermissionSettings(fragment);
        assertEquals(floatWindows, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
