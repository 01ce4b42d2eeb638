/*
 * An empty final class with no fields, constructors or methods.
 */
package com.duowan.golive.common;

public final class AppFlags {
}
