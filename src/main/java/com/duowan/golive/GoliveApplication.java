/*
 * Sets up an Application that, in every process except the one named after the package with
 * ":install", initializes configuration, the image library, logging and initHiido. In the main
 * process, it counts started activities to post foreground and background events on RxBus, and on
 * startup it launches InstallMultiDexActivity until the DEX_OPT flag is set in shared preferences.
 * markDexOptDone writes that flag, and InstallMultiDexActivity calls it. Trim and low-memory
 * callbacks are forwarded to FrescoInitializer.
 */
package com.duowan.golive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.hiido.HiidoManager;
import com.duowan.golive.common.image.FrescoInitializer;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.log.LogManager;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.ProcessUtil;
import com.duowan.golive.common.utils.LoginStateHelper;
import com.duowan.golive.data.event.AppLifeRecycleChangeEvent;
import com.yy.android.sniper.annotation.sneak.DartsInitialize;

public class GoliveApplication extends Application {
    /**
     * Kept so onTerminate can unregister it; null when not registered.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Number of activities between onStart and onStop; a change from 0 to 1 marks the move to the
     * foreground and from 1 to 0 the move to the background.
     */
    private int startedActivityCount;

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("GoliveApplication", "attachBaseContext()");
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so the callbacks are in place before any
        // activity starts; other processes never register them.
        if (ProcessUtil.isMainProcess(this)) {
            registerLifecycleCallbacks();
        }
    }

    @Override
    @DartsInitialize
    public void onCreate() {
        // In the install process, none of the setup below runs.
        if (!isInstallProcess()) {
            Log.d("GoliveApplication", "onCreate()");
            super.onCreate();
            BasicConfig.getInstance().init(this);
            // 初始化图片库
            FrescoInitializer.init(this);

            //日志
            LogManager.getInstance().initialize(ProcessUtil.getProcessName(this));
            initHiido();
            // Until the :install process has marked the dex step done, the main process hands
            // over to it first.
            if (ProcessUtil.isMainProcess(this) && !getSharedPreferences(LoginStateHelper.from(this).getPreferencesName(this), Context.MODE_MULTI_PROCESS).getBoolean("DEX_OPT", false)) {
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an Application
                // context rather than an activity.
                startActivity(new Intent(this, InstallMultiDexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FrescoInitializer.trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FrescoInitializer.clearMemoryCaches();
    }

    private void initHiido() {
        HiidoManager.init(getApplicationContext());
    }

    private void registerLifecycleCallbacks() {
        lifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogFacade.info("GoliveApplication", "onActivityCreated():" + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                LogFacade.info("GoliveApplication", "onActivityStarted():" + startedActivityCount + ", " + activity);
                if (startedActivityCount == 1) {
                    LogFacade.info("GoliveApplication", "app from background to foreground" + startedActivityCount);

                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogFacade.info("GoliveApplication", "onActivityResumed():" + activity);

                // Posted with true on every resume, not only on the move to the foreground.
                RxBus.getDefault().post(new AppLifeRecycleChangeEvent(activity.getLocalClassName(), true));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogFacade.info("GoliveApplication", "onActivityPaused():" + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                LogFacade.info("GoliveApplication", "onActivityStopped():" + startedActivityCount + ", " + activity);
                // The background event with false is posted only when the count reaches zero,
                // tagged with the last activity to stop.
                if (startedActivityCount == 0) {
                    LogFacade.info("GoliveApplication", "app从前台到后台" + startedActivityCount);
                    RxBus.getDefault().post(new AppLifeRecycleChangeEvent(activity.getLocalClassName(), false));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogFacade.info("GoliveApplication", "onActivitySaveInstanceState():" + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogFacade.info("GoliveApplication", "onActivityDestroyed():" + activity);
            }
        };
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onTerminate() {
        Log.d("GoliveApplication", "onTerminate()");
        super.onTerminate();
        if (lifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }


    /**
     * True only when the current process name equals the package name followed by ":install".
     */
    public boolean isInstallProcess() {
        String processName = ProcessUtil.getProcessName(this);
        LogFacade.info("GoliveApplication", " installProcess processName = " + processName);
        String installProcessName = this.getPackageName() + ":install";
        return processName.equals(installProcessName);
    }

    /**
     * Writes DEX_OPT to the same preferences file that onCreate reads; commit() writes
     * synchronously, so the flag is stored before the caller continues, which matters because
     * restartMainActivity ends the process right after.
     */
    public void markDexOptDone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LoginStateHelper.from(context).getPreferencesName(context), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("DEX_OPT", true);

        editor.commit();
    }

}
