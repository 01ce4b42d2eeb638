package com.drarorix.videoengine.render;

/**
 * What a GL filter's host gives it besides the frames (the session's sensor.RenderContext).
 */
public interface RenderContext {
}
