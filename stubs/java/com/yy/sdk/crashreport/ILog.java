package com.yy.sdk.crashreport;

/**
 * Stand-in for the crash-report SDK's logger interface (not public): the SDK writes its own log
 * lines through the ILog the app gives it.
 */
public interface ILog {
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
