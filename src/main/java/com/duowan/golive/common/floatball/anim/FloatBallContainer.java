package com.duowan.golive.common.floatball.anim;

import android.content.Context;

/**
 * Host driven by ScrollAnimator; moveTo receives the previous position as (l, t) and the current
 * one as (r, b).
 */
public interface FloatBallContainer {
    boolean removeCallbacks(Runnable r);
    boolean post(Runnable r);
    void moveTo(int l, int t, int r, int b);
    void onAnimationEnd();
    Context getContext();
}
