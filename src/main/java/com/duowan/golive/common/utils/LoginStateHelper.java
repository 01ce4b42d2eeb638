/*
 * Reads the app's version name from the package manager and builds a preferences file name from
 * the package name. Both factories return a fresh helper on every call, so nothing is cached or
 * shared between callers.
 */
package com.duowan.golive.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version, and the name of the preferences shared by its processes.
 */
public class LoginStateHelper {
    /**
     * Used only by getAppVersion; the other two methods work on the context passed to them.
     */
    private final Context context;

    private LoginStateHelper(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: each call creates a new helper, the same as from.
     */
    public static LoginStateHelper getInstance(Context context) {
        return new LoginStateHelper(context);
    }

    public static LoginStateHelper from(Context context) {
        return new LoginStateHelper(context);
    }

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppVersion() {
        return getVersionName(context);
    }

    public String getPreferencesName(Context context) {
        // Example: package "a.b" gives "a.b_preferences", the name Android uses for the default
        // preferences file.
        return context.getPackageName() + "_preferences";
    }
}
