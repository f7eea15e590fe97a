/*
 * A single shared instance drives the SDK. It copies a Configuration2 into static settings, keeps
 * device info in sync with the server, fetches a push token, sends events and handles opened
 * notifications. start checks the settings and, once ready, loads caches and retries stored
 * events. It then settles in-app settings, sends setInfo when stored device info differs or was
 * never confirmed, fetches a token from HMS or Firebase and creates the notification channel. The
 * first setInfo reply carries a unique id; storeUniqueId persists it and then triggers event
 * retries, content requests and refresh subscription. Several getters build a new helper on each
 * call, while others create theirs once and reuse it. Most methods read the application field, so
 * start must have run with a non-null Application.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.plotprojects.retail.android.Plot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Process-wide entry point. Almost all configuration lives in static fields, and start fills
 * them. For the URL, client id, keys and sync frequency, start keeps a value that is already
 * non-empty instead of overwriting it.
 */
public class MelvarelSdk {
    /**
     * initUserAgent fills this only on API levels below JELLY_BEAN_MR2, by building a WebView.
     */
    static String userAgent;
    /**
     * Built when the class loads; getInstance returns it.
     */
    private static final MelvarelSdk INSTANCE = new MelvarelSdk();
    static String apiKey = "";
    /**
     * On API levels below LOLLIPOP, start puts the connection status code here when updating the
     * security provider fails with a repairable error.
     */
    static int errorCode = 0;
    static String channelDescription = "";
    private CacheManager cacheManager;
    private EventDispatcher eventSender;
    private InAppContentFeature contentFeature;
    private NotificationManagerCompat notificationManagerCompat;
    private PreferencesStore preferenceStore;
    Application application;
    private ActivityTracker activityTracker;
    /**
     * These three keys hold the same strings that collectInfo and start use as preference keys.
     */
    final String countryKey;
    final String firstLaunchKey;
    final String firstSetInfoStatusKey;
    IdentityManager identityManager;
    /**
     * Set to true only in start, after checkConfiguration passes, and set back to false only when
     * start throws. enableNotifications refuses to act without it.
     */
    boolean ready;
    boolean sendingToken;
    /**
     * Comes from the configuration's fetchFrequency or from the stored "InAppMessageRefreshType";
     * in start the stored choice wins.
     */
    static CapFrequency inAppRefreshType = CapFrequency.None;
    static String legacyPrivateKey = "";
    static LocationMode notificationMode = LocationMode.Automatic;
    static boolean requiresSecurityKey = false;
    static boolean sendAutomatically = true;
    static boolean firebaseDisabled = false;
    /**
     * Loaded in start from "SMFirstSetInfoStatus" being "sent", and set to true by storeUniqueId
     * once a unique id arrives.
     */
    static boolean setInfoSent = false;
    static boolean pendingStart = false;
    static boolean geoEnabled = false;
    static boolean analyticsEnabled = false;
    static String clientId = "";
    static boolean inAppEnabled = false;
    static boolean plotEnabled = false;
    static boolean iacEnabled = false;
    int smallIconResId;
    int largeIconResId;
    static CapFrequency contentRefreshType = CapFrequency.None;
    static RefreshFrequency cacheRetention = RefreshFrequency.Auto;
    /**
     * Read back from the "RegistrationID" preference at each ready start.
     */
    static String registrationId = "";
    /**
     * fetchSecurityKey sets this from the "EncryptionKey" field of the server reply, or to "" when
     * that reply cannot be parsed.
     */
    static String encryptionKey = "";
    /**
     * Stored without a trailing slash, because start strips one.
     */
    static String webServiceUrl = "";
    static NavigationResolver navigationResolver = null;
    /**
     * Holds the result of checkPushServicesAvailable and decides in start whether the token comes
     * from HMS or Firebase.
     */
    static boolean hmsAvailable = false;
    /**
     * True when start takes a non-empty internalId as the legacy key. It switches the event path,
     * the setInfo keys and the JSON key read for the unique id.
     */
    static boolean useLegacyApi = false;
    static boolean emulator = false;
    static boolean trackingEnabled = false;
    static String channelId = "";
    static String channelName = "";
    static Platform platform = Platform.none;
    static long lastGiveUpTime = 0L;
    static boolean retryPending = false;
    public static boolean sdkEnabled = false;
    int defaultSmallIcon;
    public static Class<? extends Activity> notificationActivityClass = SMNotificationActivity.class;
    public static Class<? extends Activity> defaultActivityClass = null;

