/*
 * A callback receiving a key, its value and a source label.
 */
package com.duowan.golive.common.utils;

public interface ValueReporter {
    void report(String key, String value, String from);
}
