/*
 * A named, typed event with string properties, a timestamp, a random id and a retry count, written
 * to and read from a stream in a fixed field order. Equality and hashing use the same five fields.
 * An event read back from a stream is always marked Failed, while a new one starts as Sending.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Objects;
import java.util.UUID;

/**
 * A TrackingEvent object contains an event name, an event type and properties
 */
public class TrackingEvent implements Externalizable {

    /**
     * Stream format version, written first. readExternal reads tryCount only at 1.43 or
     * above, and eventId and eventName only at 4 or above.
     */
    double version = 4.0;

    /**
     * Starts at 1 and stays 1 when read from a stream older than 1.43.
     */
    int tryCount = 1;

    /**
     * Not written to the stream; readExternal sets it to Failed.
     */
    EventStatus status = EventStatus.Sending;
    /**
     * A stream older than version 4 keeps the random id given at construction.
     */
    UUID eventId = UUID.randomUUID();
    /**
     * Replaced only by a non-empty name given to the three-argument constructor.
     */
    String eventName = "SLGNT_CUSTOM_EVENT";
    EventType eventType = EventType.UserCustomEvent;

    /**
     * Milliseconds from currentTime(), set by every constructor.
     */
    long timestamp;

    /**
     * Value of the event
     */
    public Hashtable<String, String> properties;
    /**
     * Not written to the stream, so an event read back has no callback.
     */
    public SendCallback callback;

    public TrackingEvent() {
        timestamp = currentTime();
    }

    public TrackingEvent(String eventName, Hashtable<String, String> properties, SendCallback callback) {
        this.properties = properties;
        this.callback = callback;
        timestamp = currentTime();
        if (eventName != null && !eventName.equals("")) {
            this.eventName = eventName;
        }
    }

    /**
     * Keeps the default event name.
     */
    @Deprecated
    public TrackingEvent(Hashtable<String, String> properties, SendCallback callback) {
        this.properties = properties;
        this.callback = callback;
        timestamp = currentTime();
    }

    protected EventType getEventType() {
        return eventType;
    }

    /**
     * Every constructor takes the timestamp from here.
     */
    long currentTime() {
        return System.currentTimeMillis();
    }

    protected EventStatus getStatus() {
        return status;
    }

    protected void setStatus(EventStatus status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares timestamp, type, id, name and properties. Status and callback are ignored, and
        // separately created events differ by eventId.
        if (o == null || getClass() != o.getClass()) return false;
        TrackingEvent that = (TrackingEvent) o;
        if (timestamp != that.timestamp) return false;
        if (eventType != that.eventType) return false;
        if (!Objects.equals(eventId, that.eventId)) return false;
        if (!eventName.equals(that.eventName)) return false;
        return Objects.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XORing its high half onto its low half.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + eventType.hashCode();
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + eventId.hashCode();
        result = 31 * result + eventName.hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields are read in the order writeExternal writes them. The version read here is the
        // stream's, not this object's field.
        double version = (Double) in.readObject();
        eventType = (EventType) in.readObject();
        properties = (Hashtable<String, String>) in.readObject();
        timestamp = (Long) in.readObject();
        if (version >= 1.43) {
            tryCount = (Integer) in.readObject();
        }
        if (version >= 4) {
            eventId = (UUID) in.readObject();
            eventName = (String) in.readObject();
        }
        status = EventStatus.Failed;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(version);
        out.writeObject(eventType);
        out.writeObject(properties);
        out.writeObject(timestamp);
        out.writeObject(tryCount);
        out.writeObject(eventId);
        out.writeObject(eventName);
    }

    enum EventStatus {
        Failed,
        Sending
    }
}
