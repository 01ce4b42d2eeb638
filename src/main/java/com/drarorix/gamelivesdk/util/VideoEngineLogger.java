/*
 * Each method hands its String tag straight to the matching GLog level. The tag is kept as given,
 * and the message goes to the registered ILog, or to logcat when none is registered.
 */
package com.drarorix.gamelivesdk.util;

/**
 * Routes the video engine's log (Log2) into the SDK's log, so both reach the registered ILog.
 */
public class VideoEngineLogger {

    public void debug(String tag, String msg) {
        GLog.debug(tag, msg);
    }

    public void info(String tag, String msg) {
        GLog.info(tag, msg);
    }

    public void warn(String tag, String msg) {
        GLog.warn(tag, msg);
    }

    public void error(String tag, String msg) {
        GLog.error(tag, msg);
    }
}
