/*
 * An empty public class with no fields or methods.
 */
package com.duowan.golive.common.utils;

public class Placeholder {
}
