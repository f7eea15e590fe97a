package com.melvarel.sdk;

import android.util.Log;

/**
 * Logs only while MelvarelSdk.sdkEnabled is true. Anything logged while it is false is dropped.
 */
class SdkLog {
    static final String DEBUG_TAG = "SM_SDK";

    public static void debug(String tag, String message) {
        if (MelvarelSdk.sdkEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (MelvarelSdk.sdkEnabled) {
            Log.e(tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (MelvarelSdk.sdkEnabled) {
            Log.i(tag, message);
        }
    }
}
