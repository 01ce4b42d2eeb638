/*
 * A lazily created singleton that sets up crash reporting. init marks application start in
 * NativeCrashTracker and gathers extra info: build version, process, locale, and version code and
 * name. It then initializes the crash-report SDK with a debug or release app id, chosen by
 * BasicConfig.isDebugMode. After that it installs CrashHandler, registers log files for upload,
 * starts ANR detection and subscribes to EventReporter, so the upload list is refreshed whenever a
 * log sink writes. BasicConfig needs its context and cache directory set before init runs.
 */
package com.duowan.golive.common.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.hiido.HiidoReporter;
import com.duowan.golive.common.log.EventReporter;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.log.LogFiles;
import com.duowan.golive.common.log.LogSink;
import com.duowan.golive.common.utils.ChannelUtils;
import com.yy.sdk.crashreport.CrashReport;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CrashSdkHelper {

    private static CrashSdkHelper instance;

    public static synchronized CrashSdkHelper getInstance() {
        if (instance == null) {
            instance = new CrashSdkHelper();
        }
        return instance;
    }

    private CrashSdkHelper() {
    }

    public void init(Context ctx) {
        // The tracker acts only when this context is an Application instance; otherwise it returns
        // null and no counters or lifecycle callbacks are set up.
        NativeCrashTracker.handleCrashEvent(NativeCrashTracker.CRASH_START_APPLICATION, BasicConfig.getInstance().getContext());

        //设置extinfo
        HashMap<String, String> extInfo = new HashMap<String, String>();
        extInfo.put("<br/>SvnBuildVersion", String.valueOf(ChannelUtils.getBuildVersion(BasicConfig.getInstance().getContext())));
        extInfo.put("<br/>Process", BasicConfig.getInstance().getContext().getApplicationInfo().processName);
        extInfo.put("<br/>Locales", String.valueOf(Locale.getDefault()));

        //获取VersionCode和VersionName
        PackageInfo packageInfo = null;
        try {
            packageInfo = BasicConfig.getInstance().getContext().getPackageManager().getPackageInfo(BasicConfig.getInstance().getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version code and name fall back to "-1" when the package lookup failed above.
        extInfo.put("<br/>VersionCode", (packageInfo != null) ? String.valueOf(packageInfo.versionCode) : "-1");
        extInfo.put("<br/>VersionName", (packageInfo != null) ? String.valueOf(packageInfo.versionName) : "-1");

        // All SDK setup shares one try block, so a throw at any step skips every later step, such
        // as installing CrashHandler or ANR detection.
        try {
            String guid = HiidoReporter.getInstance().getHdid();
            LogFacade.info("CrashSdkHelper", "initCrashSDK [guid:%s]", guid);
            //初始化Crash sdk
            if (BasicConfig.getInstance().isDebugMode()) {
                //测试版运行该逻辑
                CrashReport.init(
                        new CrashReport.CrashReportBuilder().setContext(ctx).setAppId("twinko-android-snapshot")
                                .setAppMarket(ChannelUtils.getChannel(ctx)).setLogger(new CrashLogger()).setGUid(guid));
            } else {
                //正式版运行这个逻辑
                CrashReport.init(
                        new CrashReport.CrashReportBuilder().setContext(ctx).setAppId("twinko-android")
                                .setAppMarket(ChannelUtils.getChannel(ctx)).setLogger(new CrashLogger()).setGUid(guid));
            }

            //处理java未处理的异常
            new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
            // CrashHandler is created after CrashReport.init, so it wraps whatever default handler
            // is in place at this point.
            updateUserLogList();

            //开启ANR检测，检测阈值500ms
            CrashReport.startANRDetecting(ctx, 500);

            if (extInfo != null) {
                CrashReport.setExtInfo(extInfo);
            }

            //注册日志监听
            registerLogListener();
        } catch (Throwable e) {
            LogFacade.logThrowable("CrashSdkHelper", e);
        }
    }

    private void updateUserLogList() {
        LogFacade.info(this, "Before Update User log path: %s", CrashReport.getUserLogList());

        // Requires BasicConfig.setCacheDir to have been called before this runs.
        String cachePath = BasicConfig.getInstance().getCacheDir().getAbsolutePath();

        List<String> userLogList = CrashReport.getUserLogList();
        // Seeded only when the SDK reports no list; in both cases the current log file path and
        // its description are appended once, when that file is not listed yet.
        if (userLogList == null) {
            // user define log file
            CrashReport.setUserLogList(cachePath + File.separator + "uncaught_exception.txt", latestXlogPath());
            userLogList = CrashReport.getUserLogList();
        }
        LogFacade.LogPaths logPaths = LogFacade.getLogPaths();
        if (logPaths != null && !TextUtils.isEmpty(logPaths.currentFile)) {
            // log 文件
            String logPath = logPaths.currentFile;
            // The contains check stops repeated refreshes from adding the current log file twice;
            // its description is added right after the path.
            if (!TextUtils.isEmpty(logPath) && !userLogList.contains(logPath)) {
                userLogList.add(logPath);
                userLogList.add(LogFiles.describe(new File(logPath)));
            }
        }
        LogFacade.info(this, "log paths : %s", CrashReport.getUserLogList());
    }


    private String latestXlogPath() {
        String path = "";
        // Only files in the cache directory ending in ".xlog" are considered; listFiles returns
        // null when the directory cannot be read.
        final File[] files = BasicConfig.getInstance().getCacheDir().listFiles(file -> file.getName().endsWith(".xlog"));

        if (files != null && files.length != 0) {
            // 按修改时间从新到旧排序
            Arrays.sort(files, (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
            path = files[0].getAbsolutePath();
        }
        return path;
    }

    /**
     * 注册日志监听
     */
    public void registerLogListener() {
        try {
            // Every write on the sink triggers a full refresh; re-adding the same path is
            // prevented by the contains check.
            EventReporter.getInstance().addSink(new LogSink() {
                @Override
                public void write(String path) {
                    updateUserLogList();
                }
            });
        } catch (Throwable e) {
            LogFacade.logThrowable("CrashSdkHelper", e);
        }
    }

}
