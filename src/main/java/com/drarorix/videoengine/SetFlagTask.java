/*
 * Runnable that passes its flag field to CameraInterface.setFlag, then counts down the latch so
 * the caller resumes.
 */
package com.drarorix.videoengine;

import java.util.concurrent.CountDownLatch;

class SetFlagTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    boolean flag;

    @Override
    public void run() {
        controller.cameraInterface.setFlag(flag);
        latch.countDown();
    }
}
