/*
 * Runnable that applies a new preview width, height, fps, facing and resolution mode through the
 * controller's CameraInterface. It then counts down a latch, so the thread waiting on it resumes
 * only once the change has returned.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class ChangePreviewParameterTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    int width;
    int height;
    int fps;
    CameraUtils.CameraFacing facing;
    CameraInterface.CameraResolutionMode resolutionMode;

    @Override
    public void run() {
        Log2.info(this, "[Camera]changePreviewParameter....");

        controller.cameraInterface.changePreviewParameter(width, height, fps, facing, resolutionMode);
        latch.countDown();
    }
}
