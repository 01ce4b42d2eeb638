/*
 * Wraps a screen-capture session whose encoded frames are passed to the owning
 * GameLiveSessionImpl. start() creates the ScreenLiveSession once, with the stored resolution,
 * encoder config and orientation, and registers this object for both its surface and encode
 * callbacks. When the session hands over its surface, a virtual display from the MediaProjection
 * mirrors the screen into it, and the session is then told the display is ready. Settings made
 * before start() wait in fields and are applied when the session is created; settings made later
 * are also pushed to the live session. stop() releases the display, then the session, and drops
 * both, so the next start() builds a new session.
 */
package com.drarorix.gamelivesdk.livesession;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.drarorix.gamelivesdk.api.GLiveConstants;
import com.drarorix.gamelivesdk.api.GameLiveSdk;
import com.drarorix.gamelivesdk.util.GLog;
import com.drarorix.videoengine.EncodeCallback;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.screen.ScreenLiveSession;
import com.drarorix.videoengine.screen.SurfaceCallback;

/**
 * <p>
 * 屏幕录制的 Session
 * <p>
 * <p>
 */
public class ScreenLiveSessionWrapper implements SurfaceCallback, EncodeCallback {

    /**
     * Set by surfaceCreated and read by createVirtualDisplay as the display's render target;
     * surfaceDestroyed sets it back to null.
     */
    private Surface mSurface = null;

    /**
     * Default capture size is landscape 1280x720, as mIsLandScape starts true;
     * onOrientationChanged swaps it on the first real change.
     */
    private int mCaptureWidth = 1280;
    private int mCaptureHeight = 720;
    private boolean mIsLandScape = true;
    /**
     * The same object is changed in place by onOrientationChanged and then handed to the session
     * again.
     */
    private EncoderConfig mEncoderConfig;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private ScreenLiveSession mScreenLiveSession;
    private GameLiveSessionImpl mGameLiveSessionImpl;

    public ScreenLiveSessionWrapper(GameLiveSessionImpl gameLiveSessionImpl) {
        mGameLiveSessionImpl = gameLiveSessionImpl;
    }

    /**
     * The size is stored even when there is no session, so start() can apply it later.
     */
    public void setCaptureResolution(int width, int height) {
        mCaptureWidth = width;
        mCaptureHeight = height;
        if (mScreenLiveSession != null) {
            mScreenLiveSession.setResolution(mCaptureWidth, mCaptureHeight);
        }
    }

    public void start() {
        GLog.debug(this, "ScreenLiveSessionWrapper start!!");
        // The session is built once per start/stop cycle. A second start() reuses it and only
        // calls its start() again.
        if (mScreenLiveSession == null) {
            mScreenLiveSession = new ScreenLiveSession(GameLiveSdk.getAppContext());
            mScreenLiveSession.setResolution(mCaptureWidth, mCaptureHeight);
            mScreenLiveSession.setSurfaceCallback(this);
            mScreenLiveSession.setEncodeCallback(this);
            mScreenLiveSession.setEncoderConfig(mEncoderConfig);
            mScreenLiveSession.setLandScape(mIsLandScape);
        }
        if (mScreenLiveSession != null) {
            mScreenLiveSession.start();
        }
    }

    /**
     * Does nothing if the orientation is unchanged. Otherwise capture and encoder sizes are
     * swapped, e.g. 1280x720 becomes 720x1280. mEncoderConfig must already be set.
     */
    @RequiresApi(21)
    public void onOrientationChanged(boolean isLandScape) {
        if (mIsLandScape == isLandScape) {
            return;
        }

        mIsLandScape = isLandScape;

        int temp = mCaptureWidth;
        mCaptureWidth = mCaptureHeight;
        mCaptureHeight = temp;

        // Sends the already swapped size to the running session.
        setCaptureResolution(mCaptureWidth, mCaptureHeight);

        // A live display is resized in place, for example from 1280x720 to 720x1280, so it does
        // not need to be recreated.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.resize(mCaptureWidth, mCaptureHeight, GLiveConstants.getDisplayDensity());
        }

