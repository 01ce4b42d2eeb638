/*
 * Holds a broadcasting flag and a class tag as a plain mutable value; the constructor sets both,
 * each has a plain getter and setter, and nothing is validated, so the tag may be null.
 */
package com.duowan.golive.data.event;

import com.duowan.golive.common.proguard.DontProguardClass;

/**
 * 直播开始或结束状态
 */
@DontProguardClass
public class BroadcastChangeEvent {

    private boolean isBroadcasting;
    /**
     * Stored and returned unchanged; no code here derives or checks it.
     */
    private String classTag;

    public BroadcastChangeEvent(boolean isBroadcasting, String classTag) {
        this.isBroadcasting = isBroadcasting;
        this.classTag = classTag;
    }

    public boolean isBroadcasting() {
        return isBroadcasting;
    }

    public void setBroadcasting(boolean broadcasting) {
        isBroadcasting = broadcasting;
    }

    public String getClassTag() {
        return classTag;
    }

    public void setClassTag(String classTag) {
        this.classTag = classTag;
    }
}
