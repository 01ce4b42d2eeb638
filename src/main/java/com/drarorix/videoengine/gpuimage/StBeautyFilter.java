/*
 * The constructor uses BaseFilter's pass-through shaders and keeps none of its arguments.
 */
package com.drarorix.videoengine.gpuimage;

/**
 * Stand-in for the ST beauty shader: a plain pass-through; its three levels are not applied.
 */
public class StBeautyFilter extends BaseFilter {

    public StBeautyFilter(float level1, float level2, float level3) {
    }
}
