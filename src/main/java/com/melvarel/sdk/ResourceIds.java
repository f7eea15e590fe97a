package com.melvarel.sdk;

/**
 * These are literal resource ids, so they do not follow changes to generated R values.
 */
public final class ResourceIds {
    public static final int fragmentLayoutId = 2131755208;
    public static final int itemLayoutId = 2131755209;
    public static final int headerLayoutId = 2131755210;
    public static final int titleLayoutId = 2131755307;
}
