package com.melvarel.sdk;

/**
 * Fixed integer ids for button styles and a theme, exposed as constants.
 */
public final class ResourceIds {
    public static final int activeButtonStyleId = 2131755208;
    public static final int buttonStyleId = 2131755209;
    public static final int buttonRowStyleId = 2131755210;
    public static final int themeId = 2131755307;
}
