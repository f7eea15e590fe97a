package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

class PushTokenManager {
    /**
     * Stores the new token and sends it when it changed or the last send did not succeed.
     * MelvarelSdk.sendingToken acts as an in-flight guard: it is set before sending and cleared in
     * every outcome.
     */
    void onTokenReceived(Context context, String token) {
        PreferencesStore preferences = this.newPreferenceStore();
        String notificationStatus = preferences.getString(context, "NotificationEnabled");
        String previousToken = MelvarelSdk.registrationId;
        boolean automaticOptin = false;
        MelvarelSdk.registrationId = token;

        // An empty NotificationEnabled means no choice was recorded yet. The first token fixes it
        // from sendAutomatically.
        if (notificationStatus.equals("") && MelvarelSdk.sendAutomatically) {
            automaticOptin = true;
            preferences.putString(context, "NotificationEnabled", "true");
        } else if (notificationStatus.equals("")) {
            preferences.putString(context, "NotificationEnabled", "false");
        }

        if (!this.getConfig().sendingToken) {
            // Send the token if it changed or if it was not correctly sent the previous time
            this.getConfig().sendingToken = true;
            if (previousToken == null || !previousToken.equals(token) || !preferences.getString(context, "SMTokenSent").equals("true")) {
                // Wrapped in an ArrayList because the singleton list rejects add.
                final SetInfoEvent pushTokenEvent = new SetInfoEvent(new ArrayList<String>(Collections.singletonList("push_token")));
                if (automaticOptin) {
                    pushTokenEvent.names.add("push_optin");
                }
                preferences.putString(context, "RegistrationID", token);
                // Marked unsent before dispatch, so a send interrupted before success is retried
                // with the next token.
                preferences.putString(context, "SMTokenSent", "false");
                pushTokenEvent.callback = new SendCallback() {
                    @Override
                    public void onError(int code, Exception exception) {
                        SdkLog.error("SM_SDK", "Token could not be sent to the platform", exception);
                        PushTokenManager.this.getConfig().sendingToken = false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        SdkLog.info("SM_SDK", "Token correctly sent to the platform");
                        preferences.putString(context, "SMTokenSent", "true");
                        PushTokenManager.this.getConfig().sendingToken = false;
                        // A token that arrived while this one was in flight is not sent yet: send
                        // it now.
                        if (!token.equals(MelvarelSdk.registrationId)) {
                            preferences.putString(context, "SMTokenSent", "false");
                            PushTokenManager.this.onTokenReceived(context, MelvarelSdk.registrationId);
                        }
                    }
                };
                EventDispatcher registrationClient = this.newRegistrationClient();
                registrationClient.sendEvent(context, pushTokenEvent);
                // The broadcast happens right after dispatch, without waiting for the send result.
                this.broadcastToken(context, token);
            } else {
                SdkLog.info("SM_SDK", "The token didn't change. Current value is " + token);
                this.getConfig().sendingToken = false;
            }
        } else {
            // registrationId was already replaced above; the send in flight sends it once it
            // succeeds.
            SdkLog.info("SM_SDK", "The new token is already being managed");
        }

    }

    EventDispatcher newRegistrationClient() {
        return new EventDispatcher();
    }

    PreferencesStore newPreferenceStore() {
        return new PreferencesStore();
    }

    MelvarelSdk getConfig() {
        return MelvarelSdk.getInstance();
    }

    void broadcastToken(Context context, String token) {
        Intent broadcast = this.newIntent();
        broadcast.setAction("SMReceivedGCMToken");
        broadcast.putExtra("SMDataGCMToken", token);
        SdkLog.info("SM_SDK", "Sending broadcast SMReceivedGCMToken");
        LocalBroadcaster.sendLocalBroadcast(context, broadcast);
        this.getConfig().getIdentityManager().getTokenSubject().postValue(token);
    }

    Intent newIntent() {
        return new Intent();
    }
}
