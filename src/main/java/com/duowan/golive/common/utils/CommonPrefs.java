/*
 * A lazily created singleton over the SharedPreferences file "CommonPref". Its context comes from
 * BasicConfig on first access. putString stores as PrefsBase does, then reports long values.
 */
package com.duowan.golive.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.golive.common.config.BasicConfig;

public class CommonPrefs extends PrefsBase {
    private static volatile CommonPrefs instance = null;
    private ValueReporter reporter;

    private CommonPrefs(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created and the fully
     * built instance is visible to other threads.
     */
    public static CommonPrefs getInstance() {
        if (instance == null) {
            synchronized (CommonPrefs.class) {
                if (instance == null) {
                    Context context = BasicConfig.getInstance().getContext();
                    instance = new CommonPrefs(context.getSharedPreferences("CommonPref", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }


    @Override
    public void putString(String name, String value) {
        super.putString(name, value);
        // Reporting happens after storing, and only when a reporter exists and the value is longer
        // than 300 characters.
        if (reporter != null && value != null && value.length() > 300) {
            reporter.report(name, value, "CommonPref");
        }
    }
}
