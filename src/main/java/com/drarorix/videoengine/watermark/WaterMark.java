/*
 * One call, release(), frees whatever a watermark implementation holds.
 */
package com.drarorix.videoengine.watermark;

/**
 * A watermark the host gives the session; released when the session stops.
 */
public interface WaterMark {
    void release();
}
