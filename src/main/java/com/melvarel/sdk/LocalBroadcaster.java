package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Sends local broadcasts when the LocalBroadcastManager library is available.
 */
class LocalBroadcaster {
    /**
     * Failures are logged and never reach the caller.
     */
    static void sendLocalBroadcast(Context context, Intent intent) {
        try {
            // Never runs. It only lets the ClassNotFoundException catch below compile, because
            // Java rejects catching a checked exception the try block cannot throw.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // access the broadcast manager class before using it
            int probe = d0.a_2.h;
            d0.a_2.b(context).c(intent);
        } catch (ClassNotFoundException e) {
            SdkLog.debug("SM_SDK", "LocalBroadcastManager class not found. You need to use the observers.");
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Error while trying to send a local broadcast", e);
        }
    }
}
