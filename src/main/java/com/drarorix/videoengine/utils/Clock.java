/*
 * Gives the time in whole milliseconds from System.nanoTime, which suits only measuring intervals.
 */
package com.drarorix.videoengine.utils;

/**
 * The engine's clock: milliseconds of a monotonic clock.
 */
public class Clock {
    public static long now() {
        return System.nanoTime() / 1000000L;
    }
}
