/*
 * Runnable that writes queryBool() into result[0] before counting down the latch, so a thread
 * returning from await sees the value.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class QueryBoolTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    boolean[] result;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.queryBool();
        latch.countDown();
    }
}
