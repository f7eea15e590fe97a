package com.melvarel.sdk;

/**
 * Auto is the default, and start treats it as unset.
 */
public enum RefreshFrequency {
    Auto,
    None,
    Day,
    Week,
    Month,
    Quarter
}
