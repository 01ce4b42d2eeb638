/*
 * Runnable that passes a touch MotionEvent to the CameraInterface's focus-metering handler. It
 * then counts down the latch, so the waiting caller resumes after handling returns.
 */
package com.drarorix.videoengine;

import android.view.MotionEvent;

import com.drarorix.videoengine.utils.Log2;

import java.util.concurrent.CountDownLatch;

class FocusMeteringTask implements Runnable {
    CameraController controller;
    CountDownLatch latch;
    MotionEvent event;

    @Override
    public void run() {
        Log2.info(this, "[Camera]handleFocusMetering....");

        controller.cameraInterface.handleFocusMetering(event);
        latch.countDown();
    }
}
