/*
 * Emote entry read from an emote list; id and code have getters only.
 */
package com.duowan.golive.data.model;

/**
 * A shared or channel emote: its id and the text that stands for it in chat.
 */
public class Emote {
    private String id;
    private String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
