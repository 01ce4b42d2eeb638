/*
 * Runnable that first runs the optional delegate's render, then hands the stored filter list to
 * the owner's effect filter if one exists.
 */
package com.drarorix.videoengine;

import com.drarorix.videoengine.gpuimage.custom.RenderDelegate;

import java.util.ArrayList;

class CustomFilterTask implements Runnable {
    RenderDelegate delegate;
    ArrayList<RenderDelegate> filters;
    VideoLiveSession owner;

    @Override
    public void run() {
        if (this.delegate != null) {
            delegate.render();
        }
        if (this.owner.effectFilter != null) {
            this.owner.effectFilter.setCustomFilters(filters);
        }
    }
}
