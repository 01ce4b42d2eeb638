/*
 * Both constructors use BaseFilter's pass-through shaders; the low flag is not kept.
 */
package com.drarorix.videoengine.gpuimage;

/**
 * Stand-in for the magic beauty shader (and its light variant for low-end devices): a plain
 * pass-through.
 */
public class MagicBeautyFilter extends BaseFilter {

    public MagicBeautyFilter() {
    }

    public MagicBeautyFilter(boolean low) {
    }
}
