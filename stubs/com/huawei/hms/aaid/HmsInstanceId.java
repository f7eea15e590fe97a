// Stand-in for Huawei's push token service (Huawei Mobile Services are not served): it gives a
// token made for the app id it is asked with and this app's package.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Null without an app id, as no token can be made for it. */
    public String getToken(String appId, String scope) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        // Built from the arguments with no network call, unlike Huawei's getToken, which fetches a
        // token and can throw ApiException.
        return scope + ":" + appId + ":" + context.getPackageName();
    }
}
