/*
 * Declares one callback through which each completed log write is reported by its file path.
 */
package com.duowan.golive.common.log.logger.appender.listener;

/**
 * Told by Logger when it has written out a log file, with that file's path.
 */
public interface LogWriteListener {
    void write(String path);
}
