/*
 * Preset that sets every light level to zero and every mid, high and current level to one, with
 * currentLevels a separate array.
 */
package com.drarorix.videoengine.beauty;

public class NonePreset extends BeautyPreset {
    public NonePreset() {
        lightLevels = new float[]{0.00f, 0.00f, 0.00f, 0.00f};
        midLevels = new float[]{1.00f, 1.00f, 1.00f, 1.00f};
        highLevels = new float[]{1.00f, 1.00f, 1.00f, 1.00f};
        currentLevels = new float[]{1.00f, 1.00f, 1.00f, 1.00f};
    }
}
