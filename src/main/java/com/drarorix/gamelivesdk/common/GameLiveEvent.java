/*
 * Integer codes for the events that the native layer reports through postEventFromNative, plus the
 * audio device error enum; LiveSessionNotifyHelper switches on these codes to choose the listener
 * callback.
 */
package com.drarorix.gamelivesdk.common;

/**
 * 各种事件的定义，供回调使用
 */
public class GameLiveEvent {
    /**
     * Decoded by ordinal from the event's arg1, so 0 means init, 1 runtime and 2 permission error;
     * reordering the constants changes that mapping.
     */
    public enum AudioDeviceError {
        audioDeviceInitError,
        audioDeviceRuntimeError,
        audioDevicePermissionError
    }

    public static final int EVENT_AUDIO_CAPTURE_ERROR = 1;    // 声音采集错误
    public static final int EVENT_RECEIVE_PHONE_CALL = 2;     // 来电
    public static final int EVENT_AUDIO_HEADSET_PLUG = 3;     // 声音耳机插入/拔出事件
    public static final int EVENT_AUDIO_MODE_CHANGED = 4;     // 音频设备变化
    public static final int EVENT_AUDIO_INTERRUP_STATUS = 5;         // 音频设备中断

    public static final int EVENT_NET_CONNECTED = 6;          // 建立网络连接
    public static final int EVENT_NET_DISCONNECTED = 7;       // 丢失网络连接
    public static final int EVENT_NET_CONNECTTING = 8;        // 网络连接中
    public static final int EVENT_PUBLISH_STREAM_CREATED = 9; // 推流数据已经创建

    public static final int EVENT_PUBLISH_RESULT = 16;// 推流结果

    public static final int EVENT_ADJUST_BITRATE = 32; // 调整码率
    
}
