/*
 * Both constructors use BaseFilter's pass-through shaders; the low flag is not kept.
 */
package com.drarorix.videoengine.gpuimage;

/**
 * Stand-in for the newer magic beauty shader (and its light variant for low-end devices): a plain
 * pass-through.
 */
public class MagicBeautyNewFilter extends BaseFilter {

    public MagicBeautyNewFilter() {
    }

    public MagicBeautyNewFilter(boolean low) {
    }
}
