/*
 * Holds one emote's positions as given in the message tag, together with its decoded image.
 */
package com.duowan.golive.data.model;

import android.graphics.Bitmap;

/**
 * An emote in a chat line: its image and where it stands, each position "start-end".
 */
public class ChatEmote {
    /**
     * Ends are inclusive, so "0-4" covers five characters.
     */
    private String[] emotePositions;
    /**
     * May be null when the download or decode failed.
     */
    private Bitmap emoteBitmap;

    public ChatEmote(String[] emotePositions, Bitmap emoteBitmap) {
        this.emotePositions = emotePositions;
        this.emoteBitmap = emoteBitmap;
    }

    public String[] getEmotePositions() {
        return emotePositions;
    }

    public Bitmap getEmoteBitmap() {
        return emoteBitmap;
    }
}
