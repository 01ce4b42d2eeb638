/*
 * Runnable that writes queryInt() into result[0] and then counts down the latch, handing the value
 * to the thread awaiting it.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class QueryIntTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    int[] result;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.queryInt();
        latch.countDown();
    }
}
