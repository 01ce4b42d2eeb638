package com.duowan.golive.common.config;

/**
 * Basic Config Holder
 *
 */
public class ConfigHolder {
}
