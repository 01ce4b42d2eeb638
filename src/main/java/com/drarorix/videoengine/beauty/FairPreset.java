/*
 * Preset whose constructor replaces the inherited level arrays with its own values, giving
 * currentLevels a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class FairPreset extends BeautyPreset {
    public FairPreset() {
        lightLevels = new float[]{0.20f, 0.50f, 0.250f, 0.10f};
        midLevels = new float[]{0.35f, 0.60f, 0.35f, 0.20f};
        highLevels = new float[]{0.54f, 0.80f, 0.45f, 0.30f};
        currentLevels = new float[]{0.35f, 0.60f, 0.35f, 0.20f};
    }
}
