/*
 * Properties model whose chat server entries each split on ":" into the host and port that
 * ChatManager takes.
 */
package com.duowan.golive.data.model;

/**
 * A channel's chat properties: its chat servers, each "host:port".
 */
public class TwitchChannelProperties {
    private String[] chat_servers;

    public String[] getChat_servers() {
        return chat_servers;
    }
}
