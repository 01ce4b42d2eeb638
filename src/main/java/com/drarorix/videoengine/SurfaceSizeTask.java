/*
 * Runnable that applies the stored width and height as the surface filter's viewport.
 */
package com.drarorix.videoengine;

class SurfaceSizeTask implements Runnable {
    int width;
    int height;
    VideoLiveSession owner;

    @Override
    public void run() {
        this.owner.surfaceFilter.setViewport(this.width, this.height);
    }
}
