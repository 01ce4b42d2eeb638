/*
 * Turns native event codes into listener callbacks. handleMessage switches on the GameLiveEvent
 * code, converts arg1 into the boolean, int or enum that each callback needs, and calls the
 * matching on* method. Each on* method posts a Runnable to a Handler bound in setLiveListener, so
 * the listener runs on the looper of the thread that registered it, not on the native caller's
 * thread. Events that arrive before setLiveListener has been called are dropped.
 */
package com.drarorix.gamelivesdk.livesession;

import android.os.Handler;
import android.os.Looper;

import com.drarorix.gamelivesdk.api.IGameLiveListener;
import com.drarorix.gamelivesdk.common.GameLiveEvent;

/**
 * 回调类
 */
public class LiveSessionNotifyHelper {
    /**
     * Null until setLiveListener runs; every on* method checks it before posting.
     */
    private Handler mListenHandler = null;
    private IGameLiveListener mLiveListner = null;
    /**
     * Codes without a case, including EVENT_ADJUST_BITRATE, reach the default branch and are
     * ignored.
     */
    public void handleMessage(int msgType, int arg1, int arg2, Object obj){
        switch(msgType){
            case GameLiveEvent.EVENT_AUDIO_CAPTURE_ERROR: {
                onAudioCaptureError(arg1);
            } break;
            case GameLiveEvent.EVENT_RECEIVE_PHONE_CALL: {
                // Any nonzero arg1 counts as true, so both 1 and -1 report a ringing call.
                onReceivePhoneCall(arg1 != 0);
            } break;
            case GameLiveEvent.EVENT_AUDIO_HEADSET_PLUG: {
                onAudioHeadsetPlug(arg1 != 0);
            } break;
            case GameLiveEvent.EVENT_AUDIO_MODE_CHANGED: {
                onAudioModeChange();
            } break;
            case GameLiveEvent.EVENT_AUDIO_INTERRUP_STATUS: {
                onAudioInterruptStatus(arg1 != 0);
            } break;

           // For the network and publish events, onNetDisconnected and onPublishResult pass arg1
           // through unchanged as the error code.
           case GameLiveEvent.EVENT_NET_CONNECTED: {
               onNetConnected();
           } break;
           case GameLiveEvent.EVENT_NET_DISCONNECTED: {
               onNetDisconnected(arg1);
           } break;
           case GameLiveEvent.EVENT_NET_CONNECTTING: {
               onNetConnectting();
           } break;
           case GameLiveEvent.EVENT_PUBLISH_STREAM_CREATED: {
               onPublishStreamCreated();
           } break;
           case GameLiveEvent.EVENT_PUBLISH_RESULT: {
               onPublishResult(arg1);
           } break;

            default:break;
        }
    }

    public void setLiveListener(IGameLiveListener liveListener) {
        mLiveListner = liveListener;
        // Uses the calling thread's looper when it has one, otherwise the main looper; calling
        // this again rebinds the handler to the new caller's looper.
        mListenHandler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    }

    /**
     * Both fields must be set; the listener field is read again when the Runnable runs, so a
     * listener that is replaced before delivery receives the event instead.
     */
    public void onAudioCaptureError(final int errcode) {
        // 发送消息到主线程（用于主线程处理）
        if (mListenHandler != null && mLiveListner != null) {
            // errcode is used as an ordinal of AudioDeviceError, so 2 reaches the listener as
            // audioDevicePermissionError.
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 注意：errcode，不能直接传送给mLiveListner
                    mLiveListner.onAudioCaptureError(GameLiveEvent.AudioDeviceError.values()[errcode]);
                }
            });
        }
    }

    /**
     * The value is captured as final when the event is posted, so the listener sees the state as
     * it was at event time, even if later events follow.
     */
    public void onReceivePhoneCall(final boolean isInCall) {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onReceivePhoneCall(isInCall);
                }
            });
        }
    }

    public void onAudioHeadsetPlug(final boolean enable) {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onAudioHeadsetPlug(enable);
                }
            });
        }
    }

    /**
     * Carries no data; only the fact that the mode changed reaches the listener.
     */
    public void onAudioModeChange() {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onAudioModeChange();
                }
            });
        }
    }

    public void onAudioInterruptStatus(final boolean status) {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onAudioInterruptStatus(status);
                }
            });
        }
    }

    public void onNetConnected() {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onNetConnected();
                }
            });
        }
    }

    public void onNetDisconnected(final int errcode) {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onNetDisconnected(errcode);
                }
            });
        }
    }

    public void onNetConnectting() {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onNetConnecting();
                }
            });
        }
    }

    public void onPublishStreamCreated() {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onPublishStreamCreated();
                }
            });
        }
    }

    /**
     * Events posted from one thread reach the listener in posting order, since all of them go
     * through the same handler.
     */
    public void onPublishResult(final int errcode) {
        if (mListenHandler != null && mLiveListner != null) {
            mListenHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveListner.onPublishResult(errcode);
                }
            });
        }
    }
}
