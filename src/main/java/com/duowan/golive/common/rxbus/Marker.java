/*
 * An empty public class declaring no fields or methods of its own.
 */
package com.duowan.golive.common.rxbus;

public class Marker {
}
