/*
 * Runnable forwarding the stored motion event to the owner's effect filter when one is set.
 */
package com.drarorix.videoengine;

import android.view.MotionEvent;

class TouchEventTask implements Runnable {
    MotionEvent event;
    VideoLiveSession owner;

    @Override
    public void run() {
        if (this.owner.effectFilter != null) {
            this.owner.effectFilter.onTouchEvent(this.event);
        }
    }
}
