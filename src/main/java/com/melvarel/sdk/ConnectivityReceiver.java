package com.melvarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Broadcast receiver created in code that will listen to network events
 * When a network connection is detected, it will retry any calls failed in the past
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final Context appContext;
    private EventDispatcher eventSender;
    private SystemHelper systemHelper;

    public ConnectivityReceiver(Context context) {
        // context is stored and used later
        // get the ApplicationContext to avoid all leaks
        this.appContext = context.getApplicationContext();
    }

    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addCategory(this.appContext.getPackageName());
        return intentFilter;
    }

    MelvarelSdk getSdk() {
        return MelvarelSdk.getInstance();
    }

    /**
     * Created lazily and reused for the lifetime of the receiver.
     */
    EventDispatcher getEventSender() {
        if (this.eventSender == null) {
            this.eventSender = new EventDispatcher();
        }

        return this.eventSender;
    }

    SystemHelper getSystemHelper() {
        if (this.systemHelper == null) {
            this.systemHelper = new SystemHelper();
        }

        return this.systemHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // only check for connectivity changes
        if (action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        // check for connectivity when initiating the SDK
        MelvarelSdk sdk = this.getSdk();
        // Nothing happens unless a start is pending. While offline the flag stays set, so the next
        // broadcast tries again.
        if (sdk.pendingStart) {
            if (this.getSystemHelper().isOnline(context)) {
                // Cleared before sending, so later broadcasts do nothing until pendingStart is set
                // again.
                sdk.pendingStart = false;

                if (MelvarelSdk.setInfoSent) {
                    // the first SetInfo was already sent, only retry the stored events
                    SdkLog.info("SM_SDK", "Connectivity is back => will check and retry sending events");
                    this.getEventSender().retryStoredEvents(context);
                } else {
                    sdk.sendFirstSetInfo(null);
                }
            }

        }
    }
}
