/*
 * Kinds of tracked events: PushTrackingEvent sets PushReceived, ContentPushEvent sets PushOpened,
 * and ButtonClickEvent sets ClickButton.
 */
package com.melvarel.sdk;

/**
 * Enumeration of the available events to track.
 * */
enum EventType {
    SetInfo,
    PushReceived,
    PushOpened,
    ClickButton,
    ChangeLocation,
    UserCustomEvent,
    UserRegistration,
    UserUnregistration,
    UserLogin,
    UserLogout,
    ClickButtonCancel,
    InAppOptOut,
    RegionOnEnter,
    RegionOnLeave,
    RegionIntersectionEnter,
    RegionIntersectionExit,
    TriggerExecutionRequest
}
