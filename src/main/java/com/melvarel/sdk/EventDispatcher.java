package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import com.google.gson.GsonBuilder;

/**
 * Handles the construction and sending of different types of events (like automatic events and user events).
 * Depending on the configuration, will send the event with the legacy or the new mechanism
 * (using CloudEvent schema)
 */
class EventDispatcher {
    /**
     * Path dedicated to get In-App content
     */
    final String iacPath = "/IAC";
    /**
     * Path to register the device
     */
    final String registerPath = "/Devices/Register";
    /**
     * Path of the new API (registration data, events and in-app requests)
     */
    final String apiDevicesPath = "/api/mobile/v1/sdk/devices";
    /**
     * Path to get the security key
     */
    final String devicesPath = "/Devices";
    /**
     * Path to send old event data
     */
    final String eventsPath = "/Events";
    /**
     * Path dedicated to get In-App messages
     */
    final String iamPath = "/IAM";

    private PreferencesStore storage;
    private SystemHelper deviceInfo;

    /**
     * Current time
     *
     * @return epoch in milliseconds
     */
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Formats the event timestamp to the format used in the cloud event schema
     */
    String formatDate(long eventTimestamp) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state
        // between calls. The literal 'Z' is only correct because the zone is forced to UTC just
        // below. For example, 0 gives "1970-01-01T00:00:00.000Z".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(eventTimestamp));
    }

    /**
     * Get the executor used to start the user event service
     *
     * @param context the application context
     * @return the Executor instance
     */
    Executor getExecutor(Context context) {
        // The user event service is started through this executor, so the start always runs on the
        // main thread.
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * @return a new WebServiceCaller
     */
    WebServiceCaller getHttpClient() {
        return new WebServiceCaller();
    }

    private static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    /**
     * @return the config instance
     */
    MelvarelSdk getSdkConfig() {
        return MelvarelSdk.getInstance();
    }

    /**
     * @return the default time zone
     */
    TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * @return the storage instance
     */
    PreferencesStore getStorage() {
        // Created on first use and then reused by every later call on this dispatcher.
        if (storage == null)
            storage = new PreferencesStore();
        return storage;
    }

    /**
     * @return the SystemHelper instance
     */
    SystemHelper getDeviceInfo() {
        if (deviceInfo == null)
            deviceInfo = new SystemHelper();
        return deviceInfo;
    }

    /**
     * Send a request to server
     *
     * @param context    the application context
     * @param path       the relative path (on the app host)
     * @param method     the http method (GET, POST)
     * @param params     (optional) the data to send as body of the request
     * @param callTag    a tag for the call (for logs)
     * @param callback   the callback to execute when receiving the server response
     * @param subPath    path suffix (can be used instead of url parameters)
     * @param forceCalls a SetInfo call will be sent even if setInfo was not done yet
     * @return true if the request was finally launched successfully
     */
    boolean sendRequest(Context context, String path, String method, String params, String callTag, SendCallback callback, String subPath, boolean forceCalls) {
        // Returns false without calling the callback in two cases: when the device is offline, and
        // when online but the first SetInfo has not been sent. Only the forced SetInfo call can go
        // out before setInfoSent is true. Callers that need an answer must check the return value.
        MelvarelSdk config = getSdkConfig();
        boolean isOnline = getDeviceInfo().isOnline(context);
        // Being offline only flags a pending start; the call itself is not queued here.
        if (!isOnline)
            config.pendingStart = true;
        if (isOnline && (MelvarelSdk.setInfoSent || (callTag.equals("SetInfo") && forceCalls))) {
            SdkLog.debug("SM_SDK", "Execute call: " + callTag);

            WebServiceCaller caller = getHttpClient();
            // Every path except registration gets "/" plus the stored device id as an extra
            // segment, so the register call is the only one sent without an id.
            String deviceIdPath = path.equals(registerPath) ? "" : "/" + getStorage().getString(context, "SMUniqueID");
            caller.execute(path, method, params, callTag, subPath, deviceIdPath, context, callback);
            return true;
        } else {
            if (isOnline)
                SdkLog.debug("SM_SDK", "1st SetInfo not done yet. Call not executed: " + callTag);
            return false;
        }
    }

    /**
     * Entry point to send an event
     *
     * @param context the application context
     * @param event   the event to send
     */
    void sendEvent(Context context, TrackingEvent event) {
        dispatchEvent(context, event, false, null);
    }

    /**
     * Main event sending processing. Will store and remove event in queue, do some checks,
     * Will dispatch to the legacy schema or cloud event-schema method according to the
     * config data
     *
     * @param context        the application context
     * @param event          the event to send
     * @param alreadyStored  if the event is already stored in queue
     * @param internalAction an additional callback (optional)
     */
    void dispatchEvent(Context context, TrackingEvent event, boolean alreadyStored, SendCallback internalAction) {
        // When the SDK is not ready, the event is neither queued nor reported to any callback.
        if (!getSdkConfig().ready) {
            SdkLog.debug("SM_SDK", "The SDK is not correctly started! No event was sent. Please check the documentation or contact the support.");
            return;
        }
        EventType eventType = event.getEventType();
        // The first SetInfo is the registration. It is never queued, and it is the only call
        // allowed to bypass the setInfoSent gate.
        boolean firstSetInfo = eventType == EventType.SetInfo && ((SetInfoEvent) event).first;

        // We pull the event from the queue when the event has correctly been sent.
        RequestSpec requestSpec;
        // The request is built before the event is queued, so an exception from a builder leaves
        // the queue unchanged.
        if (!MelvarelSdk.useLegacyApi) {
            requestSpec = buildRequest(event, context);
        } else {
            requestSpec = buildLegacyRequest(event, context);
        }
        // queue the event depending if the event is already stored or not
        if (!alreadyStored && !firstSetInfo)
            getSdkConfig().getCacheManager().addEvent(context, event);

        // convert the parameters map into json
        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.disableHtmlEscaping();
        // Params are LinkedHashMaps, so the JSON fields keep the order in which the builders
        // inserted them.
        String params = jsonBuilder.create().toJson(requestSpec.params);
        SdkLog.debug("SM_SDK", "Sending event " + eventType.toString() + " with data : " + params);

        // When the request is never launched, the event stays Failed for a later retry and both
        // callbacks receive status 0.
        if (!sendRequest(context, requestSpec.path, requestSpec.method, params, eventType.toString(), new SendCallback() {
            @Override
            public void onSuccess(String data) {
                // The queue is updated before the callbacks run, so a throwing callback cannot
                // keep a delivered event queued.
                getSdkConfig().getCacheManager().removeEvent(context, event);
                if (event.callback != null) {
                    try {
                        // Each callback is isolated so that an exception in the event callback
                        // still lets the internal action run.
                        event.callback.onSuccess(data);
                    } catch (Exception e) {
                        SdkLog.error("SM_SDK", "Error while executing event callback", e);
                    }
                }
                if (internalAction != null) {
                    try {
                        internalAction.onSuccess(data);
                    } catch (Exception e) {
                        SdkLog.error("SM_SDK", "Error while executing callback", e);
                    }
                }
            }

            @Override
            public void onError(int statusCode, Exception ex) {
                // if error isn't temporary, we abandon sending the event
                if (statusCode < 500) {
                    // Every status below 500, including client errors, drops the event for good.
                    // Only 5xx responses leave it Failed for retryStoredEvents.
                    getSdkConfig().getCacheManager().removeEvent(context, event);
                } else {
                    // failure could be temporary, we keep the event for later
                    event.setStatus(TrackingEvent.EventStatus.Failed);
                }
                if (event.callback != null) {
                    try {
                        event.callback.onError(statusCode, ex);
                    } catch (Exception e) {
                        SdkLog.error("SM_SDK", "Error while executing event callback", e);
                    }
                }
                if (internalAction != null) {
                    try {
                        internalAction.onError(statusCode, ex);
                    } catch (Exception e) {
                        SdkLog.error("SM_SDK", "Error while executing callback", e);
                    }
                }
            }
        }, requestSpec.subPath, firstSetInfo)) {
            // failure could be temporary, we keep the event for later
            event.setStatus(TrackingEvent.EventStatus.Failed);
            if (event.callback != null) {
                try {
                    event.callback.onError(0, new Exception("Event not sent"));
                } catch (Exception e) {
                    SdkLog.error("SM_SDK", "Error while executing event callback", e);
                }
            }
            if (internalAction != null) {
                try {
                    internalAction.onError(0, new Exception("Event not sent"));
                } catch (Exception e) {
                    SdkLog.error("SM_SDK", "Error while executing callback", e);
                }
            }
        }
    }

    /**
     * Retry to send the events stored in queue
     *
     * @param context the application context
     */
    void retryStoredEvents(Context context) {
        // Runs only when online and after the first SetInfo. Otherwise sendRequest would reject
        // every retry anyway.
        boolean isOnline = getDeviceInfo().isOnline(context);
        if (isOnline && MelvarelSdk.setInfoSent) {
            CacheManager cacheManager = getSdkConfig().getCacheManager();
            CopyOnWriteArrayList<TrackingEvent> storedEvents = cacheManager.getEvents();
            SdkLog.debug("SM_SDK", "Retry sending " + storedEvents.size() + " stored events");
            for (TrackingEvent storedEvent : storedEvents) {
                // Only events marked Failed are retried.
                if (storedEvent.getStatus() == TrackingEvent.EventStatus.Failed) {
                    // Under the new API, user events are put back in the queue and sent by
                    // SMUserEventService rather than through dispatchEvent. The queue is not
                    // cleared: an event still waiting there keeps its place and its service start.
                    if (!MelvarelSdk.useLegacyApi && storedEvent.eventType.toString().startsWith("User")) {
                        if (cacheManager.eventQueue.contains(storedEvent)) {
                            continue;
                        }
                        cacheManager.eventQueue.add(storedEvent);
                        Intent intent = new Intent(context.getApplicationContext(), SMUserEventService.class);
                        getExecutor(context.getApplicationContext()).execute(() -> startService(context, intent));
                    } else {
                        storedEvent.tryCount++;
                        // tryCount is sent as TryCount in the legacy schema and as retrycount
                        // minus one in the new one. Passing alreadyStored as true keeps
                        // dispatchEvent from queueing the event a second time.
                        dispatchEvent(context, storedEvent, true, null);
                    }
                }
            }
            // The queue is persisted once after the loop, not once per retried event.
            cacheManager.saveEvents(context);
        }
    }

    /**
     * Construct an event in legacy schema
     *
     * @param event   the event to send
     * @param context the application context
     * @return an object with all data needed to send the request (path and params)
     */
    RequestSpec buildLegacyRequest(TrackingEvent event, Context context) {
        EventType eventType = event.getEventType();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        PreferencesStore prefs = getStorage();
        SystemHelper deviceInfo = getDeviceInfo();
        // The events endpoint is the default; only SetInfo switches to the register path.
        String url = eventsPath;

        // adds the data, if available
        if (event.properties != null) {
            // Custom properties go first, and the fields added later follow them in the JSON.
            params.put("Data", event.properties);
        }

        /* Set some data based on the type of event fired */
        switch (eventType) {

            case SetInfo:
                // Using the register path also means sendRequest adds no device id suffix to this
                // call.
                url = registerPath;
                params.put("PlatformName", deviceInfo.getPlatformName());
                params.put("ProviderName", MelvarelSdk.hmsAvailable ? "Huawei" : "Google");
                params.put("DeviceToken", MelvarelSdk.registrationId != null ? MelvarelSdk.registrationId : "");
                // Appending "" turns a null build value into the text "null" instead of a null
                // field.
                params.put("Identity", Build.MODEL + "");
                params.put("SystemVersion", Build.VERSION.RELEASE + "");
                params.put("DeviceType", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("Country", deviceInfo.getLocale(context));
                params.put("SDKVersion", "4.0.1");
                params.put("TimeZone", getTimeZone().getDisplayName(Locale.ENGLISH));
                // Opt-in ("0") requires both the stored preference and the OS notification
                // permission. Either one missing reports opt-out.
                params.put("OptOut", prefs.getString(context, "NotificationEnabled").equals("true") && deviceInfo.areNotificationsEnabled(context) ? "0" : "1");
                params.put("IAMOptOut", prefs.getString(context, "InAppMessageEnabled").equals("true") ? "0" : "1");
                params.put("IACOptOut", MelvarelSdk.iacEnabled ? "0" : "1");
                params.put("GeofencingOptOut", getSdkConfig().isPlotEnabled() ? "0" : "1");
                params.put("LocationPermission", prefs.getString(context, "SMLocationPermission").equals("true") ? "1" : "0");
                params.put("ExternalId", prefs.getString(context, "SMExternalId"));

                break;

            case InAppOptOut:
                params.put("InAppOptOut", !prefs.getString(context, "InAppMessageEnabled").equals("true") ? "1" : "0");
                break;

            // ClickButton falls through into the push cases, so button events also carry PushID
            // and the IAM/IAC flags. This relies on ButtonClickEvent being a PushEvent; otherwise
            // the cast below throws.
            case ClickButton:
            case ClickButtonCancel:
                url = eventsPath;
                if (eventType == EventType.ClickButton) {
                    ButtonClickEvent clickEvent = (ButtonClickEvent) event;
                    params.put("BtnLabel", clickEvent.buttonLabel);
                }
                ButtonClickEvent buttonClickEvent = (ButtonClickEvent) event;
                if (buttonClickEvent.params != null) {
                    params.put("BtnData", buttonClickEvent.params);
                }
                params.put("BtnID", buttonClickEvent.buttonId);
                // same as PUSHOPENED
            case PushReceived:
            case PushOpened:
                url = eventsPath;
                PushEvent pushEvent = (PushEvent) event;
                params.put("PushID", pushEvent.pushId);
                switch (pushEvent.origin) {
                    case inAppMessage:
                        params.put("IsIAM", true);
                        break;
                    case inAppContent:
                        params.put("IsIAC", true);
                        if (eventType.equals(EventType.PushOpened)) {
                            ContentPushEvent contentEvent = (ContentPushEvent) pushEvent;
                            if (contentEvent.displayFrequency != null) {
                                // The enum ordinal is sent, so reordering the display frequency
                                // constants changes the value the server receives.
                                params.put("DisplayMode", contentEvent.displayFrequency.ordinal());
                            }
                        }
                        break;
                    default:
                        // do nothing
                }
                break;
            case UserRegistration:
            case UserUnregistration:
            case UserLogin:
            case UserLogout:
                UserEvent userEvent = (UserEvent) event;
                String id = userEvent.userId;
                // An empty or null userId falls back to the email. If both are missing, Email is
                // sent as null.
                if (id == null || id.equals(""))
                    id = userEvent.email;
                params.put("Email", id);
                break;
            default:
                url = eventsPath;
        }
        // These fields are added for every event type, after the type-specific ones.
        params.put("Action", eventType.toString());

        params.put("DeviceID", prefs.getString(context, "SMUniqueID"));

        // events data
        params.put("Time", event.timestamp);
        // retry info
        params.put("LastTry", getCurrentTime());
        params.put("TryCount", event.tryCount);

        // Legacy requests never use a sub path.
        return new RequestSpec(url, "", "POST", params);
    }

    /**
     * Construct an event in cloud event schema
     *
     * @param event   the event to send
     * @param context the application context
     * @return an object with all data needed to send the request (path, subPath, method and params)
     */
    RequestSpec buildRequest(TrackingEvent event, Context context) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        String subPath = "";
        String method = "POST";
        EventType eventType = event.getEventType();
        // SetInfo uses only its own fields, with no cloud event envelope. The first
        // SetInfo is a POST, and a later update is a PUT to the devices root.
        if (eventType == EventType.SetInfo) {
            SetInfoEvent setInfoEvent = (SetInfoEvent) event;
            if (!setInfoEvent.first) {
                method = "PUT";
            }
            fillSetInfoFields(params, setInfoEvent, context);
        } else {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            fillCommonFields(params, event, context);
            // Event types not listed here get only the common fields and an empty data object,
            // with no type or dataschema.
            switch (eventType) {
                case ClickButton:
                case PushReceived:
                case PushOpened:
                    PushEvent pushEvent = (PushEvent) event;
                    String lowerCaseEventName = eventType.toString().toLowerCase();
                    // The first four characters of the lowercased name are dropped. For example,
                    // "PushOpened" gives type "sdc.mobile.sdk.events.opened" and dataschema
                    // ".../pushopened/v1".
                    params.put("type", "sdc.mobile.sdk.events." + lowerCaseEventName.substring(4));
                    params.put("dataschema", "#/sdc/events/mobilesdk/" + lowerCaseEventName + "/v1");
                    data.put("external_reference", pushEvent.pushId);
                    String type;
                    switch (pushEvent.origin) {
                        case inAppMessage:
                            type = "iam";
                            break;
                        case inAppContent:
                            type = "iac";
                            break;
                        default:
                            type = "push";
                    }
                    data.put("message_type", type);
                    if (event.properties != null) {
                        data.put("data", event.properties);
                    }
                    if (eventType == EventType.ClickButton) {
                        // Overrides the values computed above, which would otherwise come out as
                        // "kbutton" for a click.
                        params.put("type", "sdc.mobile.sdk.events.clicked");
                        params.put("dataschema", "#/sdc/events/mobilesdk/pushclicked/v1");
                        ButtonClickEvent buttonClickEvent = (ButtonClickEvent) event;
                        data.put("button_id", buttonClickEvent.buttonId);
                        if (buttonClickEvent.params != null) {
                            data.put("button_data", buttonClickEvent.params);
                        }
                    }
                    break;
                case UserRegistration:
                case UserUnregistration:
                case UserLogin:
                case UserLogout:
                    UserEvent userEvent = (UserEvent) event;
                    // Falls through, so user events also carry name, properties and the custom
                    // type.
                    data.put("profile", userEvent.userId);
                    // continues with the custom event fields
                case UserCustomEvent:
                    data.put("name", event.eventName);
                    data.put("properties", event.properties);
                    params.put("type", "sdc.mobile.sdk.events.custom");
                    params.put("dataschema", "#/sdc/events/mobilesdk/customevent/v1");
                    break;
            }
            params.put("data", data);
            subPath = "/events";
            // A value of 1 means a first attempt. For example, tryCount 3 sends retrycount 2,
            // and lastretrytime is the time of this send, not the event time.
            if (event.tryCount > 1) {
                params.put("lastretrytime", formatDate(getCurrentTime()));
                params.put("retrycount", event.tryCount - 1);
            }
        }
        return new RequestSpec(apiDevicesPath, subPath, method, params);
    }

    /**
     * Fill the common fields of a cloud event
     *
     * @param params  the parameters map in which data will be inserted
     * @param event   the event instance
     * @param context the application context
     */
    void fillCommonFields(LinkedHashMap<String, Object> params, TrackingEvent event, Context context) {
        String deviceUid = getStorage().getString(context, "SMUniqueID");
        params.put("id", event.eventId.toString());
        // The source and sdkdevice fields both come from the same stored device id.
        params.put("source", "sdc/mobile/sdk/device/" + deviceUid);
        params.put("datacontenttype", "application/json");
        params.put("time", formatDate(event.timestamp));
        params.put("specversion", "1.0");
        params.put("sdktype", "android-library");
        params.put("sdkos", "android");
        params.put("sdkversion", "4.0.1");
        params.put("sdkdevice", deviceUid);
    }

    /**
     * Fill the fields in the SetInfo API cloud event
     *
     * @param params  the parameters map in which data will be inserted
     * @param setInfo the setInfo event instance
     * @param context the application context
     */
    void fillSetInfoFields(LinkedHashMap<String, Object> params, SetInfoEvent setInfo, Context context) {

        PreferencesStore prefs = getStorage();
        // build json data
        SystemHelper deviceInfo = getDeviceInfo();
        // An empty list means every attribute is sent. The list is filled in place, so a resend of
        // the same event sends the full set again.
        if (setInfo.names.size() == 0) {
            // all fields are sent when no name restriction has been done
            final String[] ATTRIBUTES = {"operating_system", "provider", "device_name", "device_identity", "app_id", "push_token", "system_version", "language", "sdk_version", "timezone", "push_optin", "iam_enabled", "iac_enabled", "geo_enabled", "app_version", "framework_type"};
            setInfo.names.addAll(Arrays.asList(ATTRIBUTES));
        }

        // Unknown names are ignored. Duplicates write the same key again and keep its first
        // position in the map.
        for (String name : (setInfo.names)) {
            switch (name) {
                case "operating_system":
                    params.put(name, "android");
                    break;
                case "provider":
                    params.put(name, MelvarelSdk.hmsAvailable ? "huawei" : "google");
                    break;
                case "device_name":
                    params.put(name, Build.MODEL + "");
                    break;
                case "push_optin":
                // Legacy attribute names are accepted here but always written under the new key.
                case "NotificationAllowedByOS":
                    params.put("push_optin", prefs.getString(context, "NotificationEnabled").equals("true") && deviceInfo.areNotificationsEnabled(context)
                            ? "optin" : "optout");
                    break;
                case "device_identity":
                    params.put(name, Build.MANUFACTURER + " " + Build.MODEL);
                    break;
                case "app_id":
                    params.put(name, MelvarelSdk.clientId);
                    break;
                case "push_token":
                    params.put(name, MelvarelSdk.registrationId != null ? MelvarelSdk.registrationId : "");
                    break;
                case "system_version":
                case "SMSystemVersion":
                    params.put("system_version", Build.VERSION.RELEASE + "");
                    break;
                case "language":
                    params.put(name, deviceInfo.getLanguage(context));
                    break;
                case "timezone":
                case "SMTimeZone":
                    params.put("timezone", deviceInfo.getTimeZoneLabel());
                    break;
                case "sdk_version":
                case "SMSDKVersion":
                    params.put("sdk_version", "4.0.1");
                    break;
                case "iam_enabled":
                    params.put(name, prefs.getString(context, "InAppMessageEnabled").equals("true"));
                    break;
                case "iac_enabled":
                    params.put(name, MelvarelSdk.iacEnabled);
                    break;
                case "app_version":
                    params.put(name, deviceInfo.getAppVersionName(context));
                    break;
                case "geo_enabled":
                case "SMLocationPermission":
                    // Geo is reported as enabled only when the geofencing module is on and
                    // location permission has been stored as granted.
                    boolean enabled = getSdkConfig().isPlotEnabled() && prefs.getString(context, "SMLocationPermission").equals("true");
                    params.put("geo_enabled", enabled);
                    break;
                case "framework_type":
                    params.put(name, MelvarelSdk.platform);
                    break;
                default:
                    // does nothing
            }
        }
    }

    /**
     * Get the list of pending in-app messages.
     *
     * @param context      the application context
     * @param lastCallDate timestamp of the last call (0 for none)
     * @param handler      the server response callback
     */
    void getInAppMessages(final Context context, long lastCallDate, SendCallback handler) {
        String path;
        String subPath = "";
        if (!MelvarelSdk.useLegacyApi) {
            path = apiDevicesPath;
            // A lastCallDate of 0 requests every message. Any other value is appended as a UTC
            // timestamp in the formatDate pattern.
            subPath = "/iam" + (lastCallDate == 0 ? "" : "/date/" + formatDate(lastCallDate));
        } else {
            path = iamPath;
        }
        // The return value is ignored. When the call is not launched, the handler is never
        // invoked.
        sendRequest(context, path, "GET", "", "Get In-App messages", handler, subPath, false);
    }

    /**
     * Get the list of pending in-app content
     *
     * @param context the application context
     * @param handler the server response callback
     */
    void getInAppContent(final Context context, SendCallback handler) {
        if (!MelvarelSdk.useLegacyApi) {
            sendRequest(context, apiDevicesPath, "GET", "", "Get In-App content", handler, "/iac", false);
        } else {
            sendRequest(context, iacPath, "GET", "", "Get In-App content", handler, "", false);
        }
    }

    /**
     * Get the security key from the server
     *
     * @param context the application context
     * @param handler the server response callback
     */
    void getSecurityKey(Context context, SendCallback handler) {
        // This request always goes to the legacy devices path, whatever the useNewApi setting.
        sendRequest(context, devicesPath, "GET", "", "Get security key", handler, "", false);
    }

    /**
     * Holds the data needed to send a request (path, sub path, method and params)
     */
    static class RequestSpec {
        String path;
        String subPath;
        String method;
        LinkedHashMap<String, Object> params;

        /**
         * Takes subPath before method, unlike the field order. Callers must pass "" rather than
         * null when there is no suffix.
         */
        RequestSpec(String path, String subPath, String method, LinkedHashMap<String, Object> params) {
            this.path = path;
            this.method = method;
            this.subPath = subPath;
            this.params = params;
        }
    }

}
