/*
 * Preset whose constructor replaces the inherited level arrays with its own values, giving
 * currentLevels a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class RosyPreset extends BeautyPreset {
    public RosyPreset() {
        lightLevels = new float[]{0.62f, 0.36f, 0.42f, 0.00f};
        midLevels = new float[]{0.71f, 0.62f, 0.48f, 0.10f};
        highLevels = new float[]{0.80f, 0.88f, 0.540f, 0.20f};
        currentLevels = new float[]{0.71f, 0.62f, 0.48f, 0.10f};
    }
}
