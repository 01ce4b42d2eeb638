/*
 * Runnable that releases the camera by calling stopPreview, the same call StopPreviewTask makes,
 * then counts down the latch for the waiting caller.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class ReleaseCameraTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;

    @Override
    public void run() {
        Log2.info(this, "[Camera]releaseCamera....");

        controller.cameraInterface.stopPreview();
        latch.countDown();
    }
}
