/*
 * Holds one OrangeFilter effect handle, 0 meaning none. setGiftEffect always releases the current
 * handle first, so a new path replaces it and null only clears it.
 */
package com.drarorix.videoengine.gpuimage.custom;

import com.drarorix.videoengine.callback.EffectListener;
import com.orangefilter.OrangeFilter;

import java.io.File;

/**
 * A gift effect of an OrangeFilter context, loaded from its file; null removes it.
 */
public class GiftEffect {
    private final int context;
    private int effect;
    private EffectListener callback;

    public GiftEffect(int context) {
        this.context = context;
    }

    public void setCallback(EffectListener callback) {
        this.callback = callback;
    }

    public void setGiftEffect(String path) {
        release();
        if (path != null) {
            effect = OrangeFilter.createEffectFromFile(context, path, new File(path).getParent());
        }
    }

    public boolean isApplied() {
        return effect != 0;
    }

    public void release() {
        if (effect != 0) {
            OrangeFilter.destroyEffect(context, effect);
            // Reset to 0 so that isApplied reports no effect and a second release destroys
            // nothing.
            effect = 0;
        }
    }
}
