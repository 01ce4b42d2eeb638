package com.drarorix.videoengine.base;

/**
 * A buffer the host gives the session for the encoder's frames; handed to RenderSync when the
 * encoder starts.
 */
public interface TextureBuffer {
}
