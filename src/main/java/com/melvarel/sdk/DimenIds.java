package com.melvarel.sdk;

/**
 * Exposes the roundSize integer resource id as a public constant.
 */
public final class DimenIds {
    public static final int resourceId = R.integer.roundSize;
}
