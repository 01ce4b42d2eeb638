/*
 * Steps a linear Scroller once per posted run. startScroll cancels any pending step and posts
 * itself to the container. Each run advances the scroller, reports the previous and current
 * positions through moveTo and reposts itself. The first run after the scroller finishes cancels
 * pending steps and calls onAnimationEnd. lastX and lastY carry the previous step's position from
 * one run to the next.
 */
package com.duowan.golive.common.floatball.anim;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ScrollAnimator implements Runnable{
    private FloatBallContainer container;
    private Scroller scroller;
    private int lastX;
    private int lastY;
    private int duration = 250;

    public ScrollAnimator(FloatBallContainer container) {
        this.container = container;
        scroller = new Scroller(container.getContext(), new LinearInterpolator());
    }

    public void startScroll(int startX, int startY, int distanceX, int distanceY, int duration) {
        this.duration = duration;
        scroller.startScroll(startX, startY, distanceX, distanceY, duration);
        container.removeCallbacks(this);
        container.post(this);
        lastX = startX;
        lastY = startY;
    }

    public boolean isRunning() {
        return !scroller.isFinished();
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            container.moveTo(lastX, lastY, currX, currY);
            container.post(this);
            lastX = currX;
            lastY = currY;
        } else {
            container.removeCallbacks(this);
            container.onAnimationEnd();
        }
    }
}
