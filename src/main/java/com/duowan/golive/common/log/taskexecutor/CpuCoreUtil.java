/*
 * Counts CPU cores once and keeps the result in static fields and in CommonPrefs under
 * "CpuCoreCount", so later calls and later process starts skip the scan. getCpuCount checks the
 * in-memory flag first, then the stored preference, and only then lists /sys/devices/system/cpu/
 * for entries named "cpu" plus digits. A failed scan falls back to 1.
 */
package com.duowan.golive.common.log.taskexecutor;

import android.util.Log;

import com.duowan.golive.common.utils.CommonPrefs;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuCoreUtil {
    private static boolean initialized = false;
    private static int cpuCount = 1;

    public CpuCoreUtil() {
    }

    public static int getCpuCount() {
        if(initialized) {
            return cpuCount;
        } else {
            // A missing preference yields the default -1; both -1 and a stored 0 fall through to
            // the directory scan.
            cpuCount = CommonPrefs.getInstance().getInt("CpuCoreCount", -1);
            if(cpuCount > 0) {
                initialized = true;
                return cpuCount;
            } else {
                try {
                    // Matches the per-core entries (cpu0, cpu1, ...) in the sysfs cpu directory.
                    class DirFilter implements FileFilter {
                        DirFilter() {
                        }

                        public boolean accept(File pathname) {
                            try {
                                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                                    return true;
                                }
                            } catch (Throwable e) {
                                Log.e("HardwareUtil", "Empty Catch on accept", e);
                            }

                            return false;
                        }
                    }

                    // listFiles returns null when the directory cannot be read, so .length throws;
                    // the catch then leaves cpuCount at the stored -1 or 0, which the clamp below
                    // turns into 1 without saving it.
                    cpuCount = (new File("/sys/devices/system/cpu/")).listFiles(new DirFilter()).length;
                    CommonPrefs.getInstance().putInt("CpuCoreCount", cpuCount);
                } catch (Throwable e) {
                    Log.e("HardwareUtil", "Empty Catch on getCpuCoreCount", e);
                }

                // For example, a scan that matches nothing stores 0, returns 1 here, and rescans
                // on the next process start.
                if(cpuCount < 1) {
                    cpuCount = 1;
                }

                initialized = true;
                return cpuCount;
            }
        }
    }
}
