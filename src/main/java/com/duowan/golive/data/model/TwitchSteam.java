/*
 * Stream model carrying only the channel of a live stream.
 */
package com.duowan.golive.data.model;

/**
 * A live stream of a followed channel.
 */
public class TwitchSteam {
    private TwitchChannel channel;

    public TwitchChannel getChannel() {
        return channel;
    }
}
