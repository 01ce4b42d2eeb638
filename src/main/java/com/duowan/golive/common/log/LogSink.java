package com.duowan.golive.common.log;

/**
 * Receives, through write, the path of each log pack that EventReporter makes.
 */
public interface LogSink {
    void write(String path);
}
