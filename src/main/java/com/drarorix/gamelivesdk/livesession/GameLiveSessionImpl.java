/*
 * Bridges a session to the native engine and to the Java screen-capture wrapper. The constructor
 * creates a native engine handle that every native call receives; setters send configuration to
 * the native side, the wrapper, or both; and the handle* methods run start, stop, mic and release
 * in a fixed order. Encoded video enters through presentVideo, and native events come back through
 * postEventFromNative, which adjusts the capture bitrate when asked and then passes every event to
 * the owning session's notify helper.
 */
package com.drarorix.gamelivesdk.livesession;

import android.media.projection.MediaProjection;
import android.support.annotation.RequiresApi;

import com.drarorix.gamelivesdk.api.GLiveConstants;
import com.drarorix.gamelivesdk.api.GameLiveSession;
import com.drarorix.gamelivesdk.common.GameLiveEvent;
import com.drarorix.gamelivesdk.util.GLog;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.base.VideoEncoderConfig;

/**
 * Session的实现类
 */
public class GameLiveSessionImpl{
    // 关联的GameLiveSession指针
    private GameLiveSession mLiveSession = null;
    // 关联的实现类
    private ScreenLiveSessionWrapper mScreenLiveSessionWrapper = null;

    private String mPublishUrl = null;
    private boolean mIsLandScape = true;

    /**
     * Guards handleStop and handleRelease, so a stop only does work after a start and a repeated
     * stop just logs.
     */
    private boolean mSessionStarted = false;

    /**
     * Zero means no engine; handleRelease resets it to 0 after destroying the engine, so a second
     * release skips native_destroy.
     */
    private long mNativeHandle = 0; // native engine pointer
    /**
     * Defaults to LiveBroadcast, code 3, which native_start receives unless setAudioFeature
     * replaces it before start.
     */
    private GLiveConstants.AudioEngineFeature mAudioFeature = GLiveConstants.AudioEngineFeature.AudioEngineFeatureLiveBroadcast;

    // 构造函数
    public GameLiveSessionImpl(GameLiveSession session){
        mLiveSession = session;
        mScreenLiveSessionWrapper = new ScreenLiveSessionWrapper(this);

        mNativeHandle = native_setup();

    }

    /**
     * 设置采集分辨率
     * @param width
     * @param height
     */
    public void setCaptureResolution(int width, int height) {
        mScreenLiveSessionWrapper.setCaptureResolution(width , height);
    }

    /**
     * 设置采集类
     * @param mediaProjection
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        mScreenLiveSessionWrapper.setMediaProjection(mediaProjection);
    }

    /**
     * 设置编码参数
     * @param videoEncoderCfg
     */
    public void setVideoEncoderConfig(VideoEncoderConfig videoEncoderCfg) {
        // set to native engine
        native_setVideoEncoderConfig(videoEncoderCfg.width, videoEncoderCfg.height, videoEncoderCfg.bitrate, videoEncoderCfg.fps,  mNativeHandle);
        // set to android java class
        mScreenLiveSessionWrapper.setVideoEncoderConfig(videoEncoderCfg);
    }

    // 设置音频特性
    public void setAudioFeature(GLiveConstants.AudioEngineFeature audioFeature) {
        mAudioFeature = audioFeature;
    }


    /**
     * 设置屏幕横竖屏
     * @param isLandScape
     */
    public void setLandScape(boolean isLandScape) {
        mIsLandScape = isLandScape;
        mScreenLiveSessionWrapper.setLandScape(isLandScape);
    }

    /**
     * 设置流地址
     * @param publishUrl
     */
    public void setPublishUrl(String publishUrl) {
        mPublishUrl = publishUrl;
    }

    /**
     * 设置屏幕采集的建议码率
     * @param suggestBitrate
     */
    public void setScreenCaptureSuggestBitrate(int suggestBitrate) {
        mScreenLiveSessionWrapper.setScreenCaptureSuggestBitrate(suggestBitrate);
    }

