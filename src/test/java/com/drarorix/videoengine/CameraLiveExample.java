/*
 * run registers a fake front camera and encoder, builds callbacks that print and count down two
 * latches, then configures and starts a VideoLiveSession. It drives frames by hand until three
 * frames are encoded and one screenshot has arrived, or the loop gives up, and ends by stopping
 * the encoder and releasing the session.
 */
package com.drarorix.videoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;

import com.drarorix.videoengine.base.VideoEncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.screenshot.ScreenshotCapture;
import com.drarorix.videoengine.screenshot.ScreenshotListener;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Example of the camera live engine, run in Robolectric: mvn -B -ntp test -Dtest=CameraLiveExample
 * <p>
 * It starts a VideoLiveSession's preview and encoder, sets a beauty level and reads it back,
 * receives encoded frames and takes a screenshot, printing what it gets. Robolectric has no camera
 * or codec of its own, so the example gives it a front camera and an H.264 encoder that makes 100
 * bytes a frame, and announces the camera's frames as a device's camera would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveExample {

    @Test
    public void run() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as facing front.
        ShadowCamera.addCameraInfo(0, front);
        // The input buffer fits one 320x240 4:2:0 frame, 320 * 240 * 3 / 2 = 115,200 bytes,
        // matching the encoder config below.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 100,
                (in, out) -> out.put(new byte[100])));

        Context context = RuntimeEnvironment.getApplication();
        // Three encoded frames and one screenshot are what the loop waits for.
        CountDownLatch encoded = new CountDownLatch(3);
        CountDownLatch shot = new CountDownLatch(1);
        EncodeCallback callback = new EncodeCallback() {
            @Override public void onEncodeStat(int statCode, int statMsg) { System.out.println("encoder state " + statCode); }
            @Override public void onEncodeResolution(int width, int height) { System.out.println("encoding " + width + "x" + height); }
            @Override public void onEncodeFirstFrame() { System.out.println("first encoded frame"); }
            @Override public void onEncodeEncParam(String params) { }
            @Override public void onEncoderSwitch() { }
            @Override
            public void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType type) {
                System.out.println("encoded frame: " + size + " bytes, " + type);
                encoded.countDown();
            }
        };
        ScreenshotListener screenshotListener = new ScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap bitmap) {
                System.out.println("screenshot: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                shot.countDown();
            }

            @Override
            public void onScreenshotError(Throwable throwable) {
                System.out.println("screenshot failed: " + throwable);
            }
        };

        VideoLiveSession session = new VideoLiveSession(context);
        // The callback is set before the encoder is configured and started, so the first encoded
        // frame is already reported to it.
        session.setEncodeCallback(callback);
        session.setEncoderConfig(new VideoEncoderConfig(320, 240, 30, 800000, VideoEncoderType.HARD_ENCODER_H264, null));
        // The preview runs at the encoder's size and frame rate.
        session.startPreview(320, 240, 30, null);
        session.startEncoder();
        session.setFilter(FilterType.BeautyFace);
        session.setBeautyLevel(0.6f);
        ScreenshotCapture capture = new ScreenshotCapture(context);
        // Requested before the capture is given to the session; the loop keeps running until shot
        // counts down.
        capture.takeScreenshot(screenshotListener);
        session.setScreenshotCapture(capture);

        // At most 200 rounds of 30 ms, about six seconds; it ends early once both latches reach
        // zero, and nothing fails if they never do.
        for (int i = 0; i < 200 && (encoded.getCount() > 0 || shot.getCount() > 0); i++) {
            // Rounds in which the filter has no texture yet just wait.
            SurfaceTexture texture = session.cameraFilter.getSurfaceTexture();
            if (texture != null) {
                session.cameraFilter.onFrameAvailable(texture);
            }
            Thread.sleep(30);
        }
        // Printed after the loop, so it shows the level the session reports back.
        System.out.println("beauty level: " + session.getBeautyLevel());
        // The encoder is stopped first, then the session is released.
        session.stopEncoder();
        session.stopAndRelease();
        session.release();
    }
}
