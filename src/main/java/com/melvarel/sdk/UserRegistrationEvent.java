package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * Special case of UserEvent signalling a user registration. Has a predefined request id
 */
public class UserRegistrationEvent extends UserEvent {

    /**
     * Constructor used by the deserialization of the stored events.
     */
    public UserRegistrationEvent() {
    }

    /**
     * Create an object to signal a user signup
     * @param data   The Hashtable containing all data for this event
     * @param caller The SendCallback that will be notified of the result
     */
    public UserRegistrationEvent(Hashtable<String, String> data, SendCallback caller) {
        // Uses a fixed request id and an empty second argument. The type is then overwritten, so
        // the base class value does not remain.
        super("SLGNT_USER_REGISTRATION_EVENT", "", data, caller);
        this.eventType = EventType.UserRegistration;
    }
}
