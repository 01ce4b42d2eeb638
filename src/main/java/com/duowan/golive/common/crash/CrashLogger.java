/*
 * Adapts the crash SDK's ILog interface to LogFacade. Each two-argument method forwards to its
 * three-argument form with a null throwable. That form logs the message, then a newline, then the
 * stack-trace text, at the matching level.
 */
package com.duowan.golive.common.crash;

import android.util.Log;

import com.duowan.golive.common.log.LogFacade;
import com.yy.sdk.crashreport.ILog;

/**
 * A crash logger providing logs interfaces for YY crash sdk
 *
 */
public class CrashLogger implements ILog {

    @Override
    public void v(String tag, String msg) {
        v(tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        // Log.getStackTraceString returns an empty string for null, so a call without a throwable
        // logs the message followed by an empty "Throwable: " line.
        LogFacade.verbose(tag, "%s\nThrowable: %s", msg, Log.getStackTraceString(tr));
    }

    @Override
    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        LogFacade.debug(tag, "%s\nThrowable: %s", msg, Log.getStackTraceString(tr));
    }

    @Override
    public void i(String tag, String msg) {
        i(tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        LogFacade.info(tag, "%s\nThrowable: %s", msg, Log.getStackTraceString(tr));
    }

    @Override
    public void w(String tag, String msg) {
        w(tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        LogFacade.warn(tag, "%s\nThrowable: %s", msg, Log.getStackTraceString(tr));
    }

    @Override
    public void w(String tag, Throwable tr) {
        // The message is empty here, so the logged text is only the throwable's stack trace.
        w(tag, "", tr);
    }

    @Override
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        LogFacade.error(tag, "%s\nThrowable: %s", msg, Log.getStackTraceString(tr));
    }
}
