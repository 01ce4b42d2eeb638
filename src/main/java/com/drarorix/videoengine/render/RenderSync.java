package com.drarorix.videoengine.render;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Where render threads mark their frame ticks, one counter per slot (the screen capture is slot 0).
 */
public class RenderSync {
    private static final RenderSync sInstance = new RenderSync();

    private final AtomicLongArray ticks = new AtomicLongArray(4);

    public static RenderSync getInstance() {
        return sInstance;
    }

    public void signal(int slot) {
        ticks.incrementAndGet(slot);
    }
}
