package com.drarorix.videoengine.gpuimage;

/**
 * Stand-in for the skin beauty shader: a plain pass-through.
 */
public class SkinBeautyFilter extends BaseFilter {
}
