package com.melvarel.sdk;

/**
 * Exposes the roundSize dimension resource id as a public constant.
 */
public final class DimenIds {
    public static final int resourceId = R.dimen.roundSize;
}
