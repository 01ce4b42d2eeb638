/*
 * Maps each tag to an OrangeFilter effect handle in one context. setEffect destroys a tag's
 * earlier handle before loading a new one, so a tag never holds more than one. clearEffects
 * destroys every handle and empties the map, and isStarted is true exactly while the map holds any
 * handle.
 */
package com.drarorix.videoengine.gpuimage.custom;

import com.drarorix.videoengine.callback.EffectListener;
import com.orangefilter.OrangeFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The tagged effects of a PK in an OrangeFilter context, one per tag; started while it holds any.
 */
public class ARJoyPKRender {
    private final int context;
    private final Map<String, Integer> effects = new HashMap<>();
    private EffectListener callback;

    public ARJoyPKRender(int context) {
        this.context = context;
    }

    public void setCallback(EffectListener callback) {
        this.callback = callback;
    }

    /** Loads the effect file for tag, in place of the tag's earlier one. */
    public void setEffect(String tag, int index, String path) {
        removeEffectWithTag(tag);
        // The directory holding path is passed with it. A null path throws when the File is made,
        // after the tag's old effect is already destroyed.
        effects.put(tag, OrangeFilter.createEffectFromFile(context, path, new File(path).getParent()));
    }

    public void removeEffectWithTag(String tag) {
        Integer effect = effects.remove(tag);
        if (effect != null) {
            OrangeFilter.destroyEffect(context, effect);
        }
    }

    public boolean hasAnimationTag(String tag) {
        return effects.containsKey(tag);
    }

    public boolean isStarted() {
        return !effects.isEmpty();
    }

    public void clearEffects() {
        for (int effect : effects.values()) {
            OrangeFilter.destroyEffect(context, effect);
        }
        // Cleared only after every handle is destroyed, so the map never keeps a destroyed handle.
        effects.clear();
    }
}
