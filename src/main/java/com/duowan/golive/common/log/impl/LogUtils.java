/*
 * Small helpers for the file logger: tolerant formatting, null-aware equality and emptiness, and
 * creating a log file together with its directory.
 */
package com.duowan.golive.common.log.impl;

import java.io.File;
import java.io.IOException;
import java.util.IllegalFormatException;

public class LogUtils {

    /**
     * Fills the %-placeholders of msg with params; without params, or when they do not fit, msg
     * is kept as it is.
     */
    public static String format(String msg, Object... params) {
        if (msg == null || params == null || params.length == 0) {
            // A null msg gives the string "null".
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, params);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Creates the file, and its directory, when missing; false when that fails.
     */
    public static boolean ensureFile(File file) {
        if (file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing,
            // createNewFile throws and false is returned.
            dir.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
