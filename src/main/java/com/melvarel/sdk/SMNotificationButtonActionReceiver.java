/*
 * Rebuilds the message from the intent extras and removes the shown notification. It then reports
 * events through one EventDispatcher, which is created on first use and reused for both sends. The
 * button to report is found by matching the buttonId extra against the message's buttons.
 */
package com.melvarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

/**
 Broadcast receiver that handles a click on a push notification button:
 the notification is cancelled, then an open event and a button click event are sent.
 */
public class SMNotificationButtonActionReceiver extends BroadcastReceiver {

    private NotificationManagerCompat notificationManager;
    private EventDispatcher eventSender;


    /**
     * Created on first call and cached for the life of this receiver instance.
     */
    NotificationManagerCompat getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(context);
        }
        return notificationManager;
    }

    EventDispatcher getEventSender() {
        if (eventSender == null) {
            eventSender = new EventDispatcher();
        }
        return eventSender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        NotificationMessage message = new NotificationMessage(extras);
        String notificationId = intent.getStringExtra("NotificationId");
        String buttonId = intent.getStringExtra("buttonId");
        // The notification is cancelled by tag, using the NotificationId extra, with a fixed id of
        // 0.
        getNotificationManager(context).cancel(notificationId, 0);
        ContentPushEvent openEvent = new ContentPushEvent(message.messageId, message.type, message.data);
        getEventSender().sendEvent(context, openEvent);

        NotificationButton[] buttons = message.buttons;
        // Only the first button whose id matches gets a click event, so duplicate ids produce a
        // single event. If nothing matches, or the buttonId extra is absent, only the open event
        // is sent.
        for (NotificationButton currentButton : buttons) {
            if (currentButton.buttonId.equals(buttonId)) {
                ButtonClickEvent buttonClickEvent = new ButtonClickEvent(buttonId, currentButton.label, message.messageId, BaseMessage.MessageType.push, message.data, currentButton.extras);
                getEventSender().sendEvent(context, buttonClickEvent);
                break;
            }
        }
    }
}
