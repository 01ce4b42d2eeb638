/*
 * Preset whose constructor replaces the inherited level arrays with its own values, giving
 * currentLevels a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class SoftPreset extends BeautyPreset {
    public SoftPreset() {
        lightLevels = new float[]{0.44f, 0.28f, 0.46f, 0.00f};
        midLevels = new float[]{0.51f, 0.36f, 0.55f, 0.05f};
        highLevels = new float[]{0.58f, 0.44f, 0.64f, 0.10f};
        currentLevels = new float[]{0.51f, 0.36f, 0.55f, 0.05f};
    }
}
