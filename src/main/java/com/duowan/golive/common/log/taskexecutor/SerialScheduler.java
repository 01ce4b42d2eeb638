/*
 * A TaskScheduler subtype that adds no methods of its own.
 */
package com.duowan.golive.common.log.taskexecutor;

public interface SerialScheduler extends TaskScheduler {
}
