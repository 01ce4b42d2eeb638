/*
 * An empty public interface that declares no methods at all.
 */
package com.duowan.golive.common.rxbus;

public interface EventSink {
}
