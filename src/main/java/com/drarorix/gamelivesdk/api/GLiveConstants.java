/*
 * Holds process-wide SDK constants: a fixed capture size, the default audio format for custom
 * capture data, two integer-coded enums, and a mutable static display density that
 * GameLiveSession.setDisplayDensity writes. Each enum pairs its constants with an int code, and
 * its static valueOf(int) maps a code back to a constant, returning a fallback for codes it does
 * not match.
 */
package com.drarorix.gamelivesdk.api;

/**
 * 常量类
 */

public class GLiveConstants {

    /**
     * 采集图像宽高，固定只设置成720*1280
     */
    public static final int mCaptureWidth = 720;
    public static final int mCaptureHeight = 1280;
    /**
     * 自定义采集数据默认音频采样率和音频通道后需要设置
     */
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_CHANNELS = 2;

    /**
     * GLive开放的音频特性
     */
    public enum AudioEngineFeature{
        AudioEngineFeatureVOIP(0),        // 语音通话
        AudioEngineFeatureCommon(1),      // 通用，默认
        AudioEngineFeatureSpeechMsg(2),   // 语音消息
        AudioEngineFeatureLiveBroadcast(3), // 直播
        AudioEngineFeatureHDVOIP(4); // 语音通话(高清)

        private int mValue;

        private AudioEngineFeature(int value) {
            this.mValue = value;
        }

        public int getValue(){
            return mValue;
        }

        /**
         * Overloads the built-in name-based valueOf; codes outside 0..4, for example 7 or -1,
         * decode to AudioEngineFeatureCommon instead of failing.
         */
        public static AudioEngineFeature valueOf(int value) {
            switch (value) {
                case 0:
                    return AudioEngineFeatureVOIP;
                case 1:
                    return AudioEngineFeatureCommon;
                case 2:
                    return AudioEngineFeatureSpeechMsg;
                case 3:
                    return AudioEngineFeatureLiveBroadcast;
                case 4:
                    return AudioEngineFeatureHDVOIP;
                default:
                    return AudioEngineFeatureCommon;
            }
        }
    }

    /**
     * GLive请求开启的声音类型
     */
    public enum AudioSourceType{
        AudioSourceTypeMic(0),       // Mic
        AudioSourceTypeOuterPCM(1),   // 外部的PCM数据
        AudioSourceTypeMix(2);    // 即Mic，也要外部PCM数据

        private int mValue;

        private AudioSourceType(int value) {
            this.mValue = value;
        }

        public int getValue(){
            return mValue;
        }

        /**
         * Only 0 and 1 are matched explicitly, so every other code, such as 2, 5 or -1, decodes to
         * AudioSourceTypeMix.
         */
        public static AudioSourceType valueOf(int value) {
            switch (value) {
                case 0:
                    return AudioSourceTypeMic;
                case 1:
                    return AudioSourceTypeOuterPCM;
                default:
                    return AudioSourceTypeMix;
            }
        }
    }

    /**
     * Static, so one value is shared by every session in the process; it stays 0 until the setter
     * is called.
     */
    private static int mDisplayDendisty = 0;
    /**
     * 设置设备的DPI
     * @param dendisty
     */
    public static void setDisplayDendisty(int dendisty){
        mDisplayDendisty = dendisty;
    }

    public static int getDisplayDensity(){
        return mDisplayDendisty;
    }
}
