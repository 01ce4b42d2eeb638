package com.duowan.golive.common.crash;

/**
 * Crash Holder
 */
public class CrashHolder {
}
