/*
 * Callers drive setup through two steps: setupLayout with a layout id during creation, then
 * buildMenu with a menu resource id. setupLayout applies the SDK theme, creates the activity,
 * reads the notification from the intent and loads theme colors. buildMenu adds one menu item per
 * notification link. Its item ids feed onButtonClicked, which runs that link's action and
 * finishes. onStop broadcasts SMEventWillDismissNotification and posts null to the identity
 * refresh subject. The super* wrappers call the ReceiverBaseActivity implementations directly.
 */
package com.melvarel.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

/**
 * Shows a BaseNotification read from the "Notification" intent extra. Its links appear as
 * menu items.
 */
public class NotificationActivity extends ReceiverBaseActivity {

    /**
     * Null when the intent has no Notification extra. Every use checks for null.
     */
    BaseNotification notification;
    Menu menu;
    /**
     * Resolved from textColorPrimary in loadColors, while accentColor comes from the SDK accent
     * color resource.
     */
    int primaryColor;
    int accentColor;

    public NotificationActivity() {
    }

    /**
     * index points into links and matches the menu item ids set in buildMenu. The
     * activity finishes even when no notification was read.
     */
    void onButtonClicked(int index) {
        if (this.notification != null) {
            // index must be a valid position in links, as buildMenu's item ids are.
            NotificationButton button = this.notification.links[index];
            this.getButtonFactory().performButtonAction(this, button, this.notification);
        }
        this.finish();
    }

    ButtonFactory getButtonFactory() {
        // A new factory is created on each click.
        return new ButtonFactory();
    }

    TypedValue resolveThemeColor(int colorId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        // Passing true follows references, so the result holds either a literal color or a
        // resource id.
        theme.resolveAttribute(colorId, typedValue, true);
        return typedValue;
    }

    void loadColors() {
        TypedValue primaryColor;
        primaryColor = this.resolveThemeColor(android.R.attr.textColorPrimary);
        // A literal color leaves resourceId at 0 and keeps the color in data. Otherwise the color
        // resource is looked up against the current theme.
        this.primaryColor = primaryColor.resourceId == 0 ?
                primaryColor.data : this.getResources().getColor(primaryColor.resourceId, this.getTheme());
        this.accentColor = this.getResources().getColor(SdkResources.accentColorId, this.getTheme());
    }

    void readIntentData() {
        ActionBar actionBar = this.getSupportActionBar();
        Intent intent = this.getIntent();
        // A missing extra gives null, and the title is then left unchanged.
        this.notification = (BaseNotification) intent.getSerializableExtra("Notification");
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (this.notification != null) {
            this.setTitle(this.notification.title);
        }
    }

    /**
     * setTheme runs before onCreate and setContentView so the inflated layout uses the SDK theme.
     * The intent is read before loadColors.
     */
    void setupLayout(Bundle bundle, int resource) {
        this.setTheme(ResourceIds.themeId);
        this.superOnCreate(bundle);
        this.setContentView(resource);
        this.readIntentData();
        this.loadColors();
    }

    /**
     * Inflates the static items, then appends one item per link, with id and order both equal to
     * the link's index. Example: a third link gets id 2, which onButtonClicked uses as links[2]. A
     * null menu adds nothing but is still stored. The method always returns true.
     */
    public boolean buildMenu(Menu menu, int resource) {
        if (menu != null) {
            this.getMenuInflater().inflate(resource, menu);
        }

        if (this.notification != null && menu != null && this.notification.links != null) {
            for (int i = 0; i < this.notification.links.length; ++i) {
                menu.add(Menu.NONE, i, i, this.notification.links[i].label);
            }
        }
        this.menu = menu;
        return true;
    }

    /**
     * The three super* methods reach the superclass implementations.
     */
    void superOnConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    void superOnCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    boolean superOnOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        this.superOnConfigurationChanged(configuration);
    }

    @Override
    public void onStop() {
        // Tell listeners that the notification is about to be dismissed.
        Intent dialogEvent = new Intent("SMEventWillDismissNotification");
        SdkLog.info("SM_SDK", "Sending broadcast SMEventWillDismissNotification");
        LocalBroadcaster.sendLocalBroadcast(this, dialogEvent);
        // Observers of the identity refresh subject are triggered with a null value before the
        // activity stops.
        MelvarelSdk.getInstance().getIdentityManager().getRefreshSubject().postValue(null);
        super.onStop();
    }
}
