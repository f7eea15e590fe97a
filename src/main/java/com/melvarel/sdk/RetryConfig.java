/*
 * A NotificationButton with a scale of 1.4 that is transient, so Gson skips it.
 */
package com.melvarel.sdk;

public class RetryConfig extends NotificationButton {
    transient double scale = 1.4D;
}
