/*
 * RecyclerView subclass that adds no behaviour of its own, only a distinct type.
 */
package com.duowan.golive.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The chat window's message list, declared in its layout.
 */
public class ChatRecyclerView extends RecyclerView {

    public ChatRecyclerView(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor is the one layout inflation calls.
     */
    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
