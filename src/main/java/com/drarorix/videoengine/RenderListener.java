package com.drarorix.videoengine;

/**
 * Hears the session's render thread; set with VideoLiveSession.setRenderListener.
 */
public interface RenderListener {
}
