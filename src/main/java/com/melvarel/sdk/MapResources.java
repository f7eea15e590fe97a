/*
 * Publishes the view and menu item ids that the SDK's screens look up, one public constant for
 * each generated R.id entry. Layouts and code then share a single name, and changing an id in the
 * XML means changing only its matching line here.
 */
package com.melvarel.sdk;

/**
 * Public constants for the view and menu item ids that the SDK's screens look up.
 */
public final class MapResources {
    public static final int buttonContainer = R.id.sm_button_container;
    public static final int messageText = R.id.sm_message_text;
    public static final int titleText = R.id.sm_title_text;
    public static final int titleDivider = R.id.sm_title_divider;
    public static final int mapFragmentId = R.id.sm_map;
    public static final int containerId = R.id.sm_container;
    public static final int backId = R.id.sm_back;
    public static final int forwardId = R.id.sm_forward;
    public static final int groupId = R.id.sm_navigation;
}
