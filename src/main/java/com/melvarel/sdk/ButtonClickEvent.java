package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

/**
 * Event associated with a click on a button.
 * */
class ButtonClickEvent extends PushEvent {

    /**
     * Identifier of the button.
     * */
    public String buttonId;

    /**
     * Text displayed on the button.
     * */
    public String buttonLabel;

    /**
     * Extra data associated with a button.
     * */
    public Hashtable<String, String> params;

    /**
     * Version of the object.
     * */
    double version = 1.3;

    /**
     * Default constructor.
     * */
    public ButtonClickEvent() {
        // Used when reading from a stream; the fields are filled by readExternal.
        super();
    }

    /**
     * Create a button click event specifying a message and a button.
     * @param buttonId The button identifier
     * @param buttonLabel The label of the button
     * @param messageId The message unique identifier
     * @param messageType The type of the message
     * @param data The additional data provided in the message
     * @param params The additional data specified for the button
     * */
    public ButtonClickEvent(String buttonId, String buttonLabel, String messageId,
                            BaseMessage.MessageType messageType, Hashtable<String, String> data,
                            Hashtable<String, String> params) {
        super(messageId, messageType, data);
        this.eventType = EventType.ClickButton;
        this.buttonId = buttonId;
        this.buttonLabel = buttonLabel;
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited fields must match first; the button fields are then compared with null
        // treated as equal to null.
        if (!super.equals(o)) return false;

        ButtonClickEvent that = (ButtonClickEvent) o;

        if (buttonId != null ? !buttonId.equals(that.buttonId) : that.buttonId != null)
            return false;
        if (buttonLabel != null ? !buttonLabel.equals(that.buttonLabel) : that.buttonLabel != null)
            return false;
        return !(params != null ? !params.equals(that.params) : that.params != null);

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, so equal events hash the same.
        int result = super.hashCode();
        result = 31 * result + (buttonId != null ? buttonId.hashCode() : 0);
        result = 31 * result + (buttonLabel != null ? buttonLabel.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        // The fields must be read in exactly the order writeExternal writes them: super fields,
        // version, buttonId, buttonLabel, params. The version is read to keep that order and does
        // not change what follows.
        double version = (double) input.readObject();
        buttonId = (String) input.readObject();
        buttonLabel = (String) input.readObject();
        params = (Hashtable<String, String>) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        // Boxed as a Double by writeObject and unboxed by the cast in readExternal.
        output.writeObject(version);
        output.writeObject(buttonId);
        output.writeObject(buttonLabel);
        output.writeObject(params);
    }
}
