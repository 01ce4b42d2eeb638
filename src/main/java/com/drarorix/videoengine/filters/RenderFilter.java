/*
 * Passes every frame on unchanged through dispatchFrame and always reports it as taken.
 */
package com.drarorix.videoengine.filters;

import com.drarorix.videoengine.model.MediaSample;

/**
 * Hands the effect filter's frames to the encoder and to the display.
 */
public class RenderFilter extends BaseFilter {

    @Override
    public boolean onFrame(MediaSample sample, Object inputer) {
        dispatchFrame(sample);
        return true;
    }
}
