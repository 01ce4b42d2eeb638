/*
 * Answers connectivity questions from the system's active NetworkInfo. updateCachedNetworkInfo
 * fetches that snapshot again on every call and also stores it in a volatile static field.
 * isNetworkAvailable turns the snapshot's connection flags into a yes/no and logs the reason for a
 * no. getNetworkType maps the transport and mobile subtype to one of the NET_TYPE codes, and
 * getNetworkTypeName turns that code into a short label. A null context or a failed system query
 * counts the same as having no active network.
 */
package com.duowan.golive.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.duowan.golive.common.log.LogFacade;

public class NetworkUtils {
    public static class NetworkPlaceholder{}
    /**
     * Latest snapshot stored by updateCachedNetworkInfo, or null when there is no active network
     * or the query failed; volatile so a write on one thread is visible to readers on others.
     */
    private volatile static NetworkInfo cachedNetworkInfo;

    private static NetworkInfoHolder holder = new NetworkInfoHolder();

    public interface NetworkObserver {
    }

    public static class NetworkInfoHolder {
        private String key = "", value = "";
    }

    private static int counter = 0;

    /**
     * False for a null context. Otherwise true only when the current info is connected, or is
     * available and connected-or-connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = null;
        if (context == null) {
            return false;
        }
        networkInfo = NetworkUtils.updateCachedNetworkInfo(context);
        // Passes when connected, or when available and at least connecting; an available network
        // that is still connecting passes, while a connecting network that is not available fails.
        if (networkInfo == null ||
                !(networkInfo.isConnected() ||
                        (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()))){
            // The null case gets its own message, since calling the flag getters on a null info
            // would throw.
            LogFacade.error("NetworkUtils", "isNetworkAvailable " +
                    "network info" + (networkInfo == null ? "no active network" : (
                    "network type = " + networkInfo.getType() + ", " +
                            (networkInfo.isAvailable() ? "available" : "inavailable") + ", " +
                            (networkInfo.isConnected() ? "" : "not") + " connected, " +
                            (networkInfo.isConnectedOrConnecting() ? "" : "not") + " isConnectedOrConnecting")));
            return false;
        }
        return true;
    }

    private static NetworkInfo queryActiveNetworkInfo(Context context) {
        if (context != null) {
            try {
                // The service is looked up through the application context; any Throwable from the
                // lookup or the query is logged and reported as null, which callers treat as no
                // network.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    return connectivityManager.getActiveNetworkInfo();
                }
            } catch (Throwable tr) {
                LogFacade.error("NetworkUtils", "error on getActiveNetworkInfo " + tr);
            }
        }
        return null;
    }

    /**
     * A NetworkInfo is a snapshot that never changes afterwards, so the system is asked on every
     * call and the answer replaces the cached one.
     */
    private static NetworkInfo updateCachedNetworkInfo(Context context) {
        cachedNetworkInfo = queryActiveNetworkInfo(context);
        return cachedNetworkInfo;
    }

    /**
     * Codes returned by getNetworkType, which getNetworkTypeName compares with ==; only their
     * being distinct matters here.
     */
    private static final int NET_TYPE_NONE = 5;
    private static final int NET_TYPE_WIFI = 1;
    private static final int NET_TYPE_2G = 2;
    private static final int NET_TYPE_3G = 3;
    private static final int NET_TYPE_4G = 4;

    /**
     * @return {@link #NET_TYPE_NONE}, {@link #NET_TYPE_2G}, {@link #NET_TYPE_3G}, {@link #NET_TYPE_4G} or {@link #NET_TYPE_WIFI}
     */
    public static int getNetworkType(Context context) {
        // NONE is kept when there is no info, for transports other than Wi-Fi, WiMAX or mobile,
        // and for mobile subtypes not listed below.
        int netType = NET_TYPE_NONE;
        NetworkInfo networkInfo = updateCachedNetworkInfo(context);
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI /*wifi状态*/
                    || type == ConnectivityManager.TYPE_WIMAX) {
                netType = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) { /*移动网络*/
                int subtype = networkInfo.getSubtype();
                // Mobile subtypes are sorted into 3G, 2G and, for LTE only, 4G; any other subtype
                // leaves the result at NONE.
                if ((subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subtype == TelephonyManager.NETWORK_TYPE_UMTS
                        || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subtype == TelephonyManager.NETWORK_TYPE_HSUPA)) {
                    netType = NET_TYPE_3G;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN
                        ) {
                    netType = NET_TYPE_2G;
                }else if ( subtype == TelephonyManager.NETWORK_TYPE_LTE){ /*4G*/
                    netType = NET_TYPE_4G;
                }
            }
        }
        return netType;
    }

    /**
     * @return "2g", "3g", "wifi" or "unknown"
     */
    public static String getNetworkTypeName(Context context) {
        // Only 2G, 3G and Wi-Fi get a name; 4G and NONE both fall through, so an LTE connection
        // gives code 4 and then "unknown".
        String netType = "unknown";
        int networkType = getNetworkType(context);
        if (networkType == NetworkUtils.NET_TYPE_2G) {
            netType = "2g";
        } else if (networkType == NetworkUtils.NET_TYPE_3G) {
            netType = "3g";
        } else if (networkType == NetworkUtils.NET_TYPE_WIFI) {
            netType = "wifi";
        }
        return netType;
    }
}
