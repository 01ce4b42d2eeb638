/*
 * Public facade for one live session. Configuration setters pass straight through to
 * GameLiveSessionImpl on the caller's thread, while start, stop, microphone and release requests
 * are queued as messages on a private XThread and run by handleMessage on that thread. Listener
 * delivery goes through the LiveSessionNotifyHelper created with the session, which the impl
 * reaches through getNotifyHelper. mSessionStarted records whether the worker thread last ran a
 * start, so onStop can stop a running session when the thread ends.
 */
package com.drarorix.gamelivesdk.api;

import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.drarorix.gamelivesdk.livesession.GameLiveSessionImpl;
import com.drarorix.gamelivesdk.livesession.LiveSessionNotifyHelper;
import com.drarorix.gamelivesdk.util.GLog;
import com.drarorix.gamelivesdk.util.XThread;
import com.drarorix.videoengine.base.VideoEncoderConfig;

/**
 * 对外Session
 */
public class GameLiveSession implements XThread.Callback {
    /**
     * Message codes for the worker thread; handleMessage ignores any other what value.
     */
    private static final int MSG_START     = 1;
    private static final int MSG_STOP      = 2;
    private static final int MSG_RELEASE   = 3;
    private static final int MSG_OPEN_MIC  = 17;
    private static final int MSG_CLOSE_MIC = 18;

    private XThread mThread = null;

    private boolean mSessionStarted = false;
    private GameLiveSessionImpl mLiveSessionImpl = null;
    private LiveSessionNotifyHelper mNotifyHelper = null;

    /**
     * The impl is built first with this session, so native events can later reach the notify
     * helper; the constructor then blocks in waitUntilRun until the worker thread is running
     * before it returns.
     */
    public GameLiveSession() {
        mLiveSessionImpl = new GameLiveSessionImpl(this);
        mNotifyHelper = new LiveSessionNotifyHelper();

        mThread = new XThread("GameLiveSession");
        mThread.setCallback(this);
        mThread.start();
        mThread.waitUntilRun();
    }

    // 获取Notify的辅助类
    public LiveSessionNotifyHelper getNotifyHelper() {
        return mNotifyHelper;
    }

    /**
     * Only stored by the impl; it takes effect at the next start, when its code is passed to the
     * native start call.
     */
    public void setAudioFeature(GLiveConstants.AudioEngineFeature value) {
        mLiveSessionImpl.setAudioFeature(value);
    }

    ////////////////////////////////////
    /**
     * 设置DPI
     * @param dendisty
     */
    public void setDisplayDensity(int dendisty) {
        GLiveConstants.setDisplayDendisty(dendisty);
    }

    /**
     * 采集的分辨率
     * @param width
     * @param height
     */
    public void setCaptureResolution(int width, int height){
        mLiveSessionImpl.setCaptureResolution(width, height);
    }

    /**
     * 编码参数
     * @param videoCfg
     */
    public void setVideoEncoderConfig(VideoEncoderConfig videoCfg) {
        mLiveSessionImpl.setVideoEncoderConfig(videoCfg);
    }

    /**
     * 设置采集类
     * @param mediaProjection
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        mLiveSessionImpl.setMediaProjection(mediaProjection);
    }

    /**
     * 设置横竖屏
     * @param isLandscape
     */
    public void setLandScape(boolean isLandscape) { mLiveSessionImpl.setLandScape(isLandscape); }

    /**
     * 设置流地址
     * @param publishUrl
     */
    public void setPublishUrl(String publishUrl) { mLiveSessionImpl.setPublishUrl(publishUrl); }

    /**
     * 设置屏幕采集的建议码率
     * @param bitrate
     */
    public void setScreenCaptureSuggestBitrate(int bitrate) {  mLiveSessionImpl.setScreenCaptureSuggestBitrate(bitrate); }

    /**
     * 设置回调
     * @param liveListener
     */
    public void setLiveListener(IGameLiveListener liveListener) {
        mNotifyHelper.setLiveListener(liveListener);
    }

    ///关闭和打开mic
    public void openMic() { mThread.sendEmptyMessage(MSG_OPEN_MIC); }
    public void closeMic() { mThread.sendEmptyMessage(MSG_CLOSE_MIC); }
    public void setSelfMode(boolean isSelfMode) {
    }
    public void setSelfModeImage(Bitmap bmp) {
    }

    //开始和停止采集和推流
    public void start() {
        mThread.sendEmptyMessage(MSG_START);
    }
    public void stop() {
        mThread.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Clears the worker's queue before queueing MSG_RELEASE, so earlier pending requests do not
     * run ahead of the release, and then stops the thread.
     */
    public void release() {
        GLog.info(this, "GameLiveSession release begin!!");
        mThread.clearMessageQueue();
        mThread.sendEmptyMessage(MSG_RELEASE);
        mThread.stop();
        GLog.info(this, "GameLiveSession release end!!");
    }

    ///如果有横竖屏切换，该接口也是接收通知的接口；
    public void onOrientationChanged(boolean isHorizontal) {
        mLiveSessionImpl.onOrientationChanged(isHorizontal);
    }

    // XThread.Callback
    @Override
    public void onStart() {
        GLog.info(this, "GameLiveSession thread start!!");
    }

    /**
     * Runs when the worker thread ends; if a start was the last session command, the impl is
     * stopped here.
     */
    @Override
    @RequiresApi(21)
    public void onStop() {
        if (mSessionStarted) {
            mLiveSessionImpl.handleStop();
            mSessionStarted = false;
        }
        GLog.info(this, "GameLiveSession thread stoped!!");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    @RequiresApi(21)
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            // handleStart, handleStop and handleRelease all run on this one worker thread, so
            // these calls into the impl never overlap each other.
            case MSG_START:
                mLiveSessionImpl.handleStart();
                mSessionStarted = true;
                break;
            case MSG_STOP:
                mLiveSessionImpl.handleStop();
                mSessionStarted = false;
                break;
            // handleRelease stops the impl itself if it is still started and then destroys the
            // native engine, so the flag here only follows that.
            case MSG_RELEASE:
                mLiveSessionImpl.handleRelease();
                mSessionStarted = false;
                break;

            case MSG_OPEN_MIC: {
                mLiveSessionImpl.handleOpenMic();
            } break;
            case MSG_CLOSE_MIC: {
                mLiveSessionImpl.handleCloseMic();
            } break;
        }
    }
}
