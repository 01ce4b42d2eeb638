/*
 * Ties a screen-capture filter to the encoder on one engine's render thread. Setters store values
 * in volatile fields from any thread. Anything that touches GL or the codec is posted to the
 * render thread, where runnables run in posting order, so start()'s setup always comes before a
 * later notifyVirtualDisplayReady() or restart. The surface field is read and written only inside
 * those runnables.
 */
package com.drarorix.videoengine.screen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.drarorix.videoengine.EncodeCallback;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.filters.EngineContext;
import com.drarorix.videoengine.filters.ScreenCaptureFilter;
import com.drarorix.videoengine.model.FrameSize;
import com.drarorix.videoengine.utils.Log2;

/**
 * Screen capture and encoding. start() makes a Surface and hands it to the SurfaceCallback, whose
 * owner mirrors the screen into it and then calls notifyVirtualDisplayReady(); from then on each
 * captured frame is encoded and given to the EncodeCallback. The work runs on the session's render
 * thread.
 */
public class ScreenLiveSession {
    private final EngineContext engine;
    private final ScreenCaptureFilter captureFilter;
    private final ScreenEncoder encoder = new ScreenEncoder();
    private volatile SurfaceCallback surfaceCallback;
    private volatile EncodeCallback encodeCallback;
    private volatile EncoderConfig encoderConfig;
    private volatile boolean landScape = false;
    private volatile boolean started = false;
    private Surface surface;

    public ScreenLiveSession(Context context) {
        engine = new EngineContext(context);
        captureFilter = new ScreenCaptureFilter(engine);
    }

    /**
     * Size of the captured screen; while running, the capture surface takes the new size.
     */
    public void setResolution(final int width, final int height) {
        // Capture and surface size get the same width and height, tagged with the current
        // landScape orientation.
        FrameSize size = new FrameSize(width, height, orientation());
        engine.setCaptureSize(size);
        engine.setSurfaceSize(size);
        if (started) {
            engine.getRenderThread().post(new Runnable() {
                @Override
                public void run() {
                    // captureFilter.surfaceTexture is read on the render thread, and the resize is
                    // skipped while it is null.
                    SurfaceTexture texture = captureFilter.surfaceTexture;
                    if (texture != null) {
                        texture.setDefaultBufferSize(width, height);
                    }
                }
            });
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    public void setEncodeCallback(EncodeCallback callback) {
        encodeCallback = callback;
    }

    /**
     * While running, the encoder restarts with the new config.
     */
    public void setEncoderConfig(final EncoderConfig config) {
        encoderConfig = config;
        if (config != null) {
            // fps and size are copied into the engine's VideoConfig even while stopped; a null
            // config leaves it unchanged.
            engine.getVideoConfig().fps = config.fps;
            engine.getVideoConfig().setVideoSize(config.width, config.height);
        }
        if (started) {
            engine.getRenderThread().post(new Runnable() {
                @Override
                public void run() {
                    // The restart uses the config passed here, but the callback is whatever is
                    // current when the runnable runs.
                    encoder.stop();
                    encoder.start(config, encodeCallback);
                }
            });
        }
    }

    public void setLandScape(boolean isLandScape) {
        landScape = isLandScape;
        FrameSize size = engine.getCaptureSize();
        // Only the surface size takes the new orientation; the capture size keeps the orientation
        // it was set with.
        engine.setSurfaceSize(new FrameSize(size.getWidth(), size.getHeight(), orientation()));
    }

    public void start() {
        if (started) {
            return;
        }
        // Set before the render-thread work is queued, so a second start() returns at once.
        started = true;
        Log2.info(this, "start");
        engine.startRenderThread();
        engine.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                // The encoder starts first. Even if it fails, the capture surface is still made
                // and handed out, and onFrame then returns false for each frame once the encoder
                // is a consumer.
                encoder.start(encoderConfig, encodeCallback);
                // captureFilter.init() supplies the SurfaceTexture that the capture Surface wraps.
                surface = new Surface(captureFilter.init());
                SurfaceCallback callback = surfaceCallback;
                if (callback != null) {
                    callback.surfaceCreated(surface);
                }
            }
        });
    }

    /**
     * Frames reach the encoder only once the screen is drawn into the surface.
     */
    public void notifyVirtualDisplayReady() {
        engine.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                // Posted after start()'s runnable, so the encoder has already been started when it
                // becomes a consumer.
                captureFilter.addConsumer(encoder);
            }
        });
    }

    public void setBitrate(final int bitrate) {
        // Posted even when stopped; ScreenEncoder.setBitrate ignores the call while no codec runs.
        engine.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                encoder.setBitrate(bitrate);
            }
        });
    }

    /**
     * Called from another thread, it returns once capture and encoding have ended.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        Log2.info(this, "stop");
        engine.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                // Consumers are cleared first, so no frame reaches the encoder while it is being
                // stopped.
                captureFilter.clearConsumers();
                captureFilter.deInit();
                encoder.stop();
                if (surface != null) {
                    SurfaceCallback callback = surfaceCallback;
                    if (callback != null) {
                        // The owner gets surfaceDestroyed before the surface is released, so it
                        // can stop mirroring into it.
                        callback.surfaceDestroyed(surface);
                    }
                    surface.release();
                    surface = null;
                }
            }
        });
        // Runs on the calling thread after the teardown has been posted.
        engine.release();
    }

    private int orientation() {
        return landScape ? FrameSize.ORIENTATION_LANDSCAPE : FrameSize.ORIENTATION_PORTRAIT;
    }
}
