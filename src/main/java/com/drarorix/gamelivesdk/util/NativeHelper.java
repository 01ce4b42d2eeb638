/*
 * Calling native_init before its library is loaded throws UnsatisfiedLinkError.
 */
package com.drarorix.gamelivesdk.util;

/**
 * Native library set-up; GameLiveSdk calls it once, right after loading the library.
 */
public class NativeHelper {
    public static native void native_init();
}
