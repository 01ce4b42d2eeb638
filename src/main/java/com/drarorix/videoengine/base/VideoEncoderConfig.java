/*
 * keyFrameInterval keeps its default of 2 seconds and lowDelayMode stays false. To change them,
 * set the public fields after construction.
 */
package com.drarorix.videoengine.base;

/**
 * A video encoder config given in one call.
 */
public class VideoEncoderConfig extends EncoderConfig {

    public VideoEncoderConfig(int width, int height, int fps, int bitrate, VideoEncoderType encoderType,
                              String encoderParams) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.encoderType = encoderType;
        this.encoderParams = encoderParams;
    }
}
