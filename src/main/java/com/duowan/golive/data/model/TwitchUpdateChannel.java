package com.duowan.golive.data.model;

/**
 * The body of a channel update.
 */
public class TwitchUpdateChannel {
    private TwitchChannel channel;

    public void setChannel(TwitchChannel channel) {
        this.channel = channel;
    }
}
