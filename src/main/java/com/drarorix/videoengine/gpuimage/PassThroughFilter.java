package com.drarorix.videoengine.gpuimage;

/**
 * Draws its input unchanged; installed as it is, without a wrapper.
 */
public class PassThroughFilter extends BaseFilter {
}
