/*
 * One shared record that init fills. Only deltaPtsMillis changes afterwards, and the host may set
 * it at any time. init logs the app, SDK and device details along with the extras.
 * getPhonePerformanceLevel reads the core count live, not from anything init stored.
 */
package com.drarorix.videoengine;

import android.content.Context;
import android.os.Build;

import com.drarorix.videoengine.gpuimage.custom.PhonePerformanceLevel;
import com.drarorix.videoengine.utils.Log2;

import java.util.Map;

/**
 * What the engine knows of the device and of the app that hosts it; GameLiveSdk fills it once.
 */
public class DeviceProfiler {
    private static final DeviceProfiler sInstance = new DeviceProfiler();

    private Context appContext;
    private String appVersion;
    private String appName;
    private String sdkVersion;
    private String deviceId;
    private Map<String, String> extras;
    /**
     * volatile, because setDeltaPtsMillis takes no lock and may be called from any thread.
     */
    private volatile long deltaPtsMillis;

    public static DeviceProfiler getInstance() {
        return sInstance;
    }

    /**
     * extras holds device settings given by the host, or null.
     */
    public synchronized void init(Context context, String appVersion, String appName, String sdkVersion,
                                  String deviceId, Map<String, String> extras) {
        this.appContext = context;
        this.appVersion = appVersion;
        this.appName = appName;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.extras = extras;
        Log2.info(this, "init app=" + appName + " " + appVersion + " sdk=" + sdkVersion + " device="
                + Build.MANUFACTURER + " " + Build.MODEL + " api=" + Build.VERSION.SDK_INT
                + " cores=" + Runtime.getRuntime().availableProcessors() + " extras=" + extras);
    }

    /**
     * The device's class for the effects: Level_2 with 8 cores or more, Level_1 with 4 or more,
     * else Level_0.
     */
    public PhonePerformanceLevel getPhonePerformanceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        // The core count is read on each call: 6 cores give Level_1, and 2 give Level_0.
        return cores >= 8 ? PhonePerformanceLevel.Level_2 : cores >= 4 ? PhonePerformanceLevel.Level_1 : PhonePerformanceLevel.Level_0;
    }

    /** The host's offset of its timestamps from the engine's, in milliseconds. */
    public void setDeltaPtsMillis(long deltaPtsMillis) {
        this.deltaPtsMillis = deltaPtsMillis;
    }
}
