package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Written after the superclass fields in this order: version as a boxed Double, first as a boxed
 * Boolean, flagged as a primitive boolean, then names. readExternal must consume them in the same
 * order.
 */
class SetInfoEvent extends TrackingEvent {
    double setInfoVersion = 4.0;
    boolean first = false;
    boolean flagged;
    ArrayList<String> names = new ArrayList<>();

    public SetInfoEvent() {
        super(null, null);
        this.eventType = EventType.SetInfo;
    }

    public SetInfoEvent(SendCallback callback, boolean first) {
        super(null, callback);
        this.eventType = EventType.SetInfo;
        this.first = first;
    }

    public SetInfoEvent(ArrayList<String> updatedNames) {
        super(null, null);
        this.eventType = EventType.SetInfo;
        this.names = updatedNames;
    }

    /**
     * setInfoVersion is not compared. equals and hashCode cover the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SetInfoEvent that = (SetInfoEvent) o;
        return this.first == that.first &&
                this.flagged == that.flagged &&
                this.names.equals(that.names);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (first ? 1 : 0);
        result = 31 * result + (flagged ? 1 : 0);
        result = 31 * result + names.hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        try {
            // Fields newer than the stream's version keep their defaults; for example, a 1.41
            // stream sets only first. Any failure is logged, and the remaining fields keep their
            // defaults.
            double version = (double) input.readObject();
            if (version >= 1.41) {
                this.first = (boolean) input.readObject();
            }
            if (version >= 1.5) {
                this.flagged = input.readBoolean();
            }
            if (version >= 4) {
                this.names = (ArrayList<String>) input.readObject();
            }
        } catch (Exception error) {
            SdkLog.debug("SM_SDK", "Deserialization of setInfo event");
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(this.setInfoVersion);
        output.writeObject(this.first);
        output.writeBoolean(this.flagged);
        output.writeObject(this.names);
    }
}