    /**
     * Completion listener for the Firebase token task. A failed task is only logged, and a null
     * result is logged and dropped. A real token goes to a freshly created PushTokenManager.
     */
    private void onTokenReceived(Context context, Task<String> task) {
        if (!task.isSuccessful()) {
            SdkLog.error("SM_SDK", "Token not retrieved", task.getException());
            return;
        }
        String token = task.getResult();
        if (token != null) {
            getPushTokenHandler().onTokenReceived(context, token);
        } else {
            SdkLog.debug("SM_SDK", "Result of token fetch is null");
        }
    }

    /**
     * Builds the device info that start compares with stored preferences to decide on setInfo;
     * each key doubles as its preference key. Booleans become "true" or "false" so they compare
     * equal to stored strings. FirstLaunch is always "false", so it reaches the diff only while a
     * different value is stored.
     */
    private HashMap<String, String> collectInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("FirstLaunch", "false");
        info.put("SMLocationPermission", getPermissionChecker().hasPermissions(this.application, new String[]{"android.permission.ACCESS_FINE_LOCATION"}) ? "true" : "false");
        info.put("NotificationAllowedByOS", getDeviceInfo().areNotificationsEnabled(this.application) ? "true" : "false");
        info.put("SMSDKVersion", getSdkVersion());
        info.put("SMSystemVersion", getSystemVersion());
        // Locale.ENGLISH fixes the language of the zone's display name, so changing the device
        // language alone does not change this value and cause a setInfo.
        info.put("SMTimeZone", getTimeZone().getDisplayName(Locale.ENGLISH));
        // The legacy API gets language, app version and feature flags. The newer API gets only the
        // country.
        if (useLegacyApi) {
            info.put("language", getDeviceInfo().getLanguage(this.application));
            info.put("app_version", getDeviceInfo().getAppVersionName(this.application));
            info.put("iac_enabled", String.valueOf(iacEnabled));
            info.put("geo_enabled", String.valueOf(geoEnabled));
            info.put("iam_enabled", String.valueOf(inAppEnabled));
        } else {
            info.put("SMCountry", getDeviceInfo().getLocale(this.application));
        }
        return info;
    }

    public static MelvarelSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once, for INSTANCE. Custom keys and the identity manager are ready before start, but
     * the application field is not.
     */
    MelvarelSdk() {
        this.countryKey = "SMCountry";
        this.firstLaunchKey = "FirstLaunch";
        this.firstSetInfoStatusKey = "SMFirstSetInfoStatus";
        this.sendingToken = false;
        // defaultSmallIcon starts at this value until something else assigns it.
        this.defaultSmallIcon = NotificationIconRes.notificationIcon;
        this.identityManager = new IdentityManager();
    }

    public int getSmallIcon() {
        return this.smallIconResId;
    }

    /**
     * Returns null when decoding fails, and also when start never set the application, because the
     * resulting NullPointerException is caught here too.
     */
    public Bitmap getLargeIcon() {
        Bitmap largeIconBitmap = null;
        try {
            largeIconBitmap = BitmapFactory.decodeResource(this.application.getResources(), this.largeIconResId);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while decoding the resource for the notification large icon", e);
        }
        return largeIconBitmap;
    }

    /**
     * Created lazily from the application, so start must have set it first.
     */
    NotificationManagerCompat getNotificationManagerCompat() {
        if (this.notificationManagerCompat == null) {
            this.notificationManagerCompat = NotificationManagerCompat.from(this.application);
        }
        return this.notificationManagerCompat;
    }

    NotificationDisplayer getInAppDisplayer() {
        return new NotificationDisplayer();
    }

    public int getDefaultSmallIcon() {
        return this.defaultSmallIcon;
    }

    public IdentityManager getIdentityManager() {
        if (this.identityManager == null) {
            this.identityManager = new IdentityManager();
        }
        return this.identityManager;
    }

    PermissionChecker getPermissionChecker() {
        return new PermissionChecker();
    }

    PushTokenManager getPushTokenHandler() {
        return new PushTokenManager();
    }

    /**
     * Sent as SMSDKVersion, so a new SDK version changes the diff and triggers setInfo at the next
     * start.
     */
    String getSdkVersion() {
        return "4.0.1";
    }

    NotificationBuilder getNotificationBuilder() {
        return new NotificationBuilder();
    }

    PreferencesStore getPreferenceStore() {
        if (this.preferenceStore == null) {
            this.preferenceStore = new PreferencesStore();
        }
        return this.preferenceStore;
    }

    String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    EventDispatcher getEventSender() {
        if (this.eventSender == null) {
            this.eventSender = new EventDispatcher();
        }
        return this.eventSender;
    }

    /**
     * Checks every item and logs each one that is missing, not just the first. Example: with the
     * URL, client id and both keys empty, three messages are logged and false comes back. Only one
     * of apiKey and legacyPrivateKey needs to be non-empty.
     */
    boolean checkConfiguration() {
        boolean configurationRight = true;
        if (this.application == null) {
            SdkLog.debug("SM_SDK", "The instance of Application is missing, the Melvarel Mobile SDK will not start correctly");
            configurationRight = false;
        }
        if (webServiceUrl == null || webServiceUrl.equals("")) {
            SdkLog.debug("SM_SDK", "The web service URL is missing, the Melvarel Mobile SDK will not start correctly");
            configurationRight = false;
        }
        if (clientId == null || clientId.equals("")) {
            SdkLog.debug("SM_SDK", "The client id is missing, the Melvarel Mobile SDK will not start correctly");
            configurationRight = false;
        }
        if ((apiKey == null || apiKey.equals("")) && (legacyPrivateKey == null || legacyPrivateKey.equals(""))) {
            SdkLog.debug("SM_SDK", "The API key and the legacy private key are both missing, you need one of them. The Melvarel Mobile SDK will not start correctly");
            return false;
        }
        return configurationRight;
    }

    /**
     * Probes for the Plot class first, so an app built without that library gets false and a log
     * line instead of failing on the Plot call. Both geoEnabled and plotEnabled must be true
     * before Plot is asked at all.
     */
    public boolean isPlotEnabled() {
        if (geoEnabled && plotEnabled) {
            try {
                Class.forName("com.plotprojects.retail.android.Plot");
                return Plot.isEnabled();
            } catch (ClassNotFoundException e) {
                SdkLog.debug("SM_SDK", "WARNING: The SDK tried use geolocation but it cannot find the necessary API. Are you missing a dependency to plot-android from PlotProjects? (cf. document 'Using the SDK')");
                return false;
            } catch (Exception e2) {
                SdkLog.error("SM_SDK", "WARNING: an error occured when using the PlotProjects API.", e2);
                return false;
            }
        }
        return false;
    }

    /**
     * A custom event with properties is dropped on the newer API when each value equals the one
     * last saved in "SMEventParams". Only changed values are saved, before sending. Example: saved
     * a="1" and properties {a:"1"} drops the event; {a:"1", b:"2"} with b unsaved saves b and
     * sends. An empty properties map also counts as unchanged.
     */
    public void sendEvent(final TrackingEvent trackingEvent) {
        try {
            if (trackingEvent.eventType == EventType.UserCustomEvent && !useLegacyApi && trackingEvent.properties != null) {
                boolean allSame = true;
                SharedPreferences eventParams = this.application.getSharedPreferences("SMEventParams", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = eventParams.edit();
                for (Map.Entry<String, String> entry : trackingEvent.properties.entrySet()) {
                    if (!entry.getValue().equals(eventParams.getString(entry.getKey(), ""))) {
                        allSame = false;
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                }
                if (allSame) {
                    SdkLog.info("SM_SDK", "No value changed since the last time they were sent so this custom event will not be sent");
                    return;
                }
                editor.apply();
            }
            // The legacy path queues the event in memory and in the cache, then starts
            // SMUserEventService to send it. The newer path hands the event straight to the
            // EventDispatcher.
            if (useLegacyApi) {
                CacheManager manager = getCacheManager();
                manager.eventQueue.add(trackingEvent);
                manager.addEvent(this.application, trackingEvent);
                Intent intent = new Intent(this.application, SMUserEventService.class);
                this.application.startService(intent);
            } else {
                getEventSender().sendEvent(this.application, trackingEvent);
            }
        } catch (Exception e) {
            // Any failure, including a null property value or a missing application, ends here and
            // is only logged; the caller is not told.
            SdkLog.error("SM_SDK", "An error occurred while sending an event", e);
        }
    }

    void initUserAgent() {
        if (getDeviceInfo().getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            userAgent = new WebView(this.application).getSettings().getUserAgentString();
        }
    }

    /**
     * The local hmsAvailable hides the static field; start stores the result there. HMS counts as
     * usable only when its classes load and its status is not 3, 1 or 9, and Play Services is
     * judged by the same codes. The result is true only when HMS is usable and Play Services is
     * not, so a device with both uses Firebase.
     */
    boolean checkPushServicesAvailable(Context context) {
        boolean gmsAvailable;
        boolean hmsAvailable = true;
        try {
            Class.forName("com.huawei.hms.api.ConnectionResult");
            if (Arrays.asList(3, 1, 9).contains(HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context))) {
                hmsAvailable = false;
            }
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "Huawei HMS not available");
            hmsAvailable = false;
        }
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            gmsAvailable = !Arrays.asList(3, 1, 9).contains(status);
        } catch (Exception e2) {
            SdkLog.debug("SM_SDK", "Google Play Services not available");
            gmsAvailable = false;
        }
        return hmsAvailable && !gmsAvailable;
    }

    /**
     * Later calls keep a URL, client id, keys and cache retention set earlier, and override the
     * other settings. A null configuration or null serverUrl throws, which lands in the final
     * catch with ready set to false.
     */
    public void start(final Configuration2 configuration2, final Application application) {
        try {
            SdkLog.info("SM_SDK", "Starting Melvarel SDK...");
            if (webServiceUrl == null || webServiceUrl.equals("")) {
                String url = configuration2.serverUrl;
                // Strips one trailing slash: "a/b/" becomes "a/b". An empty URL makes both sides
                // -1, so substring(0, -1) throws and start ends in its catch.
                if (url.lastIndexOf("/") == url.length() - 1) {
                    url = url.substring(0, url.length() - 1);
                }
                webServiceUrl = url;
            }
            if (clientId == null || clientId.equals("")) {
                clientId = configuration2.appId;
            }
            if (legacyPrivateKey == null || legacyPrivateKey.equals("")) {
                legacyPrivateKey = configuration2.internalId;
                // Recomputed only when the legacy key was empty on entry, so a key set earlier
                // keeps the flag from that earlier start.
                useLegacyApi = legacyPrivateKey != null && !legacyPrivateKey.equals("");
            }
            if (apiKey == null || apiKey.equals("")) {
                apiKey = configuration2.projectId;
            }
            if (cacheRetention == null || cacheRetention.equals(RefreshFrequency.Auto)) {
                cacheRetention = configuration2.trackingMode;
            }
            // A null frequency in the configuration leaves the previous refresh type in place.
            if (configuration2.fetchFrequency != null) {
                inAppRefreshType = configuration2.fetchFrequency;
            }
            if (configuration2.retryFrequency != null) {
                contentRefreshType = configuration2.retryFrequency;
            }
            // Unlike the values above, these are overwritten on every start, even with null or
            // false.
            geoEnabled = configuration2.geofencingEnabled;
            requiresSecurityKey = configuration2.debugEnabled;
            notificationMode = configuration2.notificationMode;
            firebaseDisabled = configuration2.locationEnabled;
            analyticsEnabled = configuration2.logsEnabled;
            sendAutomatically = configuration2.autoFetch;
            trackingEnabled = configuration2.inAppEnabled;
            navigationResolver = configuration2.eventHandler;
            channelId = configuration2.defaultChannelId;
            channelName = configuration2.defaultChannelName;
            channelDescription = configuration2.defaultChannelDescription;
            platform = configuration2.locationMode;
            // A null application keeps any earlier one. Each call with an application registers
            // the same cached tracker again.
            if (application != null) {
                this.application = application;
                application.registerActivityLifecycleCallbacks(getActivityTracker());
            }
            // A failing check logs but does not clear a ready flag set by an earlier start.
            if (checkConfiguration()) {
                this.ready = true;
                SdkLog.info("SM_SDK", "Melvarel Mobile SDK started correctly.");
            } else {
                SdkLog.debug("SM_SDK", "Melvarel Mobile SDK is not correctly started! Please check the documentation or contact the support.");
            }
            if (this.ready) {
                emulator = getDeviceInfo().isEmulator(this.application);
                hmsAvailable = checkPushServicesAvailable(this.application);
                initUserAgent();
                // On older Android the security provider is updated first. A repairable failure is
                // kept as errorCode, other failures are logged, and start goes on either way.
                if (getDeviceInfo().getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        ProviderInstaller.installIfNeeded(this.application);
                    } catch (GooglePlayServicesRepairableException e) {
                        errorCode = e.getConnectionStatusCode();
                    } catch (GooglePlayServicesNotAvailableException se) {
                        SdkLog.error("SM_SDK", "SecurityException --- Google Play Services not available.", se);
                    } catch (Exception e2) {
                        SdkLog.error("SM_SDK", "Error while trying to update the security provider.", e2);
                    }
                }
                final EventDispatcher sender = getEventSender();
                final PreferencesStore store = getPreferenceStore();
                Application app = this.application;
                registrationId = store.getString(app, "RegistrationID");
                setInfoSent = store.getString(app, "SMFirstSetInfoStatus").equals("sent");
                // requiresSecurityKey picks the path. Events are loaded with a callback that
                // retries them once loaded, and notifications are loaded separately. Otherwise all
                // caches are loaded and stored events are retried straight after.
                if (requiresSecurityKey) {
                    getCacheManager().loadEvents(this.application, newState -> {
                        SdkLog.info("SM_SDK", "...starting SDK => will check and retry sending events");
                        sender.retryStoredEvents(app);
                    });
                    getCacheManager().loadNotifications(this.application, null);
                } else {
                    getCacheManager().loadAllCaches(this.application);
                    SdkLog.info("SM_SDK", "...starting SDK => will check and retry sending events");
                    sender.retryStoredEvents(this.application);
                }
                // "true" restores the stored refresh type; an invalid stored name makes valueOf
                // throw, which ends start in its catch. "" means no choice was stored yet, and a
                // non-null fetchFrequency then enables in-app messages and persists them. Any
                // other value, such as "false", leaves in-app state unchanged.
                String inAppMessageEnabled = store.getString(app, "InAppMessageEnabled");
                if (inAppMessageEnabled.equals("true")) {
                    inAppEnabled = true;
                    inAppRefreshType = CapFrequency.valueOf(store.getString(app, "InAppMessageRefreshType"));
                } else if (inAppMessageEnabled.equals("")) {
                    CapFrequency configInAppRefreshType = configuration2.fetchFrequency;
                    if (configInAppRefreshType != null) {
                        inAppEnabled = true;
                        inAppRefreshType = configInAppRefreshType;
                        store.putString(app, "InAppMessageEnabled", "true");
                        store.putString(app, "InAppMessageRefreshType", inAppRefreshType.toString());
                    }
                }
                // Only ever set here, never cleared by start.
                if (configuration2.retryFrequency != null) {
                    iacEnabled = true;
                }
                HashMap<String, String> infoToSend = collectInfo();
                HashMap<String, String> diffInfo = getChangedInfo(infoToSend);
                // setInfo goes out when any value changed, or whenever the first setInfo was never
                // confirmed, even with an empty diff.
                if (diffInfo.size() > 0 || !setInfoSent) {
                    // The diff is stored before sending, so the next start compares against these
                    // values whether or not the send succeeds.
                    storeInfo(diffInfo);
                    SdkLog.info("SM_SDK", "Sending setInfo...");
                    if (setInfoSent) {
                        // When the only change is NotificationAllowedByOS, it is sent only if the
                        // user opted in. Example: diff {NotificationAllowedByOS:"false"} with
                        // opt-in "false" is stored but not sent; a diff that also has SMTimeZone
                        // is sent with both keys.
                        if (diffInfo.size() != 1 || !diffInfo.containsKey("NotificationAllowedByOS")) {
                            sender.sendEvent(this.application, new SetInfoEvent(new ArrayList<String>(diffInfo.keySet())));
                        } else if (store.getString(this.application, "NotificationEnabled").equals("true")) {
                            sender.sendEvent(this.application, new SetInfoEvent(new ArrayList<String>(diffInfo.keySet())));
                        }
                    } else {
                        // The first setInfo goes through sendFirstSetInfo, whose reply supplies
                        // the unique id.
                        sendFirstSetInfo(null);
                    }
                } else {
                    SdkLog.info("SM_SDK", "Infos did not change, setInfo not sent.");
                    SdkLog.info("SM_SDK", "Currently stored token is: " + store.getString(this.application, "RegistrationID"));
                }
                if (hmsAvailable) {
                    fetchHmsToken(this.application);
                } else {
                    fetchFirebaseToken(this.application);
                }
                // The channel is created and the builder reset on each ready start.
                getNotificationBuilder().createChannel(this.application);
                getNotificationBuilder().reset();
            }
        } catch (Exception se2) {
            // Any exception during start leaves the SDK marked as not ready.
            this.ready = false;
            SdkLog.error("SM_SDK", "Melvarel Mobile SDK is not correctly started! Please check the documentation or contact the support.", se2);
        }
    }

    /**
     * Each entry is written under its own key, which getChangedInfo reads back at the next start.
     */
    void storeInfo(HashMap<String, String> infoToSend) {
        PreferencesStore store = getPreferenceStore();
        for (Map.Entry<String, String> entry : infoToSend.entrySet()) {
            store.putString(this.application, entry.getKey(), entry.getValue());
        }
    }

    /**
     * An empty id, from a parse failure or a missing key, does nothing, so setInfoSent stays false
     * and the next start sends the first setInfo again. The id and "sent" status are persisted
     * before it is published and before retries, content requests and refresh subscription start.
     */
    void storeUniqueId(String jsonString) {
        PreferencesStore store = getPreferenceStore();
        String id = parseUniqueId(jsonString);
        if (!id.equals("")) {
            setInfoSent = true;
            store.putString(this.application, "SMUniqueID", id);
            store.putString(this.application, "SMFirstSetInfoStatus", "sent");
            getIdentityManager().getDataSubject().postValue(id);
            getEventSender().retryStoredEvents(this.application);
            getContentFeature().requestContent(this.application);
            getEventManager().subscribeToRefresh(this.application);
            if (geoEnabled && plotEnabled) {
                try {
                    Class.forName("com.plotprojects.retail.android.Plot");
                    Plot.setStringSegmentationProperty("MelvarelId", id);
                } catch (ClassNotFoundException e) {
                    SdkLog.debug("SM_SDK", "WARNING: The SDK tried to use geolocation but it cannot find the necessary API. Are you missing a dependency to plot-android from PlotProjects? (cf. document 'Using the SDK')");
                } catch (Exception e2) {
                    SdkLog.error("SM_SDK", "WARNING: an error occurred when using the PlotProjects API.", e2);
                }
            }
        }
    }

    /**
     * Reads the user's opt-in preference, not the OS setting. It returns false when reading fails,
     * for instance before start set the application.
     */
    public boolean isNotificationsEnabled() {
        try {
            return getPreferenceStore().getString(this.application, "NotificationEnabled").equals("true");
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while retrieving the notifications status", e);
            return false;
        }
    }

    /**
     * Passing no filter means every rich message is displayed by the SDK.
     */
    public void handleNotificationIntent(Intent data, Context context) {
        handleNotificationIntentWithListener(data, context, null);
    }

    public void handleNotificationIntentWithListener(Intent data, Context context, MessageFilter messageFilter) {
        String id = data.getStringExtra("NotificationId");
        // Not when the activity was relaunched from the recent apps list.
        boolean messageOpensActivity = id != null && !id.equals("") && (data.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        if (messageOpensActivity) {
            // Removes the notification posted under this id as tag and 0 as id.
            getNotificationManagerCompat().cancel(id, 0);
            Bundle extras = data.getExtras();
            try {
                if (extras != null) {
                    NotificationMessage message = new NotificationMessage(extras);
                    NotificationButton[] buttons = message.buttons;
                    NotificationButton button = message.mainAction;
                    String buttonKey = extras.getString("buttonId", "");
                    boolean richMessage = extras.getBoolean("DisplayMessage");
                    boolean eventSent = true;
                    // A rich message opened without a button is offered to the filter. If the SDK
                    // displays it, no open event is sent here. Displaying casts context to
                    // Activity, so context must be one.
                    if (richMessage && buttonKey.equals("")) {
                        boolean mayDisplayEvent = true;
                        MessageRecord record = new MessageRecord(message);
                        if (messageFilter != null) {
                            SdkLog.info("SM_SDK", "In-app message given to the app");
                            mayDisplayEvent = messageFilter.matches(record);
                        }
                        if (mayDisplayEvent) {
                            SdkLog.info("SM_SDK", "In-app message displayed by the SDK");
                            getInAppDisplayer().show((Activity) context, message);
                            eventSent = false;
                        } else {
                            SdkLog.info("SM_SDK", "In-app message not displayed by the SDK because onBeforeDisplay returned false");
                        }
                    }
                    if (eventSent) {
                        getEventSender().sendEvent(this.application, new ContentPushEvent(message.messageId, message.type, message.data));
                    }
                    ButtonClickEvent event = null;
                    // With a button key, the matching button either yields a click event for
                    // deeplinks or has its action performed. Without a key, a non-deeplink main
                    // action is performed, and a deeplink main action yields a click event with
                    // empty id and label.
                    if (!buttonKey.equals("") && buttons != null) {
                        for (NotificationButton but : buttons) {
                            if (but.buttonId.equals(buttonKey)) {
                                if (but.actionType == ActionType.deeplink) {
                                    event = new ButtonClickEvent(buttonKey, but.label, message.messageId, BaseMessage.MessageType.push, message.data, but.extras);
                                } else {
                                    getNotificationActionHandler().performButtonAction(context, but, message);
                                }
                                break;
                            }
                        }
                    } else if (button != null && button.actionType != ActionType.deeplink) {
                        getNotificationActionHandler().performButtonAction(context, button, message);
                    } else if (button != null) {
                        event = new ButtonClickEvent("", "", message.messageId, BaseMessage.MessageType.push, message.data, null);
                    }
                    if (event != null) {
                        getEventSender().sendEvent(this.application, event);
                    }
                }
                // Clearing the extras makes a second pass over the same intent find no
                // NotificationId and do nothing. This step is skipped if handling threw.
                data.replaceExtras((Bundle) null);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while trying to display a message", e);
            }
        }
    }

    /**
     * Keeps only the entries whose value differs from the stored string. Example: current "true"
     * against stored "false" is kept, and an equal value is left out. The result is empty when
     * nothing changed.
     */
    HashMap<String, String> getChangedInfo(HashMap<String, String> allInfo) {
        HashMap<String, String> changedInfo = new HashMap<>();
        PreferencesStore store = getPreferenceStore();
        for (Map.Entry<String, String> entry : allInfo.entrySet()) {
            if (!entry.getValue().equals(store.getString(this.application, entry.getKey()))) {
                changedInfo.put(entry.getKey(), entry.getValue());
            }
        }
        return changedInfo;
    }

    /**
     * Acts only when the user is opted in, and unlike enableNotifications it does not require
     * ready. It stores "false" before sending a push_optin setInfo.
     */
    public void disableNotifications() {
        try {
            if (getPreferenceStore().getString(this.application, "NotificationEnabled").equals("true")) {
                SdkLog.info("SM_SDK", "Disabling notifications...");
                getPreferenceStore().putString(this.application, "NotificationEnabled", "false");
                getEventSender().sendEvent(this.application, new SetInfoEvent(new ArrayList<String>(Collections.singletonList("push_optin"))));
            } else {
                SdkLog.info("SM_SDK", "Notifications already disabled.");
            }
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while disabling the notifications", e);
        }
    }

    /**
     * Sends when the user is not opted in, or when the stored OS state differs from the current
     * one. Example: opt-in "true", stored "true", OS now off gives osSetting "false", so both
     * values are stored and push_optin is sent.
     */
    public void enableNotifications() {
        try {
            if (this.ready) {
                String pushOptIn = getPreferenceStore().getString(this.application, "NotificationEnabled");
                String notificationsEnabledByOS = getPreferenceStore().getString(this.application, "NotificationAllowedByOS");
                String osSetting = String.valueOf(getDeviceInfo().areNotificationsEnabled(this.application));
                if (!pushOptIn.equals("true") || !notificationsEnabledByOS.equals(osSetting)) {
                    SdkLog.info("SM_SDK", "Enabling notifications...");
                    getPreferenceStore().putString(this.application, "NotificationEnabled", "true");
                    getPreferenceStore().putString(this.application, "NotificationAllowedByOS", osSetting);
                    getEventSender().sendEvent(this.application, new SetInfoEvent(new ArrayList<String>(Collections.singletonList("push_optin"))));
                } else {
                    SdkLog.info("SM_SDK", "Notifications already enabled.");
                }
            } else {
                SdkLog.debug("SM_SDK", "Melvarel Mobile SDK is not correctly started! Please check the documentation or contact the support.");
            }
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while enabling the notifications", e);
        }
    }

    /**
     * On success storeUniqueId handles the reply, and the caller's callback then gets "" rather
     * than the reply. A null completionHandler is allowed.
     */
    void sendFirstSetInfo(final SendCallback completionHandler) {
        SdkLog.debug("SM_SDK", "Sending first SetInfo...");
        getEventSender().sendEvent(this.application, new SetInfoEvent(new SendCallback() {
            @Override
            public void onError(int responseCode, Exception error) {
                if (completionHandler != null) {
                    completionHandler.onError(responseCode, error);
                }
            }

            @Override
            public void onSuccess(String result) {
                MelvarelSdk.this.storeUniqueId(result);
                if (completionHandler != null) {
                    completionHandler.onSuccess("");
                }
            }
        }, true));
    }

    /**
     * callback is called without a null check, so it must be non-null. A reply that cannot be
     * parsed still reaches onSuccess, with "" as the key.
     */
    void fetchSecurityKey(final SendCallback callback) {
        getEventSender().getSecurityKey(this.application, new SendCallback() {
            @Override
            public void onError(int responseCode, Exception exception) {
                SdkLog.error("SM_SDK", "Could not retrieve the security key", exception);
                callback.onError(responseCode, exception);
            }

            @Override
            public void onSuccess(String result) {
                String key = encryptionKey = MelvarelSdk.this.parseEncryptionKey(result);
                callback.onSuccess(key);
            }
        });
    }

    /**
     * Skipped when firebaseDisabled is set. The getMethod probe throws when FirebaseMessaging has
     * no getToken, and that case is only logged.
     */
    void fetchFirebaseToken(final Context context) {
        if (firebaseDisabled) {
            return;
        }
        try {
            FirebaseMessaging.class.getMethod("getToken", new Class[0]);
            SdkLog.info("SM_SDK", "Fetching Firebase token...");
            getFirebaseMessaging().getToken().addOnCompleteListener(task -> onTokenReceived(context, task));
        } catch (Exception ex) {
            SdkLog.debug("SM_SDK", "Cannot retrieve token using FirebaseMessaging.getInstance().getToken(), Firebase dependency probably too old or the app is minified and a ProGuard rule is missing");
        }
    }

    /**
     * Also skipped when firebaseDisabled is set. Otherwise the token is fetched on a new
     * TokenFetchThread.
     */
    void fetchHmsToken(Context context) {
        if (firebaseDisabled) {
            return;
        }
        new TokenFetchThread(this, context).start();
    }

    AGConnectOptionsBuilder getAGConnectOptionsBuilder() {
        return new AGConnectOptionsBuilder();
    }

    ActivityTracker getActivityTracker() {
        if (this.activityTracker == null) {
            this.activityTracker = new ActivityTracker();
        }
        return this.activityTracker;
    }

    ButtonFactory getNotificationActionHandler() {
        return new ButtonFactory();
    }

    CacheManager getCacheManager() {
        if (this.cacheManager == null) {
            this.cacheManager = new CacheManager();
        }
        return this.cacheManager;
    }

    /**
     * Returns the "EncryptionKey" string, for example "k" from {"EncryptionKey":"k"}. Malformed
     * JSON or a missing key gives "".
     */
    String parseEncryptionKey(String jsonString) {
        String value;
        try {
            JSONObject jObject = new JSONObject(jsonString);
            value = jObject.getString("EncryptionKey");
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Error while parsing the json containing the security key", e);
            value = "";
        }
        return value;
    }

    /**
     * Reads "device_id" on the legacy API and "Id" otherwise. Any parse failure or missing key
     * gives "", which storeUniqueId treats as no id.
     */
    String parseUniqueId(String jsonString) {
        String id;
        try {
            JSONObject jObject = new JSONObject(jsonString);
            String idKey = useLegacyApi ? "device_id" : "Id";
            id = jObject.getString(idKey);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Error while parsing the json returned by the SetInfo", e);
            id = "";
        }
        return id;
    }

    /**
     * Builds a new helper on each call, as getEventManager and the other uncached getters do.
     */
    SystemHelper getDeviceInfo() {
        return new SystemHelper();
    }

    FirebaseMessaging getFirebaseMessaging() {
        return FirebaseMessaging.getInstance();
    }

    HmsInstanceId getHmsInstanceId(Context context) {
        return HmsInstanceId.getInstance(context);
    }

    InAppContentFeature getContentFeature() {
        if (this.contentFeature == null) {
            this.contentFeature = new InAppContentFeature();
        }
        return this.contentFeature;
    }

    EventManager getEventManager() {
        return new EventManager();
    }
}
