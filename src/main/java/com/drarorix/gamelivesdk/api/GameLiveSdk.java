/*
 * Performs one-time process setup: loading the class loads the native library, and initSDK copies
 * the caller's configuration into one static SdkConfig. It then initialises the session's native
 * class, the DNS proxy context, the native layer, the device profiler and the logging bridge, in
 * that order. A flag blocks repeat initialisation until uninitSDK clears it, and the static
 * getters read the copied configuration.
 */
package com.drarorix.gamelivesdk.api;

import android.content.Context;

import com.drarorix.gamelivesdk.livesession.GameLiveSessionImpl;
import com.drarorix.gamelivesdk.network.DnsProxy;
import com.drarorix.gamelivesdk.util.GLog;
import com.drarorix.gamelivesdk.util.NativeHelper;
import com.drarorix.gamelivesdk.util.VideoEngineLogger;
import com.drarorix.videoengine.DeviceProfiler;
import com.drarorix.videoengine.utils.Log2;
import com.yy.gslbsdk.thread.b;

/**
 * GameLiveSdk初始化类，初始化相关的配置或者回调
 */
public class GameLiveSdk {
    /**
     * sdk配置
     */
    public static class SdkConfig {
        public Context mAppContext = null;
        public String mAppName = null;
        public String mAppVer = null;
        public String mGslbAppId = null;
        public String mLocalize = null;
        public String mDeviceId = null;
        public b.c mTaskExecutor = null;
        /**
         * Copies field references one by one, so reassigning fields on the caller's object later
         * leaves the stored config unchanged.
         */
        public void assign(SdkConfig other) {
            mAppContext = other.mAppContext;
            mAppName = other.mAppName;
            mAppVer = other.mAppVer;
            mGslbAppId = other.mGslbAppId;
            mLocalize = other.mLocalize;
            mDeviceId = other.mDeviceId;
            mTaskExecutor = other.mTaskExecutor;
        }
    }

    static {
        // Runs once when the class is first loaded, so the library and native init are in place
        // before any static method here executes.
        System.loadLibrary("transportscreen");
        NativeHelper.native_init();
    }

    private static SdkConfig mSdkConfig = new SdkConfig();
    private static boolean mSdkInited = false;
    private static VideoEngineLogger mVideoEngineLogger = new VideoEngineLogger();

    /**
     * 初始化SDK
     * @param config
     */
    public static void initSDK(SdkConfig config) {
        // Only the first call after class load, or after uninitSDK, does any work; a repeat call
        // discards its config and only logs an error.
        if (!mSdkInited) {
            mSdkConfig.assign(config);
            GameLiveSessionImpl.nativeClassInit();
            // init dns
            DnsProxy.setContext(mSdkConfig.mAppContext);
            native_init(mSdkConfig.mAppContext);
            mSdkInited = true;
            /// device profiler
            DeviceProfiler.getInstance().init(mSdkConfig.mAppContext, mSdkConfig.mAppVer, mSdkConfig.mAppName, "5.0.1",
                    mSdkConfig.mDeviceId,
                    null);
            /////log2
            Log2.setLogger(mVideoEngineLogger);
        } else {
            GLog.error("[gmlsdk]", "GameLiveSdk is initialized already!!!");
        }
    }

    /**
     * 反初始化SDK
     */
    public static void uninitSDK() {
        // Clears only the flag; the stored config keeps its values until the next initSDK
        // overwrites them.
        native_uninit();
        mSdkInited = false;
    }

    /**
     * 获取当前app的context
     * @return
     */
    public static Context getAppContext() { return mSdkConfig.mAppContext; }
    public static String getAppName() { return  mSdkConfig.mAppName; }
    public static String getAppVer() { return  mSdkConfig.mAppVer; }

    /**
     * Returns the shared static instance itself, so changes made through it affect what every
     * getter here returns.
     */
    public static SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    // native method
    private static native void native_init(Context context);
    private static native void native_uninit();
}
