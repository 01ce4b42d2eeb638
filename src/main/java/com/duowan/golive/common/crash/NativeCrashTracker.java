/*
 * Estimates crashes that no handler saw, using three counters persisted in CommonPrefs:
 * uncatch_crash_flag, java_catch_crash_flag and native_catch_crash_flag. Application start, and
 * each later return to the foreground, increments the uncaught counter. The tracked activity
 * stopping, or the first crash-type event of the launch (Java, native, ANR or shutdown),
 * decrements it. A count still left at CRASH_COMPLETE therefore marks an increment that was never
 * matched. Static in-memory fields track the foreground activity and whether this launch has
 * recorded its event. CRASH_COMPLETE reports the counts through a callback and resets them.
 */
package com.duowan.golive.common.crash;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Status logger for the crash tracker
 */
public class NativeCrashTracker {

    /**
     * False means no crash-type event has been recorded since CRASH_START_APPLICATION;
     * recordCrashEvent flips it back to true.
     */
    private static boolean crashEventRecorded = true;

    /**
     * The activity most recently started and not yet stopped; it is null while the app is in the
     * background or before any activity has started.
     */
    private static Activity foregroundActivity = null;

    /**
     * Becomes true on the first activity start and is reset only at application start, which
     * separates "never shown" from "backgrounded".
     */
    private static boolean appInForeground = false;

    private static ShutdownReceiver shutdownReceiver;

    /**
     * 判断在当前启动app的逻辑中是否已打印过此状态
     *
     * @return
     */
    private static boolean recordCrashEvent() {
        // Returns true only for the first crash-type event after CRASH_START_APPLICATION, and that
        // event also undoes one increment. Example: a Java crash followed by an ANR counts only
        // the Java crash.
        boolean result = true;
        if (!crashEventRecorded) {
            crashEventRecorded = true;
            decrementUncaughtFlag();
        } else {
            result = false;
        }
        return result;
    }

    static void onAppStopped() {
        decrementUncaughtFlag();
    }

    /**
     * 增加未捕捉崩溃标记计数器
     */
    private static void incrementUncaughtFlag() {
        int flag = CommonPrefs.getInstance().getInt("uncatch_crash_flag");
        // Non-positive stored values restart the count: 0 or -3 becomes 1, and 2 becomes 3.
        flag = flag <= 0 ? 1 : flag + 1;
        CommonPrefs.getInstance().putInt("uncatch_crash_flag", flag);
    }

    /**
     * 减少未捕捉崩溃标记计数器
     */
    private static void decrementUncaughtFlag() {
        int flag = CommonPrefs.getInstance().getInt("uncatch_crash_flag");
        // The count never drops below zero: 0 stays 0, and 3 becomes 2.
        flag = flag <= 0 ? 0 : flag - 1;
        CommonPrefs.getInstance().putInt("uncatch_crash_flag", flag);
    }

