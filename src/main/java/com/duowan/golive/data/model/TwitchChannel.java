/*
 * Channel model used in both directions: read from the server, then changed through setStatus and
 * setGame and wrapped in TwitchUpdateChannel as an update body.
 */
package com.duowan.golive.data.model;

/**
 * A Twitch channel: read with the user's token, and sent back changed to update the title and game.
 */
public class TwitchChannel {
    private int _id;
    private String name;
    /**
     * The channel title; setStatus replaces it before an update.
     */
    private String status;
    private String game;
    private String stream_key;
    private boolean channel_feed_enabled;

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getStream_key() {
        return stream_key;
    }

    /**
     * A write-only flag carried in the update body.
     */
    public void setChannel_feed_enabled(boolean channel_feed_enabled) {
        this.channel_feed_enabled = channel_feed_enabled;
    }

    @Override
    public String toString() {
        // stream_key and channel_feed_enabled are left out.
        return "TwitchChannel{_id=" + _id + ", name='" + name + "', status='" + status + "', game='" + game + "'}";
    }
}
