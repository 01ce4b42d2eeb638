/*
 * Picks the file that log text goes to and names it logName_tag_YYYY_MM_DD_HH_mm.txt from the
 * current minute in a GMT+8 calendar. getFile resolves the file when none is set, then
 * checkRollover counts calls down and, when a check is due, tests the file's size or the clock.
 * refreshFile rebuilds the name from the current minute, and switchFile replaces the File only
 * when that name differs, so a roll within the same minute keeps the same file. configure must set
 * a non-empty directory and name before getFile is called.
 */
package com.duowan.golive.common.log.impl.file.strategy;

import android.text.TextUtils;

import com.duowan.golive.common.log.impl.LogUtils;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public class SectionFileStrategy implements FileStrategy {
    private String fileName;
    private String logDir;
    private String logName;
    private String tag;
    private File file;
    /**
     * Year, month (1-based), day, hour and minute that the current name was built from; a zero
     * year marks the name as stale.
     */
    private int[] lastTimeParts = new int[5];

    /**
     * Size in megabytes above which the size check runs every 100 calls instead of every 300.
     */
    private static int sizeThresholdMb = 1;

    private long lastUpdateTime;

    private long nextRollTime;

    private int timeCheckCountdown = 150;

    private int sizeCheckCountdown;

    private int existsCheckCountdown = 150;

    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));

    private int[] splitTime(long time) {
        int[] parts = new int[5];
        calendar.setTimeInMillis(time);
        parts[0] = calendar.get(Calendar.YEAR);
        parts[1] = calendar.get(Calendar.MONTH) + 1;
        parts[2] = calendar.get(Calendar.DATE);
        parts[3] = calendar.get(Calendar.HOUR_OF_DAY);
        parts[4] = calendar.get(Calendar.MINUTE);
        return parts;
    }

    private String buildFileName(int[] parts) {
        boolean toUpdate = TextUtils.isEmpty(fileName);
        if (toUpdate == false) {
            // A new name is built only when one of the five parts changed, so calls within one
            // minute reuse the cached string.
            toUpdate = (parts[0] != lastTimeParts[0] || parts[1] != lastTimeParts[1] || parts[2] != lastTimeParts[2]
                    || parts[3] != lastTimeParts[3] || parts[4] != lastTimeParts[4]);
        }
        if (toUpdate) {
            lastTimeParts = parts;
            StringBuilder builder = new StringBuilder(logName);
            builder.append("_").append(tag);
            builder.append("_").append(lastTimeParts[0]);
            //month
            if (lastTimeParts[1] > 9) {
                builder.append("_").append(lastTimeParts[1]);
            } else {
                builder.append("_").append("0").append(lastTimeParts[1]);
            }
            //day
            if (lastTimeParts[2] > 9) {
                builder.append("_").append(lastTimeParts[2]);
            } else {
                builder.append("_").append("0").append(lastTimeParts[2]);
            }
            //hour
            if (lastTimeParts[3] > 9) {
                builder.append("_").append(lastTimeParts[3]);
            } else {
                builder.append("_").append("0").append(lastTimeParts[3]);
            }
            //min
            if (lastTimeParts[4] > 9) {
                builder.append("_").append(lastTimeParts[4]);
            } else {
                builder.append("_").append("0").append(lastTimeParts[4]);
            }
            fileName = builder.append(".txt").toString();
        }
        return fileName;
    }

    @Override
    public void configure(final String logDir, final String logName,final String tag) {
        // Only a change of directory or name resets the state; a call that changes only the tag
        // keeps the old tag.
        if (!LogUtils.isEqual(logDir, this.logDir) || !LogUtils.isEqual(logName, this.logName)) {
            fileName = null;
            file = null;
            this.logDir = logDir;
            this.logName = logName;
            lastTimeParts[0] = 0;
            this.tag = tag;
        }
    }

    @Override
    public File getFile() {
        if (file != null) {
            // Existence is probed once the countdown reaches zero. While the file exists the
            // countdown stays at zero, so each later call probes again until a switch or a
            // recreation resets it to 150.
            if (existsCheckCountdown > 0) {
                --existsCheckCountdown;
            } else if (!file.exists()) {
                existsCheckCountdown = 150;
                fileName = null;
                file = null;
                lastTimeParts[0] = 0;
            }
        }

        if (file == null) {
            if (LogUtils.isEmpty(logDir) || LogUtils.isEmpty(logName)) {
                throw new RuntimeException("SectionFileStrategylogDir and logName must be not empty!");
            }
            refreshFile();
        }

        checkRollover();

        return file;
    }

    private void checkRollover() {
        boolean needTimeCheck = true;
        if (sizeCheckCountdown <= 0) {
            // file size in megabytes
            long currentSize = file.length() >>> 20;
            needTimeCheck = false;
            // A size roll gives a new file only if the minute has changed. Otherwise the name
            // matches, sizeCheckCountdown stays at zero and the size is checked again on the next
            // call, with the time check skipped.
            if (currentSize >= 4) {
                refreshFile();
            } else {
                if (currentSize > sizeThresholdMb) {
                    sizeCheckCountdown = 100;
                } else {
                    sizeCheckCountdown = 300;
                }
                needTimeCheck = true;
            }
        } else {
            --sizeCheckCountdown;
        }

        if (needTimeCheck) {
            if (timeCheckCountdown > 0) {
                --timeCheckCountdown;
            } else {
                long currentTime = System.currentTimeMillis();
                // Rolls when the clock is negative, has gone back before the last switch, or has
                // passed nextRollTime. If the rebuilt name equals the current one, the countdown
                // is not reset and the clock is checked on every call.
                if (currentTime < 0 || currentTime < lastUpdateTime || currentTime > nextRollTime) {
                    refreshFile();
                }
            }
        }
    }

    @Override
    public File getFreshFile() {
        // Forcing makes switchFile create a new File and reset its counters even when the name is
        // unchanged.
        updateFile(true);
        return file;
    }

    private boolean refreshFile() {
        return updateFile(false);
    }

    private boolean updateFile(boolean force) {
        long currentTime = System.currentTimeMillis();
        boolean updated = switchFile(buildFileName(splitTime(currentTime)), force);
        if (updated) {
            lastUpdateTime = currentTime;
            // The next roll is set about one minute past the next hour boundary; e.g. a switch at
            // 10:15:30 schedules the roll 46 minutes later, at 11:01:30.
            int remainsMinutes = 61 - lastTimeParts[4];
            if (remainsMinutes > 0) {
                nextRollTime = lastUpdateTime + remainsMinutes * 60 * 1000;
            } else {
                nextRollTime = lastUpdateTime + 30 * 60 * 1000;
            }
            timeCheckCountdown = 150;
        }
        return updated;
    }

    private boolean switchFile(String name, boolean force) {
        boolean updated = false;
        if (file == null || !LogUtils.isEqual(name, file.getName()) || force) {

            fileName = name;
            file = new File(logDir, fileName);
            LogUtils.ensureFile(file);
            sizeCheckCountdown = 0;
            existsCheckCountdown = 150;
            updated = true;
        }

        return updated;
    }

}
