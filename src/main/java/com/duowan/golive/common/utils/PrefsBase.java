/*
 * Thin typed layer over one SharedPreferences instance, which subclasses reach through the
 * protected field.
 */
package com.duowan.golive.common.utils;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file. A key never written reads as the
 * default: "" for getString(key), 0 for getInt(key).
 */
public class PrefsBase {
    /**
     * Subclasses may read or edit it directly, bypassing these helpers.
     */
    protected final SharedPreferences preferences;

    public PrefsBase(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so an immediate
        // read sees the new value, but a process kill right after may lose it.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike strings and ints, booleans have no one-argument getter, so callers must always pass
     * the default.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * The only way to tell a stored value from an absent key, since a stored "" or 0 reads the
     * same as a missing one.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
