/*
 * Enumerates action kinds, each with a numeric code. Through the Gson annotations, each constant
 * is written as its numeric string, and is read from that string or from its name. fromCode maps
 * an int back to a constant. The codes skip 8 to 10 and 12.
 */
package com.melvarel.sdk;

import com.google.gson.annotations.SerializedName;

public enum ActionType {
    @SerializedName(value = "0", alternate = "simple")
    simple(0),
    @SerializedName(value = "1", alternate = "phone")
    phone(1),
    @SerializedName(value = "2", alternate = "sms")
    sms(2),
    @SerializedName(value = "3", alternate = "mail")
    mail(3),
    @SerializedName(value = "4", alternate = "url")
    url(4),
    /**
     * Both the camelCase and the all-lowercase spellings are accepted on read, so either JSON form
     * decodes to the same constant.
     */
    @SerializedName(value = "5", alternate = {"externalApp", "externalapp"})
    externalApp(5),
    @SerializedName(value = "6", alternate = {"rateApp", "rateapp"})
    rateApp(6),
    @SerializedName(value = "7", alternate = {"broadcastEvent", "broadcastevent"})
    broadcastEvent(7),
    @SerializedName(value = "11", alternate = "passbook")
    passbook(11),
    @SerializedName(value = "13", alternate = {"deepLink", "deeplink"})
    deeplink(13);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    /**
     * Keeps its own table rather than reading the code field, so a new constant needs a case here
     * too. Unmapped input such as 8 or 12 returns null, which callers must check.
     */
    public static ActionType fromCode(int code) {
        switch (code) {
            case 0:
                return ActionType.simple;
            case 1:
                return ActionType.phone;
            case 2:
                return ActionType.sms;
            case 3:
                return ActionType.mail;
            case 4:
                return ActionType.url;
            case 5:
                return ActionType.externalApp;
            case 6:
                return ActionType.rateApp;
            case 7:
                return ActionType.broadcastEvent;
            case 11:
                return ActionType.passbook;
            case 13:
                return ActionType.deeplink;
            default:
                // unknown action
                return null;
        }
    }
}
