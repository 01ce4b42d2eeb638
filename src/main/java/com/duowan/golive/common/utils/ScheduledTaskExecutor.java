package com.duowan.golive.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

@Deprecated
public final class ScheduledTaskExecutor {
    private volatile static ScheduledTaskExecutor instance;

    private HandlerThread workerThread = new HandlerThread("ScheduledTask");
    private volatile SafeDispatchHandler handler;
    private volatile Looper looper;

    private ScheduledTaskExecutor() {
        // The thread must be started before getLooper, which blocks until the looper is ready.
        workerThread.start();
        looper = workerThread.getLooper();
        handler = new SafeDispatchHandler(looper);
    }

    /**
     * Double-checked locking; this relies on instance being volatile.
     */
    public static ScheduledTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (ScheduledTaskExecutor.class) {
                if (instance == null) {
                    instance = new ScheduledTaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Pending posts of the same Runnable are removed first, so
     * rescheduling replaces the earlier post instead of adding one. Returns false if the looper is
     * quitting.
     */
    public boolean scheduleTask(Runnable task, long delayMillis) {
        handler.removeCallbacks(task);
        return handler.postDelayed(task, delayMillis);
    }
}
