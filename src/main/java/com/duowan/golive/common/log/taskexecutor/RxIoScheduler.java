/*
 * Exposes an RxJava Scheduler backed by a pool with no core threads, unbounded growth and
 * 60-second idle expiry; the SynchronousQueue holds nothing, so each task goes straight to a
 * thread.
 */
package com.duowan.golive.common.log.taskexecutor;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RxIoScheduler {
    // Rejected tasks fall back to the shared task executor.
    public static final Scheduler ioScheduler = Schedulers.from(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new RxThreadFactory("RxNoizz-io"), (r, executor) -> {
        // After the pool is shut down, rejected tasks are dropped silently.
        if (!executor.isShutdown()) {
            TaskExecutor.execute(r);
        }
    }));
}