        // Swaps the encoder size the same way, for example 1280x720 becomes 720x1280, then pushes
        // it to the session through setVideoEncoderConfig.
        int width = mEncoderConfig.width;
        mEncoderConfig.width = mEncoderConfig.height;
        mEncoderConfig.height = width;
        setVideoEncoderConfig(mEncoderConfig);

        StringBuilder sb = new StringBuilder();
        sb.append(" isScreenLandscape=").append(isLandScape);
        sb.append(" captureWidth=").append(mCaptureWidth);
        sb.append(" captureHeight=").append(mCaptureHeight);
        sb.append(" encoderWidth=").append(mEncoderConfig.width);
        sb.append(" encoderHeight=").append(mEncoderConfig.height);
        GLog.info(this, " onOrientationChanged: " + sb.toString());
    }

    @RequiresApi(21)
    public void stop() {
        GLog.debug(this, "ScreenLiveSessionWrapper stop!!");
        // The display that renders into the session's surface is released before the session is
        // stopped.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mScreenLiveSession != null) {
            mScreenLiveSession.stop();
            // Clearing the field makes the next start() build a new session.
            mScreenLiveSession = null;
        }
    }

    @RequiresApi(21)
    public void release() {
        GLog.debug(this, "ScreenLiveSessionWrapper release!!");
        // Does no more than stop(). The MediaProjection reference stays set.
        stop();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        // Only stored here. It is first used when the session's surface arrives and
        // createVirtualDisplay runs.
        mMediaProjection = mediaProjection;
    }

    /**
     * Unlike onOrientationChanged, this does not swap the sizes. A later onOrientationChanged call
     * with the same value then returns without doing anything.
     */
    public void setLandScape(boolean isLandScape) {
        mIsLandScape = isLandScape;
        if (mScreenLiveSession != null) {
            mScreenLiveSession.setLandScape(isLandScape);
        }
    }

    public void setVideoEncoderConfig(EncoderConfig config) {
        mEncoderConfig = config;
        if (mScreenLiveSession != null) {
            mScreenLiveSession.setEncoderConfig(mEncoderConfig);
        }
    }

    @RequiresApi(21)
    private void createVirtualDisplay() {
        GLog.info(this, "createVirtualDisplay");
        if (mMediaProjection == null) {
            // 没有 MediaProjection 时无法创建虚拟屏幕
            stop();
            return;
        }

        // Mirrors the screen at the current capture size and display density into mSurface. No
        // display callback or handler is passed.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                getClass().getName(), mCaptureWidth, mCaptureHeight,
                GLiveConstants.getDisplayDensity(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, null);

        // Runs only after the display exists and is rendering into the session's surface.
        mScreenLiveSession.notifyVirtualDisplayReady();
    }


    /**
     * Applies only between start() and stop(); outside them there is no session and the value is dropped.
     */
    public void setScreenCaptureSuggestBitrate(int bitrate) {
        GLog.info(this, "[bitrate] setScreenCaptureSuggestBitrate, bitreate=" + bitrate);
        if (mScreenLiveSession != null) {
            mScreenLiveSession.setBitrate(bitrate);
        }
    }

    @Override
    public void onEncodeStat(int statCode, int statMsg) {

    }

    @Override
    public void onEncodeResolution(int width, int height) {

    }

    @Override
    public void onEncodeFirstFrame() {
        GLog.info(this, "screenCapture first encoded frame!!!");
    }

    @Override
    public void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType encodeType) {
        // Every encoded frame goes to GameLiveSessionImpl.presentVideo unchanged. The other encode
        // callbacks here do nothing or only log.
        mGameLiveSessionImpl.presentVideo(data, size, pts, dts, frameType, encodeType);
    }

    @Override
    public void onEncodeEncParam(String params) {

    }

    @Override
    public void onEncoderSwitch() {

    }

    @Override
    @RequiresApi(21)
    public void surfaceCreated(Surface surface) {
        GLog.info(this, "surfaceCreated");
        // The surface must be stored first, because createVirtualDisplay reads mSurface.
        mSurface = surface;
        createVirtualDisplay();
    }

    @Override
    public void surfaceDestroyed(Surface surface) {
        // Only drops the reference. The virtual display is released in stop(), not here.
        mSurface = null;
        GLog.info(this, "surfaceDestroyed");
    }
}
