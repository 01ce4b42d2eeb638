/*
 * Singleton that hands out one device id kept in CommonPrefs: getHdid reads it and, when absent or
 * empty, makes a random UUID without dashes (32 hex characters) and saves it. getDeviceId is the
 * same call.
 */
package com.duowan.golive.common.hiido;

import android.text.TextUtils;

import com.duowan.golive.common.utils.CommonPrefs;

import java.util.UUID;

/**
 * The app's statistics identity: a device id made on first use and kept in the app's
 * preferences.
 */
public class HiidoReporter {
    private static final HiidoReporter instance = new HiidoReporter();

    public static HiidoReporter getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two first calls on different threads cannot each make and save a different
     * id.
     */
    public synchronized String getHdid() {
        String id = CommonPrefs.getInstance().getString("HIIDO_DEVICE_ID");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            CommonPrefs.getInstance().putString("HIIDO_DEVICE_ID", id);
        }
        return id;
    }

    public String getDeviceId() {
        return getHdid();
    }
}
