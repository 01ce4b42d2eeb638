/*
 * Builds one log line from a timestamp, level, tag, sub-tag, formatted message and optional
 * throwable stack trace. The time text comes from a TimeFormatHolder. The line is assembled in one
 * builder that is reused and emptied after every call, so one instance serves one call at a time.
 */
package com.duowan.golive.common.log.impl.file.format;

import android.util.Log;

import com.duowan.golive.common.log.impl.LogUtils;

public class DefaultLogFormatter implements LogFormatter {
    private static final String processPrefix = String.valueOf(android.os.Process.myPid()) + "-";

    private TimeFormatHolder timeFormatter;

    private StringBuilder builder = new StringBuilder();

    public DefaultLogFormatter(TimeFormatHolder timeFormatter) {
        if (timeFormatter == null) {
            this.timeFormatter = new TimeFormatHolder();
        } else {
            this.timeFormatter = timeFormatter;
        }
    }

    public DefaultLogFormatter() {
        this(null);
    }

    @Override
    public String format(String tag, long time, String level, String subTag, Throwable t, String message,
            Object... params) {
        String result = "";
        if (timeFormatter == null) {
            return result;
        }

        // The line is the time, a space, the level, a space, then tag and subTag joined with no
        // separator, a colon, the message and a newline, e.g. 09:02:03.456 D Main: ready.
        builder.append(timeFormatter.formatTime(time)).append(" ").append (level).append(" ").append(tag).append(subTag).append(": ").append(LogUtils.format(message, params)).append('\n');
        if (t != null) {
            builder.append(" Exception occurs at ").append(Log.getStackTraceString(t)).append('\n');
        }
        result = builder.toString();
        builder.delete(0, builder.length());

        return result;
    }
}
