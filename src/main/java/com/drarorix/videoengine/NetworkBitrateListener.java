/*
 * One suggestion per call; for example, 1500000 means 1.5 Mbit/s.
 */
package com.drarorix.videoengine;

/**
 * Hears the bitrate the network can carry, in bits per second.
 */
public interface NetworkBitrateListener {
    void onNetworkBitrateSuggest(int bitrate);
}
