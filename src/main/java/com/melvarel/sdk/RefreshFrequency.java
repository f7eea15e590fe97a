package com.melvarel.sdk;

/**
 * Auto is the default, and start2 treats it as unset.
 */
public enum RefreshFrequency {
    Auto,
    None,
    Day,
    Week,
    Month,
    Quarter
}
