/*
 * Builds a push notification from a Bundle whose entries hold JSON text. The Bundle constructor
 * joins the aps, pushType, btn, pushMedia, mainAction and sm entries into one JSON object, and
 * parseJson fills the fields from it. When sm holds an encrypt token, parseJson decrypts the text
 * with the SDK key, or masks it when there is no key or decryption fails. toData copies the same
 * six entries into WorkManager Data. writeExternal and readExternal store the fields in a fixed
 * order led by a version number, and DisplayMode maps the numeric pushType.
 */
package com.melvarel.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.Data;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Type;
import java.util.Hashtable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Holds both the aps fields (apsTitle, apsBody, buttons, mainAction) and the sm fields (title,
 * body, links). Each group is handled separately when decrypting and masking.
 */
class NotificationMessage extends BaseNotification {
    /**
     * Written first by writeExternal. At 3.4 the stream ends with blocks, the last field
     * readExternal accepts.
     */
    double version = 3.4;

    NotificationButton mainAction;
    NotificationButton[] buttons;

    String apsTitle = "";
    String apsBody = "";
    /**
     * Null when pushType is absent or has a code fromCode does not know.
     */
    DisplayMode pushType;
    int badge = 0;
    String sound = "";
    String mediaUrl = "";
    String mediaType = "";
    /**
     * Set only when a token is present but no key is configured. A failed decryption masks the
     * content and leaves this false.
     */
    boolean encrypted = false;

    /**
     * Constructor used by the serialisation process. It should not be used !
     */
    public NotificationMessage() {
    }

    NotificationMessage(Bundle bundle) {
        // Values are pasted in raw, so each must already be JSON. A missing entry becomes the text
        // null. Example: no "aps" entry yields "aps" : null, getJSONObject("aps") throws, and
        // every field keeps its default.
        String notification = "{ \"aps\" : " + bundle.getString("aps") +
                ", \"pushType\" : " + bundle.getString("pushType") +
                ", \"btn\" : " + bundle.get("btn") +
                ", \"pushMedia\" : " + bundle.get("pushMedia") +
                ", \"mainAction\" : " + bundle.get("mainAction") +
                ", \"sm\" : " + bundle.getString("sm") + " }";
        this.parseJson(notification);
        // Set after parsing, so the message stays a push whatever the payload holds.
        this.type = MessageType.push;
    }

