/*
 * Callbacks the application implements to receive session events; LiveSessionNotifyHelper invokes
 * them on the looper of the thread that registered the listener, or on the main looper if that
 * thread had none.
 */
package com.drarorix.gamelivesdk.api;

import com.drarorix.gamelivesdk.common.GameLiveEvent;

/**
 * GLive模块内部的回调接口
 */
public interface IGameLiveListener {
    void onAudioCaptureError(GameLiveEvent.AudioDeviceError errot);
    void onReceivePhoneCall(boolean ringing);
    void onAudioHeadsetPlug(boolean enable);
    void onAudioModeChange();
    void onAudioInterruptStatus(boolean interrupt);

    void onNetConnected();
    void onNetDisconnected(int errcode);
    void onNetConnecting();

    void onPublishStreamCreated();
    void onPublishResult(int errcode);
}
