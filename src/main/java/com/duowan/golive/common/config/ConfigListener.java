package com.duowan.golive.common.config;

/**
 * Config Listener
 */
public interface ConfigListener {
}
