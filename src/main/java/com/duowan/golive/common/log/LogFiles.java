/*
 * Builds a one-line description of a log file for logging, with the US locale so digits and
 * separators stay fixed.
 */
package com.duowan.golive.common.log;

import java.io.File;
import java.util.Locale;

public class LogFiles {
    /**
     * One line on a log file: its name, size and last change.
     */
    public static String describe(File file) {
        // %tF %<tT reuses the one timestamp for date and then time, as yyyy-MM-dd HH:mm:ss in the
        // default time zone.
        return String.format(Locale.US, "%s: %d bytes, modified %tF %<tT", file.getName(), file.length(),
                file.lastModified());
    }
}
