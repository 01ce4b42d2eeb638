/*
 * GLog uses only debug, info, warn and the two-argument error. An implementation must still supply
 * all six methods.
 */
package com.drarorix.gamelivesdk.util;

/**
 * The app's logger as the SDK sees it; GLog writes through the one that is registered.
 */
public interface ILog {
    void verbose(String tag, String msg);
    void debug(String tag, String msg);
    void info(String tag, String msg);
    void warn(String tag, String msg);
    void error(String tag, String msg);
    void error(String tag, String msg, Throwable e);
}
