/*
 * Drives a camera VideoLiveSession under Robolectric with shadowed cameras and a shadowed AVC
 * encoder. It checks three things: preview plus encoding yields encoded frames and a screenshot;
 * camera textures reach the beauty filter as external OES textures carrying the mirror flag; and a
 * released session ignores later calls. setUp registers two cameras and the encoder, then builds
 * the session with the frame-recording callback and a 16×16 config. Since no real frames arrive,
 * tests call cameraFrame inside await conditions, so every poll also pushes one frame, and each
 * test ends with stopAndRelease followed by release.
 */
package com.drarorix.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;

import com.drarorix.videoengine.base.VideoEncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.filters.EffectFilter;
import com.drarorix.videoengine.gpuimage.BaseFilter;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.gpuimage.custom.BeautyFilter;
import com.drarorix.videoengine.gpuimage.custom.BeautyFilterManager;
import com.drarorix.videoengine.screen.ScreenEncoderTest;
import com.drarorix.videoengine.screenshot.ScreenshotCapture;
import com.drarorix.videoengine.screenshot.ScreenshotListener;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

/** A camera live session previews the camera, encodes its frames with beauty on, mirrors them, and takes a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveSessionTest {
    /**
     * The camera id that setUp marks as front-facing; the first test expects startPreview to open
     * this id.
     */
    private static final int FRONT = 1;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each entry is one encoded frame's byte length. Copy-on-write lists let the callbacks add
     * while the polling test thread reads without the two clashing.
     */
    private final List<Integer> frames = new CopyOnWriteArrayList<>();
    private final List<Bitmap> shots = new CopyOnWriteArrayList<>();
    /**
     * frames passes on only onEncodeFrameData, with data cut to its size, so the recorded length
     * is the encoder's output size.
     */
    private final EncodeCallback callback = ScreenEncoderTest.frames((data, pts, type) -> frames.add(data.length));
    private final ScreenshotListener screenshotListener = new ScreenshotListener() {
        @Override public void onScreenshot(Bitmap bitmap) { shots.add(bitmap); }
        @Override public void onScreenshotError(Throwable throwable) { }
    };
    private VideoLiveSession session;

    @Before
    public void setUp() {
        // Ids 0 and 1 are registered and only id 1 faces front, so an open of id 1 shows the
        // session picked the front camera.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Input is 16*16*3/2 = 384 bytes, one 16×16 YUV 4:2:0 frame; output capacity is 10, and
        // every input yields 10 zero bytes, which is why the first test expects lengths of 10.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16 * 16 * 3 / 2, 10,
                (in, out) -> out.put(new byte[10])));
        session = new VideoLiveSession(context);
        session.setEncodeCallback(callback);
        // The config matches the shadow encoder: 16×16 at 30 fps, 100000 bps, hardware H.264.
        session.setEncoderConfig(new VideoEncoderConfig(16, 16, 30, 100000, VideoEncoderType.HARD_ENCODER_H264, null));
    }

    @Test
    public void previewsTheFrontCameraAndEncodesItsFrames() {
        session.startPreview(16, 16, 30, null);
        session.startEncoder();
        session.setBeautyLevel(0.6f);
        ScreenshotCapture capture = new ScreenshotCapture(context);
        // The shot is requested before the capture is handed to the session and only arrives once
        // frames flow, so shots is polled in the await below.
        capture.takeScreenshot(screenshotListener);
        session.setScreenshotCapture(capture);

        await(() -> ShadowCamera.getLastOpenedCameraId() == FRONT);
        // Robolectric's camera draws nothing: announce its frames as a device's camera would.
        await(() -> cameraFrame() && frames.size() >= 2 && !shots.isEmpty());
        // Only the first two are compared because polling keeps pushing frames and more may have
        // arrived.
        assertEquals(List.of(10, 10), frames.subList(0, 2));
        // The screenshot has the 16-pixel preview width.
        assertEquals(16, shots.get(0).getWidth());
        assertEquals(0.6f, session.getBeautyLevel(), 0);
        session.stopAndRelease();
        session.release();
    }

    @Test
    public void cameraFramesReachTheBeautyFilterAsOesAndMirrored() throws Exception {
        // Reflection reads EffectFilter's private manager so the test can see, and later swap, the
        // filter the session draws with.
        Field managerField = EffectFilter.class.getDeclaredField("manager");
        managerField.setAccessible(true);
        BeautyFilterManager manager = (BeautyFilterManager) managerField.get(session.effectFilter);
        Field target = BaseFilter.class.getDeclaredField("textureTarget");
        target.setAccessible(true);
        List<Boolean> mirrored = new CopyOnWriteArrayList<>();
        List<Integer> targets = new CopyOnWriteArrayList<>();
        // Mirror and filter type are set before preview starts, so the first camera frames already
        // carry them.
        session.setMirror(true);
        session.setFilter(FilterType.BeautyFace);
        session.startPreview(16, 16, 30, null);
        try {
            // The BeautyFace type waits in the manager until a frame is rendered, so frames are
            // pushed on each poll until the filter becomes a BeautyFilter.
            await(() -> cameraFrame() && manager.getFilter() instanceof BeautyFilter);
            // The built filter's private textureTarget must be the external OES target that camera
            // SurfaceTexture textures need.
            assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, target.getInt(manager.getFilter()));
            // GL draws nothing here: a filter that notes the flag and target its draw gets.
            session.session.getRenderThread().post(() -> manager.setFilter(new BaseFilter() {
                @Override
                public void draw(int textureId, FloatBuffer cube, FloatBuffer texture, int target, float[] matrix, boolean mirror) {
                    targets.add(target);
                    mirrored.add(mirror);
                }
            }));
            // Frames keep being pushed until the recording filter has seen at least one draw.
            await(() -> cameraFrame() && !mirrored.isEmpty());
            assertTrue(mirrored.get(0));
            assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, (int) targets.get(0));
        } finally {
            // Released in finally so a failed assertion still stops the camera and encoder
            // threads.
            session.stopAndRelease();
            session.release();
        }
    }

    @Test
    public void aReleasedSessionIgnoresLaterCalls() {
        // 0.3 is set before release; the 0.8 set after must not replace it.
        session.setBeautyLevel(0.3f);
        session.stopAndRelease();
        session.release();

        session.setBeautyLevel(0.8f);
        session.startPreview(16, 16, 30, null);
        session.startEncoder();
        session.setEncoderConfig(new VideoEncoderConfig(32, 32, 30, 100000, VideoEncoderType.HARD_ENCODER_H264, null));
        // After release the camera filter may have no SurfaceTexture, in which case cameraFrame
        // does nothing.
        cameraFrame();
        assertEquals(0.3f, session.getBeautyLevel(), 0);
    }

    /**
     * Always returns true so it can be chained with && inside await conditions purely for its side
     * effect. It pushes nothing until preview has created a SurfaceTexture.
     */
    private boolean cameraFrame() {
        SurfaceTexture texture = session.cameraFilter.getSurfaceTexture();
        if (texture != null) {
            session.cameraFilter.onFrameAvailable(texture);
        }
        return true;
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 10 s have passed with the condition still
     * false; an interrupt becomes an AssertionError.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
