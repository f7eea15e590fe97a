/*
 * Shows a notification inside the app according to its display type, then records that it was
 * shown. It first announces the display with a local broadcast and posts null to the identity
 * manager's clear subject. It then starts a map or view activity, or shows a dialog. Afterwards it
 * sends a content event, and in-app messages are also marked as read.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Hashtable;

/**
 * Displays a notification message from the given Activity, either in a dedicated Activity or in a dialog
 */
class NotificationDisplayer {
    void show(Activity activity, BaseNotification notification) {
        // The application context is used for broadcasts and events, while the activity itself
        // starts activities and hosts the dialog.
        final Context context = activity.getApplicationContext();

        final Intent willDisplayIntent = new Intent("SMEventWillDisplayNotification");
        SdkLog.info("SM_SDK", "Sending broadcast SMEventWillDisplayNotification");
        LocalBroadcaster.sendLocalBroadcast(context, willDisplayIntent);
        this.getSdk().getIdentityManager().getClearSubject().postValue(null);

        Class<? extends Activity> activityClass;
        Intent intent;
        // Map messages open nothing when Huawei services are available, but the events below are
        // still sent.
        switch (notification.messageType) {
            case Map:
                if (MelvarelSdk.hmsAvailable) {
                    SdkLog.debug("SM_SDK", "Maps are not supported with Huawei services");
                } else {
                    activityClass = SMMapActivity.class;
                    intent = createIntent(context, activityClass);
                    intent.putExtra("Notification", notification);
                    // Both activities are started for result with request code 1 and receive the
                    // notification under the "Notification" extra.
                    activity.startActivityForResult(intent, 1);
                }
                break;

            case Url:
            case Html:
            case Image:
            case Passbook:
                activityClass = SMViewActivity.class;
                intent = createIntent(context, activityClass);
                intent.putExtra("Notification", notification);
                activity.startActivityForResult(intent, 1);
                break;

            default:
                // Other display types use a dialog, which can be shown only from a
                // FragmentActivity; otherwise only a debug line is logged.
                DialogFragment dialog = createDialog(notification);
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    dialog.show(fragmentActivity.getSupportFragmentManager(), "dialog");
                } else {
                    SdkLog.debug("SM_SDK", "Could not show the dialog as the activity is not compatible with androidx");
                }
                break;
        }

        // send the content event for this message
        final ContentPushEvent event = createEvent(notification.messageId, notification.type, notification.data);
        // The content event is sent whichever branch ran, even when nothing was displayed.
        createEventSender().sendEvent(context, event);

        // in-app messages are also passed to the EventManager
        if (notification.type == BaseMessage.MessageType.inAppMessage) {
            // The cast requires every inAppMessage notification passed here to be a MessageRecord.
            createInAppSender().markAsRead(context, (MessageRecord) notification);
        }

    }

    ContentPushEvent createEvent(String messageId, BaseMessage.MessageType type, Hashtable<String, String> data) {
        return new ContentPushEvent(messageId, type, data);
    }

    Intent createIntent(Context context, Class<? extends Activity> cls) {
        return new Intent(context, cls);
    }

    MessageDialogFragment createDialog(BaseNotification notification) {
        return MessageDialogFragment.newInstance(notification);
    }

    EventManager createInAppSender() {
        return new EventManager();
    }

    EventDispatcher createEventSender() {
        return new EventDispatcher();
    }

    MelvarelSdk getSdk() {
        return MelvarelSdk.getInstance();
    }
}
