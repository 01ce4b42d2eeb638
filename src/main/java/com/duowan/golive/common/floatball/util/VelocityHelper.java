/*
 * Wraps a VelocityTracker that is obtained on the first addMovement and recycled by reset; the
 * fling limits come from ViewConfiguration.
 */
package com.duowan.golive.common.floatball.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class VelocityHelper {
    private VelocityTracker tracker;
    private int maxVelocity;
    private int minVelocity;

    public VelocityHelper(Context context) {
        maxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void addMovement(MotionEvent ev) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
    }

    /**
     * Units of 1000 give pixels per second, capped at the maximum fling velocity; it needs an
     * addMovement since the last reset, because the tracker is null otherwise.
     */
    public void computeVelocity() {
        tracker.computeCurrentVelocity(1000, maxVelocity);
    }

    /**
     * Horizontal velocity from the last computeVelocity; 0 when it is under the minimum fling
     * velocity.
     */
    public float getXVelocity() {
        float velocity = tracker.getXVelocity();
        return Math.abs(velocity) < minVelocity ? 0 : velocity;
    }

    /**
     * A second call finds the tracker null and does nothing.
     */
    public void reset() {
        if (tracker != null) {
            tracker.clear();
            tracker.recycle();
            tracker = null;
        }
    }
}
