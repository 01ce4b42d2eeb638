/*
 * The session frees an animated texture's resources through its single release() call.
 */
package com.drarorix.videoengine.inteligence.texture;

/**
 * An animated texture the host gives the session; released when the session stops.
 */
public interface DynamicTexture {
    void release();
}
