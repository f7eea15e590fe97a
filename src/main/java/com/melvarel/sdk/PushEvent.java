/*
 * Records a push or in-app message event by its push id and origin, on top of the fields of
 * TrackingEvent. Serialization appends its own version, the push id and the origin after the base
 * fields, and equality adds both of them to the base comparison.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

/**
 * A PushEvent object registers push notification events
 */
class PushEvent extends TrackingEvent {

    /**
     * Written after the base fields. Streams at 1.4 or above hold the origin as the enum, and
     * older ones hold it as a Boolean.
     */
    double protocolVersion = 1.4;
    public String pushId = null;
    BaseMessage.MessageType origin = BaseMessage.MessageType.push;

    public PushEvent() {
        super();
    }

    public PushEvent(String pushId, BaseMessage.MessageType origin, Hashtable<String, String> properties) {
        // Uses the base constructor that leaves the default event name.
        super(properties,null);
        this.pushId = pushId;
        this.origin = origin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PushEvent pushEvent = (PushEvent) o;
        if (origin != pushEvent.origin) return false;
        return pushId.equals(pushEvent.pushId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pushId.hashCode();
        result = 31 * result + origin.hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Base fields come first, in the same order writeExternal uses.
        super.readExternal(in);
        double version = (Double) in.readObject();
        pushId = (String) in.readObject();
        Object o = in.readObject();
        // For example, a version 1.3 stream holding true gives inAppMessage, and false gives push.
        if (version >= 1.4) {
            origin = (BaseMessage.MessageType) o;
        } else {
            //extract value from boolean and store correct value in BaseMessage.MessageType
            origin = (((Boolean) o)) ? BaseMessage.MessageType.inAppMessage : BaseMessage.MessageType.push;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(protocolVersion);
        out.writeObject(pushId);
        out.writeObject(origin);
    }
}
