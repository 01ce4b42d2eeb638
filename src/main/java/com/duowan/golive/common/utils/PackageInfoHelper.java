package com.duowan.golive.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version, and the name of the preferences shared by its processes.
 */
public class PackageInfoHelper {
    private final Context context;

    private PackageInfoHelper(Context context) {
        this.context = context;
    }

    public static PackageInfoHelper getInstance(Context context) {
        return new PackageInfoHelper(context);
    }

    public static PackageInfoHelper from(Context context) {
        return new PackageInfoHelper(context);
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
        return context.getPackageName() + "_preferences";
    }
}
