/*
 * State-set arrays for enabled-and-pressed, enabled and empty drawable states; the private
 * constructor blocks instantiation.
 */
package com.duowan.golive.common.floatball.util;

public class DrawableStates {
    static int[] STATE_ENABLED_PRESSED = new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};
    static int[] STATE_ENABLED = new int[] {android.R.attr.state_enabled};
    static int[] STATE_EMPTY = new int[] {};

    private DrawableStates() {

    }
}
