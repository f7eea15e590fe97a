/*
 * Runs a blocking token request off the caller's thread. It reads the push app id from the options
 * built by the SDK's builder, then asks the SDK's instance-id object for a token for that id under
 * the "HCM" scope.
 */
package com.melvarel.sdk;

import android.content.Context;

/**
 * Fetches the HMS push token on its own thread: the app id comes from the AGConnect options, the
 * token from HmsInstanceId, and a non-empty token goes to the push token handler.
 */
class TokenFetchThread extends Thread {
    private final MelvarelSdk sdk;
    private final Context context;

    TokenFetchThread(MelvarelSdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String appId = sdk.getAGConnectOptionsBuilder().build(context).getString("client/app_id");
            String token = sdk.getHmsInstanceId(context).getToken(appId, "HCM");
            // Null and empty results are treated alike: the handler is skipped and the empty
            // result is logged.
            if (token != null && !token.isEmpty()) {
                sdk.getPushTokenHandler().onTokenReceived(context, token);
            } else {
                SdkLog.debug("SM_SDK", "Result of HMS token fetch is empty");
            }
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "HMS token not retrieved", e);
        }
    }
}
