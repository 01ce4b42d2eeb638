/*
 * Runnable that writes the current camera facing into result[0] before counting down the latch, so
 * an awaiting caller can read it afterward.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class QueryFacingTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    CameraUtils.CameraFacing[] result;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.getCameraFacing();
        latch.countDown();
    }
}
