/*
 * Two paths lead here: the log rotation calls setPendingPath, pack and report() on a background
 * task, and a feedback request calls report(timeSec, type, uid). pack asks PlayerLogManager's
 * collectors for files, zips them and stores either the zip or an error code; report then reads
 * that result under the lock and hands the zip path to every sink and, when one is given, to the
 * callback. The pack fields are guarded by this object's lock, while sinks and callback can change
 * from any thread.
 */
package com.duowan.golive.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the log files (those PlayerLogManager collects) into one zip at the pending path, and
 * reports it: the zip's path goes to the sinks and, for a report asked for, to the callback's
 * onErrorMessage, or, when there was nothing to pack, an error code to its onErrorCode.
 */
public class EventReporter {
    /**
     * Codes handed to onErrorCode: nothing was collected or packed, or writing the zip threw; a
     * collector can set its own code instead.
     */
    private static final int ERROR_NOTHING_TO_PACK = -10;
    private static final int ERROR_PACK_FAILED = -11;
    private static final EventReporter instance = new EventReporter();

    /**
     * Copy-on-write, so a sink can be added while a report is walking the list without a
     * ConcurrentModificationException.
     */
    private final List<LogSink> sinks = new CopyOnWriteArrayList<>();
    private volatile LogErrorCallback callback;
    private String pendingPath;
    private File packed;
    private int errorCode = ERROR_NOTHING_TO_PACK;

    public static EventReporter getInstance() {
        return instance;
    }

    /**
     * The pack is written to this path plus ".zip".
     */
    public synchronized void setPendingPath(String path) {
        pendingPath = path;
    }

    public synchronized void pack() {
        // Clears the last result first, so a failed pack never leaves an older zip to be reported.
        packed = null;
        errorCode = ERROR_NOTHING_TO_PACK;
        List<File> files = new ArrayList<>();
        // Collector error codes land in errorCode through this callback and their messages are
        // dropped. Returns early, keeping ERROR_NOTHING_TO_PACK or the collector's code, when no
        // path is set or a collector returns false.
        if (pendingPath == null || !PlayerLogManager.getInstance().collect(files, new LogErrorCallback() {
            @Override
            public void onErrorCode(int code) {
                errorCode = code;
            }

            @Override
            public void onErrorMessage(String message) {
            }
        })) {
            return;
        }
        File zip = new File(pendingPath + ".zip");
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Earlier packs stay out.
                if (!file.isFile() || file.getName().endsWith(".zip")) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
                count++;
            }
        } catch (IOException e) {
            // Any I/O failure discards the whole pack, including entries already written, because
            // count is reset and the zip is deleted below.
            errorCode = ERROR_PACK_FAILED;
            count = 0;
        }
        // A zip with no entries, where every collected file was missing or itself a zip, is
        // deleted and leaves errorCode at ERROR_NOTHING_TO_PACK.
        if (count > 0) {
            packed = zip;
        } else {
            zip.delete();
        }
    }

    /**
     * A pack nobody asked for (the log rotation's): it goes to the sinks only.
     */
    public void report() {
        report(null);
    }

    private void report(LogErrorCallback cb) {
        File file;
        int code;
        // Reads the result under the lock but calls sinks and callback outside it, so a slow sink
        // does not hold up pack().
        synchronized (this) {
            file = packed;
            code = errorCode;
        }
        if (file == null) {
            if (cb != null) {
                cb.onErrorCode(code);
            }
            return;
        }
        for (LogSink sink : sinks) {
            sink.write(file.getPath());
        }
        if (cb != null) {
            cb.onErrorMessage(file.getPath());
        }
    }

    /**
     * A report asked for now (type 3: feedback): the log is flushed, packed under a name of its
     * own in the log directory and reported.
     */
    public void report(long timeSec, int type, long uid) {
        LogFacade.flush();
        String dir = LogFacade.getLogDir();
        synchronized (this) {
            // Example: timeSec 100, type 3 and uid 42 give dir/report_100_3_42 and the zip
            // dir/report_100_3_42.zip. With no log dir the path is null and pack ends with
            // ERROR_NOTHING_TO_PACK. The lock spans both calls so the path and its pack belong
            // together.
            setPendingPath(dir == null ? null : new File(dir, "report_" + timeSec + "_" + type + "_" + uid).getPath());
            pack();
        }
        // The callback may be null; then only the sinks get the path.
        report(callback);
    }

    public LogErrorCallback getCallback() {
        return callback;
    }

    public void setCallback(LogErrorCallback callback) {
        this.callback = callback;
    }

    public void addSink(LogSink sink) {
        sinks.add(sink);
    }
}
