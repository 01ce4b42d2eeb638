package com.duowan.golive.common.log;

/**
 * Reports failures either as a numeric code or as a text message.
 */
public interface LogErrorCallback {
    void onErrorCode(int errorCode);

    void onErrorMessage(String errorMessage);

    /**
     * A log file was written out (the path is the finished file's); nothing to do by default.
     */
    default void onLogWritten(String path) {
    }
}
