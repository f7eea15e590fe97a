package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * Event associated with the reception of a push.
 * */
class PushTrackingEvent extends PushEvent {
    /**
     * Constructor used by the deserialization of the stored events.
     */
    public PushTrackingEvent() {
    }

    /**
     * Constructor specifying the message.
     * @param message The message identifier to match the message
     * @param messageType The type of the message
     * @param data The additional data provided in the payload
     * */
    public PushTrackingEvent(String message, BaseMessage.MessageType messageType,
                             Hashtable<String, String> data) {
        // Events of this class are tracked as PushReceived. EventManager creates one for each
        // in-app message it parses.
        super(message, messageType, data);
        this.eventType = EventType.PushReceived;
    }
}
