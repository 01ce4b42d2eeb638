/*
 * Adds nothing to BaseFilter; the constructor keeps no reference to the engine.
 */
package com.drarorix.videoengine.filters;

/**
 * The recording branch of the graph: takes the effect filter's frames; this engine attaches no
 * recorder to it.
 */
public class RecordFilter extends BaseFilter {

    public RecordFilter(EngineContext engine) {
    }
}
