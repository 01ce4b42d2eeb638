package com.drarorix.videoengine;

/**
 * Marks a live session of the engine.
 */
public interface SessionListener {
}
