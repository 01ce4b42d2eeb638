/*
 * Runnable that stops the camera preview through the controller's CameraInterface and then counts
 * down the latch for the thread awaiting it.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class StopPreviewTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;

    @Override
    public void run() {
        Log2.info(this, "[Camera]stopPreview....");

        controller.cameraInterface.stopPreview();
        latch.countDown();
    }
}
