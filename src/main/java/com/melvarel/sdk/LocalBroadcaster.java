package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends local broadcasts when the LocalBroadcastManager library is available.
 */
class LocalBroadcaster {
    /**
     * Failures are logged and never reach the caller.
     */
    static void sendLocalBroadcast(Context context, Intent intent) {
        try {
            // access the broadcast manager class before using it
            Class.forName("androidx.localbroadcastmanager.content.LocalBroadcastManager");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            SdkLog.debug("SM_SDK", "LocalBroadcastManager class not found. You need to use the observers.");
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Error while trying to send a local broadcast", e);
        }
    }
}
