package com.duowan.golive.common.b;

/**
 * 回调监听器
 *
 */
public interface CallbackListener {
}
