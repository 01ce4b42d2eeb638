/*
 * Behaves exactly like a FrameFilter built on the same engine and only adds its own type.
 */
package com.drarorix.videoengine.filters;

/**
 * The data output's way into the effect filter, beside FrameFilter's.
 */
public class DataFilter extends FrameFilter {

    public DataFilter(EngineContext engine) {
        super(engine);
    }
}
