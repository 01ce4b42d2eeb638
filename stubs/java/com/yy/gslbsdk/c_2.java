package com.yy.gslbsdk;

import android.content.Context;

import com.yy.gslbsdk.thread.b;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the HTTP DNS SDK's (not public) service, under the name its callers use. It
 * resolves names through the platform's resolver; the app id, executor, device id and region it
 * is given are kept but not needed.
 */
public class c_2 {
    private static c_2 sInstance = null;

    private final String appId;
    private GslbEvent.a listener = null;
    private boolean logEnabled = false;
    private boolean httpsEnabled = false;

    private c_2(String appId) {
        this.appId = appId;
    }

    /** The service, made on the first call. */
    public static synchronized c_2 a(Context context, String appId, b.c executor, String deviceId, String localize) {
        if (sInstance == null) {
            sInstance = new c_2(appId);
        }
        return sInstance;
    }

    /** Looks host up. */
    public b_2 a(String host) {
        b_2 result = new b_2();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            result.c = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                result.c[i] = addresses[i].getHostAddress();
            }
        } catch (UnknownHostException e) {
            result.a = b_2.UNKNOWN_HOST;
        }
        message("resolve " + host + " -> " + result.a + " " + String.join(",", result.c));
        return result;
    }

    /** The SDK's version. */
    public String a() {
        return "stand-in-1.0";
    }

    /** Sets who hears the SDK's messages. */
    public synchronized void a(GslbEvent.a listener) {
        this.listener = listener;
    }

    /** Turns the SDK's messages on or off. */
    public synchronized void a(boolean enabled) {
        logEnabled = enabled;
    }

    /** Whether the SDK may use HTTPS; this stand-in makes no HTTP calls. */
    public synchronized void b(boolean enabled) {
        httpsEnabled = enabled;
    }

    private synchronized void message(String msg) {
        if (logEnabled && listener != null) {
            listener.onMessage("[" + appId + "] " + msg);
        }
    }
}
