/*
 * Reads an in-app message from a JSON payload into the inherited message fields and stores or
 * restores it through Externalizable. The constructor runs parseJson and then sets the message
 * type, so the type is set even when parsing stops early. readExternal reads values in exactly the
 * order writeExternal writes them, starting with the version. That version decides whether the
 * geofence blocks and the two timestamps are present in the stream.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Common properties of the In-App messages.
 * */
class BaseNotification extends BaseMessage implements Externalizable {

    /**
     * Type of the message.
     */
    DisplayType messageType;

    /**
     * The version to archive.
     */
    double version = 3.4;

    /**
     * List of the buttons.
     */
    NotificationButton[] links = null;

    /**
     * Total counter of displays.
     */
    long displayCount = 0;

    /**
     * List of blocks.
     *
     * @see GeoPoint
     */
    GeoPoint[] blocks = null;

    /**
     * Timestamp when the message is created.
     */
    long creationTime = 0;

    /**
     * Timestamp when the message expires.
     */
    long expirationTime = 0;


    /**
     * Used in the unarchiver.
     */
    public BaseNotification() {
    }

    /**
     * Create a notification specifying the data payload.
     *
     * @param payload The content of the notification.
     */
    BaseNotification(String payload) {
        // parseJson catches and logs every exception, so a malformed payload leaves only the
        // fields read before the failure.
        parseJson(payload);
        type = BaseMessage.MessageType.inAppMessage;
    }

    /**
     * Parse the input.
     *
     * @param data The data to parse
     */
    private void parseJson(String data) {
        final Gson encoder = new Gson();
        try {
            JSONObject json = new JSONObject(data);
            // When the payload has a non-null "sm" entry, every later key is read from that nested
            // object instead of the top level.
            if (!json.isNull("sm")) {
                json = json.getJSONObject("sm");
            }
            if (!json.isNull("title")) {
                this.title = json.getString("title");
            }

            if (!json.isNull("body")) {
                this.body = json.getString("body");
                // Only a non-empty body with an integer "type" of 4 is decoded by Gson as a
                // GeoPoint array into blocks, after which body is emptied. A string "4" does not
                // match the instanceof check.
                if (!this.body.isEmpty()) {
                    if (!json.isNull("type")) {
                        Object typeObject = json.get("type");
                        if (typeObject instanceof Integer && json.getInt("type") == 4) {
                            // geofence
                            this.blocks = encoder.fromJson(this.body, GeoPoint[].class);
                            this.body = "";
                        }
                    }
                }
            }

            if (!json.isNull("id")) {
                this.messageId = json.getString("id");
            }

            if (!json.isNull("type")) {
                Object typeObject = json.get("type");
                // Gson reads the text form of the "type" value as a DisplayType, so the geofence
                // type above is also stored here.
                this.messageType = encoder.fromJson(typeObject.toString(), DisplayType.class);
            }

            if (!json.isNull("data")) {
                String dataString = json.getString("data");
                // The "data" value is a JSON string holding an object of string pairs, and an
                // empty string leaves data unchanged.
                if (!dataString.equals("")) {
                    this.data = encoder.fromJson(dataString,
                            new TypeToken<Hashtable<String, String>>() {
                            }.getType());
                }
            }

            if (!json.isNull("btn") || !json.isNull("links")) {
                String buttonString;
                // When both keys are present, "links" wins over "btn".
                if (json.isNull("links")) {
                    buttonString = json.getString("btn");
                } else {
                    buttonString = json.getString("links");
                }

                if (!buttonString.equals("")) {
                    this.links = encoder.fromJson(buttonString, NotificationButton[].class);
                }

            }

            if (!json.isNull("creation")) {
                Object creationObject = json.get("creation");
                // A number is used as-is. Any other value is cast to String; a value that is not a
                // string throws, and the catch below stops parsing there.
                if (creationObject instanceof Number) {
                    creationTime = ((Number) creationObject).longValue();
                } else {
                    String creationString = (String) creationObject;
                    creationTime = parseDate(creationString);
                }
            }

            // This follows the same rule as "creation": a number is kept as milliseconds, and a
            // string goes through parseDate.
            if (!json.isNull("expiration")) {
                Object expirationObject = json.get("expiration");
                if (expirationObject instanceof Number) {
                    expirationTime = ((Number) expirationObject).longValue();
                } else {
                    String expirationString = (String) expirationObject;
                    expirationTime = parseDate(expirationString);
                }
            }
        } catch (Exception e) {
            // Keys after the failing one are never read, and the constructor still sets the
            // message type.
            SdkLog.error("SM_SDK", e.getMessage(), e);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The local version shadows the field, so the instance keeps its default 3.4 and the next
        // write uses the 3.4 layout.
        double version = (double) in.readObject();
        title = (String) in.readObject();
        body = (String) in.readObject();
        messageId = (String) in.readObject();
        messageType = (DisplayType) in.readObject();
        displayCount = (long) in.readObject();
        links = (NotificationButton[]) in.readObject();
        data = (Hashtable<String, String>) in.readObject();
        type = (MessageType) in.readObject();

        // Streams older than 3.4 end after the message type, so blocks stay null and both times
        // stay 0.
        if (version >= 3.4) {
            blocks = (GeoPoint[]) in.readObject();

            creationTime = (long) in.readObject();
            expirationTime = (long) in.readObject();
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeObject boxes each primitive, which is why readExternal unboxes them with (double)
        // and (long) casts, in this same order.
        out.writeObject(version);
        out.writeObject(title);
        out.writeObject(body);
        out.writeObject(messageId);
        out.writeObject(messageType);
        out.writeObject(displayCount);
        out.writeObject(links);
        out.writeObject(data);
        out.writeObject(type);

        // These three values are written unconditionally, matching the 3.4 branch that
        // readExternal uses for this version.
        out.writeObject(blocks);

        out.writeObject(creationTime);
        out.writeObject(expirationTime);
    }
}
