package com.melvarel.sdk;

/**
 * Public constants for the four menu resource ids.
 */
public final class ColorIds {
    public static final int firstId = R.menu.sm_map;
    public static final int secondId = R.menu.sm_notification;
    public static final int thirdId = R.menu.sm_base;
    public static final int fourthId = R.menu.sm_view;
}
