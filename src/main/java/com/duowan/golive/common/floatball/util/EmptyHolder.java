/*
 * Class with no fields, methods or constructors of its own.
 */
package com.duowan.golive.common.floatball.util;

public class EmptyHolder {
}
