package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

class EventManager extends BaseFeature {
    public EventManager() {
        // The last fetch of in-app messages is stored under "SMInAppMessageLastFetch".
        super("SMInAppMessage");
    }

    /** Fetch the messages from the server if needed.
     * @param context context of the fetch
     * @param data messages data
     * */
    private void fetchMessages(Context context, Object data) {
        // check the frequency
        long lastFetch = getLastFetchTimeIfDue(context, MelvarelSdk.inAppRefreshType);
        // Taken before the request, so the saved fetch time is when the request started, not when
        // the reply arrived.
        long now = currentTime();

        // A fetch runs when no fetch is recorded yet (0) or the delay has elapsed; only -1 skips
        // it.
        if (lastFetch != invalidTime) {
            // download the messages
            SendCallback callback = new SendCallback() {
                @Override
                public void onSuccess(String data) {
                    SdkLog.info("SM_SDK", "Messages retrieved from the server");
                    parseMessages(context, data, now);
                }

                @Override
                public void onError(int code, Exception e) {
                    // Could not fetch
                    SdkLog.debug("SM_SDK", "Could not retrieve the messages from the server");
                }
            };
            getFetcher().getInAppMessages(context, lastFetch, callback);
        } else {
            SdkLog.debug("SM_SDK", "In-App messages: no fetch needed");
        }
    }

    @Override
    Intent createIntent(String action) {
        return super.createIntent(action);
    }

    /**
     * Subscribe to the refresh messages. Should be called only once
     * */

    void subscribeToRefresh(final Context context) {
        getManager().getCacheManager().loadMessages(context, data -> fetchMessages(context, data));
    }

    PushTrackingEvent createReceivedEvent(String messageId, Hashtable<String, String> data) {
        return new PushTrackingEvent(messageId, BaseMessage.MessageType.inAppMessage, data);
    }

    /**
     * Mark a message as read and trigger an event.
     * @param context Context to use to mark the message as read and trigger an event.
     * @param baseMessage The notification to mark as read.
     * */
    void markAsRead(Context context, MessageRecord baseMessage) {
        // make sure the message exists in the queue
        MessageRecord message = getManager().getCacheManager().getMessage(baseMessage.recordId);

        if (message != null) {
            // The queue is saved only when the stored copy actually changes state.
            if (!message.read) {
                // if message is inactive, update its state
                message.read = true;
                // save the queue
                getManager().getCacheManager().saveMessages(context);
            }
        }
        // in any case, mark the given message as read too
        baseMessage.read = true;
    }

    /**
     * Parse incoming messages recieved from the fetch operation.
     *
     * @param context       Context to use to parse the messages
     * @param sMessagesData Data to parse
     * @param lastFetch     Timestamp of the last fetch
     */
    void parseMessages(Context context, String sMessagesData, long lastFetch) {
        // Saved before the empty check, so an empty reply still restarts the delay.
        saveLastFetch(context, lastFetch);

        if (sMessagesData == null || "".equals(sMessagesData)) {
            return;
        }
        ArrayList<MessageRecord> inAppMessagesNew = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(sMessagesData);
            MessageRecord[] inAppMessages = new MessageRecord[array.length()];

            MessageRecord message;
            for (int i = 0; i < array.length(); i++) {
                // Each array element is parsed from its own JSON text into a MessageRecord.
                message = new MessageRecord(array.get(i).toString());

                inAppMessagesNew.add(message);
                inAppMessages[i] = message;

                // Track the reception of the message.
                Hashtable<String, String> data = message.data;
                // A receipt event is sent for each message as it is parsed. If a later element
                // fails, the events already sent stay sent, but the merge, broadcast and publish
                // are all skipped.
                getFetcher().sendEvent(context, createReceivedEvent(message.recordId, data));
            }

            // Merge the previous messages list with the new one
            getManager().getCacheManager().addMessages(context, inAppMessagesNew);

            // send the broadcast
            sendBroadcast(context, "SMReceivedInAppMessage",
                    "SMDataInAppMessages", inAppMessages);

            // notify the subscribed observers
            getManager().getIdentityManager().getMessagesSubject().postValue(inAppMessages);
        } catch (Exception e) {
            // Parsing error
            SdkLog.error("SM_SDK", "An error occurred while parsing the messages", e);
        }
    }
}
