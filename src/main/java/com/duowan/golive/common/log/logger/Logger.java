/*
 * Built once through Builder, which configures the file strategy and sets debug, level and
 * listener. Each level method then funnels into write, which filters by level, formats the entry,
 * mirrors it to logcat in debug mode and appends it to the strategy's current file. write, flush,
 * updatePath and getLogFilePath share one lock, so entries from many threads go out whole and a
 * file switch happens inside that lock. The tracked file starts null, so the first entry opens a
 * file without telling the listener.
 */
package com.duowan.golive.common.log.logger;

import android.util.Log;

import com.duowan.golive.common.log.impl.file.InternalLog;
import com.duowan.golive.common.log.impl.file.format.DefaultLogFormatter;
import com.duowan.golive.common.log.impl.file.format.LogFormatter;
import com.duowan.golive.common.log.impl.file.strategy.FileStrategy;
import com.duowan.golive.common.log.impl.file.strategy.SectionFileStrategy;
import com.duowan.golive.common.log.impl.file.writer.AbstractFileWriter;
import com.duowan.golive.common.log.impl.file.writer.BufferedFileWriter;
import com.duowan.golive.common.log.logger.appender.listener.LogWriteListener;

import java.io.File;
import java.io.IOException;

/**
 * Writes log entries at or above its level to the files SectionFileStrategy names, through a
 * BufferedFileWriter. The strategy moves on to a new file after the hour, or once the file has
 * passed 4 MB and a new minute has begun (names go by the minute). When the logger leaves a file,
 * the listener gets that file's path.
 */
public class Logger {
    /**
     * Ordered so write can drop entries below the configured level: level INFO (3) drops VERBOSE
     * and DEBUG.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;

    private final FileStrategy strategy = new SectionFileStrategy();
    private final AbstractFileWriter writer = new BufferedFileWriter();
    private final LogFormatter formatter = new DefaultLogFormatter();
    private boolean debug;
    private int level = VERBOSE;
    private LogWriteListener listener;
    /**
     * The file the writer is on; compared with the strategy's file on every entry to detect a
     * switch.
     */
    private File file;

    private Logger() {
    }

    public static class Builder {
        /**
         * build hands out this same instance, so setters called after build still change the live
         * logger.
         */
        private final Logger logger = new Logger();

        /**
         * Files go to dir, named logName_namePrefix_yyyy_MM_dd_HH_mm.txt.
         */
        public static Builder create(String dir, String logName, String namePrefix) {
            Builder builder = new Builder();
            builder.logger.strategy.configure(dir, logName, namePrefix);
            return builder;
        }

        /**
         * In debug mode every entry written also goes to the system log.
         */
        public Builder setDebug(boolean debug) {
            logger.debug = debug;
            return this;
        }

        public Builder setLevel(int level) {
            logger.level = level;
            return this;
        }

        public Builder setListener(LogWriteListener listener) {
            logger.listener = listener;
            return this;
        }

        public Logger build() {
            return logger;
        }
    }

    /**
     * Later entries go to the new place; the file left behind is not reported as written.
     */
    public synchronized void updatePath(String dir, String logName, String namePrefix) {
        strategy.configure(dir, logName, namePrefix);
        // The old writer stays open until the next write's setWriter replaces it.
        file = null;
    }

    public void verbose(Object tag, String msg, Object... args) {
        write(VERBOSE, "V", tag, null, msg, args);
    }

    public void debug(Object tag, String msg, Object... args) {
        write(DEBUG, "D", tag, null, msg, args);
    }

    public void info(Object tag, String msg, Object... args) {
        write(INFO, "I", tag, null, msg, args);
    }

    public void warn(Object tag, String msg, Object... args) {
        write(WARN, "W", tag, null, msg, args);
    }

    public void error(Object tag, String msg, Object... args) {
        write(ERROR, "E", tag, null, msg, args);
    }

    public void logThrowable(Object tag, Throwable t, String msg, Object... args) {
        write(ERROR, "E", tag, t, msg, args);
    }

    private synchronized void write(int entryLevel, String levelName, Object tag, Throwable t, String msg,
            Object... args) {
        // Checked before formatting, so dropped entries cost no formatting.
        if (entryLevel < level) {
            return;
        }
        // A String tag is used as is, null becomes "null", and any other object its class's simple
        // name: passing an activity of class MainActivity gives "MainActivity", while an anonymous
        // class gives an empty tag.
        String tagName = tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName();
        long time = System.currentTimeMillis();
        String text = formatter.format(tagName, time, levelName, "", t, msg, args);
        if (debug) {
            // VERBOSE..ERROR are one below Log.VERBOSE..Log.ERROR.
            Log.println(entryLevel + 1, tagName, text);
        }
        try {
            // Asked on every entry, and the strategy decides when a new file begins; File.equals
            // compares paths, so a new File for the same path counts as no switch.
            File current = strategy.getFile();
            // Example: entries go to file A; when the strategy gives B, A's writer is closed, file
            // becomes B, and the listener gets A's path, which LogFacade then packs.
            if (!current.equals(file)) {
                File written = file;
                // setWriter flushes and closes the previous file's writer.
                writer.setWriter(writer.createWriter(current));
                file = current;
                if (written != null && listener != null) {
                    // Called inside the lock on the writing thread, so a slow listener holds up
                    // every thread that logs.
                    listener.write(written.getPath());
                }
            }
            writer.write(text, time);
        } catch (IOException | RuntimeException e) {
            InternalLog.log("E/:", "Logger", e, " write error");
        }
    }

    public synchronized void flush() {
        try {
            // An IOException here is reported to logcat and not rethrown, so flush does not fail
            // for the caller.
            writer.flushAll(false);
        } catch (IOException e) {
            InternalLog.log("E/:", "Logger", e, " flush error");
        }
    }

    /**
     * The file being written, or null before the first entry.
     */
    public synchronized String getLogFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
