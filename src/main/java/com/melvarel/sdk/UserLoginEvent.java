package com.melvarel.sdk;

import java.util.Hashtable;

public class UserLoginEvent extends UserEvent {

    /**
     * Constructor used by the deserialization of the stored events.
     */
    public UserLoginEvent() {
    }

    /**
     * Passes "" as the id, so email and userId are both empty.
     */
    public UserLoginEvent(Hashtable<String, String> extra, SendCallback callback) {
        super("SLGNT_USER_LOGIN_EVENT", "", extra, callback);
        this.eventType = EventType.UserLogin;
    }
}
