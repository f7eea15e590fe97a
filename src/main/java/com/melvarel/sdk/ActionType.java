package com.melvarel.sdk;

import v3.c_2;

/**
 * Each constant has a numeric code, and fromCode must mirror the constructor arguments. The
 * annotation lists the code string and name spellings for each constant.
 */
public enum ActionType {
    @c_2(value = "0", alternate = "simple")
    simple(0),
    @c_2(value = "1", alternate = "phone")
    phone(1),
    @c_2(value = "2", alternate = "sms")
    sms(2),
    @c_2(value = "3", alternate = "mail")
    mail(3),
    @c_2(value = "4", alternate = "url")
    url(4),
    @c_2(value = "5", alternate = {"externalApp", "externalapp"})
    externalApp(5),
    @c_2(value = "6", alternate = {"rateApp", "rateapp"})
    rateApp(6),
    @c_2(value = "7", alternate = {"broadcastEvent", "broadcastevent"})
    broadcastEvent(7),
    @c_2(value = "11", alternate = "passbook")
    passbook(11),
    @c_2(value = "13", alternate = {"deepLink", "deeplink"})
    deeplink(13);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code not listed, including 8, 9, 10 and 12, so callers must handle
     * null.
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
