/*
 * Base preset holding light, mid and high level arrays, a current-level array, a smoothness value
 * and an options map. Subclasses overwrite the arrays in their constructors, after these
 * initializers have run.
 */
package com.drarorix.videoengine.beauty;

import java.util.HashMap;
import java.util.Map;

public abstract class BeautyPreset implements PresetMarker {
    protected float[] lightLevels = new float[]{0.6f, 0.6f, 0.6f, 0.0f};
    protected float[] midLevels = new float[]{0.67f, 0.75f, 0.70f, 0.10f, 0.7f};
    protected float[] highLevels = new float[]{0.75f, 0.90f, 0.75f, 0.20f};
    /**
     * In this base class currentLevels is the same array object as midLevels, so writing one
     * changes the other; every subclass assigns a separate array with equal values instead.
     */
    protected float[] currentLevels = midLevels;

    /**
     * 平滑度
     */
    protected int smoothness = 50;

    Map<String, String> options = new HashMap<>(5);
}
