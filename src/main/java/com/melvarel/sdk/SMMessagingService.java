/*
 * Passes each new Firebase registration token to a PushTokenManager, but only while the SDK's
 * Firebase-disabled and HMS-available flags are both false; otherwise the token is ignored without
 * logging.
 */
package com.melvarel.sdk;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 Firebase Messaging service which retrieves the Firebase registration token.
 */
public class SMMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        if (!MelvarelSdk.firebaseDisabled && !MelvarelSdk.hmsAvailable) {
            SdkLog.info("SM_SDK", "Token retrieved by FirebaseMessagingService");
            createTokenSender().onTokenReceived(this, token);
        }
    }

    PushTokenManager createTokenSender() {
        return new PushTokenManager();
    }
}
