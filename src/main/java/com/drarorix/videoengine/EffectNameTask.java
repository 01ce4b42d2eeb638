/*
 * Runnable that passes the stored name to the owner's effect filter, if present.
 */
package com.drarorix.videoengine;

class EffectNameTask implements Runnable {
    String name;
    VideoLiveSession owner;

    @Override
    public void run() {
        if (this.owner.effectFilter != null) {
            this.owner.effectFilter.setEffectName(this.name);
        }
    }
}
