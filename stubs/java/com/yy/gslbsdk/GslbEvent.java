package com.yy.gslbsdk;

/**
 * Stand-in for the HTTP DNS SDK's (not public) event type, under the name its callers use: the
 * listener that hears the SDK's messages.
 */
public class GslbEvent {

    public interface a {
        void onMessage(String msg);
    }
}
