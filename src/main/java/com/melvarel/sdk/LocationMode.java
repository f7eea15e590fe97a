package com.melvarel.sdk;

/**
 * Modes of the location management.
 * */
public enum LocationMode {
    /**
     * Configuration2.notificationMode takes one of these values and defaults to Automatic.
     */
    Automatic,
    Notification,
    None
}
