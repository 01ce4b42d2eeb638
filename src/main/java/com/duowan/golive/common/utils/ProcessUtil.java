/*
 * Finds the current process's name by matching its pid against the running app processes, then
 * compares that name with the package name to tell the main process from the others.
 */
package com.duowan.golive.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    /**
     * The name of this process (the package name in the main process, "package:name" in the
     * others), or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here, hence the check below.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The first entry whose pid equals this process's pid supplies the name.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // The package name is the receiver of equals, so a null process name gives false instead
        // of throwing.
        return context.getPackageName().equals(getProcessName(context));
    }
}
