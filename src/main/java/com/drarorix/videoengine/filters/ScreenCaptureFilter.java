/*
 * Builds on SurfaceTextureCaptureFilter: the constructor copies the engine's Android context into
 * appContext, and init runs the parent's doInit and then returns the surfaceTexture.
 */
package com.drarorix.videoengine.filters;

import android.graphics.SurfaceTexture;

/**
 * The screen capture source: a SurfaceTexture that the screen is mirrored into, sampled at the
 * video frame rate.
 */
public class ScreenCaptureFilter extends SurfaceTextureCaptureFilter {

    public ScreenCaptureFilter(EngineContext engine) {
        super(engine);
        this.appContext = engine.getContext();
    }

    /**
     * On the render thread: makes the texture, starts sampling, and returns the SurfaceTexture
     * whose Surface the screen is drawn into.
     */
    public SurfaceTexture init() {
        doInit();
        return surfaceTexture;
    }
}
