/*
 * Runnable that fetches the CameraInterface preview size as a Camera.Size into result[0], then
 * counts down the latch for the awaiting caller.
 */
package com.drarorix.videoengine;

import android.hardware.Camera;

import java.util.concurrent.CountDownLatch;

class QuerySizeTask implements Runnable {
    Camera.Size[] result;
    CameraController controller;
    CountDownLatch latch;

    @Override
    public void run() {
        result[0] = controller.cameraInterface.getPreviewSize();
        latch.countDown();
    }
}
