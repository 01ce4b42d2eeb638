/*
 * Lets a task report the number the executors' priority queues sort by.
 */
package com.duowan.golive.common.log.taskexecutor;

public interface Prioritized {
    int getPriority();
}
