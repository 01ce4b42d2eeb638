/*
 * Declares a render hook with order and enabled state, handed on by setRenderDelegates.
 */
package com.drarorix.videoengine.gpuimage.custom;

public interface RenderDelegate {

    void render();

    int getOrder();

    boolean isEnabled();
}
