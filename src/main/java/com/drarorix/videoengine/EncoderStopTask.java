/*
 * Runnable that releases the owner's encoder filter when it is not null.
 */
package com.drarorix.videoengine;

class EncoderStopTask implements Runnable {
    VideoLiveSession owner;

    @Override
    public void run() {
        if (this.owner.encoderFilter != null) {
            this.owner.encoderFilter.release();
        }
    }
}
