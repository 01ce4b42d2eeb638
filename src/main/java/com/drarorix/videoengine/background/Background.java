/*
 * An implementation frees its image in release; nothing else is asked of it.
 */
package com.drarorix.videoengine.background;

/**
 * A background image the host gives the session; released when the session stops.
 */
public interface Background {
    void release();
}
