/*
 * Formats a duration given in seconds as text. formatDuration uses mm:ss for 1 to 3599 and hh:mm
 * otherwise, so zero, negative values and an hour or more drop the seconds.
 */
package com.duowan.golive.common.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtils {
    public static String formatDuration(long duration) {
        if (duration > 0 && duration < 3600) {
            return formatMinutesSeconds(duration);
        } else {
            return formatHms(duration);
        }
    }

    public static String formatHms(long duration) {
        // Example: 3725 gives hour 1, residue 125 and minute 2, so "01:02"; hours of 10 or more
        // are printed without padding.
        long hour = duration / (60 * 60);
        long residue = duration - (hour * 60 * 60);
        long minute = residue / 60;

        String hms = hour + ":" + minute;
        if(hour < 10){
            hms = "0" + hour+":"+minute;
            if(minute < 10){
                hms = "0" + hour + ":0" + minute;
            }
        }else if(minute < 10){
            hms = hour+":0"+minute;
        }
        return hms;
    }

    public static String formatMinutesSeconds(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // a duration, not a wall-clock time: format without the local zone offset
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 75 becomes 75000 ms, which formats in UTC as "01:15".
        long milliseconds = duration * 1000;
        return sdf.format(milliseconds);
    }
}