    private static class ShutdownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered below only matches ACTION_SHUTDOWN; a shutdown counts as the
            // launch's one recorded event without touching the catch counters.
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                //关机广播
                LogFacade.info("ShutdownBroadcastReceiver", "Shut down this system, ShutdownBroadcastReceiver onReceive()");
                handleCrashEvent(CRASH_SHUTDOWN, null);
            }
        }
    }

    /**
     * Event keys accepted by handleCrashEvent; the data argument must be an Application for start
     * and a CrashInfoCallback for complete.
     */
    public static final int CRASH_START_APPLICATION = 1;

    public static final int CRASH_JAVA_CATCH = 2; // Java捕捉到的崩溃

    public static final int CRASH_NATIVE_CATCH = 3; // native捕捉到的崩溃

    public static final int CRASH_ANR = 4;

    public static final int CRASH_SHUTDOWN = 5; // 关机监听广播

    public static final int CRASH_COMPLETE = 6;

    /**
     * Crash指标采集回调
     */
    public static interface CrashInfoCallback {
        void onCrashInfo(Map<String, String> extraInfo);
    }

    /**
     * 监听的事件处理
     *
     * @param key
     * @param data
     */
    public static Object handleCrashEvent(int key, Object data) {
        if (key == CRASH_START_APPLICATION) {
            if (!(data instanceof Application)) {
                return null;
            }
            Application application = (Application) data;
            //初始化前台Activity和后台标记
            crashEventRecorded = false;
            foregroundActivity = null;
            appInForeground = false;

            //增加未捕捉的崩溃标记计数
            incrementUncaughtFlag();

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The first activity start does not increment, because appInForeground is
                    // still false. A later start after the app was backgrounded increments again,
                    // provided no crash event has been recorded.
                    if (NativeCrashTracker.appInForeground && foregroundActivity == null && !crashEventRecorded) {
                        //说明当前还是在原有的进程中，但是前台页面退到了后台，Activity再次切到了前台
                        incrementUncaughtFlag();
                    }
                    NativeCrashTracker.foregroundActivity = activity;
                    NativeCrashTracker.appInForeground = true;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // When moving between activities, the new one starts before the old one stops,
                    // so foregroundActivity already points at the new one and no decrement
                    // happens; only leaving the app decrements.
                    if (foregroundActivity == activity) {
                        if (!crashEventRecorded) {
                            NativeCrashTracker.onAppStopped();
                        }
                        foregroundActivity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

            //关机监听广播，监听当前app所在的手机关机或重启动作
            if (shutdownReceiver == null) {
                shutdownReceiver = new ShutdownReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
                application.registerReceiver(shutdownReceiver, filter);
            }
        } else if (key == CRASH_JAVA_CATCH) {
            // The catch counter grows only when this is the launch's first crash event; after a
            // crash or shutdown has been recorded, further catches are ignored.
            if (recordCrashEvent()) {
                int flag = CommonPrefs.getInstance().getInt("java_catch_crash_flag");
                flag = flag <= 0 ? 1 : flag + 1;
                CommonPrefs.getInstance().putInt("java_catch_crash_flag", flag);
            }
        } else if (key == CRASH_NATIVE_CATCH) {
            if (recordCrashEvent()) {
                int flag = CommonPrefs.getInstance().getInt("native_catch_crash_flag");
                flag = flag <= 0 ? 1 : flag + 1;
                CommonPrefs.getInstance().putInt("native_catch_crash_flag", flag);
            }
        } else if (key == CRASH_ANR) {
            // ANR and shutdown only use up the one-time record and its decrement; they have no
            // counter of their own.
            recordCrashEvent();
        } else if (key == CRASH_SHUTDOWN) {
            recordCrashEvent();
        } else if (key == CRASH_COMPLETE) {
            if (!(data instanceof CrashInfoCallback)) {
                return null;
            }
            CrashInfoCallback callback = (CrashInfoCallback) data;
            int uncatchedCrash = CommonPrefs.getInstance().getInt("uncatch_crash_flag");
            // Example: a stored 2 while an activity is in the foreground reports 1, excluding the
            // current session's own increment. A stored 2 while backgrounded reports 2, since that
            // session was already decremented. Any stored value below 1 reports 0.
            uncatchedCrash = uncatchedCrash < 1 ? 0 : (foregroundActivity == null && appInForeground ? uncatchedCrash : --uncatchedCrash);
            int nativeCatched = CommonPrefs.getInstance().getInt("native_catch_crash_flag");
            nativeCatched = nativeCatched < 0 ? 0 : nativeCatched;
            int javaCatched = CommonPrefs.getInstance().getInt("java_catch_crash_flag");
            javaCatched = javaCatched < 0 ? 0 : javaCatched;

            HashMap<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("skey", uncatchedCrash > 0 ? "1" : "0");
            extraInfo.put("mema", String.valueOf(uncatchedCrash));
            extraInfo.put("vlen", String.valueOf(javaCatched));
            extraInfo.put("mem", String.valueOf(nativeCatched));
            // The uncaught counter is reset to 1 when an activity is in the foreground, standing
            // for the still-open session, and to 0 otherwise.
            CommonPrefs.getInstance().putInt("native_catch_crash_flag", 0);
            CommonPrefs.getInstance().putInt("java_catch_crash_flag", 0);
            CommonPrefs.getInstance().putInt("uncatch_crash_flag", foregroundActivity != null ? 1 : 0);
            // The callback runs after the counters are reset, so throwing from it does not keep
            // the old counts.
            callback.onCrashInfo(extraInfo);
        }
        // Every key returns true, including unknown keys, unless the data type check above
        // rejected the call.
        return true;
    }
}
