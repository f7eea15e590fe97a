package com.melvarel.sdk;

/**
 * Public constants for the four menu resource ids.
 */
public final class ColorIds {
    public static final int mapMenu = R.menu.sm_map;
    public static final int notificationMenu = R.menu.sm_notification;
    public static final int baseMenu = R.menu.sm_base;
    public static final int viewMenu = R.menu.sm_view;
}
