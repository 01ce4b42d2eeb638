/*
 * A plain mutable record with public fields, read through getters and filled by
 * VideoEncoderConfig's constructor or by update(). keyFrameInterval defaults to 2 and encoderType
 * to hardware H.264, so a config built without them still names an interval and a codec.
 */
package com.drarorix.videoengine.base;

/**
 * What an encoder is asked to make: output size, frame rate, key frame interval (seconds), bitrate
 * (bits per second), codec, and extra codec settings as "key:value" pairs separated by commas
 * (MediaFormat keys with integer values), or null. Low delay mode asks the codec for low latency.
 */
public class EncoderConfig {
    public int width;
    public int height;
    public int fps;
    public int keyFrameInterval = 2;
    public int bitrate;
    public VideoEncoderType encoderType = VideoEncoderType.HARD_ENCODER_H264;
    public String encoderParams;
    public boolean lowDelayMode;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return fps;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Takes config's size, rates, codec and codec settings; low delay mode stays as set.
     */
    public void update(EncoderConfig config) {
        // config must not be null, because its fields are read directly.
        width = config.width;
        height = config.height;
        fps = config.fps;
        keyFrameInterval = config.keyFrameInterval;
        bitrate = config.bitrate;
        encoderType = config.encoderType;
        encoderParams = config.encoderParams;
    }

    @Override
    public String toString() {
        // Example: "1280x720 30fps key 2s 2000000bps HARD_ENCODER_H264 lowDelay=false
        // params=null".
        return width + "x" + height + " " + fps + "fps key " + keyFrameInterval + "s " + bitrate + "bps " + encoderType
                + " lowDelay=" + lowDelayMode + " params=" + encoderParams;
    }
}
