/*
 * One listener hears a single encoder's whole life: its state codes, the size it settled on, its
 * first output, each frame, its parameter string and a change of encoder.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.base.VideoEncoderType;

/**
 * What an encoder reports: its state, its output size, and each encoded frame (pts and dts in
 * milliseconds, frameType the codec's buffer flags).
 */
public interface EncodeCallback {
    void onEncodeStat(int statCode, int statMsg);
    void onEncodeResolution(int width, int height);
    void onEncodeFirstFrame();
    void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType encodeType);
    void onEncodeEncParam(String params);
    void onEncoderSwitch();
}
