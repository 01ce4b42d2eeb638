/*
 * A plain FrameLayout that adds a release hook, which subclasses can override to free what they
 * hold.
 */
package com.duowan.golive.common.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the overlay windows that a window controller adds through the window manager.
 */
public class BaseWindowFrameLayout extends FrameLayout {

    /**
     * Code-only constructor; with no AttributeSet overload, this view cannot be inflated from XML.
     */
    public BaseWindowFrameLayout(Context context) {
        super(context);
    }

    /**
     * Called when the controller disposes of its windows. The base holds nothing to let go of.
     */
    public void release() {
    }
}
