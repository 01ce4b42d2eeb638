/*
 * Marks the TaskScheduler type returned by TaskExecutor.newSerialScheduler.
 */
package com.duowan.golive.common.log.taskexecutor;

public interface ManagedScheduler extends TaskScheduler {
}
