package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * Handler for push notifications
 * Handle the reception of push notifications and display them according to the app display mode
 */
class PushHandler {
    void handleIntent(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();

        final NotificationMessage message = (bundle != null) ? new NotificationMessage(bundle) : null;
        // A missing bundle yields a null message, which handlePush ignores.
        this.handlePush(message, context, bundle);
    }

    void handlePush(NotificationMessage message, Context context, Bundle bundle) {
        SdkLog.info("SM_SDK", "Push about to be treated");
        // Foreground state is read once, before any work, and used by every branch below.
        boolean inForeground = this.shouldHandleInApp();
        final EventDispatcher eventSender = this.createEventSender();

        // check that this is a SM message
        if (message == null || message.messageId == null || message.messageId.equals("")) {
            // Regular push message, nothing to do
            SdkLog.debug("SM_SDK", "Not the payload of an Acme push, nothing is done.");
            return;
        }

        // send the push event
        final PushTrackingEvent pushEvent = this.createPushEvent(message.messageId, message.type, message.data);
        // Sent before the hidden and disabled checks, so hidden pushes are still tracked.
        eventSender.sendEvent(context, pushEvent);

        if (message.pushType == NotificationMessage.DisplayMode.Hidden) {
            // case 1: the push is hidden
            return;
        }

        if (message.messageType == DisplayType.Hidden) {
            // case 2: the display type is hidden
            return;
        }

        if (message.messageType == DisplayType.Undefined) {
            // case 3: the display type is undefined
            return;
        }

        if (!this.getSdk().isNotificationsEnabled()) {
            // case 4: notifications have been disabled
            // do not notify
            return;
        }

        if (!message.encrypted) {
            // if the content is encrypted => it needs to be decrypted first => will be done later
            this.storeInAppMessage(context, message);
        }

        // Direct display needs all of: foreground, not NotificationOnly, Automatic mode, no or a
        // simple main action, no buttons and no media. Everything else falls through. In
        // foreground with mode None, nothing is shown.
        if (inForeground && message.pushType != NotificationMessage.DisplayMode.NotificationOnly) {
            if (MelvarelSdk.notificationMode == LocationMode.Automatic) {
                // Automatically display the message when the push is received in foreground
                if (message.mainAction == null || message.mainAction.actionType == ActionType.simple) {
                    if (message.buttons == null || message.buttons.length <= 0) {
                        if (message.mediaUrl == null || message.mediaUrl.equals("")) {
                            if (message.encrypted) {
                                // in this special case, we need a securityKey to continue
                                SdkLog.info("SM_SDK", "The message needs decrypting");
                                this.getSdk().fetchSecurityKey(new SendCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // the security key was retrieved => process the notification again
                                        final NotificationMessage newMessage = new NotificationMessage(bundle);
                                        // Rebuilt from the original bundle once the key is
                                        // available, and only then stored.
                                        PushHandler.this.storeInAppMessage(context, newMessage);

                                        PushHandler.this.handleNotification(context, newMessage, bundle);
                                    }

                                    @Override
                                    public void onError(int errorCode, Exception cause) {
                                        SdkLog.error("SM_SDK", "Error while retrieving the security key", cause);
                                    }
                                });
                                // Display continues in the callback. On error nothing is shown.
                                return;
                            } else {
                                this.handleNotification(context, message, bundle);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // if the message requires any pre-processing (eg decrypting) => send a worker to do it
        if (!inForeground || MelvarelSdk.notificationMode != LocationMode.None) {
            // the notification needs the media to display it => retrieve it now
            // or the message is encrypted and needs processing
            if (message.mediaUrl != null && !message.mediaUrl.equals("") || message.encrypted) {
                // Looked up by name, so a missing work-runtime dependency is logged and the push
                // is not shown.
                boolean worked = true;
                try {
                    Class.forName("androidx.work.WorkManager");
                } catch (Exception e) {
                    worked = false;
                    SdkLog.error("SM_SDK", "WARNING: The Acme SDK cannot instantiate the androidx.work.WorkManager class, are you missing the 'androidx.work:work-runtime' dependency?", e);
                }

                if (worked) {
                    try {
                        SdkLog.debug("SM_SDK", "Schedule a worker to create the notification");

                        final Constraints.Builder builder = this.createConstraintsBuilder();
                        final OneTimeWorkRequest.Builder b = this.createWorkRequestBuilder();

                        // we need to pass the bundle to the worker
                        final Data.Builder data = NotificationMessage.toData(bundle);
                        // and add any specific processing flags to the data that will be sent to the worker
                        data.putBoolean("NeedsDecryption", message.encrypted);

                        builder.setRequiredNetworkType(NetworkType.CONNECTED);
                        b.setInputData(data.build());
                        b.setConstraints(builder.build());
                        b.setInitialDelay(0, TimeUnit.MILLISECONDS);
                        // The network constraint delays the work until connected. Failed work is
                        // retried with linear backoff.
                        b.setBackoffCriteria(BackoffPolicy.LINEAR, 3000, TimeUnit.MILLISECONDS);

                        // send the work request: here only ONE time
                        final WorkManager workManager = this.getWorkManager(context);
                        // Keyed by message id. APPEND queues a repeated push with the same id
                        // after the earlier work instead of replacing it.
                        workManager.enqueueUniqueWork(message.messageId, ExistingWorkPolicy.APPEND, b.build());

                        SdkLog.debug("SM_SDK", "Worker enqueued");
                    } catch (Exception ex) {
                        // Scheduling failures are only logged, and the notification is then not
                        // shown.
                        SdkLog.info("SM_SDK", ex.getMessage());
                    }
                }
            } else {
                // the notification can be created immediately
                this.createNotificationHandler().show(context, message, bundle);
            }
        }
    }

    void storeInAppMessage(Context context, NotificationMessage message) {
        this.getSdk().getCacheManager().saveNotifications(context, message);

        // Every message is stored as a notification. Only non-NotificationOnly messages with
        // tracking enabled also get a MessageRecord copy in the in-app cache.
        if (message.pushType != NotificationMessage.DisplayMode.NotificationOnly && MelvarelSdk.trackingEnabled) {
            // simulate the creation of a MessageRecord from a NotificationMessage
            MessageRecord record = new MessageRecord(message);
            SdkLog.info("SM_SDK", "In-app message from push notification copied to In-app message cache");
            this.getSdk().getCacheManager().addMessage(context, record);
        }
    }

    void handleNotification(Context context, NotificationMessage message, Bundle bundle) {
        Activity activity = null;

        // The Context can either be an Activity context or a Service/Receiver context
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SdkLog.debug("SM_SDK", "Retrieving current activity from ApplicationStateHandler");
            // Used when called from a service or receiver context.
            activity = this.getSdk().getActivityTracker().getCurrentActivity();
        }

        // Without an activity, a system notification is built instead of an in-app screen.
        if (activity != null) {
            this.createNotificationDisplayer().show(activity, message);
        } else {
            this.createNotificationHandler().show(context, message, bundle);
        }
    }

    boolean shouldHandleInApp() {
        return this.getSdk().getActivityTracker().isInForeground();
    }

    PushTrackingEvent createPushEvent(String messageId, BaseMessage.MessageType type, Hashtable<String, String> extras) {
        return new PushTrackingEvent(messageId, type, extras);
    }

    EventDispatcher createEventSender() {
        return new EventDispatcher();
    }

    MelvarelSdk getSdk() {
        return MelvarelSdk.getInstance();
    }

    NotificationBuilder createNotificationHandler() {
        return new NotificationBuilder();
    }

    NotificationDisplayer createNotificationDisplayer() {
        return new NotificationDisplayer();
    }

    WorkManager getWorkManager(Context context) {
        return WorkManager.getInstance(context.getApplicationContext());
    }

    OneTimeWorkRequest.Builder createWorkRequestBuilder() {
        return new OneTimeWorkRequest.Builder(SdkWorker.class);
    }

    Constraints.Builder createConstraintsBuilder() {
        return new Constraints.Builder();
    }
}
