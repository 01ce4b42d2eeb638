package com.drarorix.videoengine;

import android.content.Context;
import android.os.Build;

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
}
