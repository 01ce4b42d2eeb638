/*
 * Holds the context and a width and height that setSize overwrites. EffectFilter passes the
 * engine's instance to its BeautyFilterManager.
 */
package com.drarorix.videoengine.callback;

import android.content.Context;

/**
 * The layout the session's filters draw into: the preview size.
 */
public class FilterHostCallback {
    /** Hears layout changes. */
    public interface Callback {
    }

    private final Context context;
    private int width;
    private int height;

    public FilterHostCallback(Context context) {
        this.context = context;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
