/*
 * A tracking event that carries one user identifier, kept in both email and userId. The
 * constructor sets both from the same id. writeExternal adds a version and a single identifier
 * after the TrackingEvent fields. readExternal skips the version and copies the identifier into
 * both fields.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Objects;

public class UserEvent extends TrackingEvent {
    /**
     * Written on every save, but readExternal reads it without using it.
     */
    double userEventVersion = 4;
    /**
     * @deprecated Use {@link UserEvent#userId} instead.
     */
    @Deprecated
    public String email;
    /**
     * User identifier.
     */
    public String userId;

    /**
     * Constructor used by the serialisation process. It should not be used !
     */
    public UserEvent() {
    }

    public UserEvent(String label, String id, Hashtable<String, String> extra, SendCallback callback) {
        super(label, extra, callback);
        this.email = id;
        this.userId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserEvent userEvent = (UserEvent) o;
        // Both identifier fields count, and they are usually equal, since every path sets them
        // together.
        return Objects.equals(this.email, userEvent.email) &&
                Objects.equals(this.userId, userEvent.userId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        ((Double) input.readObject()).doubleValue(); // ignore version check
        this.email = (String) input.readObject();
        this.userId = this.email;
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(this.userEventVersion);
        // userId is preferred unless null or empty, then email is used. Example: userId "" with
        // email "u1" writes "u1".
        output.writeObject(this.userId != null && !this.userId.equals("")
                ? this.userId
                : this.email);
    }
}
