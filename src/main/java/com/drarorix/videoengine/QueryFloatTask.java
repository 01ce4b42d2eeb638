/*
 * Runnable that writes queryFloat(index) into result[0] and then counts down the latch; index and
 * a one-element result array must be set before run.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class QueryFloatTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    float[] result;
    int index;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.queryFloat(index);
        latch.countDown();
    }
}
