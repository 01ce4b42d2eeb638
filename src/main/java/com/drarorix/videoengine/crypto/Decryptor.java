package com.drarorix.videoengine.crypto;

/**
 * 解码器
 */
public interface Decryptor {
}
