/*
 * Tells a listener when the Surface for screen frames becomes usable and when it goes away.
 */
package com.drarorix.videoengine.screen;

import android.view.Surface;

/**
 * Told when the Surface that screen frames must be drawn into exists, and when it is gone.
 */
public interface SurfaceCallback {
    void surfaceCreated(Surface surface);
    void surfaceDestroyed(Surface surface);
}
