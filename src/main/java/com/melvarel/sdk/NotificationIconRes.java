package com.melvarel.sdk;

/**
 * Holds the resource id of the notification icon
 */
@SuppressWarnings("unused")
public final class NotificationIconRes {
    /**
     * Default notification icon resource
     */
    public static final int notificationIcon = R.drawable.notif_icon;
}
