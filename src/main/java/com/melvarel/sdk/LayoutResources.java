/*
 * Gathers the layout ids of the SDK's screens under public names. Each field is only the generated
 * R id, so renaming a layout file means changing just the right-hand side of its line here.
 */
package com.melvarel.sdk;

/**
 * Public constants for the layout resource ids of the SDK's screens.
 */
public final class LayoutResources {
    public static final int message = R.layout.sm_message_dialog;
    public static final int button = R.layout.sm_button;
    public static final int baseActivityLayout = R.layout.sm_base_activity;
    public static final int notificationLayout = R.layout.sm_notification_activity;
    public static final int mapLayout = R.layout.sm_map;
    public static final int legacyMapLayout = R.layout.sm_map_legacy;
    public static final int viewLayout = R.layout.sm_view;
}
