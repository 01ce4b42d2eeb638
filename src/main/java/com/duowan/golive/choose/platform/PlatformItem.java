/*
 * Fixed pair of a platform name, compared with the selection, and the icon resource shown for it.
 */
package com.duowan.golive.choose.platform;

public class PlatformItem {
    private String name;
    private int iconRes;

    public PlatformItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
