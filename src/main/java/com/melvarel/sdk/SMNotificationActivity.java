/*
 * Shows a notification message's content with a fixed theme, layout and options menu.
 */
package com.melvarel.sdk;

import android.os.Bundle;
import android.view.Menu;

/**
 Activity that shows the content of a notification message.
 */
public class SMNotificationActivity extends ReceiverBaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so that it is in place when the parent activity
        // sets up.
        setTheme(ResourceIds.themeId);
        super.onCreate(bundle);
        setContentView(LayoutResources.notificationLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ColorIds.notificationMenu, menu);

        return true;
    }
}
