/*
 * Mutable pair of x and y offsets set at construction.
 */
package com.duowan.golive.common.floatball.menu;

public class MenuOffset {
    public int offsetX;
    public int offsetY;

    public MenuOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
