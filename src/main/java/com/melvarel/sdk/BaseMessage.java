/*
 * Common fields for pushes, in-app messages and in-app content: the message kind, title and body
 * texts (empty by default), an id, and optional string key-value data. parseDate converts UTC
 * timestamp strings for subclasses.
 */
package com.melvarel.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

abstract class BaseMessage {
    MessageType type;
    String title = "";
    String body = "";
    /**
     * Message reference.
     */
    String messageId = "";
    /**
     * Message data with key-value pairs to save extra datas.
     */
    Hashtable<String, String> data = null;

    /**
     * Every message starts as a push, and subclasses or readers change the type.
     */
    BaseMessage() {
        this.type = MessageType.push;
    }

    /**
     * Returns epoch milliseconds for a UTC timestamp with milliseconds and a literal Z. A parse
     * failure is logged and returns 0, so 0 also means unparsed.
     */
    protected long parseDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (Exception ex) {
            SdkLog.error("SM_SDK", "Date could not be parsed", ex);
        }
        return result != null ? result.getTime() : 0;
    }

    enum MessageType {push, inAppMessage, inAppContent}
}
