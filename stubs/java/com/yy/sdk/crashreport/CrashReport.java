package com.yy.sdk.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-report SDK (not public), under the names its callers use. It keeps what
 * the app gives it (settings, logger, extra info, the ANR threshold, the log files to attach to a
 * report) and logs its start through the given logger; it has no server and uploads nothing.
 */
public class CrashReport {
    private static CrashReportBuilder settings;
    private static long anrThresholdMs = -1;
    private static Map<String, String> extInfo;
    private static List<String> userLogList;

    public static synchronized void init(CrashReportBuilder builder) {
        settings = builder;
        if (builder.logger != null) {
            builder.logger.i("CrashReport", "init appId=" + builder.appId + " market=" + builder.appMarket
                    + " guid=" + builder.guid);
        }
    }

    public static synchronized void startANRDetecting(Context context, long thresholdMs) {
        anrThresholdMs = thresholdMs;
    }

    public static synchronized void setExtInfo(Map<String, String> info) {
        extInfo = info;
    }

    /**
     * The files attached to a report; null until setUserLogList. The list may be added to.
     */
    public static synchronized List<String> getUserLogList() {
        return userLogList;
    }

    public static synchronized void setUserLogList(String... paths) {
        userLogList = Collections.synchronizedList(new ArrayList<>(Arrays.asList(paths)));
    }

    public static class CrashReportBuilder {
        Context context;
        String appId;
        String appMarket;
        String guid;
        ILog logger;

        public CrashReportBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CrashReportBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CrashReportBuilder setAppMarket(String appMarket) {
            this.appMarket = appMarket;
            return this;
        }

        public CrashReportBuilder setLogger(ILog logger) {
            this.logger = logger;
            return this;
        }

        public CrashReportBuilder setGUid(String guid) {
            this.guid = guid;
            return this;
        }
    }
}
