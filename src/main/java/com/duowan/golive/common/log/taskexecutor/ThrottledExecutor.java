/*
 * Limits how many runnables handed to the interface method a run at once on TaskExecutor. Each
 * runnable is wrapped in a PendingTask and appended to a first-in, first-out list; dispatchNext
 * moves the oldest one to TaskExecutor while runningCount is below maxConcurrent. When a wrapped
 * task ends, normally or by throwing, it decrements the count and dispatches again, so waiting
 * tasks start as slots free up.
 */
package com.duowan.golive.common.log.taskexecutor;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;

import java.util.ArrayList;

public class ThrottledExecutor implements com.yy.gslbsdk.thread.b.c {
    private final String TAG = ThrottledExecutor.class.getName();
    private static final int maxConcurrent;
    private volatile int runningCount = 0;
    private ArrayList<PendingTask> pendingTasks = new ArrayList();

    public ThrottledExecutor() {
    }

    @Override
    public boolean a(Runnable r) {
        synchronized(this) {
            this.pendingTasks.add(new PendingTask(r));
        }

        this.dispatchNext();
        // Every runnable is accepted; none is rejected, however long the waiting list grows.
        return true;
    }

    private void onTaskFinished(PendingTask task) {
        synchronized(this) {
            --this.runningCount;
        }

        this.dispatchNext();
    }

    private void dispatchNext() {
        PendingTask next = null;
        synchronized(this) {
            // The limit check, the removal and the increment share one lock, so two callers cannot
            // both take the last free slot.
            if(this.runningCount >= maxConcurrent || this.pendingTasks.size() <= 0) {
                return;
            }

            next = this.pendingTasks.get(0);
            this.pendingTasks.remove(0);
            if(next != null) {
                ++this.runningCount;
            }
        }

        if(next != null) {
            // The increment has already reserved the slot, and PendingTask.run releases it.
            TaskExecutor.execute(next);
        }

    }

    static {
        // 15 concurrent tasks with 4 or more cores, otherwise 12.
        maxConcurrent = CpuCoreUtil.getCpuCount() >= 4?15:12;
    }

    private class PendingTask implements Runnable {
        private Runnable task;

        PendingTask(Runnable task) {
            this.task = task;
        }

        public void run() {
            // Frees the slot once on either path; a throwable from the task is rethrown after the
            // slot is freed.
            boolean freed = false;
            try {
                if(this.task != null) {
                    this.task.run();
                }

                // freed is set before onTaskFinished so that a throwable from that call or from
                // the debug logging does not release a second slot.
                freed = true;
                ThrottledExecutor.this.onTaskFinished(this);
                if(BasicConfig.getInstance().isDebugMode() && this.task != null) {
                    synchronized(ThrottledExecutor.this) {
                        LogFacade.info(ThrottledExecutor.this.TAG, "onTaskFinished:" + this.task + "  RunnablesToPost" + ThrottledExecutor.this.pendingTasks.size());
                    }
                }
            } catch (Throwable e) {
                if(!freed) {
                    ThrottledExecutor.this.onTaskFinished(this);
                }
                LogFacade.info(ThrottledExecutor.this.TAG, "onTaskFinished:" + this.task + " error:" + e);
                throw e;
            }
        }
    }
}
