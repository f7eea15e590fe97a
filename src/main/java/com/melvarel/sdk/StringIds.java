/*
 * Exposes the textLabel string resource id as a public constant.
 */
package com.melvarel.sdk;

public final class StringIds {
    public static final int resourceId = R.string.textLabel;
}
