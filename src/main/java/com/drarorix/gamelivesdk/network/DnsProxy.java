/*
 * Resolves host names through a GSLB service and returns each result as a pipe-separated string in
 * platform-default-charset bytes. The two lookup methods and getSdkVersion obtain the service
 * through getGslbService under the shared mLock. getGslbService reads the SDK config and the
 * application context saved by setContext, and registers the log event that setContext creates, so
 * setContext should run before any lookup.
 */
package com.drarorix.gamelivesdk.network;

import android.content.Context;
import android.util.Log;

import com.drarorix.gamelivesdk.api.GameLiveSdk;
import com.drarorix.gamelivesdk.util.GLog;
import com.yy.gslbsdk.GslbEvent;
import com.yy.gslbsdk.b_2;
import com.yy.gslbsdk.c_2;

import java.util.ArrayList;

/**
 * 网络相关类
 */
public class DnsProxy {

    /**
     * Guards every path into getGslbService, and also the one-time creation of sGslbDnsEvent.
     */
    protected static Object mLock = new Object();

    private static final boolean USE_SMART_DNS = false; //是否使用智能dns
    private static final boolean USE_GSLB_DNS = false; //是否使用gslb的dns
    /**
     * Created by setContext and registered on the service in each getGslbService call. It is still
     * null if setContext has not run yet.
     */
    private static GslbDnsEvent sGslbDnsEvent = null;

    /**
     * Sends the service's messages to the SDK log.
     */
    protected static class GslbDnsEvent implements GslbEvent.a {

        @Override
        public void onMessage(String msg) {
            GLog.info(this, msg);
        }
    }

    /**
     * The application context is kept rather than the caller's context. clearData sets it back to
     * null.
     */
    private static Context mApplicationContext = null;

    public static native void nativeClassInit();

    public static void SetHttpDnsAddr(String addr, String license) {

        String[] ipporset = addr.split(",");
        if (ipporset != null && ipporset.length > 0) {
            ArrayList<String> ipporlist = new ArrayList<>();
            for (String ipport : ipporset) {
                ipporlist.add(ipport);
            }
        }
    }

    public static void setDefaultHttpDnsAddr(boolean isTest) {

    }

    /**
     * On code 0 the result is "success|", then each entry followed by a comma, then "|" and
     * domainInfo.b. With entries A and B this gives "success|A,B,|" and then b. Otherwise it is
     * "fail|" plus the code, for example "fail|3".
     */
    public static byte[] getHostByName(String host, long uuid, int interTime) {
        String ip = new String();
        synchronized (mLock) {
            // The service is fetched and set up again for every lookup while the lock is held.
            b_2 domainInfo = getGslbService().a(host);
            //返回值错误码, 0 表示成功
            if (domainInfo.a == 0) {
                ip = ip + "success|";
                for (String d : domainInfo.c) {
                    ip = ip + d + ",";
                }
                ip = ip + "|" + domainInfo.b;
            } else {
                ip = ip + "fail|" + domainInfo.a;
            }
        }

        Log.i("gslbdns", "getHostByname ret =" + ip);
        return ip.getBytes();
    }

    /**
     * Builds the same result format as getHostByName.
     */
    public static byte[] getByNameWithReqId(String host, long timeout, int resolveFlags, long reqid) {
        String ip = new String();
        synchronized (mLock) {
            b_2 domainInfo = getGslbService().a(host);
            //返回值错误码, 0 表示成功
            if (domainInfo.a == 0) {
                ip = ip + "success|";
                for (String d : domainInfo.c) {
                    ip = ip + d + ",";
                }
                ip = ip + "|" + domainInfo.b;
            } else {
                ip = ip + "fail|" + domainInfo.a;
            }
        }

        Log.i("gslbdns", "getByNameWithReqId ret =" + ip);
        return ip.getBytes();
    }


    public static long getNextRequstId() {

        return 0;
    }

    public static void cancelRequest(String host, long id) {

    }

    public static void setCacheMaxExpireTime(long maxTime) {

    }

    public static void csDnsSetHostCacheExpireTime(String host, long Expiretime) {

    }

    public static void release() {

    }

    public static byte[] getClientWanIp() {
        // USE_SMART_DNS is false, so this always returns null.
        if (USE_SMART_DNS) {
            String ip = null;
            return ip.getBytes();
        } else {
            return null;
        }
    }

    public static byte[] getSdkVersion() {
        String version = null;
        synchronized (mLock) {
            version = getGslbService().a();
        }
        // A null version from the service gives a null result instead of bytes.
        return version == null ? null : version.getBytes();
    }

    public static void setDnsCacheExpireTimeMs(String host, long ms) {

    }

    public static void setDnsCacheExpireTimeMs(long ms) {

    }

    public static void setUUid(String uuid) {

    }

    public static void setContext(final Context context) {
        // The context passed in must not be null.
        mApplicationContext = context.getApplicationContext();
        //这里, 我们预先定义一个GslbDnsEvent对象
        synchronized (mLock) {
            // Only the first call creates the event. The lock stops two threads from each creating
            // one.
            if (sGslbDnsEvent == null) {
                sGslbDnsEvent = new GslbDnsEvent();
            }
        }
    }

    private static c_2 getGslbService() {
        GameLiveSdk.SdkConfig sdkConfig = GameLiveSdk.getSdkConfig();
        // A null or empty id is replaced inside the shared config object, so the replacement stays
        // for later calls.
        if (sdkConfig.mGslbAppId == null || sdkConfig.mGslbAppId.length() == 0) {
            sdkConfig.mGslbAppId = "GSLB_APP_ID_PLACEHOLDER";
        }
        c_2 gslbService = c_2.a(mApplicationContext,
                sdkConfig.mGslbAppId, sdkConfig.mTaskExecutor, sdkConfig.mDeviceId, sdkConfig.mLocalize);
        // The event and both flags are applied again on every call, because a service is obtained
        // each time.
        gslbService.a(sGslbDnsEvent);
        gslbService.a(true);
        gslbService.b(true);
        return gslbService;
    }

    public static void clearData() {
        // Until setContext runs again, lookups pass a null context to the service factory.
        mApplicationContext = null;
    }
}
