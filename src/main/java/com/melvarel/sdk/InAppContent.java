/*
 * Represents an in-app content message that is built from a JSON payload and stored through Java's
 * Externalizable stream format. The JSON constructor reads optional fields one by one. It accepts
 * the payload either at the top level or nested under "sm", and it takes alternate key spellings
 * for some fields. writeExternal writes fields in a fixed order led by formatVersion, and
 * readExternal must read them back in that same order, using the stored version to decide whether
 * the trailing download flag and image are present. Two instances are equal when their messageIds
 * match.
 */
package com.melvarel.sdk;

import android.graphics.Bitmap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * In-app content message
 */
public class InAppContent extends BaseMessage implements Externalizable {
    ContentType contentType;
    public enum DisplayFrequency {
        /**
         * Gson maps "0" or "once" to OnlyOnce, and "1" or "always" to UntilReplaced.
         */
        @SerializedName(value = "0", alternate = "once")
        OnlyOnce,
        @SerializedName(value = "1", alternate = "always")
        UntilReplaced
    }
    DisplayFrequency displayMode;
    String category;
    RetryConfig[] links;
    long creationTime;
    long expirationTime;

    double formatVersion;
    boolean read;
    boolean deleted;
    boolean downloadable;
    /**
     * Gson skips transient fields, and the stream methods encode the bitmap to bytes explicitly.
     */
    transient Bitmap image;

    public InAppContent() {
        // This version is written at the head of every stored record; readExternal reads the
        // download flag and image only when it is at least 1.5.
        this.formatVersion = 3.4;
        this.category = "";
        this.links = null;
        this.read = false;
        this.deleted = false;
        this.downloadable = false;
        this.image = null;
    }

    /**
     * Parse errors are logged, not thrown: fields read before the failure keep their values, and
     * the rest keep the defaults set above.
     */
    public InAppContent(String json) {
        this();
        final Gson gson = new Gson();
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("sm")) {
                // the content may be nested in this field
                obj = obj.getJSONObject("sm");
            }

            if (!obj.isNull("title")) {
                this.title = obj.getString("title");
            }

            if (!obj.isNull("body")) {
                this.body = obj.getString("body");
            }

            if (!obj.isNull("id")) {
                this.messageId = obj.getString("id");
            }

            if (!obj.isNull("type")) {
                // The value goes through toString and then Gson, so either a JSON string or a
                // number can be mapped to a ContentType.
                String type = obj.get("type").toString();
                this.contentType = gson.fromJson(type, ContentType.class);
            }

            if (!obj.isNull("category")) {
                this.category = obj.getString("category");
            }

            if (!obj.isNull("creation")) {
                Object date = obj.get("creation");
                // A date comes either as a number used as is, or as a string passed to parseDate.
                if (date instanceof Number) {
                    this.creationTime = ((Number) date).longValue();
                } else {
                    this.creationTime = this.parseDate((String) date);
                }
            }

            if (!obj.isNull("expiration")) {
                Object date = obj.get("expiration");
                if (date instanceof Number) {
                    this.expirationTime = ((Number) date).longValue();
                } else {
                    this.expirationTime = this.parseDate((String) date);
                }
            }

            // display frequency
            if (!(obj.isNull("display-mode") && obj.isNull("display_mode"))) {
                // display-mode wins when both keys exist; display_mode is read only if
                // display-mode is absent or null.
                if (obj.isNull("display-mode")) {
                    String display = obj.getString("display_mode");
                    this.displayMode = gson.fromJson(display, DisplayFrequency.class);
                } else {
                    String display = obj.get("display-mode").toString();
                    this.displayMode = gson.fromJson(display, DisplayFrequency.class);
                }
            }

            if (!obj.isNull("data")) {
                String dataObject = obj.getString("data");
                if (!dataObject.equals("")) {
                    final TypeToken<Hashtable<String, String>> token = new TypeToken<Hashtable<String, String>>() {
                    };
                    this.data = gson.fromJson(dataObject, token.getType());
                }
            }

            if (!(obj.isNull("lnks") && obj.isNull("links"))) {
                // links wins over lnks, and an empty string leaves links null.
                String s = obj.isNull("links") ? obj.getString("lnks") : obj.getString("links");
                if (!s.equals("")) {
                    this.links = gson.fromJson(s, RetryConfig[].class);
                }
            }

            if (!obj.isNull("download")) {
                // Only the value 1 marks the content downloadable.
                this.downloadable = obj.getInt("download") == 1;
            }

            // Reached only when no field threw, so a partly parsed payload has no message type.
            this.type = MessageType.inAppContent;
        } catch (Exception e) {
            SdkLog.error("SM_SDK", e.getMessage(), e);
        }
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The casts mirror writeExternal's boxed values, so the read order here must match that
        // method exactly or the casts fail.
        double version = (Double) input.readObject();

        this.title = (String) input.readObject();
        this.body = (String) input.readObject();
        this.messageId = (String) input.readObject();

        this.contentType = (ContentType) input.readObject();

        this.category = (String) input.readObject();
        this.creationTime = (Long) input.readObject();
        this.expirationTime = (Long) input.readObject();

        this.type = (MessageType) input.readObject();

        this.displayMode = (DisplayFrequency) input.readObject();

        this.read = (Boolean) input.readObject();
        this.data = (Hashtable<String, String>) input.readObject();
        this.links = (RetryConfig[]) input.readObject();

        // Records with an older version end after links, leaving downloadable false and image null
        // from the constructor.
        if (version >= 1.5) {
            this.downloadable = (Boolean) input.readObject();

            // writeExternal always follows downloadable with the image bytes (null without an image).
            byte[] encoded = (byte[]) input.readObject();
            this.image = this.getBitmapCodec().decode(encoded);
        }
    }

    BitmapCodec getBitmapCodec() {
        return new BitmapCodec();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(formatVersion);

        output.writeObject(this.title);
        output.writeObject(this.body);
        output.writeObject(this.messageId);

        output.writeObject(this.contentType);

        output.writeObject(this.category);
        // Primitives are written as boxed Long, Boolean and Double objects, which readExternal
        // casts back.
        output.writeObject(this.creationTime);
        output.writeObject(this.expirationTime);

        output.writeObject(this.type);

        output.writeObject(this.displayMode);
        output.writeObject(this.read);
        output.writeObject(this.data);
        output.writeObject(this.links);

        // version 1.5
        output.writeObject(this.downloadable);

        // convert the image as bytes
        byte[] encoded = this.getBitmapCodec().encode(this.image);
        output.writeObject(encoded);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InAppContent message = (InAppContent) o;
        // Identity rests only on messageId, which must be non-null; hashCode uses the same field,
        // so the two stay consistent.
        return this.messageId.equals(message.messageId);
    }

    @Override
    public int hashCode() {
        return this.messageId.hashCode();
    }
}
