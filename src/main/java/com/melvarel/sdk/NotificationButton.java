package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

/**
 * Class representing a button for a push notification message.
 */

public class NotificationButton implements Externalizable {
    /**
     * Written first to every stream. Readers use it to pick the actionType format: streams below 4
     * hold an integer code.
     */
    double version = 4.0;
    /**
     * Label of the button
     */
    public String label = "";
    /**
     * Identifier of the button
     */
    public String buttonId = "";
    /**
     * Order
     */
    public int order = 0;
    /**
     * Action Type associated with the button
     */
    public ActionType actionType = ActionType.simple;
    /**
     * Url associated with the button
     */
    public String url = "";
    /**
     * Extra data about the button
     */
    public Hashtable<String, String> extras;

    /**
     * Externalizable requires a public no-argument constructor.
     */
    public NotificationButton() {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them.
        double version = (Double) in.readObject();
        label = (String) in.readObject();
        buttonId = (String) in.readObject();
        order = (Integer) in.readObject();
        if (version >= 4) {
            actionType = (ActionType) in.readObject();
        } else {
            // Integer codes are mapped through ActionType.fromCode.
            actionType = ActionType.fromCode((Integer) in.readObject());
        }
        url = (String) in.readObject();
        extras = (Hashtable<String, String>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(version);
        out.writeObject(label);
        out.writeObject(buttonId);
        out.writeObject(order);
        out.writeObject(actionType);
        out.writeObject(url);
        out.writeObject(extras);
    }
}
