/*
 * Runnable that closes the dual camera through the controller's CameraInterface and then counts
 * down a latch, so a waiter resumes only after the close returns.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class CloseDualCameraTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;

    @Override
    public void run() {
        Log2.info(this, "[Camera]closeDualCamera....");

        controller.cameraInterface.closeDualCamera();
        latch.countDown();
    }
}
