/*
 * An empty generic interface with one type parameter and no methods.
 */
package com.duowan.golive.common.rxbus;

public interface TypedMarker<T> {
}
