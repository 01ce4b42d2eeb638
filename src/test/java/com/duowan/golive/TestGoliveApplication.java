/*
 * Puts SoLoader into test mode before GoliveApplication.onCreate runs, so the app's own start-up
 * never meets the native loader outside test mode.
 */
package com.duowan.golive;

import com.facebook.soloader.SoLoader;

/**
 * The host's part, picked up by Robolectric by name in place of GoliveApplication: Robolectric leaves the
 * app's native library directory unset, so Fresco's native loader runs in test mode.
 */
public class TestGoliveApplication extends GoliveApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
