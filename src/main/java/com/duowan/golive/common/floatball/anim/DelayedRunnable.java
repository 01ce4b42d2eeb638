/*
 * Runnable that keeps at most one pending post through postDelayed; a postDelayed call from inside
 * onTick is ignored, because the flag is cleared only after onTick returns.
 */
package com.duowan.golive.common.floatball.anim;

import android.view.View;

public abstract class DelayedRunnable implements Runnable {
    private boolean posted;

    @Override
    public final void run() {
        onTick();
        posted = false;
    }

    public abstract void onTick();

    public void postDelayed(View view, int delayMs) {
        if (!posted) {
            view.postDelayed(this, delayMs);
            posted = true;
        }
    }

    public void cancel(View view) {
        posted = false;
        view.removeCallbacks(this);
    }
}
