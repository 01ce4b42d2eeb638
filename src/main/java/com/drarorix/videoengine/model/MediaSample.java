/*
 * Mutable frame record with public fields, recycled through MediaSamplePool. Neither release() nor
 * the pool clears any field, so a sample from obtain() can still carry the previous frame's
 * values. Each producer must set every field it relies on.
 */
package com.drarorix.videoengine.model;

import android.graphics.RectF;

/**
 * One video frame passed between filters: a texture with its size and timing. Taken from
 * MediaSamplePool, given back with release().
 */
public class MediaSample {
    public int width;
    public int height;
    /** Presentation time in nanoseconds. */
    public long pts;
    /** Capture time in milliseconds. */
    public long captureTime;
    public int orientation;
    public int format;
    public int rotation;
    public int flags;
    public final float[] transformMatrix = new float[16];
    public int textureId;
    public int textureTarget;
    public long threadId;
    public int videoWidth;
    public int videoHeight;
    public int profile;
    public RectF cropRect;
    public boolean enabled;

    public void release() {
        MediaSamplePool.getInstance().recycle(this);
    }
}
