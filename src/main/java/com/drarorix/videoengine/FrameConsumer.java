/*
 * The filters shown return true once they have passed a sample on.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.model.MediaSample;

/**
 * Takes the samples a filter dispatches; inputer is the filter that sent it.
 */
public interface FrameConsumer {
    boolean onFrame(MediaSample sample, Object inputer);
}
