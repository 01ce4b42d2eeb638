/*
 * An empty public class with no fields, constructors or methods.
 */
package com.duowan.golive.common;

public class AppSettings {
}
