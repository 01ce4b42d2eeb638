/*
 * Response wrapper holding the followed live streams as a list.
 */
package com.duowan.golive.data.model;

import java.util.List;

/**
 * The followed streams.
 */
public class TwitchSteamResult {
    private List<TwitchSteam> streams;

    public List<TwitchSteam> getStreams() {
        return streams;
    }
}
