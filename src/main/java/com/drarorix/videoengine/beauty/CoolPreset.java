/*
 * Preset whose constructor replaces the inherited level arrays with its own values, giving
 * currentLevels a separate copy of the mid values.
 */
package com.drarorix.videoengine.beauty;

public class CoolPreset extends BeautyPreset {
    public CoolPreset() {
        lightLevels = new float[]{0.35f, 0.65f, 0.25f, 0.45f};
        midLevels = new float[]{0.55f, 0.75f, 0.30f, 0.38f};
        highLevels = new float[]{0.80f, 0.80f, 0.400f, 0.30f};
        currentLevels = new float[]{0.55f, 0.75f, 0.30f, 0.38f};
    }
}
