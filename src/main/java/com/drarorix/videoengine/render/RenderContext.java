package com.drarorix.videoengine.render;

/**
 * What a GL filter's host gives it besides the frames (the session's RotationVectorSensor).
 */
public interface RenderContext {
}
