/*
 * Holds the state that one session's filters share and read while frames flow. The render thread
 * exists from construction but is started only by startRenderThread, and a stopped one is
 * replaced, so callers must ask getRenderThread each time rather than keep the thread. The worker
 * thread is made lazily. The sizes are swapped as whole FrameSize values through volatile fields.
 * The encode params, output params and stats are final objects that are shared by reference and
 * changed in place.
 */
package com.drarorix.videoengine.filters;

import android.content.Context;

import com.drarorix.videoengine.CameraInterface;
import com.drarorix.videoengine.RenderListener;
import com.drarorix.videoengine.background.Background;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.base.TextureBuffer;
import com.drarorix.videoengine.callback.FilterHostCallback;
import com.drarorix.videoengine.gpuimage.adapter.GpuImageAdapter;
import com.drarorix.videoengine.inteligence.texture.DynamicTexture;
import com.drarorix.videoengine.model.EncodeStats;
import com.drarorix.videoengine.model.FrameSize;
import com.drarorix.videoengine.model.VideoConfig;
import com.drarorix.videoengine.render.RenderContext;
import com.drarorix.videoengine.render.RenderThread;
import com.drarorix.videoengine.screenshot.ScreenshotCapture;
import com.drarorix.videoengine.utils.WorkerThread;
import com.drarorix.videoengine.watermark.WaterMark;

/**
 * What the filters of one session share: the render and worker threads, the sizes, the video,
 * preview and encode settings, the overlays and the render switches.
 */
public class EngineContext {
    private Context context;
    /**
     * Created at construction but not started; startRenderThread starts it.
     */
    private RenderThread renderThread = new RenderThread("EngineRender");
    /**
     * Null until getWorkerThread is first called.
     */
    private WorkerThread workerThread;
    /**
     * All three sizes start as the same 0x0 portrait instance; the setters replace the reference
     * and never change the object.
     */
    private volatile FrameSize captureSize = new FrameSize(0, 0, FrameSize.ORIENTATION_PORTRAIT);
    private volatile FrameSize surfaceSize = captureSize;
    private volatile FrameSize previewSize = captureSize;
    private volatile int previewFps;
    /**
     * Final and shared by reference: callers change its contents rather than replacing it.
     */
    private final VideoConfig videoConfig = new VideoConfig();
    private LiveSessionType liveSessionType;
    private FilterHostCallback filterHostCallback;
    private RenderContext renderContext;
    private GpuImageAdapter previewRenderer;
    private DynamicTexture dynamicTexture;
    private WaterMark waterMark;
    private Background background;
    private TextureBuffer textureBuffer;
    /** What the encoder starts with. */
    public final EncoderConfig encodeParams = new EncoderConfig();
    private final EncoderConfig outputParams = new EncoderConfig();
    /**
     * EncoderFilter writes the encoder's reported parameters into it.
     */
    private final EncodeStats encodeStats = new EncodeStats();
    /**
     * Volatile because SurfaceFilter reads it on the render thread for every frame; while it is
     * null, SurfaceFilter refuses frames.
     */
    private volatile ScreenshotCapture screenshotCapture;
    /**
     * The mirror, pause and filter flags are volatile, so a change from another thread is seen by
     * the next frame.
     */
    private volatile boolean mirror;
    private volatile boolean pause;
    private volatile boolean filterEnabled = true;
    private RenderListener renderListener;

    public EngineContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLiveSessionType(LiveSessionType liveSessionType) {
        this.liveSessionType = liveSessionType;
    }

    public FilterHostCallback getFilterHostCallback() {
        return filterHostCallback;
    }

    public void setFilterHostCallback(FilterHostCallback filterHostCallback) {
        this.filterHostCallback = filterHostCallback;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public RenderThread getRenderThread() {
        return renderThread;
    }

    /**
     * Starts the render thread, a fresh one if an earlier one was stopped.
     */
    public void startRenderThread() {
        // A Thread can be started only once, so any state other than NEW, such as TERMINATED after
        // release(), gets a new thread. Holders of the old reference would post to the ended
        // thread.
        if (renderThread.getState() != Thread.State.NEW) {
            renderThread = new RenderThread("EngineRender");
        }
        renderThread.startAndWait();
    }

    /**
     * Ends the render thread, once the work posted to it has run; called from another thread, it
     * returns when the thread has ended.
     */
    public void release() {
        // The worker thread is left as it is.
        renderThread.quitAndWait();
    }

    /**
     * The worker, started at the first call.
     */
    public synchronized WorkerThread getWorkerThread() {
        // synchronized, so two concurrent first callers get the same worker.
        if (workerThread == null) {
            workerThread = new WorkerThread("EngineWorker");
        }
        return workerThread;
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

    /** The camera preview's size and frame rate (the nearest size is taken, whatever the mode). */
    public void setPreviewConfig(int width, int height, int fps, CameraInterface.CameraResolutionMode mode) {
        // Width and height are stored as a portrait size as given; neither they nor fps are
        // checked.
        previewSize = new FrameSize(width, height, FrameSize.ORIENTATION_PORTRAIT);
        previewFps = fps;
    }

    public FrameSize getPreviewSize() {
        return previewSize;
    }

    public int getPreviewFps() {
        return previewFps;
    }

    /** The adapter that draws into a host view; none is attached in this engine. */
    public GpuImageAdapter getPreviewRenderer() {
        return previewRenderer;
    }

    public DynamicTexture getDynamicTexture() {
        return dynamicTexture;
    }

    public void setDynamicTexture(DynamicTexture dynamicTexture) {
        this.dynamicTexture = dynamicTexture;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public TextureBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public void setTextureBuffer(TextureBuffer textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public EncoderConfig getEncodeParams() {
        return encodeParams;
    }

    /** The size and rates of the session's output. */
    public EncoderConfig getOutputParams() {
        return outputParams;
    }

    public EncodeStats getEncodeStats() {
        return encodeStats;
    }

    public ScreenshotCapture getScreenshotCapture() {
        return screenshotCapture;
    }

    public void setScreenshotCapture(ScreenshotCapture screenshotCapture) {
        this.screenshotCapture = screenshotCapture;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    /** While paused, the camera's frames are not passed on. */
    public boolean isPaused() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /** While the filter is disabled, frames pass the effect filter unchanged. */
    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }
}
