/*
 * Mutable settings record. fps starts at 30 and the video size at 0 x 0 until setVideoSize, which
 * ScreenLiveSession.setEncoderConfig calls with the encoder's width and height.
 */
package com.drarorix.videoengine.model;

/**
 * The video a frame source feeds: frame rate, codec profile (0 for the codec's default) and the
 * encoded size.
 */
public class VideoConfig {
    public int fps = 30;
    public int profile = 0;
    private int videoWidth;
    private int videoHeight;

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
