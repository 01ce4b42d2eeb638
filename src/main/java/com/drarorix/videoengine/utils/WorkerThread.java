/*
 * A HandlerThread that starts itself in the constructor and keeps one Handler on its looper, so
 * work posted through post() or getHandler() runs in order on this thread.
 */
package com.drarorix.videoengine.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A session's worker: runs the posted work in order, off the caller's and the render thread. It
 * starts when made; after quit() it drops what is posted.
 */
public class WorkerThread extends HandlerThread {
    private final Handler handler;

    public WorkerThread(String name) {
        super(name);
        // Must come before getLooper(), which waits until the started thread has made its looper.
        start();
        handler = new Handler(getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }
}
