/*
 * Immutable event value: an activity name and a shown flag, set in the constructor and only read
 * afterwards.
 */
package com.duowan.golive.data.event;

import com.duowan.golive.common.proguard.DontProguardClass;

/**
 * An activity of the app came to the foreground (isShow), or the app went to the background.
 */
@DontProguardClass
public class AppLifeRecycleChangeEvent {

    private String activityName;
    private boolean isShow;

    /**
     * The only place the fields are set; there are no setters.
     */
    public AppLifeRecycleChangeEvent(String activityName, boolean isShow) {
        this.activityName = activityName;
        this.isShow = isShow;
    }

    public String getActivityName() {
        return activityName;
    }

    public boolean isShow() {
        return isShow;
    }
}
