/*
 * Process-wide pool of at most eight samples, guarded by its own lock. obtain() takes the most
 * recently recycled sample or makes a new one. recycle() drops samples beyond eight and ignores a
 * sample already in the pool, so a double release does not put it in twice.
 */
package com.drarorix.videoengine.model;

import java.util.ArrayDeque;

/**
 * Reuses samples, so a frame source does not allocate one for each frame.
 */
public class MediaSamplePool {
    private static final int MAX_POOLED = 8;
    private static final MediaSamplePool sInstance = new MediaSamplePool();

    private final ArrayDeque<MediaSample> pool = new ArrayDeque<>();

    public static MediaSamplePool getInstance() {
        return sInstance;
    }

    public synchronized MediaSample obtain() {
        MediaSample sample = pool.poll();
        return sample != null ? sample : new MediaSample();
    }

    synchronized void recycle(MediaSample sample) {
        if (pool.size() < MAX_POOLED && !pool.contains(sample)) {
            pool.push(sample);
        }
    }
}
