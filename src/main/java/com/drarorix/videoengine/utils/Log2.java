/*
 * Routes video-engine log lines to the VideoEngineLogger set through setLogger or, while none is
 * set, to logcat at the matching level. Tags of any type become strings through String.valueOf, so
 * a null tag prints as "null". The format overloads build the message first and then call the
 * plain ones.
 */
package com.drarorix.videoengine.utils;

import android.util.Log;

import com.drarorix.gamelivesdk.util.VideoEngineLogger;

/**
 * The video engine's log: a tag and a message, or a tag and a format with its arguments.
 * Written to the logger that is set, or to logcat while none is set.
 */
public class Log2 {

    /**
     * Volatile, so a logger set on one thread is seen by the others; each method reads it once
     * into a local, so the null check and the call use the same value.
     */
    private static volatile VideoEngineLogger sLogger = null;

    public static void setLogger(VideoEngineLogger logger) {
        sLogger = logger;
    }

    public static void debug(Object tag, String msg) {
        VideoEngineLogger logger = sLogger;
        if (logger != null) {
            logger.debug(String.valueOf(tag), msg);
        } else {
            Log.d(String.valueOf(tag), msg);
        }
    }

    public static void info(Object tag, String msg) {
        VideoEngineLogger logger = sLogger;
        if (logger != null) {
            logger.info(String.valueOf(tag), msg);
        } else {
            Log.i(String.valueOf(tag), msg);
        }
    }

    public static void warn(Object tag, String msg) {
        VideoEngineLogger logger = sLogger;
        if (logger != null) {
            logger.warn(String.valueOf(tag), msg);
        } else {
            Log.w(String.valueOf(tag), msg);
        }
    }

    public static void error(Object tag, String msg) {
        VideoEngineLogger logger = sLogger;
        if (logger != null) {
            logger.error(String.valueOf(tag), msg);
        } else {
            Log.e(String.valueOf(tag), msg);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        debug((Object) tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        error((Object) tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        String msg = String.format(format, args);
        // A trailing Throwable is both formatted and traced: format("open %s failed", e) with e an
        // IOException prints e's toString for %s, then its stack trace on the next line.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg += '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        return msg;
    }
}
