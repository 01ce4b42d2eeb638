package com.duowan.golive.common.a;

/**
 * Config Listener
 */
public interface ConfigListener {
}
