/*
 * Static front of the app log. init stores the config and directory and builds one Logger, whose
 * rotation listener packs and reports each finished file through EventReporter; the level methods
 * forward to that Logger and do nothing until init; fillLogPaths reports the current file and the
 * newest .bak backup in the log directory. init must run before anything is logged or packed, and
 * later init calls only move the Logger to the new directory and name.
 */
package com.duowan.golive.common.log;

import android.util.Log;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.logger.Logger;
import com.duowan.golive.common.log.logger.StringUtils;
import com.duowan.golive.common.log.logger.appender.listener.LogWriteListener;
import com.duowan.golive.common.log.taskexecutor.TaskExecutor;
import com.duowan.golive.common.utils.DateFormatCache;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFacade {
    /**
     * Starts as defaults, but init replaces it before any field is read.
     */
    private static volatile LogConfig config = new LogConfig();
    /**
     * Null until init; getLogDir and fillLogPaths read it, and report(timeSec, type, uid) packs
     * nothing while it is null.
     */
    private static volatile String logDir;
    /**
     * Built once by the first init and reused; every forwarding method checks it for null because
     * messages can arrive before init.
     */
    private static volatile Logger logger;
    // Timestamp part of a backup file name
    private static String backupTimeRegex = "-[0-9]{8}-[0-9]{6}.[0-9]{3}";
    /**
     * Compiled once and shared; find() looks for the first match anywhere in a file name.
     */
    private static Pattern backupTimePattern = Pattern.compile(backupTimeRegex);

    /**
     * Result holder for fillLogPaths: the file being written, the newest backup and the directory,
     * any of which may be null.
     */
    public static class LogPaths {
        public String currentFile;
        public String latestBackup;
        public String logDir;
    }

    /**
     * Defaults: level VERBOSE, so every entry passes, and file logs.txt. init uses level, fileName
     * and namePrefix, and recomputes logName from fileName.
     */
    public static class LogConfig {
        public int level = Logger.VERBOSE;
        public boolean enabled = false;
        public int maxBackups = 25;
        public int maxFileSize = 32768;
        public String fileName = "logs.txt";
        public String namePrefix = "";
        public String logName = "logs";
    }

    public static boolean init(String dir, LogConfig logConfig) {
        // A null config means defaults, so the file base name becomes "logs".
        if (logConfig == null) {
            logConfig = new LogConfig();
        }
        // Stored before logName is derived, so the caller's own object is changed.
        config = logConfig;
        // Takes the text before the first dot of fileName, so "logs.txt" gives "logs" and any
        // logName the caller set is replaced. A fileName with no dot makes indexOf return -1 and
        // substring throw.
        config.logName = config.fileName.substring(0, config.fileName.indexOf("."));
        logDir = dir;
        // The logger is built only on the first call. Later calls move its path, but the level,
        // debug flag and listener from the first call stay.
        if (logger == null) {
            // Debug mode from BasicConfig mirrors each entry to logcat; the level decides what
            // reaches the file.
            logger = Logger.Builder.create(dir, config.logName, logConfig.namePrefix).setDebug(BasicConfig.getInstance().isDebugMode()).setLevel(config.level).setListener(new LogWriteListener() {
                @Override
                public void write(final String path) {
                    // Packing and reporting run on TaskExecutor, off the writing thread. The
                    // callback below runs directly on the writer's thread.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the last four characters of the written path, so
                            // ".../logs.txt" becomes ".../logs".
                            EventReporter.getInstance().setPendingPath(path.substring(0, path.length() - 4));
                            EventReporter.getInstance().pack();
                            EventReporter.getInstance().report();
                        }
                    });
                    // The callback hears of each finished file after the pack task has only been
                    // queued, so the pack may not exist yet.
                    if (EventReporter.getInstance().getCallback() != null && path != null) {
                        EventReporter.getInstance().getCallback().onLogWritten(path);
                    }
                }
            }).build();
        } else {
            logger.updatePath(logDir, config.logName, logConfig.namePrefix);
        }
        // Returns true on every path that does not throw.
        return true;
    }

    /**
     * Messages sent before init are dropped without notice.
     */
    public static void verbose(Object tag, String msgBody, Object... msgTuple) {
        if (logger != null) {
            logger.verbose(tag, msgBody, msgTuple);
        }
    }

    public static void debug(Object tag, String msgBody, Object... msgTuple) {
        if (logger != null) {
            logger.debug(tag, msgBody, msgTuple);
        }
    }

    public static void info(Object tag, String msgBody, Object... msgTuple) {
        if (logger != null) {
            logger.info(tag, msgBody, msgTuple);
        }
    }

    public static void warn(Object tag, String msgBody, Object... msgTuple) {
        if (logger != null) {
            logger.warn(tag, msgBody, msgTuple);
        }
    }

    public static void error(Object tag, String msgBody, Object... msgTuple) {
        if (logger != null) {
            logger.error(tag, msgBody, msgTuple);
        }
    }

    /**
     * A plain message at info level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Argument order differs from Logger.logThrowable, which takes the throwable before the
     * message.
     */
    public static void logThrowable(Object tag, String msgBody, Throwable throwable, Object... msgTuple) {
        if (logger != null) {
            logger.logThrowable(tag, throwable, msgBody, msgTuple);
        }
    }

    public static void logThrowable(Object msgTag, Throwable throwable) {
        if (logger != null) {
            // Logged with an empty message, so the entry carries only the tag and the throwable.
            logger.logThrowable(msgTag, throwable, "");
        }
    }

    /**
     * Writes out what the Logger holds in its buffer; EventReporter calls this before packing a
     * requested report.
     */
    public static void flush() {
        if (logger != null) {
            logger.flush();
        }
    }

    public static String getLogDir() {
        return logDir;
    }

    public static LogPaths getLogPaths() {
        LogPaths paths = new LogPaths();
        // Paths may be partly filled or empty. The failure is only logged.
        if (!fillLogPaths(paths)) {
            error("MLog", "failed to get log output paths.");
        }
        return paths;
    }

    public static boolean fillLogPaths(LogPaths paths) {
        // Returns false without touching paths before init or when logDir is empty.
        if (paths == null || logger == null || StringUtils.isEmpty(logDir)) {
            return false;
        }
        // Null before the first entry has been written, even after init.
        paths.currentFile = logger.getLogFilePath();
        paths.logDir = logDir;
        long latestBackupTime = 0;
        // listFiles gives null when logDir is not a directory that can be read.
        File[] fileList = new File(logDir).listFiles();
        if (fileList != null) {
            // Reset only when the directory can be listed. Otherwise the caller's earlier value is
            // kept.
            paths.latestBackup = null;
            for (File file : fileList) {
                // Example: for a listing of logs.txt, a.bak and b.bak, logs.txt scores 0 and the
                // .bak with the later time wins.
                long lastTime = getBackupTime(file);
                // The strict comparison means files scored 0 (not backups, or missing) are never
                // picked. On equal times the first file listed wins.
                if (lastTime > latestBackupTime) {
                    latestBackupTime = lastTime;
                    paths.latestBackup = file.getAbsolutePath();
                }
            }
        }
        return true;
    }

    /**
     * Gives 0 for anything but an existing ".bak" file. It prefers the timestamp in the name and
     * falls back to lastModified when the name has none or fails to parse.
     */
    private static long getBackupTime(File file) {
        long modifyTime = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (isBackupFile(file.getAbsolutePath())) {
            try {
                String filename = file.getName();
                Matcher matcher = backupTimePattern.matcher(filename);
                // find() takes the first match, so only the first timestamp-shaped run in a name
                // is used.
                if (matcher.find()) {
                    // Keeps the leading dash, which the format pattern below expects.
                    String timestamp = filename.substring(matcher.start(), matcher.end());
                    // The pattern has the same shape as the regex: 8 date digits, 6 time digits
                    // and 3 milliseconds. "kk" reads hours as 1 to 24.
                    modifyTime = DateFormatCache.getFormat("-yyyyMMdd-kkmmss.SSS").parse(timestamp).getTime();
                    Log.i("MLog", ".bak name:" + timestamp + ", time" + modifyTime + ", str:" + timestamp);
                } else {
                    // A .bak without a timestamp is ranked by lastModified, which is 0 when it
                    // cannot be read, and then it is never picked.
                    modifyTime = file.lastModified();
                    Log.i("MLog", ".bak find time format wrong, filename:" + filename + ", lastModified:" + modifyTime);
                }
            } catch (Throwable e) {
                Log.e("MLog", "getLogFileBackupTime error" + e);
                modifyTime = file.lastModified();
                Log.i("MLog", ".bak lastModified:" + modifyTime);
            }
        }
        return modifyTime;
    }

    /**
     * Compares the ending case-sensitively, so ".BAK" is not a backup.
     */
    private static boolean isBackupFile(String path) {
        return path.endsWith(".bak");
    }
}
