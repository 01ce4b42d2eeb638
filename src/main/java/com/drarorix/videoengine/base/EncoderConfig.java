package com.drarorix.videoengine.base;

/**
 * What an encoder is asked to make: output size, frame rate, bitrate (bits per second), codec,
 * and extra codec settings as "key:value" pairs separated by commas (MediaFormat keys with
 * integer values), or null.
 */
public class EncoderConfig {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public VideoEncoderType encoderType = VideoEncoderType.HARD_ENCODER_H264;
    public String encoderParams;
}
