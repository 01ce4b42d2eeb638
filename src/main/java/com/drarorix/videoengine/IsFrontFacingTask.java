/*
 * Runnable that stores in result[0] whether the current facing is FacingFront, then releases the
 * latch so the caller can read the answer.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class IsFrontFacingTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    boolean[] result;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.getCameraFacing() == CameraUtils.CameraFacing.FacingFront;
        latch.countDown();
    }
}
