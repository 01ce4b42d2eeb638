/*
 * Runnable that starts the camera preview with the size, fps, facing, mirror flag and resolution
 * mode read from fields set before run. It counts down the latch, so the waiting thread resumes
 * after startPreview returns.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class StartPreviewTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    boolean mirror;
    int width;
    int height;
    int fps;
    CameraUtils.CameraFacing facing;
    CameraInterface.CameraResolutionMode resolutionMode;

    @Override
    public void run() {
        Log2.info(this, "[Camera]startPreview....");

        controller.cameraInterface.startPreview(width, height, fps, facing, mirror, resolutionMode);
        latch.countDown();
    }
}
