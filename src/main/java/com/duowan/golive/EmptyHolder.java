/*
 * Declares an empty final class that has no members or behaviour.
 */
package com.duowan.golive;

public final class EmptyHolder {
}
