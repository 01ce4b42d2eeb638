package com.duowan.golive.common.c;

/**
 * Crash Holder
 */
public class CrashHolder {
}
