/*
 * Response model holding the subscriber badge, from which ChatManager downloads one icon for all
 * subscriber messages.
 */
package com.duowan.golive.data.model;

/**
 * A channel's chat badges.
 */
public class BadgeResult {
    /**
     * Null when the response has no subscriber badge, a case ChatManager checks.
     */
    private Badge subscriber;

    public Badge getSubscriber() {
        return subscriber;
    }

    /**
     * One badge: the address of its image.
     */
    public static class Badge {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
