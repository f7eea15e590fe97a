/*
 * Holds one cached message as a copy of a notification that also keeps its own id and title, a
 * read flag, a consumed flag and the time it entered the cache. It can be built empty for
 * deserialization, from an existing notification, or from a payload string parsed by the parent
 * constructor. Equality and hashing use only recordId, so records with the same id count as one in
 * sets and maps. Persistence goes through writeExternal and readExternal, where a version number
 * written first tells the reader which fields follow.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

/**
 * Internal message instance
 */
public class MessageRecord extends BaseNotification {

    /**
     * Written first by writeExternal; readExternal reads the fields after the title only for a
     * stored version of at least 3.4, and consumed only from 3.5.
     */
    double formatVersion = 3.5;

    public String recordId;

    public String recordTitle;

    boolean read;

    /**
     * When the message was put in the cache; expiry by retention compares it with the limit.
     */
    long cacheTime;

    /**
     * Whether the message has been consumed
     */
    boolean consumed;

    public MessageRecord() {
        // used by the Externalizable interface
        recordId = "";
        recordTitle = "";
        read = false;
        consumed = false;
    }

    MessageRecord(BaseNotification notif) {
        // The chained assignments keep the parent's messageId and title equal to recordId and
        // recordTitle.
        super.messageId = this.recordId = notif.messageId;
        super.title = this.recordTitle = notif.title;
        this.read = false;
        this.consumed = false;
        this.body = notif.body;
        this.links = notif.links;
        this.data = notif.data;
        this.type = notif.type;
        this.blocks = notif.blocks;
        this.creationTime = notif.creationTime;
        this.messageType = notif.messageType;
        this.expirationTime = notif.expirationTime;
    }

    public MessageRecord(String payload) {
        super(payload);
        this.read = false;
        this.consumed = false;
        this.recordId = super.messageId;
        this.recordTitle = super.title;
    }

    @Override
    public boolean equals(Object obj) {
        // recordId must be non-null here and in hashCode, since both call methods on it directly.
        return obj instanceof MessageRecord && this.recordId.equals(((MessageRecord) obj).recordId);
    }

    @Override
    public int hashCode() {
        return recordId.hashCode();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        double version = (Double) in.readObject();
        this.recordId = (String) in.readObject();
        this.recordTitle = (String) in.readObject();

        // A record stored with a version below 3.4 holds only id and title, so every other field
        // keeps the value the no-argument constructor or its default gave it.
        if (version >= 3.4) {
            this.body = (String) in.readObject();
            this.messageType = (DisplayType) in.readObject();
            this.creationTime = (Long) in.readObject();
            this.links = (NotificationButton[]) in.readObject();
            this.data = (Hashtable<String, String>) in.readObject();
            this.type = (NotificationMessage.MessageType) in.readObject();
            this.blocks = (GeoPoint[]) in.readObject();
            this.cacheTime = (Long) in.readObject();
            this.expirationTime = (Long) in.readObject();
            this.read = (Boolean) in.readObject();
        }
        // A 3.4 stream has no consumed value, so consumed stays false from the constructor.
        if (version >= 3.5) {
            this.consumed = (Boolean) in.readObject();
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Fields are read back by position, so this order must match readExternal exactly.
        out.writeObject(this.formatVersion);
        out.writeObject(this.recordId);
        out.writeObject(this.recordTitle);
        out.writeObject(this.body);
        out.writeObject(this.messageType);
        out.writeObject(this.creationTime);
        out.writeObject(this.links);
        out.writeObject(this.data);
        out.writeObject(this.type);
        out.writeObject(this.blocks);
        out.writeObject(this.cacheTime);
        out.writeObject(this.expirationTime);
        out.writeObject(this.read);
        out.writeObject(this.consumed);
    }
}
