/*
 * Holds the listener and its source filter in volatile fields that setFrameListener replaces
 * together; the constructor keeps nothing from the engine.
 */
package com.drarorix.videoengine.filters;

import com.drarorix.videoengine.model.FrameDataListener;

/**
 * A way into the effect filter beside the camera. Keeps the frame data listener the session sets on
 * it, with the filter it was set through; nothing in this engine feeds it frames.
 */
public class FrameFilter extends BaseFilter {
    private volatile FrameDataListener listener;
    private volatile BaseFilter source;

    public FrameFilter(EngineContext engine) {
    }

    public void setFrameListener(FrameDataListener listener, BaseFilter source) {
        this.listener = listener;
        this.source = source;
    }
}
