/*
 * release does nothing, so calling it any number of times changes nothing.
 */
package com.drarorix.videoengine.gpuimage.adapter;

/**
 * Stand-in for the adapter that draws the engine's frames into a host view: this engine attaches
 * none, so it holds nothing to release.
 */
public class GpuImageAdapter {
    public void release() {
    }
}
