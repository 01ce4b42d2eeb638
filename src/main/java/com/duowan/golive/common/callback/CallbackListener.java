package com.duowan.golive.common.callback;

/**
 * 回调监听器
 *
 */
public interface CallbackListener {
}
