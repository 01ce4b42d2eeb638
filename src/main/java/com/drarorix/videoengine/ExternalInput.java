package com.drarorix.videoengine;

/**
 * Frames from outside the camera: the session switches to external input mode when a source or a
 * listener is set.
 */
public interface ExternalInput {
    /** Gives the frames. */
    interface Source {
    }

    /** Hears the external input. */
    interface Listener {
    }
}
