/*
 * Writes to logcat at error level whatever the level label, putting that label before the message
 * and attaching the throwable's trace.
 */
package com.duowan.golive.common.log.impl.file;

import android.util.Log;

/**
 * The file logger's own failures, which cannot go to the log file, go to the system log.
 */
public class InternalLog {
    public static void log(String level, String tag, Throwable t, String msg) {
        Log.e(tag, level + msg, t);
    }
}