    // 推送视频数据到engine;
    public void presentVideo(byte[] data, int len , long pts, long dts, int flags, VideoEncoderType videoEncType) {
        // The encoder type is sent as its enum ordinal, so the native side depends on the
        // declaration order of VideoEncoderType.
        native_presentVideo(data, len, pts, dts, flags, videoEncType.ordinal(), mNativeHandle);
    }

    // 当横竖屏切换时
    @RequiresApi(21)
    public void onOrientationChanged(boolean isLandcape) {
        mScreenLiveSessionWrapper.onOrientationChanged(isLandcape);
    }

    // 打开麦克风
    public void handleOpenMic() {
        native_openMic(mNativeHandle);
    }

    // 关闭采集麦克风
    public void handleCloseMic() {
        native_closeMic(mNativeHandle);
    }


    // 开始采集和推流
    public void handleStart() {
        GLog.info(this, "handleStart begin!!");

        // Without a publish URL, native_open is skipped and start still goes on to capture and
        // native start; the URL bytes use the platform default charset.
        if (mPublishUrl != null) {
            native_open(mPublishUrl.getBytes(), 0, mNativeHandle);
        }
        // 分发到java层
        mScreenLiveSessionWrapper.start();

        // Native start runs after the wrapper has started capture, and the mic is opened only
        // after that; handleStop undoes these steps as wrapper stop, mic close, then native stop.
        native_start(mAudioFeature.getValue(), mNativeHandle);
        // 直接打开Mic
        handleOpenMic();
        mSessionStarted = true;
        GLog.info(this, "handleStart end!!");
    }

    // 停止采集和推流
    @RequiresApi(21)
    public void handleStop() {
        GLog.info(this, "handleStop begin!!");
        if (mSessionStarted) {
            mScreenLiveSessionWrapper.stop();
            // 直接关闭Mic
            handleCloseMic();

            native_stop(mNativeHandle);

            mSessionStarted = false;
        } else {
            GLog.debug(this, "handleStop, stop already!!");
        }

        GLog.info(this, "handleStop end!!");

    }

    // 停止后释放native引擎
    @RequiresApi(21)
    public void handleRelease() {
        // A session that is still started is stopped before its engine is destroyed.
        if (mSessionStarted) {
            handleStop();
        }
        if (mNativeHandle != 0) {
            native_destroy(mNativeHandle);
        }
        mNativeHandle = 0;
    }

    // called from native layer!!
    private void postEventFromNative(int event, int arg1, int arg2, Object obj) {
        // For the bitrate event, arg1 becomes the wrapper's suggested capture bitrate, for example
        // 1200000; the event is still passed on, but the notify helper has no case for it and
        // drops it.
        if (event == GameLiveEvent.EVENT_ADJUST_BITRATE) {
            mScreenLiveSessionWrapper.setScreenCaptureSuggestBitrate(arg1);
        }

        // Runs on whatever thread the native code calls from; the helper reposts each listener
        // call onto its own handler.
        mLiveSession.getNotifyHelper().handleMessage(event, arg1, arg2, obj);
    }
    //////////////////////////////////////////
    // native methods
    public static native void nativeClassInit();

    /**
     * Returns the native engine handle that is kept in mNativeHandle.
     */
    private native long native_setup();
    private native void native_setVideoEncoderConfig(int width, int height, int bitrate, int fps, long nativeHandle);

    private native void native_openMic(long nativeHandle);
    private native void native_closeMic(long nativeHandle);

    private native void native_open(byte[] url, int type, long nativeHandle);
    private native void native_start(int audioFeature, long nativeHandle);
    private native void native_stop(long nativeHandle);
    private native void native_destroy(long nativeHandle);

    private native void native_presentVideo(byte[] data, int len, long pts, long dts, int flag, int videoCodecType, long nativeHandle);

}
