/*
 * Process-wide singleton shared by the render threads and the encoder's owner. The tick counters
 * are atomic, so signal() needs no lock; the other fields are volatile and written only through
 * these setters.
 */
package com.drarorix.videoengine.render;

import com.drarorix.videoengine.base.TextureBuffer;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Where render threads mark their frame ticks, one counter per slot (the screen capture is slot 0),
 * and what the running encoder was started with (the ordinal of its VideoEncoderType and the
 * host's texture buffer) and set to (frame rate, key frame interval, bitrate).
 */
public class RenderSync {
    private static final RenderSync sInstance = new RenderSync();

    /**
     * Four slots, 0 to 3; signal() with any other index throws IndexOutOfBoundsException.
     */
    private final AtomicLongArray ticks = new AtomicLongArray(4);
    private volatile boolean running;
    private volatile int encoderType;
    private volatile TextureBuffer textureBuffer;
    private volatile int frameRate;
    private volatile int keyFrameInterval;
    private volatile int bitrate;

    public static RenderSync getInstance() {
        return sInstance;
    }

    public void signal(int slot) {
        ticks.incrementAndGet(slot);
    }

    public void start(int encoderType, TextureBuffer textureBuffer) {
        // The encoder fields are written before the volatile running flag, so a thread that reads
        // running as true also sees them.
        this.encoderType = encoderType;
        this.textureBuffer = textureBuffer;
        running = true;
    }

    public void stop() {
        // running is cleared before the buffer is dropped, the reverse of the order in start().
        running = false;
        textureBuffer = null;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
