package com.drarorix.videoengine.utils;

import android.util.Log;

/**
 * The video engine's log: a tag and a message, or a tag and a format with its arguments.
 */
public class Log2 {

    public static void debug(Object tag, String msg) {
        Log.d(String.valueOf(tag), msg);
    }

    public static void info(Object tag, String msg) {
        Log.i(String.valueOf(tag), msg);
    }

    public static void warn(Object tag, String msg) {
        Log.w(String.valueOf(tag), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(String.valueOf(tag), msg);
    }

    public static void debug(String tag, String format, Object... args) {
        debug((Object) tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        error((Object) tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        String msg = String.format(format, args);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg += '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        return msg;
    }
}
