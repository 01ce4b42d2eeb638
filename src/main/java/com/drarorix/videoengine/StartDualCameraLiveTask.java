/*
 * Runnable that starts dual-camera live capture at the given width, height and fps with a
 * DualCameraConfig, logging the three numbers first. It counts down the latch once the start call
 * has returned.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class StartDualCameraLiveTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    int width;
    int height;
    int fps;
    DualCameraConfig config;

    @Override
    public void run() {
        Log2.info(this, "[Camera]startDualCameraLive....width: "+width+" ,height: "+height+" ,fps: "+fps);

        controller.cameraInterface.startDualCameraLive(width, height, fps, config);
        latch.countDown();
    }
}
