/*
 * Runs runnables on one shared FifoPriorityThreadPoolExecutor, optionally after a delay or once
 * the main thread goes idle, and posts completion callbacks to the main thread.
 * executeWithCallback wraps the caller's runnable in a pooled BaseTask; a delay is realised by
 * posting a wrapper to the main handler, which later calls executeTask to queue the task. Three
 * maps keyed by the caller's runnable let cancel find the pending main-thread post, the queued
 * pool task or the idle registration. SerialExecutor builds one-at-a-time ordering on the same
 * path, and finished BaseTasks return to a free list for reuse.
 */
package com.duowan.golive.common.log.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskExecutor {
    /**
     * Set in the static block: 15 core and 40 max threads with more than 4 cores, otherwise 10 and
     * 30.
     */
    private static final int corePoolSize;
    private static final int maxPoolSize;
    private static FifoPriorityThreadPoolExecutor executor;
    /**
     * Maps the caller's runnable to the handler post that will submit it; one entry per runnable,
     * so a later delayed post of the same runnable replaces the earlier one.
     */
    private static final HashMap<Runnable, Runnable> delayedTasks;
    /**
     * Maps the caller's runnable to the BaseTask handed to the pool; the entry is removed as soon
     * as the task starts, so only tasks still waiting can be pulled back by cancel.
     */
    private static final HashMap<Runnable, Runnable> queuedTasks;
    /**
     * Maps the caller's runnable to its pending idle registration, cleared when it runs or is
     * cancelled.
     */
    private static final HashMap<Runnable, TaskExecutor.IdleHandlerTask> idleTasks;
    private static volatile NamedHandler mainHandler;
    /**
     * Filled lazily by isMainThread from the main looper.
     */
    private static Thread mainThread;

    public TaskExecutor() {
    }

    /**
     * No delay, no callback, background priority.
     */
    public static void execute(Runnable r) {
        executeDelayed(r, 0L);
    }

    public static void executeDelayed(Runnable r, long delayMillis) {
        executeWithCallback(r, null, delayMillis, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Null runnables are ignored and a negative delay becomes 0. Priority is reduced to two
     * values: any negative number becomes THREAD_PRIORITY_BACKGROUND (10), any positive one
     * THREAD_PRIORITY_DEFAULT (0), and 0 stays 0; for example -2 becomes 10 and 5 becomes 0.
     */
    public static void executeWithCallback(final Runnable r, final Runnable callback, long delayMillis, int priority) {
        if(r != null) {
            if(delayMillis < 0L) {
                delayMillis = 0L;
            }

            if(priority < 0) {
                priority = Process.THREAD_PRIORITY_BACKGROUND;
            } else if(priority > 0) {
                priority = Process.THREAD_PRIORITY_DEFAULT;
            }

            // Reuses a recycled task when the free list has one; otherwise a new one is built
            // below.
            BaseTask task = BaseTask.obtain();
            if(task == null) {
                task = new BaseTask() {
                    public void run() {
                        try {
                            // Pool threads already run at background priority, so the thread is
                            // only changed, and later restored, when another priority was
                            // requested.
                            if(this.priority != Process.THREAD_PRIORITY_BACKGROUND) {
                                Process.setThreadPriority(this.priority);
                            }

                            // Leaving queuedTasks before the action starts means a cancel arriving
                            // now finds nothing and cannot pull a task that is already running.
                            synchronized(TaskExecutor.queuedTasks) {
                                TaskExecutor.queuedTasks.remove(this.action);
                            }

                            this.action.run();
                            if(this.callback != null) {
                                // The callback is posted to the main thread only when the action
                                // returns normally.
                                TaskExecutor.getMainHandler().post(this.callback);
                            }
                        } catch (Throwable e) {
                            try {
                                synchronized(TaskExecutor.queuedTasks) {
                                    TaskExecutor.queuedTasks.remove(this.action);
                                }

                                LogFacade.logThrowable("YYTaskExecutor execute error one:", e);
                                // In debug mode the failure is rethrown on the main thread, where
                                // nothing here catches it; the worker thread itself returns
                                // normally.
                                if(BasicConfig.getInstance().isDebugMode()) {
                                    TaskExecutor.getMainHandler().post(new Runnable() {
                                        public void run() {
                                            throw new RuntimeException(TaskExecutor.getStackTrace(e), e);
                                        }
                                    });
                                }
                            } finally {
                                if(this.priority != Process.THREAD_PRIORITY_BACKGROUND) {
                                    try {
                                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    } catch (Throwable e2) {
                                        Log.e("YYTaskExecutor", " error ignore: " + e2.getMessage());
                                    }
                                }

                                // Recycling clears action and callback, so nothing may touch this
                                // task's fields after this point.
                                this.recycle();
                            }

                            return;
                        }

                        // Restores background priority so the worker thread does not carry a
                        // raised priority into its next task.
                        if(this.priority != Process.THREAD_PRIORITY_BACKGROUND) {
                            try {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            } catch (Throwable e) {
                                Log.e("YYTaskExecutor", " error ignore: " + e.getMessage());
                            }
                        }

                        this.recycle();
                    }
                };
            }

            task.action = r;
            task.callback = callback;
            task.priority = priority;
            if(delayMillis > 0L) {
                final BaseTask scheduledTask = task;
                // When the delay expires on the main thread, the wrapper drops its delayedTasks
                // entry and only then queues the pool task.
                Runnable delayedTask = new Runnable() {
                    public void run() {
                        synchronized(TaskExecutor.delayedTasks) {
                            TaskExecutor.delayedTasks.remove(r);
                        }

                        TaskExecutor.executeTask(scheduledTask);
                    }
                };
                Runnable replaced;
                synchronized(delayedTasks) {
                    replaced = delayedTasks.put(r, delayedTask);
                }

                // Takes the superseded post off the handler so only the newest delay fires:
                // posting r for 500 ms and then for 200 ms leaves only the 200 ms run.
                if(replaced != null) {
                    getMainHandler().removeCallbacks(replaced);
                }

                postToMainThreadDelayed(delayedTask, delayMillis);
            } else {
                // The immediate path does not touch delayedTasks, so an earlier delayed post of
                // the same runnable still fires.
                executeTask(task);
            }
        }

    }

    /**
     * Tasks arriving after the pool is shut down are dropped. The queuedTasks entry is made before
     * execute so it exists before any worker can start the task and remove it; in the other order
     * a fast worker could remove it first and leave a stale entry.
     */
    private static void executeTask(final BaseTask task) {
        if(task != null && task.action != null) {
            try {
                if(!executor.isShutdown()) {
                    synchronized(queuedTasks) {
                        queuedTasks.put(task.action, task);
                    }

                    executor.execute(task);
                }
            } catch (final Throwable e) {
                if(BasicConfig.getInstance().isDebugMode()) {
                    getMainHandler().post(new Runnable() {
                        public void run() {
                            throw new RuntimeException(getStackTrace(e), e);
                        }
                    });
                }

                LogFacade.logThrowable("YYTaskExecutor execute error two:", e);
            }

        }
    }

    /**
     * Withdraws r from all three waiting places: a pending delayed post, an idle registration and
     * the pool queue. A task whose action has already started keeps running.
     */
    public static void cancel(Runnable r) {
        if(r != null) {
            Runnable removed = null;
            synchronized(delayedTasks) {
                removed = delayedTasks.remove(r);
            }

            if(removed != null) {
                getMainHandler().removeCallbacks(removed);
            }

            removed = null;
            // cancelIdle also removes main-handler posts of r itself, such as one made through
            // postToMainThreadDelayed.
            cancelIdle(r);
            synchronized(queuedTasks) {
                removed = queuedTasks.remove(r);
                // Still under the lock, so no worker can start, recycle and hand this task to
                // another caller before it leaves the queue.
                if(removed != null) {
                    try {
                        if(executor != null) {
                            // Removal works because the queued element is the same BaseTask
                            // instance stored in queuedTasks.
                            executor.remove(removed);
                        }
                    } catch (Throwable e) {
                        Log.e("YYTaskExecutor", " error ignore: " + e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Each call returns an independent queue; ordering holds only among tasks posted to the same
     * instance.
     */
    public static ManagedScheduler newSerialScheduler() {
        return new TaskExecutor.SerialExecutor();
    }

    /**
     * Runs r on the main thread, not on the pool.
     */
    public static void postToMainThreadDelayed(Runnable r, long delayMillis) {
        if(r != null) {
            getMainHandler().postDelayed(r, delayMillis);
        }
    }

    /**
     * A second call with the same runnable replaces its map entry, so cancel and cancelIdle then
     * reach only the newest registration.
     */
    public static void executeOnIdle(Runnable r) {
        TaskExecutor.IdleHandlerTask idleTask = new TaskExecutor.IdleHandlerTask(r);
        synchronized(idleTasks) {
            idleTasks.put(r, idleTask);
        }

        // Throws an Error if the main message queue could not be read by reflection.
        idleTask.schedule();
    }

    public static void cancelIdle(Runnable r) {
        if(r != null) {
            getMainHandler().removeCallbacks(r);
            IdleHandlerTask idleTask;
            synchronized(idleTasks) {
                idleTask = idleTasks.remove(r);
            }
            if(idleTask != null) {
                idleTask.cancel();
            }
        }

    }

    /**
     * Compares the calling thread with the main looper's thread, cached after the first call.
     */
    public static boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        if(mainThread == null) {
            Looper mainLooper = Looper.getMainLooper();
            if(mainLooper != null) {
                mainThread = mainLooper.getThread();
            }
        }

        return mainThread == currentThread;
    }

    /**
     * Created on first use and bound to the main looper, so every post through it runs on the main
     * thread.
     */
    private static NamedHandler getMainHandler() {
        if(mainHandler == null) {
            mainHandler = new NamedHandler("MainThreadHandler + " + 8, Looper.getMainLooper());
        }

        return mainHandler;
    }

    private static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    static {
        // For example, a 4-core device gets 10 core and 30 max threads, an 8-core device 15 and
        // 40.
        corePoolSize = CpuCoreUtil.getCpuCount() > 4?15:10;
        maxPoolSize = CpuCoreUtil.getCpuCount() > 4?40:30;

        // Debug builds rethrow throwables surfaced through afterExecute; other builds only log
        // them.
        executor = new FifoPriorityThreadPoolExecutor(corePoolSize, maxPoolSize, BasicConfig.getInstance().isDebugMode()? FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.THROW: FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG);
        delayedTasks = new HashMap();
        queuedTasks = new HashMap();
        idleTasks = new HashMap();
        mainThread = null;
    }

    /**
     * Runs one runnable once on the main thread, at the first idle moment or on the timeout,
     * whichever comes first; each path cancels the other before running the task.
     */
    private static class IdleHandlerTask implements MessageQueue.IdleHandler {
        /**
         * Read from the main looper's mQueue field by reflection; null if that read fails, in
         * which case schedule throws and cancel does nothing.
         */
        private static final MessageQueue mainQueue;
        private static final Handler handler;
        // Runs the task anyway if the main thread has not become idle within 10 seconds.
        private final Runnable timeoutTask = new Runnable() {
            public void run() {
                if(TaskExecutor.IdleHandlerTask.mainQueue != null) {
                    TaskExecutor.IdleHandlerTask.mainQueue.removeIdleHandler(IdleHandlerTask.this);
                }

                IdleHandlerTask.this.task.run();
                synchronized(TaskExecutor.idleTasks) {
                    TaskExecutor.idleTasks.remove(IdleHandlerTask.this.task);
                }
            }
        };
        private Runnable task;

        IdleHandlerTask(Runnable task) {
            this.task = task;
        }

        public boolean queueIdle() {
            // Dropping the timeout first keeps the task from running a second time.
            handler.removeCallbacks(this.timeoutTask);
            this.task.run();
            synchronized(TaskExecutor.idleTasks) {
                TaskExecutor.idleTasks.remove(this.task);
            }

            // Returning false tells the MessageQueue to drop this idle handler after this single
            // call.
            return false;
        }

        public void schedule() {
            if(mainQueue == null) {
                throw new Error("CustomIdelHandler main thread queue is null!");
            } else {
                // The timeout is posted before registering, so the task runs even if the queue
                // never goes idle.
                handler.postDelayed(this.timeoutTask, 10000L);
                mainQueue.addIdleHandler(this);
            }
        }

        public void cancel() {
            if(mainQueue != null) {
                mainQueue.removeIdleHandler(this);
                handler.removeCallbacks(this.timeoutTask);
            }

        }

        static {
            mainQueue = (MessageQueue)ReflectionHelper.getFieldValue(Looper.getMainLooper(), "mQueue");
            handler = new NamedHandler("IdleHandler", Looper.getMainLooper());
        }
    }

    // Runs the posted tasks one after another on the shared executor.
    private static class SerialExecutor implements ManagedScheduler {
        /**
         * Holds the caller runnables in posting order; wrappers maps each to the DelayedTask that
         * will run it.
         */
        private ArrayList<Runnable> queue;
        private ArrayMap<Runnable, TaskExecutor.DelayedTask> wrappers;
        /**
         * True from dispatch until the dispatched wrapper finishes, so at most one wrapper per
         * instance is in flight.
         */
        private boolean running;
        // The wrapper runNext handed on last; until it starts, it is still in wrappers.
        private TaskExecutor.DelayedTask dispatched;

        private SerialExecutor() {
            this.queue = new ArrayList();
            this.wrappers = new ArrayMap();
            this.running = false;
        }

        /**
         * Takes the head of the queue, marks it running under the lock, then hands it to
         * executeWithCallback outside the lock. The wrapper itself is the runnable passed on, so
         * TaskExecutor's maps key on the wrapper, which is why cancel passes the wrapper to
         * TaskExecutor.cancel.
         */
        private void runNext() {
            TaskExecutor.DelayedTask r = null;
            synchronized(this) {
                if(this.running) {
                    return;
                }

                if(!this.running && this.queue.size() > 0) {
                    r = this.wrappers.get(this.queue.get(0));
                    this.running = true;
                    this.dispatched = r;
                }
            }

            if(r != null) {
                // The delay starts counting when the task reaches the head, not when it was
                // posted: posting A with 0 ms and then B with 500 ms starts B 500 ms after A
                // finishes. The callback is null here because the wrapper posts its own.
                TaskExecutor.executeWithCallback(r, null, r.delayMillis, r.priority);
            }

        }

        @Override
        public void postDelayed(Runnable r, long delayMillis) {
            this.postDelayedWithPriority(r, delayMillis, Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        public void postDelayedWithPriority(Runnable r, long delayMillis, int priority) {
            this.postWithCallbackAndPriority(r, null, delayMillis, priority);
        }

        @Override
        public void postDelayedWithCallback(Runnable r, Runnable callback, long delayMillis) {
            this.postWithCallbackAndPriority(r, callback, delayMillis, Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        public void postWithCallbackAndPriority(final Runnable r, final Runnable callback, long delayMillis, int priority) {
            if(r != null) {
                DelayedTask wrapper = new TaskExecutor.DelayedTask() {
                    public void run() {
                        synchronized(SerialExecutor.this) {
                            // The wrapper removes its entries as it starts, so a cancel from now
                            // on finds nothing and leaves it running.
                            SerialExecutor.this.queue.remove(this.action);
                            SerialExecutor.this.wrappers.remove(this.action);
                        }

                        try {
                            this.action.run();
                            if(this.callback != null) {
                                TaskExecutor.getMainHandler().post(this.callback);
                            }
                        } finally {
                            synchronized(SerialExecutor.this) {
                                // Cleared also when the action throws, so the next task can start.
                                SerialExecutor.this.running = false;
                            }

                            SerialExecutor.this.runNext();
                        }
                    }
                };
                wrapper.action = r;
                wrapper.callback = callback;
                wrapper.delayMillis = delayMillis;
                wrapper.priority = priority;
                synchronized(this) {
                    // Posting the same runnable again moves it to the tail and replaces its
                    // wrapper.
                    this.queue.remove(r);
                    this.queue.add(r);
                    this.wrappers.put(r, wrapper);
                }

                // Starts the new task at once if nothing is in flight; otherwise it waits for the
                // running wrapper's finally block.
                this.runNext();
            }
        }

        @Override
        public void cancel(Runnable r) {
            if(r != null) {
                TaskExecutor.BaseTask wrapper = null;
                synchronized(this) {
                    this.queue.remove(r);
                    wrapper = this.wrappers.remove(r);
                    if(wrapper != null && wrapper == this.dispatched) {
                        // Handed on but not started: it will not run to clear the flag.
                        this.running = false;
                    }
                }

                if(wrapper != null) {
                    TaskExecutor.cancel(wrapper);
                }

                // Moves on to the next waiting task, which matters when the cancelled one was in
                // flight.
                this.runNext();

            }
        }
    }

    /**
     * Adds the delay SerialExecutor applies when it dispatches a wrapper.
     */
    private static abstract class DelayedTask extends TaskExecutor.BaseTask {
        long delayMillis;

        private DelayedTask() {
			super();
        }
    }

    // Base for pooled tasks; instances are recycled into a free list of up to 100 entries.
    private static abstract class BaseTask implements Prioritized, Comparable, Runnable {
        Runnable action;
        Runnable callback;
        int priority;
        private static BaseTask pool = null;
        private static int poolSize = 0;
        private static final Object poolLock = new Object();
        private BaseTask nextInPool;

        /**
         * Same ordering as PriorityFutureTask but without a sequence tie-break, so
         * PriorityBlockingQueue gives no fixed order among BaseTasks of equal priority.
         */
        public int compareTo(Object another) {
            return this.comparePriority((Prioritized)another);
        }

        public int getPriority() {
            return this.priority;
        }

        /**
         * equals stays identity-based, so this hash only groups tasks by priority; map lookups
         * keyed by a task still match that one instance.
         */
        public int hashCode() {
            return this.priority;
        }

        public int comparePriority(Prioritized other) {
            return other.getPriority() - this.priority;
        }

        private void clearFields() {
            this.action = null;
            this.callback = null;
            this.priority = Process.THREAD_PRIORITY_BACKGROUND;
        }

        public BaseTask() {
        }

        /**
         * Pops the head of the singly linked free list; returns null when it is empty so the
         * caller builds a new task.
         */
        public static TaskExecutor.BaseTask obtain() {
            synchronized(poolLock) {
                if(pool != null) {
                    TaskExecutor.BaseTask task = pool;
                    pool = task.nextInPool;
                    task.nextInPool = null;
                    --poolSize;
                    return task;
                } else {
                    return null;
                }
            }
        }

        /**
         * Fields are cleared first so a pooled task holds no reference to the caller's runnable or
         * callback; once 100 tasks are pooled, further ones are left for garbage collection.
         */
        void recycle() {
            this.clearFields();
            synchronized(poolLock) {
                if(poolSize < 100) {
                    this.nextInPool = pool;
                    pool = this;
                    ++poolSize;
                }

            }
        }
    }

    public abstract static class AbstractRunnable implements Runnable {
        public AbstractRunnable() {
        }
    }
}
