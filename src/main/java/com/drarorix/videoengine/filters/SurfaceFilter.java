/*
 * Turns surface changes into sizes through updateSize, a destroyed surface giving 0x0. Each frame
 * is offered to the session's screenshot capture with the frame's texture attached to a
 * framebuffer. This filter makes that framebuffer lazily on the GL thread and deletes it in
 * deInit.
 */
package com.drarorix.videoengine.filters;

import android.opengl.GLES20;

import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.model.SurfaceInfo;
import com.drarorix.videoengine.screenshot.ScreenshotCapture;

/**
 * The display end of the graph: keeps the display's size (updateSize) and the encode size
 * (setOutputSize), and gives each frame, bound as the framebuffer, to the session's screenshot
 * capture.
 */
public class SurfaceFilter extends BaseFilter {
    private final EngineContext engine;
    /**
     * GL framebuffer name; 0 means none has been made yet.
     */
    private int framebuffer;

    public SurfaceFilter(EngineContext engine) {
        this.engine = engine;
    }

    public void onSurfaceChanged(SurfaceInfo surfaceInfo) {
        // A null info leaves the size as it was.
        if (surfaceInfo != null) {
            setViewport(surfaceInfo.width, surfaceInfo.height);
        }
    }

    public void onSurfaceDestroyed() {
        setViewport(0, 0);
    }

    public void setViewport(int width, int height) {
        updateSize(width, height, true);
    }

    @Override
    public boolean onFrame(MediaSample sample, Object inputer) {
        ScreenshotCapture capture = engine.getScreenshotCapture();
        if (capture == null) {
            // Without a capture the frame is refused and no GL work is done, so no framebuffer is
            // made.
            return false;
        }
        if (framebuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaches the sample's own texture as colour attachment 0, so the capture reads the
        // frame's pixels from the bound framebuffer.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, sample.textureTarget,
                sample.textureId, 0);
        capture.processMediaSample(sample);
        // Rebinds the default framebuffer, so later drawing does not land in the sample's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return true;
    }

    @Override
    public void deInit() {
        if (framebuffer != 0) {
            // Reset to 0 so a later frame makes a new framebuffer and a second deInit deletes
            // nothing.
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
    }
}
