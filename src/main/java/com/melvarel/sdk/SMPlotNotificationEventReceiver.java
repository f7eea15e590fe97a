/*
 * Turns Plot notification broadcasts into push events. A sent action becomes a tracking event and
 * an opened action becomes a content event. Both use the match id as the message id and carry
 * extras tagging the integrator as PLOT. Broadcasts without a notification or an action, or with
 * any other action, send nothing.
 */
package com.melvarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.plotprojects.retail.android.SentNotification;

import java.util.Hashtable;

public class SMPlotNotificationEventReceiver extends BroadcastReceiver {

    private String messageIdKey = "MessageId";
    private String geofenceIdKey = "GeofenceId";
    private String integratorKey = "Integrator";
    /**
     * Index positions in the split notification id. For example, "m1;g7" gives MessageId "m1" and
     * GeofenceId "g7".
     */
    private int messageIdIndex = 0;
    private int geofenceIdIndex = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        SentNotification notification = intent.getParcelableExtra("notification");
        EventDispatcher eventDispatcher = createEventSender();
        Hashtable<String, String> extras = new Hashtable<>();
        String action = intent.getAction();

        if (notification != null && null != action) {
            // The notification id holds the message id and the geofence id separated by ';'
            String messageIds[] = notification.getId().split(";");
            extras.put(integratorKey, "PLOT");
            extras.put(messageIdKey, messageIds[messageIdIndex]);
            extras.put(geofenceIdKey, messageIds[geofenceIdIndex]);
            PushEvent pushEvent = null;
            // Actions are matched by substring, and the sent check is tried before the opened
            // check.
            if (action.contains("plot.SentNotification")) {
                pushEvent = new PushTrackingEvent(notification.getMatchId(), BaseMessage.MessageType.push, extras);
            } else if (action.contains("plot.OpenedNotification")) {
                pushEvent = new ContentPushEvent(notification.getMatchId(), BaseMessage.MessageType.push, extras);
            } else {
                // An unrecognised action returns before anything is dispatched.
                return;
            }
            eventDispatcher.sendEvent(context, pushEvent);
        }

    }

    EventDispatcher createEventSender() {
        return new EventDispatcher();
    }
}
