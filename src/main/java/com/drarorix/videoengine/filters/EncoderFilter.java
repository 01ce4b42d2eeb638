/*
 * Wraps one ScreenEncoder and registers this filter as the encoder's callback, so every encoder
 * report comes back through the EncodeCallback methods below. Start, stop, restart and bitrate
 * changes are posted to the engine's current render thread, so they run there in the order they
 * were posted. Frames are handed to the encoder directly on the caller's thread. Each report reads
 * the volatile callback once and forwards it only when one is set; encoder parameters are also
 * recorded in the engine's EncodeStats.
 */
package com.drarorix.videoengine.filters;

import com.drarorix.videoengine.EncodeCallback;
import com.drarorix.videoengine.ExternalInput;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.inteligence.common.InferenceResult;
import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.screen.ScreenEncoder;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Encodes the frames it is given with the screen path's encoder, on the render thread, and passes
 * what the encoder reports to the callback; the encoder's parameters also go to the session's
 * encode stats.
 */
public class EncoderFilter extends BaseFilter implements EncodeCallback {
    private final EngineContext engine;
    private final ScreenEncoder encoder = new ScreenEncoder();
    /**
     * Volatile because setCallback may swap it while the encoder is reporting; null stops
     * forwarding but not the encoder.
     */
    private volatile EncodeCallback callback;
    /**
     * Written by the caller in start and stop and by the render thread in onConfigChanged;
     * volatile so isStarted sees the latest write.
     */
    private volatile boolean started;
    private volatile List<InferenceResult> faceData;
    private volatile int faceRotation;
    private volatile ExternalInput.Source externalSource;
    private volatile ExternalInput.Listener externalListener;

    public EncoderFilter(EngineContext engine, EncodeCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    public void setCallback(EncodeCallback callback) {
        this.callback = callback;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts the encoder with params on the render thread and waits for it: false when it cannot
     * start or the render thread has ended.
     */
    public boolean start(final EncoderConfig params) throws Exception {
        // The FutureTask lets the calling thread block for the start's result; passing this makes
        // the filter the encoder's callback.
        FutureTask<Boolean> task = new FutureTask<>(() -> encoder.start(params, this));
        // The && short-circuits, so task.get is never called when the post is refused: the task
        // would never run and get would block forever. get rethrows an exception from
        // encoder.start wrapped in an ExecutionException.
        started = engine.getRenderThread().post(task) && task.get();
        return started;
    }

    public void stop() {
        // Cleared at once, before the posted stop runs, so a later onConfigChanged does not
        // restart the encoder.
        started = false;
        engine.getRenderThread().post(encoder::stop);
    }

    public void release() {
        stop();
    }

    /** A running encoder restarts with the session's encode params. */
    public void onConfigChanged() {
        // Checked on the caller's thread; the restart itself runs on the render thread after any
        // work already posted there.
        if (started) {
            engine.getRenderThread().post(() -> {
                encoder.stop();
                // Restarts with the session's shared params, not with the params given to start,
                // so changes made to them take effect here.
                started = encoder.start(engine.getEncodeParams(), this);
            });
        }
    }

    /** In bits per second. */
    public void setNetworkBitrate(final int bitrate) {
        // Posted, so a bitrate change runs in order with a pending start or restart.
        engine.getRenderThread().post(() -> encoder.setBitrate(bitrate));
    }

    public void setBitrateSuggestKbps(int kbps) {
        // For example, 800 kbps becomes 800000 bps; values above 2147483 kbps overflow int.
        setNetworkBitrate(kbps * 1000);
    }

    /** The latest faces found in the frames, and the rotation they were found at. */
    public void setFaceData(List<InferenceResult> results, int rotation) {
        faceData = results;
        faceRotation = rotation;
    }

    public void setExternalSource(ExternalInput.Source source) {
        externalSource = source;
    }

    public void setExternalListener(ExternalInput.Listener listener) {
        externalListener = listener;
    }

    @Override
    public boolean onFrame(MediaSample sample, Object inputer) {
        // Runs on the caller's thread and returns the encoder's own answer.
        return encoder.onFrame(sample, inputer);
    }

    @Override
    public void deInit() {
        // Stops the encoder directly on the calling thread, unlike stop(), which posts the stop.
        encoder.stop();
    }

    @Override
    public void onEncodeStat(int statCode, int statMsg) {
        // Read into a local once, so a concurrent setCallback(null) between the check and the call
        // cannot cause a NullPointerException.
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncodeStat(statCode, statMsg);
        }
    }

    @Override
    public void onEncodeResolution(int width, int height) {
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncodeResolution(width, height);
        }
    }

    @Override
    public void onEncodeFirstFrame() {
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncodeFirstFrame();
        }
    }

    @Override
    public void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType encodeType) {
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncodeFrameData(data, size, pts, dts, frameType, encodeType);
        }
    }

    @Override
    public void onEncodeEncParam(String params) {
        // Recorded before forwarding, whether or not a callback is set.
        engine.getEncodeStats().setEncParam(params);
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncodeEncParam(params);
        }
    }

    @Override
    public void onEncoderSwitch() {
        EncodeCallback callback = this.callback;
        if (callback != null) {
            callback.onEncoderSwitch();
        }
    }
}
