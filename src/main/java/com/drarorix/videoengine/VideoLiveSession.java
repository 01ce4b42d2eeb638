/*
 * Builds and drives a live video pipeline. The constructor wires a graph of filters and registers
 * each one with the engine context's render thread. In that graph the camera feeds effects,
 * effects feed a render stage serving both the encoder and the on-screen surface, effects also
 * feed recording, and frame and data filters feed effects. Most public setters do no work on the
 * caller's thread: they post a task to the worker thread (preview, encoder, surface, overlays,
 * configuration) or to the render thread (effect and display settings), so calls queued to one
 * thread run in posting order. Encoder events come back through the EncodeCallback methods and are
 * forwarded to a weakly held listener.
 */
package com.drarorix.videoengine;

import android.content.Context;

import com.orangefilter.OrangeFilter;
import com.drarorix.videoengine.background.Background;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.base.TextureBuffer;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.callback.EffectListener;
import com.drarorix.videoengine.callback.FilterHostCallback;
import com.drarorix.videoengine.filters.CameraFilter;
import com.drarorix.videoengine.filters.DataFilter;
import com.drarorix.videoengine.filters.EffectFilter;
import com.drarorix.videoengine.filters.EncoderFilter;
import com.drarorix.videoengine.filters.EngineContext;
import com.drarorix.videoengine.filters.FrameFilter;
import com.drarorix.videoengine.filters.LiveSessionType;
import com.drarorix.videoengine.filters.RecordFilter;
import com.drarorix.videoengine.filters.RenderFilter;
import com.drarorix.videoengine.filters.SurfaceFilter;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.gpuimage.custom.RenderDelegate;
import com.drarorix.videoengine.inteligence.common.InferenceResult;
import com.drarorix.videoengine.inteligence.texture.DynamicTexture;
import com.drarorix.videoengine.model.FrameDataListener;
import com.drarorix.videoengine.model.SurfaceInfo;
import com.drarorix.videoengine.screenshot.ScreenshotCapture;
import com.drarorix.videoengine.sensor.RotationVectorSensor;
import com.drarorix.videoengine.render.RenderSync;
import com.drarorix.videoengine.utils.Log2;
import com.drarorix.videoengine.watermark.WaterMark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoLiveSession implements EncodeCallback, NetworkBitrateListener, SessionListener {
    /**
     * Held weakly, so this session does not keep the app's callback alive. Once the referent is
     * collected, every forwarding method below drops events, so the caller has to keep its own
     * strong reference.
     */
    private WeakReference<EncodeCallback> listener;
    public CameraFilter cameraFilter;
    public EffectFilter effectFilter;
    public RenderFilter renderFilter;
    public SurfaceFilter surfaceFilter;
    public EncoderFilter encoderFilter;
    public FrameFilter frameFilter;
    public DataFilter dataFilter;
    public EngineContext session;
    public RecordFilter recordFilter;
    /**
     * Defaults to true. It is atomic so that a write from the caller's thread is seen by the read
     * on the worker thread inside startEncoder; when false, the next start switches the encoder
     * type to software x264.
     */
    private AtomicBoolean hardwareEncoderAvailable;
    private FilterHostCallback layoutHolder;
    private RotationVectorSensor rotationSensor;
    /**
     * Time in ms of the last frame-data log line; starting at 0 makes the first encoded frame log
     * immediately.
     */
    private long lastLogTime;

    public VideoLiveSession(Context context) {
        this.listener = new WeakReference(null);
        this.hardwareEncoderAvailable = new AtomicBoolean(true);
        this.layoutHolder = null;
        this.rotationSensor = null;
        this.lastLogTime = 0;
        this.cameraFilter = null;
        this.effectFilter = null;
        this.renderFilter = null;
        this.surfaceFilter = null;
        this.encoderFilter = null;
        this.session = null;
        this.recordFilter = null;
        // The engine context owns the worker and render threads that the methods below post to,
        // and is shared by all filters; it starts in normal mode until an external source or
        // listener is set.
        this.session = new EngineContext(context);
        this.session.setLiveSessionType(LiveSessionType.LIVE_MODE_NORMAL);

        this.layoutHolder = new FilterHostCallback(context);
        this.session.setContext(context);
        this.session.setFilterHostCallback(this.layoutHolder);
        this.rotationSensor = new RotationVectorSensor(context);
        // The rotation sensor is handed to the context as its render context; stopAndRelease stops
        // it and drops this reference.
        this.session.setRenderContext(this.rotationSensor);

        this.frameFilter = new FrameFilter(this.session);
        this.dataFilter = new DataFilter(this.session);
        this.cameraFilter = new CameraFilter(this.session);
        this.effectFilter = new EffectFilter(this.session);
        this.renderFilter = new RenderFilter();
        this.surfaceFilter = new SurfaceFilter(this.session);
        this.encoderFilter = new EncoderFilter(this.session, this);
        this.recordFilter = new RecordFilter(this.session);

        this.encoderFilter.setCallback(this);
        // Frame and data filters feed the effect filter alongside the camera, so all three inputs
        // pass through the same effects stage.
        this.frameFilter.addConsumer(this.effectFilter);
        this.dataFilter.addConsumer(this.effectFilter);
        // camera -> effects -> (encoder, surface) and record
        this.cameraFilter.addConsumer(this.effectFilter.addConsumer(this.renderFilter.addConsumer(this.encoderFilter).addConsumer(this.surfaceFilter)).addConsumer(this.recordFilter));

        // Every filter is registered with the render thread; the effect and display setters below
        // post their changes to that same thread.
        this.session.getRenderThread().addFilter(this.frameFilter);
        this.session.getRenderThread().addFilter(this.dataFilter);
        this.session.getRenderThread().addFilter(this.cameraFilter);
        this.session.getRenderThread().addFilter(this.effectFilter);
        this.session.getRenderThread().addFilter(this.renderFilter);
        this.session.getRenderThread().addFilter(this.surfaceFilter);
        this.session.getRenderThread().addFilter(this.encoderFilter);
        this.session.getRenderThread().addFilter(this.recordFilter);

        Log2.debug(this, "[procedure] videoLiveSession callbackbuffer screencatpure #### previewFilter clear color buffer");


    }

    /**
     * Posts to the worker thread, where it stores the preview config, resets the camera filter,
     * and sizes the effect output and layout holder to the requested width and height. It then
     * queues a second task on the camera interface's own queue that points the camera at the
     * camera filter's surface texture. Because that second post happens inside the first task, the
     * camera target is set only after the reset and resizing have run.
     */
    public void startPreview(final int width, final int height, final int fps, final CameraInterface.CameraResolutionMode cameraResolutionMode) {
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                session.setPreviewConfig(width, height, fps, cameraResolutionMode);
                Log2.debug(this, "[procedure] startPreview, previewWidth=" + VideoLiveSession.this.session.getPreviewSize().getWidth() + " previewHeight=" + VideoLiveSession.this.session.getPreviewSize().getHeight());
                cameraFilter.reset();
                effectFilter.setOutputSize(width, height);
                layoutHolder.setSize(width, height);
                CameraInterface.getInstance().post(new Runnable() {
                    public void run() {
                        CameraInterface.getInstance().setPreviewTarget(VideoLiveSession.this.cameraFilter.getSurfaceTexture(), VideoLiveSession.this.cameraFilter);
                    }
                });
            }
        });
    }

    /**
     * Order matters here. Pending worker tasks are dropped first, then one final task releases the
     * preview renderer, dynamic texture, watermark and background, stops render sync and quits the
     * worker thread. The rotation sensor is stopped right away on the caller's thread, possibly
     * before that task has run.
     */
    public void stopAndRelease() {
        Log2.debug(this, "[procedure] VideoLiveSession stopAndRelease begin");
        // A null token removes every pending callback and message on this handler, including tasks
        // posted by other setters or by startEncoder that have not run yet.
        this.session.getWorkerThread().getHandler().removeCallbacksAndMessages(null);
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                if (session.getPreviewRenderer() != null) {
                    session.getPreviewRenderer().release();
                }

                if (session.getDynamicTexture() != null) {
                    session.getDynamicTexture().release();
                    // Dynamic texture and watermark are also cleared from the context after
                    // release; the preview renderer and background are only released.
                    session.setDynamicTexture(null);
                }

                if (session.getWaterMark() != null) {
                    session.getWaterMark().release();
                    session.setWaterMark(null);
                }

                if (session.getBackground() != null) {
                    session.getBackground().release();
                }

                // Render sync is stopped before the worker thread quits, as in stopEncoder.
                RenderSync.getInstance().stop();
                session.getWorkerThread().quit();
                Log2.debug(this, "[procedure] VideoLiveSession v quit");
            }
        });

        stopRvSensor();
        this.rotationSensor = null;

        Log2.info("VideoLiveSession", "[procedure] VideoLiveSession v end ");
    }

    /**
     * Runs on the worker thread, so a setTextureBuffer or setEncoderConfig posted earlier is
     * applied before the buffer and params are read here. Render sync starts only when start
     * reports success, using the encoder type's ordinal and the current texture buffer. A second
     * call while already started only logs, and any exception from start is logged rather than
     * thrown.
     */
    public void startEncoder() {
        Log2.info("VideoLiveSession", "[procedure] VideoLiveSession startEncoder ");
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                TextureBuffer buffer = VideoLiveSession.this.session.getTextureBuffer();

                if (!VideoLiveSession.this.isHardwareEncoderAvailable()) {
                    // Fallback is decided at each start, so setHardwareEncoderAvailable(false)
                    // affects the next startEncoder, not an encoder that is already running.
                    VideoLiveSession.this.session.encodeParams.encoderType = VideoEncoderType.SOFT_ENCODER_X264;
                }

                if (VideoLiveSession.this.encoderFilter.isStarted()) {

                    Log2.debug(this, "[tracer] encoder is started already!!");
                } else {
                    try {
                        if (VideoLiveSession.this.encoderFilter.start(VideoLiveSession.this.session.getEncodeParams())) {
                            RenderSync.getInstance().start(VideoLiveSession.this.session.getEncodeParams().encoderType.ordinal(), buffer);
                        }
                    } catch (Exception e) {
                        Log2.error(this, "startEncode Exception: " + e);
                    }
                }

            }
        });
    }

    /**
     * Render sync is stopped unconditionally and before the encoder. The encoder is stopped only
     * if it reports started, so a second call does not stop it twice.
     */
    public void stopEncoder() {
        Log2.info("VideoLiveSession", "[procedure] VideoLiveSession stopEncoder ");
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                RenderSync.getInstance().stop();
                if (VideoLiveSession.this.encoderFilter.isStarted()) {
                    VideoLiveSession.this.encoderFilter.stop();
                }
            }
        });
    }

    /**
     * Dispatches on the event code: 1 and 2 both post onSurfaceChanged with the given info, 3
     * posts onSurfaceDestroyed, and any other code is only logged. surfaceInfo may be null; it is
     * dereferenced only for logging when non-null, and is passed as is to the surface filter.
     */
    public void onSurfaceInfoEvent(final int evtType, final SurfaceInfo surfaceInfo) {
        if (surfaceInfo != null) {
            Log2.debug(this, "[View]onSurfaceInfoEvent evtType:" + evtType+"width="+surfaceInfo.width+" height="+surfaceInfo.height);
        }else{
            Log2.debug(this, "[View]onSurfaceInfoEvent evtType:" + evtType);
        }
        switch(evtType) {
            case 1:
                this.session.getWorkerThread().post(new Runnable() {
                    public void run() {
                        if (VideoLiveSession.this.surfaceFilter != null) {
                            VideoLiveSession.this.surfaceFilter.onSurfaceChanged(surfaceInfo);
                        }
                    }
                });
                break;
            case 2:
                this.session.getWorkerThread().post(new Runnable() {
                    public void run() {
                        if (VideoLiveSession.this.surfaceFilter != null) {
                            VideoLiveSession.this.surfaceFilter.onSurfaceChanged(surfaceInfo);
                        }
                    }
                });
                break;
            case 3:
                this.session.getWorkerThread().post(new Runnable() {
                    public void run() {
                        if (VideoLiveSession.this.surfaceFilter != null) {
                            VideoLiveSession.this.surfaceFilter.onSurfaceDestroyed();
                        }
                    }
                });
        }

    }

    /**
     * Stored on the context directly on the caller's thread, not posted.
     */
    public void setScreenshotCapture(ScreenshotCapture callback) {
        this.session.setScreenshotCapture(callback);
    }


    /**
     * Effect setters like this one post to the render thread and skip silently if the effect
     * filter is null. The map is captured without copying, so changes the caller makes before the
     * task runs are seen by the effect filter.
     */
    public void setFilter(final FilterType type, final Map<String, String> params) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilter(type, params);
                }

            }
        });
    }

    public void setFilter(final FilterType type) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilter(type);
                }

            }
        });
    }

    public void setFilter(final String name) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilter(name);
                }

            }
        });
    }

    public void setBeautyLevel(final float level) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setBeautyLevel(level);
                }

            }
        });
    }

    public void setSmoothLevel(final float level) {
        this.session.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setSmoothLevel(level);
                }
            }
        });
    }

    public void setWhitenLevel(final float level) {
        this.session.getRenderThread().post(new Runnable() {
            @Override
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setWhitenLevel(level);
                }

            }
        });
    }

    /**
     * Read directly on the caller's thread, not through the render queue, so it may not yet
     * reflect a setBeautyLevel still waiting there; returns 0 when there is no effect filter.
     */
    public float getBeautyLevel() {
        return this.effectFilter != null ? this.effectFilter.getBeautyLevel() : 0.0F;
    }

    /**
     * Returns null when there is no effect filter; also read on the caller's thread.
     */
    public OrangeFilter.OF_EffectInfo getEffectInfo() {
        return this.effectFilter != null ? this.effectFilter.getEffectInfo() : null;
    }

    public void setFilterParam(final String nonMouthRedPath, final String beautySkin) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterParam(nonMouthRedPath, beautySkin);
                }

            }
        });
    }

    public void setFilterParamFile(final String nonMouthRedPath) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterParamFile(nonMouthRedPath);
                }

            }
        });
    }

    public void setFilterParamPath(final String tabDir) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterParamPath(tabDir);
                }

            }
        });
    }

    public void setFilterParams(final String resDirNorm, final String resFileRed, final String tabFileRed, final String resDirRed, final String savePath, final String videoSavePath) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterParams(resDirNorm, resFileRed, tabFileRed, resDirRed, savePath, videoSavePath);
                }

            }
        });
    }

    public void setFilterResource(final String resource) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterResource(resource);
                }

            }
        });
    }

    public void setEffectListener(final EffectListener engineListener) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setEffectListener(engineListener);
                }

            }
        });
    }

    /**
     * Logged on the caller's thread, applied on the worker thread; stopAndRelease releases
     * whatever watermark is stored at that point.
     */
    public void setWaterMark(final WaterMark waterMark) {
        Log2.debug(this, "[tracer] setWaterMark, waterMark==null? " + (waterMark == null ? "y" : "n"));
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setWaterMark(waterMark);
            }
        });
    }

    public void setBackground(final Background background) {
        Log2.debug(this, "[tracer] setBackground, background ==null? " + (background == null ? "y" : "n"));
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setBackground(background);
            }
        });
    }

    public void setDynamicTexture(final DynamicTexture texture) {
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                Log2.debug(this, "[tracer] setDynamicTexture");
                VideoLiveSession.this.session.setDynamicTexture(texture);
            }
        });
    }

    /**
     * Passes the value unchanged on the worker thread, unlike onNetworkBitrateSuggest, which
     * converts to kbps and calls the encoder on the caller's thread.
     */
    public void setNetworkBitrateSuggest(final int bitrate) {
        Log2.debug(this, "[tracer] setNetworkBitrateSuggest " + bitrate);
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.encoderFilter.setNetworkBitrate(bitrate);
            }
        });
    }

    /**
     * Posted to the render thread without a null check on the encoder filter; the list is not
     * copied, so later changes by the caller before the task runs are seen.
     */
    public void setFaceData(final List<InferenceResult> resultList, final int rotation) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.encoderFilter.setFaceData(resultList, rotation);
            }
        });
    }

    /**
     * Replaces the weak reference synchronously and at once hands the new callback the current
     * encoding parameter string from the encode stats, so it need not wait for the next
     * onEncodeEncParam. Passing null detaches the listener and the forwarding methods then drop
     * events.
     */
    public void setEncodeCallback(EncodeCallback encodeCallback) {
        this.listener = new WeakReference(encodeCallback);
        if (encodeCallback != null) {
            encodeCallback.onEncodeEncParam(this.session.getEncodeStats().getEncParam());
        }

    }

    /**
     * On the worker thread, encode and output params are updated first, then the effect output is
     * resized, the encoder is notified, the surface output is resized, and frame rate, key frame
     * interval and bitrate are pushed to render sync. The encoder's onConfigChanged runs only
     * after both parameter sets hold the new values. For example, a 720x1280 config sets both
     * effect and surface output to 720x1280.
     */
    public void setEncoderConfig(final EncoderConfig encoderConfig) {
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.getEncodeParams().update(encoderConfig);
                Log2.debug(this, "setEncoderConfig:" + VideoLiveSession.this.session.getEncodeParams().toString());
                VideoLiveSession.this.session.getOutputParams().update(encoderConfig);
                VideoLiveSession.this.effectFilter.setOutputSize(encoderConfig.getWidth(), encoderConfig.getHeight());
                VideoLiveSession.this.encoderFilter.onConfigChanged();
                VideoLiveSession.this.surfaceFilter.setOutputSize(encoderConfig.getWidth(), encoderConfig.getHeight());
                RenderSync.getInstance().setFrameRate(encoderConfig.getFrameRate());
                RenderSync.getInstance().setKeyFrameInterval(encoderConfig.getKeyFrameInterval());
                RenderSync.getInstance().setBitrate(encoderConfig.getBitrate());
            }
        });
    }

    /**
     * Only sets the flag in the encode params; nothing here restarts the encoder.
     */
    public void setLowDelayMode(final boolean isLowDelay) {
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.getEncodeParams().lowDelayMode = isLowDelay;
                Log2.debug(this, "setLowDelayMode:" + isLowDelay + " config:" + VideoLiveSession.this.session.getEncodeParams().toString());
            }
        });
    }

    /**
     * Worked example: 1500 becomes (1500+999)/1000 = 2, 1000 becomes 1, and 0 stays 0. Runs on
     * whichever thread calls it, without posting.
     */
    @Override
    public void onNetworkBitrateSuggest(int bitrate) {
        if (this.encoderFilter != null) {
            Log2.debug(this, "[VideoLiveSession] setNetworkBitrateSuggest " + bitrate);
            // rounded up to kbps
            this.encoderFilter.setBitrateSuggestKbps((bitrate + 999) / 1000);
        }

    }

    /**
     * Each forwarding method re-reads the weak reference per call and drops the event if the
     * listener is gone.
     */
    @Override
    public void onEncodeStat(int statType, int modeType) {
        EncodeCallback callback = this.listener.get();
        if (callback != null) {
            callback.onEncodeStat(statType, modeType);
        }
    }

    @Override
    public void onEncodeResolution(int width, int height) {
        EncodeCallback callback = this.listener.get();
        if (callback != null) {
            callback.onEncodeResolution(width, height);
        }
    }

    @Override
    public void onEncodeFirstFrame() {
        EncodeCallback callback = this.listener.get();
        if (callback != null) {
            callback.onEncodeFirstFrame();
        }
    }

    /**
     * Logs at most once per 6000 ms. With lastLogTime at 0 the first frame logs; a frame 3000 ms
     * later is skipped, and one 6000 ms or more later logs and resets the timer. Frame data is
     * forwarded whether or not it logged.
     */
    @Override
    public void onEncodeFrameData(byte[] data, int length, long pts, long dts, int frameType, VideoEncoderType encoder) {
        EncodeCallback callback = this.listener.get();

        if ((System.currentTimeMillis() - this.lastLogTime) >= 6000) {
            this.lastLogTime = System.currentTimeMillis();
            Log2.debug(this, "[sjc] onEncodeFrameData, listener: " + callback);
        }
        if (callback != null) {
            callback.onEncodeFrameData(data, length, pts, dts, frameType, encoder);
        }

    }

    @Override
    public void onEncodeEncParam(String params) {
        EncodeCallback callback = this.listener.get();
        if (callback != null) {
            callback.onEncodeEncParam(params);
        }

    }

    /**
     * Restarts the encoder through the worker thread. The posted task calls stopEncoder and then
     * startEncoder, each of which posts again, so the stop task is queued ahead of the start task
     * and both run after this one. Since startEncoder re-checks hardware availability, a switch
     * after setHardwareEncoderAvailable(false) starts again on x264.
     */
    @Override
    public void onEncoderSwitch() {
        Log2.debug(this, "[Encoder]encoder switch in VideoLiveSession");
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.stopEncoder();
                VideoLiveSession.this.startEncoder();
            }
        });
    }

    /**
     * Worker-thread write read by startEncoder on the same thread, so calling this before
     * startEncoder ensures the encoder starts with this buffer.
     */
    public void setTextureBuffer(final TextureBuffer textureBuffer) {
        this.session.getWorkerThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setTextureBuffer(textureBuffer);
            }
        });
    }

    /**
     * Mirror, filter-enable and render-listener changes go to the render thread, not the worker
     * thread.
     */
    public void setMirror(final boolean isMirror) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setMirror(isMirror);
            }
        });
    }

    /**
     * Calls the context's release directly on the caller's thread, without the worker-thread
     * teardown done in stopAndRelease.
     */
    public void release() {
        this.session.release();
    }

    /**
     * Applied immediately, not queued.
     */
    public void setPause(boolean pause) {
        this.session.setPause(pause);
    }

    public void setFilterEnabled(final boolean isFilterEnabled) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setFilterEnabled(isFilterEnabled);
            }
        });
    }

    /**
     * Takes effect at the next startEncoder; a running encoder is not switched here.
     */
    public void setHardwareEncoderAvailable(boolean isHardwareEncoderAvailable) {
        Log2.debug(this, "[Encoder]HardwareEncoderAvailable set status: " + isHardwareEncoderAvailable);
        this.hardwareEncoderAvailable.set(isHardwareEncoderAvailable);
    }

    /**
     * Logs on every call, including the read inside startEncoder.
     */
    public boolean isHardwareEncoderAvailable() {
        Log2.debug(this, "[Encoder]HardwareEncoderAvailable get status: " + this.hardwareEncoderAvailable.get());
        return this.hardwareEncoderAvailable.get();
    }

    /**
     * Installed synchronously; each filter is passed itself as the second argument.
     */
    public void setRecordData(FrameDataListener recordDataListener) {
        this.frameFilter.setFrameListener(recordDataListener, this.frameFilter);
    }

    public void setDataOutput(FrameDataListener frameListener) {
        this.dataFilter.setFrameListener(frameListener, this.dataFilter);
    }

    public void setRenderListener(final RenderListener listener) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                VideoLiveSession.this.session.setRenderListener(listener);
            }
        });
    }

    /**
     * Does nothing after stopAndRelease, which clears the sensor reference.
     */
    public void startRvSensor() {
        Log2.debug(this, "[RotationVectorSensor] startRvSensor");
        if (this.rotationSensor != null) {
            this.rotationSensor.start();
        }
    }

    public void stopRvSensor() {
        Log2.debug(this, "[RotationVectorSensor] stopRvSensor");
        if (this.rotationSensor != null) {
            this.rotationSensor.stop();
        }
    }

    /**
     * Three-argument overload, posted to the render thread like the six-argument one.
     */
    public void setFilterParams(final String resDirModel, final int processSize, final String dirQQSticker) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterParams(resDirModel, processSize, dirQQSticker);
                }

            }
        });
    }

    /**
     * Same effect-filter call that CustomFilterTask makes, but without rendering a delegate first.
     */
    public void setCustomFilters(final ArrayList<RenderDelegate> filters) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setCustomFilters(filters);
                }

            }
        });
    }

    public void setNeedLimitFaceNum(boolean needLimit) {
        Log2.debug(this, "[sjc] needLimitFaceNum: " + needLimit);
    }

    public void setFilterValues(final Map<Integer, Float> valueMap) {
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                if (VideoLiveSession.this.effectFilter != null) {
                    VideoLiveSession.this.effectFilter.setFilterValues(valueMap);
                }

            }
        });
    }

    /**
     * Logged on the caller's thread, then applied to the device profiler on the render thread.
     */
    public void setDeltaYYPtsMillions(final long mills) {
        Log2.debug(this, "[VideoLiveSession] setDeltaYYPtsMillions: " + mills);
        this.session.getRenderThread().post(new Runnable() {
            public void run() {
                DeviceProfiler.getInstance().setDeltaPtsMillis(mills);
            }
        });
    }

    public void setLayoutCallback(FilterHostCallback.Callback callBack) {
        if (this.layoutHolder != null) {
        }

    }

    /**
     * Switches the session to external input mode when a source is given.
     */
    public void setExternalSource(ExternalInput.Source source) {
        // A null source leaves the session type unchanged, so nothing here switches back to
        // normal, but the null is still passed to the encoder filter.
        if (this.session != null && source != null) {
            this.session.setLiveSessionType(LiveSessionType.LIVE_MODE_EXTERNAL);
        }

        if (this.encoderFilter != null) {
            this.encoderFilter.setExternalSource(source);
        }

    }

    /**
     * Same rule as setExternalSource: a non-null listener switches to external mode, while null
     * only reaches the encoder filter.
     */
    public void setExternalListener(ExternalInput.Listener listener) {
        if (this.session != null && listener != null) {
            this.session.setLiveSessionType(LiveSessionType.LIVE_MODE_EXTERNAL);
        }

        if (this.encoderFilter != null) {
            this.encoderFilter.setExternalListener(listener);
        }

    }

    /**
     * Runs arbitrary work on the worker thread, in order with the setters that post there; the
     * task is dropped if the context is null.
     */
    public void post(Runnable task) {
        if (this.session != null) {
            this.session.getWorkerThread().post(task);
        }

    }

    public void setLayoutMatrix(float[][] matrixes) {
        if (this.layoutHolder != null) {
        }

    }
}
