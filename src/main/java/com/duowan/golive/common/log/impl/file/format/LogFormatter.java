/*
 * Contract for turning a log call's tag, time, level, sub-tag, throwable, message and arguments
 * into one output string.
 */
package com.duowan.golive.common.log.impl.file.format;

public interface LogFormatter {

    String format(String tag, long time, String level, String subTag,
            Throwable t, String message, Object... params);
}
