package com.drarorix.videoengine.filters;

import android.content.Context;

import com.drarorix.videoengine.model.FrameSize;
import com.drarorix.videoengine.model.VideoConfig;
import com.drarorix.videoengine.render.RenderThread;

/**
 * What the filters of one session share: the render thread, the sizes and the video settings.
 */
public class EngineContext {
    private final Context context;
    private RenderThread renderThread = new RenderThread("EngineRender");
    private volatile FrameSize captureSize = new FrameSize(0, 0, FrameSize.ORIENTATION_PORTRAIT);
    private volatile FrameSize surfaceSize = captureSize;
    private final VideoConfig videoConfig = new VideoConfig();

    public EngineContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public RenderThread getRenderThread() {
        return renderThread;
    }

    /**
     * Starts the render thread, a fresh one if an earlier one was stopped.
     */
    public void startRenderThread() {
        if (renderThread.getState() != Thread.State.NEW) {
            renderThread = new RenderThread("EngineRender");
        }
        renderThread.startAndWait();
    }

    public void stopRenderThread() {
        renderThread.quitAndWait();
    }

    /** Size of the frames the source produces. */
    public FrameSize getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(FrameSize size) {
        captureSize = size;
    }

    /** Size of the surface the frames are drawn into, and its orientation. */
    public FrameSize getSurfaceSize() {
        return surfaceSize;
    }

    public void setSurfaceSize(FrameSize size) {
        surfaceSize = size;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }
}
