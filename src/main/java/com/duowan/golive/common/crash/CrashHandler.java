/*
 * Handles uncaught Java exceptions. The constructor installs the handler as the process default
 * and keeps the previous handler. On a crash, it records a Java crash with NativeCrashTracker,
 * logs the stack trace between banner lines, and appends it with a timestamp to
 * uncaught_exception.txt in the log directory. It then flushes logs and hands the exception to the
 * previous handler. Last, it schedules an immediate relaunch of the main activity through
 * AlarmManager and kills the process.
 */
package com.duowan.golive.common.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.DateFormatCache;
import com.duowan.golive.common.utils.PreferenceSaver;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * 处理java未处理的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
        // Constructing an instance has a global effect; CrashSdkHelper passes the current default
        // so the chain is preserved.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The crash is counted before any file work. If any step here throws, only the
            // original throwable is logged, and delegation and restart still follow.
            NativeCrashTracker.handleCrashEvent(NativeCrashTracker.CRASH_JAVA_CATCH, ex);

            saveCrashLog(getStackTraceText(ex), ex);
            LogFacade.flush();
        } catch (Exception e) {
            LogFacade.logThrowable(this, ex);
        }
        // If the previous handler does not return, restartApp is never reached.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
        restartApp();
    }

    private void restartApp() {
        LogFacade.error("CrashHandler", "restartApp");
        Context context = BasicConfig.getInstance().getContext();
        Intent intent = new Intent();
        // NEW_TASK combined with CLEAR_TASK makes the relaunch start a fresh task instead of
        // resuming the old activity stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClassName(context.getPackageName(), "com.duowan.golive.MainActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent restartIntent = PendingIntent.getActivity(context
                .getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // An RTC alarm at the current time fires right away. Because the process is killed on the
        // next line, this pending intent is what brings the app back.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(),
                restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();
    }

    /**
     * Convert the exception to text
     *
     * @param ex the exception
     * @return the exception text
     */
    public String getStackTraceText(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (ex != null)
            ex.printStackTrace(pw);
        // A null throwable produces an empty string; otherwise the full printed trace is returned
        // with surrounding whitespace trimmed.
        String error = sw.toString().trim();
        pw.close();
        return error;
    }

    /**
     * Save the crash log to the log directory
     *
     * @param error the error info
     * @param ex    the exception
     */
    private void saveCrashLog(String error, Throwable ex) {
        String time = "";
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // If formatting fails, time stays empty and the error text is logged, so the crash is
            // still written below without a timestamp.
            time = DateFormatCache.getFormat("yyyy-MM-dd kk:mm:ss.SSS").format(
                    calendar.getTime());
        } catch (Throwable e) {
            LogFacade.error(this, error);
        }

        // 保存至指定目录
        File exceptionFile = null;
        try {
            if (time == null) {
                time = "";
            }
            LogFacade
                    .error("CrashHandler", "================================START======================================");
            LogFacade.error("CrashHandler", "Fatal: %s", time);
            LogFacade.error("CrashHandler", error);
            LogFacade
                    .error("CrashHandler", "================================END========================================");
            exceptionFile = new File(LogFacade.getLogDir(), "uncaught_exception.txt");
            // A file larger than 2 MiB (2,097,152 bytes) is deleted and then recreated by the
            // append, so it starts over; smaller files keep growing.
            if (exceptionFile.exists() && exceptionFile.length() > 1024 * 1024 * 2) {
                try {
                    exceptionFile.delete();
                    exceptionFile = new File(LogFacade.getLogDir(), "uncaught_exception.txt");
                } catch (Exception e) {
                    LogFacade.error("CrashHandler", " delete" + e.toString());
                }
            }
            // Each entry is separated from the previous one by a blank line and starts with the
            // timestamp.
            PreferenceSaver.writeBytes(exceptionFile, ("\n\n" + time + " " + error).getBytes(), true, true);
        } catch (Exception e) {
            LogFacade.logThrowable(this, e);
        }
    }
}
