/*
 * Contract for posting runnables with an optional delay, priority and main-thread callback, and
 * for cancelling them by the same runnable instance.
 */
package com.duowan.golive.common.log.taskexecutor;

public interface TaskScheduler {
    void cancel(Runnable task);

    void postDelayed(Runnable task, long delayMillis);

    void postDelayedWithPriority(Runnable task, long delayMillis, int priority);

    void postDelayedWithCallback(Runnable task, Runnable callback, long delayMillis);

    void postWithCallbackAndPriority(Runnable task, Runnable callback, long delayMillis, int priority);
}
