/*
 * Wraps a HandlerThread so that callers can start a worker, wait until it is ready, send it empty
 * messages and stop it, while one Callback hears the events on the worker thread. The calls must
 * come in order: setCallback before start to hear onStart, and waitUntilRun before
 * sendEmptyMessage, because mHandler is only set once the looper is prepared.
 */
package com.drarorix.gamelivesdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * A named worker thread with a message queue. The callback hears onStart on the thread before the
 * first message, each message, and onStop on the thread after the last one.
 */
public class XThread {

    public interface Callback {
        void onStart();
        void onStop();
        void onPause();
        void onResume();
        void handleMessage(Message msg);
    }

    private final HandlerThread mThread;
    /**
     * Opened once onLooperPrepared has built mHandler and run onStart. By the latch's guarantee,
     * whatever onStart set up is visible to a thread returning from waitUntilRun.
     */
    private final CountDownLatch mRunning = new CountDownLatch(1);
    /**
     * Written once on the worker thread and read from callers; volatile publishes it.
     */
    private volatile Handler mHandler = null;
    /**
     * Read fresh at every event. A callback set after start hears later messages, but it misses
     * onStart if the looper was already prepared.
     */
    private volatile Callback mCallback = null;

    public XThread(String name) {
        mThread = new HandlerThread(name) {
            @Override
            protected void onLooperPrepared() {
                // Created on the worker thread and bound to its looper, so handleMessage runs
                // there.
                mHandler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        XThread.Callback callback = mCallback;
                        if (callback != null) {
                            callback.handleMessage(msg);
                        }
                    }
                };
                // A message can be queued as soon as mHandler is set, but the loop starts only
                // after this method returns, so no message is handled before onStart.
                XThread.Callback callback = mCallback;
                if (callback != null) {
                    callback.onStart();
                }
                mRunning.countDown();
            }

            @Override
            public void run() {
                // super.run() returns only when the looper has quit, so onStop runs on the worker
                // thread after the last message.
                super.run();
                XThread.Callback callback = mCallback;
                if (callback != null) {
                    callback.onStop();
                }
            }
        };
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        mThread.start();
    }

    /**
     * Blocks until the thread has started and can take messages.
     */
    public void waitUntilRun() {
        // An interrupt doesn't end the wait. It is remembered and restored once the latch opens,
        // so the caller still sees its interrupt status.
        boolean interrupted = false;
        while (true) {
            try {
                mRunning.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A message sent before the thread runs, or after stop, is dropped.
     */
    public boolean sendEmptyMessage(int what) {
        Handler handler = mHandler;
        return handler != null && handler.sendEmptyMessage(what);
    }

    public void clearMessageQueue() {
        Handler handler = mHandler;
        if (handler != null) {
            // Passing null removes every pending callback and message of this handler; a message
            // already being handled is not stopped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The messages already queued are handled first. Called from another thread, it returns once
     * the thread has ended.
     */
    public void stop() {
        mThread.quitSafely();
        // A thread joining itself would wait forever. Called from the worker thread, for example
        // inside handleMessage, stop therefore only asks the looper to quit and returns.
        if (Thread.currentThread() != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // On interrupt, the flag is restored and stop returns without waiting for the
                // thread to end.
                Thread.currentThread().interrupt();
            }
        }
    }
}
