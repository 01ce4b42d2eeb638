/*
 * Holds one static concurrent map from string keys to objects.
 */
package com.duowan.golive.common.rxbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EventCache {
    private static Map<String, Object> stickyEvents = new ConcurrentHashMap<>();

}
