/*
 * Holds a boolean bind flag and a tag string as a plain mutable value; the constructor sets both,
 * each has a matching getter and setter, and nothing is checked, so the tag may be null.
 */
package com.duowan.golive.data.event;

import com.duowan.golive.common.proguard.DontProguardClass;

@DontProguardClass
public class BindTwitchEventChange {

    private boolean hasBindTwitch;
    /**
     * Passed through unchanged; nothing here reads or derives it.
     */
    private String tag;

    public BindTwitchEventChange(boolean hasBindTwitch, String tag) {
        this.hasBindTwitch = hasBindTwitch;
        this.tag = tag;
    }

    public boolean isHasBindTwitch() {
        return hasBindTwitch;
    }

    public void setHasBindTwitch(boolean hasBindTwitch) {
        this.hasBindTwitch = hasBindTwitch;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
