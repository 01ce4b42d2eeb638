/*
 * Checks the overlay permission through VivoPermissionHelper, and starts activities only after
 * confirming that some activity resolves the intent.
 */
package com.duowan.golive.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.duowan.golive.permission.vivo.VivoPermissionHelper;

/**
 * The overlay ("draw over other apps") permission, and starts of settings screens that may not
 * exist on this device.
 */
public class FlowWindowPermissionManager {

    public boolean hasPermission(Context context) {
        return VivoPermissionHelper.canDrawOverlays(context);
    }

    public boolean checkPermission(Context context) {
        // Only reports the state, the same as hasPermission; it requests nothing.
        return hasPermission(context);
    }

    /**
     * Throws ActivityNotFoundException when no activity answers the intent, so callers can try
     * the next screen.
     */
    public static void startActivity(Activity activity, Intent intent) {
        checkTarget(activity, intent);
        activity.startActivity(intent);
    }

    public static void startActivity(Fragment fragment, Intent intent) {
        // Resolves against the fragment's context, so the fragment must be attached.
        checkTarget(fragment.getContext(), intent);
        fragment.startActivity(intent);
    }

    private static void checkTarget(Context context, Intent intent) {
        // resolveActivityInfo with no flags gives null when nothing handles the intent; the
        // intent's string becomes the exception message.
        if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
            throw new ActivityNotFoundException(intent.toString());
        }
    }
}
