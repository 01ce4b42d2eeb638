/*
 * Reads the app's distribution channel and its build number. getChannel asks PackerNg for the
 * market string except in debug mode, and falls back to "official" when there is no context, the
 * lookup throws, or it finds nothing. getBuildVersion reads the integer "SvnBuildVersion" from
 * application meta-data and returns 0 on any failure.
 */
package com.duowan.golive.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.duowan.golive.common.config.BasicConfig;

/**
 * <pre>
 * 获取渠道号及构建版本号
 *
 * </pre>
 */

public class ChannelUtils {


    /**
     * 获取应用的渠道标识
     */
    public static String getChannel(Context context) {
        String channel = null;
        try {
            // In debug mode the lookup is skipped, so the result is always "official".
            if (context != null && !BasicConfig.getInstance().isDebugMode()) {
                channel = PackerNg.getMarket(context);
            }
        } catch (Exception e) {
            Log.e("", e.toString());
        }

        if (channel == null) {
            channel = "official";
        }
        return channel;
    }

    public static int getBuildVersion(Context context) {
        int buildVersion = 0;
        try {
            if (context != null) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Missing meta-data makes metaData null. The resulting exception is caught, and 0
                // is returned.
                buildVersion = appInfo.metaData.getInt("SvnBuildVersion");
            }
        } catch (Exception e) {
            Log.e("", e.toString());
        }
        return buildVersion;
    }

}
