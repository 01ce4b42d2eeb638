/*
 * Every level follows one pattern: it reads sLogger once into a local, then calls either the ILog
 * or android.util.Log. Because of that single read, a registerLogger call on another thread can't
 * swap or clear the target between the null check and the call. The volatile field makes a new
 * registration visible to every thread.
 */
package com.drarorix.gamelivesdk.util;

import android.util.Log;

/**
 * The SDK's log. Writes through the registered ILog, or to logcat while none is registered.
 * A tag that is not a String is named by its class.
 */
public class GLog {
    private static volatile ILog sLogger = null;

    /**
     * Passing null sends output back to logcat.
     */
    public static void registerLogger(ILog logger) {
        sLogger = logger;
    }

    public static void debug(Object tag, String msg) {
        ILog logger = sLogger;
        if (logger != null) {
            logger.debug(tagOf(tag), msg);
        } else {
            Log.d(tagOf(tag), msg);
        }
    }

    public static void info(Object tag, String msg) {
        ILog logger = sLogger;
        if (logger != null) {
            logger.info(tagOf(tag), msg);
        } else {
            Log.i(tagOf(tag), msg);
        }
    }

    public static void warn(Object tag, String msg) {
        ILog logger = sLogger;
        if (logger != null) {
            logger.warn(tagOf(tag), msg);
        } else {
            Log.w(tagOf(tag), msg);
        }
    }

    public static void error(Object tag, String msg) {
        ILog logger = sLogger;
        if (logger != null) {
            logger.error(tagOf(tag), msg);
        } else {
            Log.e(tagOf(tag), msg);
        }
    }

    /**
     * A tag such as an activity instance becomes its simple class name. The tag must not be null,
     * because getClass is called on it.
     */
    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
