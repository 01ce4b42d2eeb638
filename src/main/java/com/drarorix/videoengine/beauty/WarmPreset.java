/*
 * Preset whose constructor replaces the inherited level arrays with its own values, giving
 * currentLevels a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class WarmPreset extends BeautyPreset {
    public WarmPreset() {
        lightLevels = new float[]{0.35f, 0.60f, 0.15f, 0.35f};
        midLevels = new float[]{0.55f, 0.70f, 0.25f, 0.300f};
        highLevels = new float[]{0.7f, 0.80f, 0.300f, 0.25f};
        currentLevels = new float[]{0.55f, 0.70f, 0.25f, 0.300f};
    }
}
