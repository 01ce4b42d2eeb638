package com.duowan.golive.common.a;

/**
 * Basic Config Holder
 *
 */
public class ConfigHolder {
}
