/*
 * A thread pool whose work queue is a PriorityBlockingQueue, so waiting tasks are taken by
 * priority rather than arrival. newTaskFor wraps each runnable handed to submit() in a
 * PriorityFutureTask stamped with the next value of an atomic counter, which breaks ties so equal
 * priorities run in submission order. Because FutureTask captures exceptions, afterExecute calls
 * get() on each finished future to surface them and passes them to the configured
 * UncaughtThrowableStrategy.
 */
package com.duowan.golive.common.log.taskexecutor;

import android.os.Process;

import com.duowan.golive.common.log.LogFacade;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {
    private final AtomicInteger taskSequence = new AtomicInteger();
    private final UncaughtThrowableStrategy strategy;

    /**
     * IGNORE drops the throwable, LOG writes it through LogFacade, and THROW runs the empty base
     * handler and then rethrows it wrapped in a RuntimeException, which escapes afterExecute on
     * the worker thread.
     */
    public static enum UncaughtThrowableStrategy {
        IGNORE,
        LOG{
            protected void handle(Throwable t) {
                LogFacade.logThrowable("YYThreadPoolExecutor", "Request threw uncaught throwable", t, new Object[0]);
            }
        },
        THROW{
            protected void handle(Throwable t) {
                super.handle(t);
                throw new RuntimeException(t);
            }
        };

        private UncaughtThrowableStrategy() {
        }

        protected void handle(Throwable t) {
        }
    }

    public FifoPriorityThreadPoolExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit, ThreadFactory threadFactory, UncaughtThrowableStrategy strategy) {
        // PriorityBlockingQueue orders its elements by compareTo, so anything passed straight to
        // execute() must itself be Comparable, as TaskExecutor's BaseTask is.
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, new PriorityBlockingQueue(), threadFactory);
        this.strategy = strategy;
    }

    public FifoPriorityThreadPoolExecutor(int corePoolSize, int maxPoolSize, UncaughtThrowableStrategy strategy) {
        // Defaults to a 30-second keep-alive and sodaTask-named background threads.
        this(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, new NamedThreadFactory(), strategy);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // getAndIncrement gives each wrapped task a unique ascending sequence, the tie-breaker in
        // comparePriority.
        return new PriorityFutureTask<>(runnable, value, this.taskSequence.getAndIncrement());
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // A non-null t means the runnable itself threw; a FutureTask stores its failure instead,
        // so t is null and get() is needed to reach it.
        if(t == null && r instanceof Future) {
            Future future = (Future)r;
            // Cancelled futures are skipped because get() on them throws CancellationException,
            // which is not caught here.
            if(future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    this.strategy.handle(e);
                } catch (ExecutionException e) {
                    this.strategy.handle(e);
                }

            }
        }
    }

    // Orders tasks by priority first, then by submission order.
    static class PriorityFutureTask<T> extends FutureTask<T> implements Prioritized, Comparable {
        /**
         * Read once at construction, so later changes to the runnable's priority do not reorder a
         * queued task.
         */
        private final int priority;
        private final int sequence;

        public int compareTo(Object another) {
            return this.comparePriority((Prioritized)another);
        }

        PriorityFutureTask(Runnable runnable, T result, int sequence) {
            super(runnable, result);
            if(runnable instanceof Prioritized) {
                this.priority = ((Prioritized)runnable).getPriority();
            } else {
                this.priority = Process.THREAD_PRIORITY_BACKGROUND;
            }

            this.sequence = sequence;
        }

        public boolean equals(Object obj) {
            if(obj instanceof PriorityFutureTask) {
                PriorityFutureTask other = (PriorityFutureTask)obj;
                return this.sequence == other.sequence && this.priority == other.priority;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return this.priority * 31 + this.sequence;
        }

        public int comparePriority(Prioritized other) {
            // A larger priority number sorts first: this 10 against other 0 gives -10, so this is
            // taken earlier. On a tie, sequences 3 and 5 give -2, so the task submitted first runs
            // first.
            int result = other.getPriority() - this.priority;
            return result != 0?result:(!(other instanceof PriorityFutureTask)?result:this.sequence - ((PriorityFutureTask)other).sequence);
        }

        public int getPriority() {
            return this.priority;
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {
        int threadNumber = 0;

        public NamedThreadFactory() {
        }

        public Thread newThread(Runnable r) {
            final String name = "sodaTask-thread-" + this.threadNumber;
            Thread t = new Thread(r, name) {
                public void run() {
                    // Each pool thread lowers itself to background priority before the worker loop
                    // starts, whatever priority its creator had.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
            // Threads are named sodaTask-thread-0, sodaTask-thread-1 and so on.
            ++this.threadNumber;
            return t;
        }
    }
}
