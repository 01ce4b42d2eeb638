/*
 * Immutable value built by ChatManager from a PRIVMSG line and its tags, then passed to the chat
 * callback on the main thread. Every field is set in the constructor and exposed only through
 * getters.
 */
package com.duowan.golive.data.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One chat line with what its tags tell of the sender.
 */
public class ChatMessage {
    /**
     * The display-name tag, or the IRC nick when that tag is empty.
     */
    private String name;
    private String message;
    /**
     * The color tag as sent, or "" when absent.
     */
    private String color;
    private boolean mod;
    private boolean subscriber;
    private boolean turbo;
    /**
     * True when the text mentions the signed-in user's login.
     */
    private boolean highlight;
    /**
     * Set only for subscribers, and still null when the badge could not be fetched.
     */
    private Bitmap subscriberIcon;
    /**
     * From ChatManager this is never null; it is empty when the message has no emotes.
     */
    private List<ChatEmote> emotes;

    public ChatMessage(String name, String message, String color, boolean mod, boolean subscriber, boolean turbo,
                       boolean highlight, Bitmap subscriberIcon, List<ChatEmote> emotes) {
        this.name = name;
        this.message = message;
        this.color = color;
        this.mod = mod;
        this.subscriber = subscriber;
        this.turbo = turbo;
        this.highlight = highlight;
        this.subscriberIcon = subscriberIcon;
        this.emotes = emotes;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getColor() {
        return color;
    }

    public boolean isMod() {
        return mod;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    public boolean isTurbo() {
        return turbo;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public Bitmap getSubscriberIcon() {
        return subscriberIcon;
    }

    public List<ChatEmote> getEmotes() {
        return emotes;
    }
}
