/*
 * Each frame callback arrives on another thread and is reposted to the engine's render thread.
 * There, drawFrame attaches the current texture to a fresh GL name when needed and latches the
 * newest image. It then wraps the image in a pooled MediaSample, with the texture's timestamp and
 * transform, and dispatches it. A callback from a texture that reset has replaced is dropped.
 */
package com.drarorix.videoengine.filters;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.model.MediaSamplePool;
import com.drarorix.videoengine.utils.Clock;

/**
 * The camera source: the SurfaceTexture the camera previews into. Each frame the camera announces
 * is taken on the render thread and passed on as an external OES texture of the preview's size,
 * unless the session is paused.
 */
public class CameraFilter extends BaseFilter implements SurfaceTexture.OnFrameAvailableListener {
    private final EngineContext engine;
    private volatile SurfaceTexture surfaceTexture;
    /** The texture that textureId is attached to. */
    private SurfaceTexture attached;
    /**
     * The GL name of the OES texture, or 0 while none is held.
     */
    private int textureId;

    public CameraFilter(EngineContext engine) {
        this.engine = engine;
    }

    /**
     * A new SurfaceTexture for the camera; it is attached to the GL context at its first frame.
     */
    public void reset() {
        SurfaceTexture old = surfaceTexture;
        // The old texture is released after the swap, so a callback still in flight for it fails
        // drawFrame's identity check.
        surfaceTexture = new SurfaceTexture(false);
        if (old != null) {
            old.release();
        }
    }

    public EngineContext getEngineContext() {
        return engine;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture texture) {
        engine.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                drawFrame(texture);
            }
        });
    }

    private void drawFrame(SurfaceTexture texture) {
        // Drops frames from a texture that reset has since replaced.
        if (texture != surfaceTexture) {
            return;
        }
        if (attached != texture) {
            // A newly made texture needs its own GL name, so the previous name is deleted before a
            // new one is generated and attached.
            int[] ids = {textureId};
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, ids, 0);
            }
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            texture.attachToGLContext(textureId);
            attached = texture;
        }
        // Latched before the pause check, so the camera's frames are still consumed while the
        // session is paused.
        texture.updateTexImage();
        if (engine.isPaused()) {
            return;
        }
        MediaSample sample = MediaSamplePool.getInstance().obtain();
        sample.width = engine.getPreviewSize().getWidth();
        sample.height = engine.getPreviewSize().getHeight();
        // SurfaceTexture timestamps are in nanoseconds; captureTime comes from Clock.now()
        // instead.
        sample.pts = texture.getTimestamp();
        sample.captureTime = Clock.now();
        texture.getTransformMatrix(sample.transformMatrix);
        sample.textureId = textureId;
        sample.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        dispatchFrame(sample);
        // The sample is released right after dispatch, so consumers hold it only for the length of
        // their call.
        sample.release();
    }

    @Override
    public void deInit() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            // Resetting to 0 keeps a second deInit from deleting the name again.
            textureId = 0;
        }
    }
}
