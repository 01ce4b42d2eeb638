/*
 * Preset whose mid and current arrays hold five values while its light and high arrays hold four;
 * currentLevels starts as a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class VividPreset extends BeautyPreset {
    public VividPreset() {
        lightLevels = new float[]{0.0f, 0.0f, 0.15f, 0.00f};
        midLevels = new float[]{0.375f, 0.0f, 0.20f, 0.380f, 0.7f};
        highLevels = new float[]{0.7f, 0.00f, 0.230f, 0.75f};
        currentLevels = new float[]{0.375f, 0.0f, 0.20f, 0.380f, 0.7f};
    }
}