    private void parseJson(String payload) {
        // Gson builds the buttons, mainAction, blocks, messageType and data values, and org.json
        // walks the outer structure.
        Gson encoder = new Gson();
        try {
            JSONObject notification = new JSONObject(payload);
            // Parse APS payload
            JSONObject aps = notification.getJSONObject("aps");
            // aps, aps.alert and sm are required. If any is missing, the exception aborts the
            // whole parse at the outer catch.
            JSONObject alert = aps.getJSONObject("alert");
            JSONObject internalData = notification.getJSONObject("sm");

            if (!alert.isNull("title")) this.apsTitle = alert.getString("title");
            if (!alert.isNull("body")) this.apsBody = alert.getString("body");
            if (!aps.isNull("badge")) this.badge = aps.getInt("badge");
            if (!aps.isNull("sound")) this.sound = aps.getString("sound");

            // Deserialize buttons
            if (!notification.isNull("btn")) {
                // The btn value is read back as JSON text, and empty text leaves buttons null.
                String value = notification.get("btn").toString();
                if (!TextUtils.isEmpty(value)) {
                    this.buttons = encoder.fromJson(value, NotificationButton[].class);
                }
            }

            // PushMedia (description : type + url)
            if (!notification.isNull("pushMedia")) {
                JSONObject pushMedia = notification.getJSONObject("pushMedia");
                // url is required. A missing url throws to the outer catch and skips everything
                // after it, while a bad type is only logged.
                this.mediaUrl = pushMedia.getString("url");
                try {
                    this.mediaType = String.valueOf(pushMedia.getInt("type"));
                } catch (Exception error) {
                    SdkLog.error("SM_SDK", "Could not retrieve push media type from " + pushMedia, error);
                }
            }

            // Deserialize main action
            if (!notification.isNull("mainAction")) {
                String value = notification.getString("mainAction");
                NotificationButton mainAction = encoder.fromJson(value, NotificationButton.class);
                // A simple main action leaves mainAction null.
                if (mainAction.actionType == ActionType.simple) {
                    // Main action without action shall not be processed
                } else {
                    this.mainAction = mainAction;
                }
            }

            // Push type
            if (!notification.isNull("pushType")) {
                this.pushType = DisplayMode.fromCode(notification.getInt("pushType"));
            }
            if (!internalData.isNull("id")) {
                this.messageId = internalData.getString("id");
            }
            // The sm title wins, otherwise a non-empty aps title is used. Then an empty aps title
            // is filled from the result. Example: sm title "Hi" with aps title "" sets both to
            // "Hi".
            if (!internalData.isNull("title")) {
                this.title = internalData.getString("title");
            } else if (this.apsTitle != null && !this.apsTitle.equals("")) this.title = this.apsTitle;

            if (!this.title.equals("") && this.apsTitle != null && this.apsTitle.equals("")) {
                this.apsTitle = this.title;
            }

            if (!internalData.isNull("body")) {
                this.body = internalData.getString("body");
                // For type 4 the body carries GeoPoint JSON. It moves to blocks and the body is
                // cleared.
                if (!this.body.isEmpty() && !internalData.isNull("type") && internalData.getInt("type") == 4) {
                    this.blocks = encoder.fromJson(this.body, GeoPoint[].class);
                    this.body = "";
                }
            } else if (this.apsBody != null && !this.apsBody.equals("")) this.body = this.apsBody;
            if (!internalData.isNull("type")) {
                this.messageType = encoder.fromJson(internalData.get("type").toString(), DisplayType.class);
            }
            if (!internalData.isNull("data")) {
                String value = internalData.get("data").toString();
                if (!TextUtils.isEmpty(value)) {
                    // The TypeToken keeps the generic type so Gson builds a Hashtable of strings.
                    Type typeData = new TypeToken<Hashtable<String, String>>() {
                    }.getType();
                    this.data = encoder.fromJson(value, typeData);
                }
            }
            if (!internalData.isNull("btn")) {
                String value = internalData.get("btn").toString();
                if (!TextUtils.isEmpty(value)) {
                    // links comes from sm.btn and is kept apart from the aps buttons.
                    this.links = encoder.fromJson(value, NotificationButton[].class);
                }
            }
            if (!internalData.isNull("encrypt")) {
                JSONObject encryptData = internalData.getJSONObject("encrypt");
                if (!encryptData.isNull("token")) {
                    // A configured key leads to decryption. Otherwise encrypted is set and the
                    // content is masked.
                    if (MelvarelSdk.encryptionKey != null && !MelvarelSdk.encryptionKey.isEmpty()) {
                        try {
                            AesJwtHelper helper = new AesJwtHelper();
                            helper.initDecryption(MelvarelSdk.encryptionKey, encryptData.getString("token"));

                            // Each text is decrypted in place. If one step throws, the earlier
                            // fields keep their decrypted values until maskContent overwrites the
                            // texts.
                            this.apsTitle = helper.decrypt(this.apsTitle);
                            this.apsBody = helper.decrypt(this.apsBody);
                            if (this.mainAction != null) {
                                // Only the url of the main action is decrypted, because it has no
                                // label to show.
                                this.mainAction.url = helper.decrypt(this.mainAction.url);
                            }
                            if (this.buttons != null) {
                                for (NotificationButton button : this.buttons) {
                                    button.label = helper.decrypt(button.label);
                                    button.url = helper.decrypt(button.url);
                                }
                            }

                            this.title = helper.decrypt(this.title);
                            this.body = helper.decrypt(this.body);
                            if (this.links != null) {
                                for (NotificationButton button : this.links) {
                                    button.label = helper.decrypt(button.label);
                                    button.url = helper.decrypt(button.url);
                                }
                            }
                            // A full decryption returns here, which skips the masking below.
                            return;
                        } catch (Exception exception) {
                            // Decryption failed: the content gets masked below.
                        }
                    } else {
                        this.encrypted = true;
                    }
                    this.maskContent();
                }
            }
        } catch (Exception error) {
            // Any parse error is only logged, and fields set before it stay.
            SdkLog.error("SM_SDK", error.getMessage(), error);
        }
    }

