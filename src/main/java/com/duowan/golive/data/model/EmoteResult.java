/*
 * Response wrapper whose list ChatManager reads for both the channel and the shared emotes.
 */
package com.duowan.golive.data.model;

import java.util.List;

/**
 * A list of emotes.
 */
public class EmoteResult {
    private List<Emote> emotes;

    public List<Emote> getEmotes() {
        return emotes;
    }
}
