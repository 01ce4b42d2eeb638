/*
 * Plain mutable width and height, both zero until the caller sets them.
 */
package com.drarorix.videoengine.model;

/**
 * The size of the display surface, given to VideoLiveSession.onSurfaceInfoEvent.
 */
public class SurfaceInfo {
    public int width;
    public int height;
}
