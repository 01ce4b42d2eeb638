/*
 * Wraps one TimeFormatter instance and passes each formatTime call straight to it.
 */
package com.duowan.golive.common.log.impl.file.format;

public class TimeFormatHolder {
    private final TimeFormatter formatter = new TimeFormatter();

    public String formatTime(long time) {
        return formatter.formatTime(time);
    }

}
