/*
 * Three ordered steps; ordinal() compares two levels, with 0 the lowest.
 */
package com.drarorix.videoengine.gpuimage.custom;

/**
 * The device's class for the effects, from the lowest.
 */
public enum PhonePerformanceLevel {
    Level_0,
    Level_1,
    Level_2
}
