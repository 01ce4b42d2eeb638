/*
 * Returns a SimpleDateFormat for a pattern. Instances are cached per pattern only on the main
 * thread, since neither HashMap nor SimpleDateFormat is built for concurrent use. Every other
 * thread gets a fresh instance on each call.
 */
package com.duowan.golive.common.utils;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class DateFormatCache {

    private static HashMap<String, SimpleDateFormat> cache = new HashMap<String, SimpleDateFormat>();

    public static SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat sdf = null;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            sdf = cache.get(pattern);
            if (sdf == null) {
                sdf = new SimpleDateFormat(pattern);
                cache.put(pattern, sdf);
            }
        } else {
            sdf = new SimpleDateFormat(pattern);
        }

        return sdf;
    }
}
