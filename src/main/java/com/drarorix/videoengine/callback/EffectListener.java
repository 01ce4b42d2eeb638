/*
 * Called with an event number; only 6 has a meaning given here.
 */
package com.drarorix.videoengine.callback;

/**
 * Hears the effect filter's events (6: the sticker changed).
 */
public interface EffectListener {
    void onEffectEvent(int event);
}
