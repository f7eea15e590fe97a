package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

class ContentPushEvent extends PushEvent {

    /**
     * Stays null unless set directly or read from a stream of version 1.4 or later.
     */
    InAppContent.DisplayFrequency displayFrequency;

    private double version = 1.4;

    /**
     * Constructor use by unarchiver.
     * */
    public ContentPushEvent() {
    }

    /**
     * Constructor for content of message.
     * @param message The message identifier to match the message
     * @param messageType The type of the message
     * @param data The additional data provided in the message
     * */
    public ContentPushEvent(String message, BaseMessage.MessageType messageType,
                            Hashtable<String, String> data) {
        super(message, messageType, data);
        // Events of this class are tracked as PushOpened.
        this.eventType = EventType.PushOpened;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final ContentPushEvent that = (ContentPushEvent) o;
        // Enum constants are compared by identity.
        return displayFrequency == that.displayFrequency;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (displayFrequency != null ? displayFrequency.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        try {
            double version = (double) input.readObject();

            // Streams older than 1.4 end after the version, so displayFrequency stays null.
            if (version < 1.4) {
                return;
            }

            displayFrequency = (InAppContent.DisplayFrequency) input.readObject();
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "Deserialization of 1.3 event in 1.4");
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        // Always writes the 1.4 layout, with version followed by displayFrequency.
        output.writeObject(version);
        output.writeObject(displayFrequency);
    }
}
