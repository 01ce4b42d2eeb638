/*
 * Plain settings holder for the floating ball: the constructor sets size, drawable and gravity,
 * and movable stays false until setMovable is called.
 */
package com.duowan.golive.common.floatball;

/**
 * The ball's size in pixels, its drawable, where it first appears and whether it can be dragged.
 */
public class FloatBallCfg {
    public int size;
    public int resId;
    public Gravity gravity;
    public boolean movable = false;

    public FloatBallCfg(int size, int resId, Gravity gravity) {
        this.size = size;
        this.resId = resId;
        this.gravity = gravity;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * LEFT_CENTER is the only placement.
     */
    public enum Gravity {
        /**
         * Against the left edge, halfway down the screen.
         */
        LEFT_CENTER
    }
}
