package com.duowan.golive.common.log;

/**
 * Receives each log entry as one string through write.
 */
public interface LogSink {
    void write(String content);
}
