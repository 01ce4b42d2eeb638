/*
 * Installs CrashSdkHelper over a recording default handler, then crashes a fresh thread. The test
 * checks three effects: the stack trace lands in uncaught_exception.txt in the log directory, the
 * java_catch_crash_flag counter in CommonPrefs rises by one, and the exception reaches the earlier
 * handler. It then reports twice and checks that the current log file is listed once in
 * CrashReport's user log list. The original handler is restored in finally, since it is shared by
 * the whole JVM.
 */
package com.duowan.golive.common.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.EventReporter;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.log.LogManager;
import com.duowan.golive.common.utils.CommonPrefs;
import com.yy.sdk.crashreport.CrashReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash handling as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsWrittenCountedAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().init(app);
        LogManager.getInstance().initialize("main");
        // Saved so the JVM-wide handler, which is replaced twice below, can be put back whatever
        // the outcome.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Like the platform's handler, the previous one never returns (it ends the process), so
        // CrashHandler schedules no restart here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handedOn.add(e);
            throw new IllegalStateException("process ends");
        });
        try {
            // Read before init so the count is compared with whatever earlier runs left in prefs,
            // not assumed to start at zero.
            int counted = CommonPrefs.getInstance().getInt("java_catch_crash_flag");
            // Installed after the recording handler, so that handler is the previous one the crash
            // handling hands the exception on to.
            CrashSdkHelper.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new UnsupportedOperationException("boom");
            });
            crashing.start();
            // The handler runs on the dying thread, so join makes sure its file write and counter
            // update are done before they are read.
            crashing.join();

            File crashFile = new File(LogFacade.getLogDir(), "uncaught_exception.txt");
            String text = new String(Files.readAllBytes(crashFile.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("java.lang.UnsupportedOperationException: boom"));
            assertEquals(counted + 1, CommonPrefs.getInstance().getInt("java_catch_crash_flag"));
            assertEquals("boom", handedOn.get(0).getMessage());
            // Each pack the log sinks get leaves the current log file listed once.
            EventReporter.getInstance().report(1700000000L, 3, 0L);
            // The second report repeats the first with a later value, so a repeated pack must not
            // add the current file again.
            EventReporter.getInstance().report(1700000001L, 3, 0L);
            assertEquals(1, Collections.frequency(CrashReport.getUserLogList(), LogFacade.getLogPaths().currentFile));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
