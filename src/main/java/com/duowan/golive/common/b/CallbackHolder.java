package com.duowan.golive.common.b;

/**
 * Empty class with no fields, constructors or methods declared here.
 */
public class CallbackHolder {
}
