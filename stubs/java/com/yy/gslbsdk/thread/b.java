package com.yy.gslbsdk.thread;

/**
 * Stand-in for the HTTP DNS SDK's thread pool (not public), under the name its callers use. Only its nested
 * executor type is called: the SDK hands its tasks to the executor that the app gives it.
 */
public class b {

    /** The executor the app gives the SDK; true when it took the task. */
    public interface c {
        boolean a(Runnable r);
    }
}
