/*
 * Turns epoch milliseconds into an HH:mm:ss.SSS clock string at a fixed offset of eight hours
 * ahead of UTC, padding each field with zeros by hand.
 */
package com.duowan.golive.common.log.impl.file.format;

import java.util.concurrent.TimeUnit;

public class TimeFormatter  {

	@SuppressWarnings("boxing")
	public String formatTime(long time) {
        long timeOfToday = (time %(24*60*60*1000));

        // Only the time within the day is kept, so the date is dropped; e.g. 3,723,456 ms gives
        // hour 1 + 8 = 9, 2 min, 3 s and 456 ms, printed as 09:02:03.456.
        long hour = (TimeUnit.MILLISECONDS.toHours(timeOfToday) + 8) % 24;
        long minute = TimeUnit.MILLISECONDS.toMinutes(timeOfToday) % 60;
        long second = TimeUnit.MILLISECONDS.toSeconds(timeOfToday)% 60;
        long milliSecond = (timeOfToday) % 1000;

        StringBuilder builder = new StringBuilder(12);
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour);
        builder.append(":");

        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        builder.append(":");

        if (second < 10) {
            builder.append("0");
        }
        builder.append(second);
        builder.append(".");


        if (milliSecond < 100) {
            if (milliSecond < 10) {
                builder.append("00");
            } else {
                builder.append("0");
            }
        }
        builder.append(milliSecond);

        return builder.toString();
    }

}
