/*
 * Each constant pairs a MediaFormat MIME type with a software flag. The hardware and software
 * variants of a codec therefore share "video/avc" or "video/hevc" and differ only by the flag.
 */
package com.drarorix.videoengine.base;

import android.media.MediaFormat;

/**
 * Which codec encodes: hardware or software, H.264 or H.265. The ordinal goes to the native
 * engine, so keep the order.
 */
public enum VideoEncoderType {
    HARD_ENCODER_H264(MediaFormat.MIMETYPE_VIDEO_AVC, false),
    HARD_ENCODER_H265(MediaFormat.MIMETYPE_VIDEO_HEVC, false),
    SOFT_ENCODER_X264(MediaFormat.MIMETYPE_VIDEO_AVC, true),
    SOFT_ENCODER_H265(MediaFormat.MIMETYPE_VIDEO_HEVC, true);

    public final String mimeType;
    /**
     * True only for the two SOFT_ constants.
     */
    public final boolean software;

    VideoEncoderType(String mimeType, boolean software) {
        this.mimeType = mimeType;
        this.software = software;
    }
}
