/*
 * An empty public class with no fields, constructors or methods.
 */
package com.duowan.golive.common.callback;

public class CallbackHolder {
}
