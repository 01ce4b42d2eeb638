/*
 * A Handler whose dispatch catches and logs every Exception and Error from a message's callback or
 * handleMessage, so it does not propagate out of the looper.
 */
package com.duowan.golive.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.golive.common.log.LogFacade;

public class SafeDispatchHandler extends Handler {
    /**
     * Runs on the given looper; the no-argument constructor uses the current thread's looper.
     */
    public SafeDispatchHandler(Looper looper) {
        super(looper);
    }

    public SafeDispatchHandler() {
        super();
    }
    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            LogFacade.logThrowable("SafeDispatchHandler", e.getMessage(), e);
        } catch (Error e) {
            LogFacade.logThrowable("SafeDispatchHandler", e.getMessage(), e);
        }
    }
}
