package com.duowan.golive.common.floatball.anim;

import android.content.Context;

/**
 * Host driven by ScrollAnimator; moveTo receives the previous position as (lastX, lastY) and the
 * current one as (currX, currY).
 */
public interface FloatBallContainer {
    boolean removeCallbacks(Runnable r);
    boolean post(Runnable r);
    void moveTo(int lastX, int lastY, int currX, int currY);
    void onAnimationEnd();
    Context getContext();
}
