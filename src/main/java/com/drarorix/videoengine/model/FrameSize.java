/*
 * Immutable size value; the orientation is one of the ORIENTATION_* ints and is stored as given,
 * without swapping width and height.
 */
package com.drarorix.videoengine.model;

/**
 * A width and height, with the orientation of the frame they describe (see ORIENTATION_*).
 */
public class FrameSize {
    /**
     * Plain ints rather than an enum; any other value is stored unchecked.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    private final int width;
    private final int height;
    private final int orientation;

    public FrameSize(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }
}
