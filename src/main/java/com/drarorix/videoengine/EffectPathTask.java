/*
 * Runnable that passes the stored path to the owner's effect filter, if present.
 */
package com.drarorix.videoengine;

class EffectPathTask implements Runnable {
    String path;
    VideoLiveSession owner;

    @Override
    public void run() {
        if (this.owner.effectFilter != null) {
            this.owner.effectFilter.setEffectPath(this.path);
        }
    }
}