    /**
     * Uses the same six keys as the Bundle constructor but reads each with getString.
     */
    static Data.Builder toData(Bundle bundle) {
        Data.Builder result = new Data.Builder();
        result.putString("aps", bundle.getString("aps"));
        result.putString("pushType", bundle.getString("pushType"));
        result.putString("pushMedia", bundle.getString("pushMedia"));
        result.putString("btn", bundle.getString("btn"));
        result.putString("mainAction", bundle.getString("mainAction"));
        result.putString("sm", bundle.getString("sm"));
        return result;
    }

    /**
     * Replaces the aps and sm titles and bodies, the button labels, and the link labels and urls.
     * It leaves button urls and the main action untouched.
     */
    void maskContent() {
        final String mask = "(Encrypted)";
        this.apsTitle = mask;
        this.apsBody = mask;
        if (this.buttons != null) {
            for (NotificationButton button : this.buttons) {
                button.label = mask;
            }
        }

        this.title = mask;
        this.body = mask;
        if (this.links != null) {
            for (NotificationButton button : this.links) {
                button.label = mask;
                button.url = mask;
            }
        }
    }

    /**
     * Field order must mirror writeExternal. Below 1.5, an extra boolean follows data and sets
     * type. From 1.4 type is stored. From 1.5 the media, buttons, mainAction and pushType follow.
     * From 3.4 blocks follows. A failure is logged, and fields read so far are kept.
     */
    @Override
    public void readExternal(ObjectInput input) {
        try {
            double version = (double) input.readObject();
            this.apsTitle = (String) input.readObject();
            this.apsBody = (String) input.readObject();
            this.title = (String) input.readObject();
            this.body = (String) input.readObject();
            this.messageId = (String) input.readObject();
            this.messageType = (DisplayType) input.readObject();
            this.creationTime = (Long) input.readObject();
            this.links = (NotificationButton[]) input.readObject();
            this.data = (Hashtable<String, String>) input.readObject();
            // Example: a 1.4 stream first sets type from this boolean, then overwrites it with the
            // stored type read below.
            if (version < 1.5) {
                boolean isInAppMessage = (boolean) input.readObject();
                this.type = isInAppMessage ? MessageType.inAppMessage : MessageType.push;
            }
            this.sound = (String) input.readObject();
            this.badge = (int) input.readObject();
            if (version >= 1.4) {
                this.type = (MessageType) input.readObject();
            }
            if (version >= 1.5) {
                this.mediaUrl = (String) input.readObject();
                this.mediaType = (String) input.readObject();
                this.buttons = (NotificationButton[]) input.readObject();
                this.mainAction = (NotificationButton) input.readObject();
                this.pushType = (DisplayMode) input.readObject();
            }
            if (version >= 3.4) {
                this.blocks = (GeoPoint[]) input.readObject();
            }
        } catch (Exception error) {
            SdkLog.error("SM_SDK", "NotificationMessage : error while deserializing", error);
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Always writes the current version and every field, so a reader of this class passes
        // every version gate and reads all of them.
        output.writeObject(this.version);
        output.writeObject(this.apsTitle);
        output.writeObject(this.apsBody);
        output.writeObject(this.title);
        output.writeObject(this.body);
        output.writeObject(this.messageId);
        output.writeObject(this.messageType);
        output.writeObject(this.creationTime);
        output.writeObject(this.links);
        output.writeObject(this.data);
        output.writeObject(this.sound);
        output.writeObject(this.badge);
        output.writeObject(this.type);
        output.writeObject(this.mediaUrl);
        output.writeObject(this.mediaType);
        output.writeObject(this.buttons);
        output.writeObject(this.mainAction);
        output.writeObject(this.pushType);
        output.writeObject(this.blocks);
    }

    /**
     * PushType definition.
     */
    enum DisplayMode {
        Hidden(-1),
        NotificationOnly(0),
        ShowDialog(1);

        private final int code;

        DisplayMode(int i) {
            this.code = i;
        }

        /**
         * Maps -1, 0 and 1 to the three modes and returns null for any other code.
         */
        public static DisplayMode fromCode(int value) {
            switch (value) {
                case 0:
                    return NotificationOnly;
                case 1:
                    return ShowDialog;
                case -1:
                    return Hidden;
                default:
                    return null;
            }
        }
    }
}
