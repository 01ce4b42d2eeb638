/*
 * Startup hook: logs the package name and the device id, and asking for the id creates and stores
 * it when it is missing.
 */
package com.duowan.golive.common.hiido;

import android.content.Context;

import com.duowan.golive.common.log.LogFacade;

public class HiidoManager {

    /**
     * Makes sure the device id exists from the app's start on.
     */
    public static void init(Context context) {
        LogFacade.info("HiidoManager", "init %s, hdid: %s", context.getPackageName(), HiidoReporter.getInstance().getHdid());
    }
}
