/*
 * Reads the device model and reports whether it is one of three listed models.
 */
package com.duowan.golive.common.utils;

import android.os.Build;

import com.duowan.golive.common.log.LogFacade;

public class DeviceUtils {
    public static boolean isSpecialDevice() {
        String model = getModel();
        LogFacade.info("DeviceUtils", "model: " + model);
        // Matching is exact and case-sensitive.
        return model.equals("vivo x7") || model.equals("vivo X6S") || model.equals("vivo X9");
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
