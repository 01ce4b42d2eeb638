/*
 * Forwards init, destroy, size changes, draw and the output texture query to the wrapped filter,
 * so drawing and output use the wrapped filter's program and target, not the wrapper's own.
 */
package com.drarorix.videoengine.gpuimage;

import java.nio.FloatBuffer;

/**
 * Holds a filter and passes its calls on to it.
 */
public class FilterWrapper extends BaseFilter {
    private final BaseFilter wrapped;

    public FilterWrapper(BaseFilter wrapped) {
        // Must not be null: every forwarded call dereferences it.
        this.wrapped = wrapped;
    }

    public BaseFilter getWrapped() {
        return wrapped;
    }

    @Override
    public void init() {
        wrapped.init();
    }

    @Override
    public void destroy() {
        wrapped.destroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        wrapped.onOutputSizeChanged(width, height);
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int target, float[] matrix,
                     boolean mirror) {
        wrapped.draw(textureId, cubeBuffer, textureBuffer, target, matrix, mirror);
    }

    @Override
    public int getOutputTexture() {
        return wrapped.getOutputTexture();
    }
}
