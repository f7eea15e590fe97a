package com.melvarel.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manager for the SDK cache
 */
class CacheManager {
    /**
     * Set once in init(). When it is None, addMessage and addMessages store nothing, not even in
     * memory.
     */
    RefreshFrequency retention;
    NotificationMessage notificationCache;
    private PreferencesStore storage;
    HashMap<String, MessageRecord> inAppMessages = new HashMap<>();
    HashMap<String, ArrayList<InAppContent>> inAppContents = new HashMap<>();
    CopyOnWriteArrayList<TrackingEvent> events = new CopyOnWriteArrayList<>();
    ConcurrentLinkedQueue<TrackingEvent> eventQueue = new ConcurrentLinkedQueue<>();
    // loading data
    ArrayList<ResultCallback> contentCallbacks = new ArrayList<>();
    /**
     * Listeners queued while a load is pending. Each list is set to null once its load completes.
     */
    ArrayList<ResultCallback> messageCallbacks = new ArrayList<>();
    boolean messagesLoaded = false;
    boolean messagesLoading = false;
    boolean contentLoaded = false;
    boolean contentLoading = false;
    boolean eventsLoaded = false;
    boolean notificationsLoaded = false;

    CacheManager() {
        init();
    }

    /**
     * Newest first: a larger creationTime sorts earlier, so 2000 comes before 1000. Comparing
     * explicitly avoids casting a long difference to int.
     */
    private static int compareByTime(InAppContent content1, InAppContent content2) {
        int result;

        if (content1.creationTime > content2.creationTime) {
            result = -1;
        } else if (content1.creationTime == content2.creationTime) {
            result = 0;
        } else {
            result = 1;
        }

        return result;
    }

    private CopyOnWriteArrayList<TrackingEvent> copyEvents(ArrayList<TrackingEvent> existingEvents) {
        return new CopyOnWriteArrayList<TrackingEvent>(existingEvents);
    }

    private HashMap<String, MessageRecord> toMessageMap(HashMap<String, BaseNotification> existingMessages) {
        HashMap<String, MessageRecord> newMessages = new HashMap<>();

        for (String key : existingMessages.keySet()) {
            newMessages.put(key, new MessageRecord(existingMessages.get(key)));
        }

        return newMessages;
    }

    // check whether the expired messages should be cleared
    boolean isClearDue(Context context) {
        String lastClear = getStorage().getString(context, "SMLastClearTime");

        // 24 * 3600 * 1000 = 86,400,000 ms still fits in int. A missing or empty timestamp means a
        // clear is due. A non-numeric value makes parseLong throw.
        return TextUtils.isEmpty(lastClear) || (currentTime() - Long.parseLong(lastClear)) > 24 * 3600 * 1000;
    }

    // read all the cache at once
    void loadAllCaches(Context context) {
        // Synchronous. Each Loaded flag is set even when its read failed, because readCache then
        // returns an empty default. Messages are read before the expiry check runs on them.
        SdkLog.info("SM_SDK", "All cache loading...");

        PreferencesStore store = getStorage();

        inAppMessages = readCache(context, HashMap.class, "SMInAppMessagesCache");
        messagesLoaded = true;
        inAppContents = readCache(context, HashMap.class, "SMInAppContentCache");
        contentLoaded = true;
        events = readCache(context, CopyOnWriteArrayList.class, "SMEventsCache");
        eventsLoaded = true;

        // read the notification object
        try {
            // Not passed through upgradeCacheObject. On failure the cache stays null.
            notificationCache = (NotificationMessage) store.readObject(context, "SMNotificationsCache");
        } catch (Exception e) {
            notificationCache = null;
            SdkLog.error("SM_SDK", "An error occurred while reading the cache", e);
        }

        notificationsLoaded = true;

        SdkLog.info("SM_SDK", "All cache loaded");

        if (isClearDue(context)) {
            clearExpired(context);
        }
    }

    // read an object from the cache
    <T> T readCache(Context context, Class<T> type, String storageName) {
        // Returns the stored object after upgrade. If it is missing or unreadable, returns a new
        // instance of type. Returns null only if that instantiation fails. The cast is
        // unchecked.
        Object obj = null;

        // retrieve the cache
        try {
            // get the object from the cache for serialization and upgradability
            obj = getStorage().readObject(context, storageName);

            // upgrade the object
            obj = upgradeCacheObject(obj, storageName);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while reading the cache", e);
            obj = null;
        }

        // default value
        if (obj == null) {
            try {
                obj = type.newInstance();
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while instantiating a cache object", e);
            }
        }

        return (T) obj;
    }

    // remove an event and update the event cache
    void removeEvent(Context context, TrackingEvent event) {
        events.remove(event);
        saveEvents(context);
    }

    // write the event cache file
    void saveEvents(Context context) {
        try {
            // Until the disk events are loaded, a write would replace them with only the in-memory
            // ones. onEventsLoaded merges both first.
            if (eventsLoaded) {
                // Stored as a plain ArrayList. upgradeCacheObject converts it back on read.
                getStorage().storeObject(context, "SMEventsCache", new ArrayList<TrackingEvent>(events));
            }
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while writing the cache", e);
        }
    }

    // write the in-app content cache file
    void saveContent(Context context) {
        try {
            getStorage().storeObject(context, "SMInAppContentCache", new HashMap<String, ArrayList<InAppContent>>(inAppContents));
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while writing the cache", e);
        }
    }

    // write the in-app message cache file
    void saveMessages(Context context) {
        try {
            getStorage().storeObject(context, "SMInAppMessagesCache", new HashMap<String, MessageRecord>(inAppMessages));
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while writing the cache", e);
        }
    }

    // write the notification cache file
    void saveNotifications(Context context, NotificationMessage message) {
        // Memory is updated even when the write below fails.
        notificationCache = message;

        try {
            // write the object
            getStorage().storeObject(context, "SMNotificationsCache", notificationCache);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while writing the cache", e);
        }
    }

    // convert cache objects stored in an older format
    Object upgradeCacheObject(Object obj, String storageName) {
        // Turns a stored ArrayList back into the CopyOnWriteArrayList that callers cast to.
        if (storageName.equals("SMEventsCache") && obj instanceof ArrayList) {
            obj = copyEvents((ArrayList<TrackingEvent>) obj);
        } else if (storageName.equals("SMInAppMessagesCache")) {
            HashMap<String, MessageRecord> messages = (HashMap<String, MessageRecord>) obj;

            // Only the first value is checked. If it is not a MessageRecord, the whole map is
            // converted. A null or empty map passes through unchanged.
            if (messages != null && !messages.isEmpty() && !(messages.get(messages.keySet().toArray()[0]) instanceof MessageRecord)) {
                obj = toMessageMap((HashMap<String, BaseNotification>) obj);
            }
        }

        return obj;
    }

    // add an event into the cache and trigger a save
    void addEvent(Context context, TrackingEvent trackingEvent) {
        events.add(trackingEvent);
        saveEvents(context);
    }

    // add in-app content elements after download
    void addContents(ArrayList<InAppContent> contents) {
        // A null list is ignored. Contents are appended, never replaced. Every category is
        // re-sorted afterwards.
        if (contents != null) {
            // organize contents by category
            for (InAppContent inAppContent : contents) {
                // get existing contents by category
                if (!inAppContents.containsKey(inAppContent.category)) {
                    inAppContents.put(inAppContent.category, new ArrayList<InAppContent>());
                }

                inAppContents.get(inAppContent.category).add(inAppContent);
            }

            for (Map.Entry<String, ArrayList<InAppContent>> entry : inAppContents.entrySet()) {
                // sort the contents by creation date
                Collections.sort(entry.getValue(), (c1, c2) -> compareByTime(c1, c2));
            }
        }
    }

    // add an in-app element into the message cache
    void addMessage(Context context, MessageRecord inAppMessage) {
        // A message with the same messageId replaces the old one. cacheTime drives expiry in
        // clearExpired.
        if (retention != RefreshFrequency.None) {
            inAppMessage.cacheTime = currentTime();
            inAppMessages.put(inAppMessage.messageId, inAppMessage);
            saveMessages(context);
        }
    }

    // add a list of in-app element into the message cache
    void addMessages(Context context, ArrayList<MessageRecord> messages) {
        if (retention != RefreshFrequency.None) {
            long time = currentTime();
            for (MessageRecord inAppMessage : messages) {
                inAppMessage.cacheTime = time;
                inAppMessages.put(inAppMessage.messageId, inAppMessage);
            }

            saveMessages(context);
        }
    }

    // lazy load the event cache file
    void loadEvents(Context context, ResultCallback listener) {
        // No pending flag, so calls made before the read finishes each start their own read; only
        // the first to finish merges. The listener must be non-null here; it is called without a
        // check.
        if (!eventsLoaded) {
            SdkLog.info("SM_SDK", "Loading event cache...");

            readCacheAsync(context, CopyOnWriteArrayList.class, "SMEventsCache", obj -> onEventsLoaded(listener, obj));
        } else {
            listener.onResult(null);
        }
    }

    // lazy load the in-app content cache file
    void loadContent(Context context, ResultCallback listener) {
        // The first caller starts the read. Later callers are queued until onContentLoaded. Once
        // loaded, listeners get onResult(null) immediately.
        if (!contentLoaded && !contentLoading) {
            contentLoading = true;
            if (listener != null) {
                contentCallbacks.add(listener);
            }

            SdkLog.info("SM_SDK", "Loading In-App content cache...");

            readCacheAsync(context, HashMap.class, "SMInAppContentCache", obj -> onContentLoaded(obj));
        } else if (!contentLoaded && listener != null) {
            contentCallbacks.add(listener);
        } else if (contentLoaded && listener != null) {
            listener.onResult(null);
        }
    }

    // lazy load the in-app message cache file
    void loadMessages(Context context, ResultCallback listener) {
        if (!messagesLoaded && !messagesLoading) {
            messagesLoading = true;
            if (listener != null) {
                messageCallbacks.add(listener);
            }

            SdkLog.info("SM_SDK", "Loading In-App message cache...");

            readCacheAsync(context, HashMap.class, "SMInAppMessagesCache", obj -> onMessagesLoaded(context, obj));
        } else if (!messagesLoaded && listener != null) {
            messageCallbacks.add(listener);
        } else if (messagesLoaded && listener != null) {
            listener.onResult(null);
        }
    }

    // lazy load the notification cache file
    void loadNotifications(Context context, ResultCallback listener) {
        if (!notificationsLoaded) {
            SdkLog.info("SM_SDK", "Loading notification cache...");

            // read the notification object
            getStorage().readObjectAsync(context, "SMNotificationsCache", obj -> onNotificationsLoaded(listener, obj));
        } else if (listener != null) {
            // Unlike readCacheAsync, this path skips onObjectLoaded, so a missing object stays
            // null instead of getting a default.
            listener.onResult(null);
        }
    }

    // callback after cache loading
    private void onEventsLoaded(ResultCallback listener, Object obj) {
        // Events added while loading sit in the current list. Disk events come first, then these
        // are appended in order. For example, 3 stored plus 2 new gives 5.
        if (eventsLoaded) {
            // An earlier read already merged the disk events; merging them again would double them.
        } else if (events.isEmpty()) {
            events = (CopyOnWriteArrayList<TrackingEvent>) obj;
            SdkLog.debug("SM_SDK", "Cache finished loading (" + events.size() + "), no event sent in the meantime");
        } else {
            CopyOnWriteArrayList<TrackingEvent> originalEvents = events;
            events = (CopyOnWriteArrayList<TrackingEvent>) obj;

            SdkLog.debug("SM_SDK", "Cache finished loading (" + events.size() + "), " + originalEvents.size() + " event(s) sent in the meantime");

            events.addAll(originalEvents);
            SdkLog.debug("SM_SDK", "Total events in cache: " + events.size());
        }

        eventsLoaded = true;
        SdkLog.info("SM_SDK", "Event cache loaded");

        if (listener != null) {
            listener.onResult(null);
        }
    }

    private void onContentLoaded(Object obj) {
        // The disk copy is used only if nothing was added meanwhile; otherwise the in-memory
        // contents win.
        if (inAppContents.isEmpty()) {
            inAppContents = (HashMap<String, ArrayList<InAppContent>>) obj;
        }

        contentLoading = false;
        contentLoaded = true;
        SdkLog.info("SM_SDK", "In-App content cache loaded");

        for (ResultCallback contentCallback : contentCallbacks) {
            try {
                contentCallback.onResult(null);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "Error while executing callback", e);
            }
        }

        // From here loadContent only calls listeners directly, because contentLoaded is true, so
        // nothing adds to this list again.
        contentCallbacks = null;
    }

    private void onMessagesLoaded(Context context, Object obj) {
        // Same rule as contents: messages added during the load win over the disk copy.
        if (inAppMessages.isEmpty()) {
            inAppMessages = (HashMap<String, MessageRecord>) obj;
        }

        messagesLoaded = true;
        messagesLoading = false;
        SdkLog.info("SM_SDK", "In-App message cache loaded");

        if (isClearDue(context)) {
            clearExpired(context);
        }

        for (ResultCallback messageCallback : messageCallbacks) {
            try {
                messageCallback.onResult(null);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "Error while executing callback", e);
            }
        }

        messageCallbacks = null;
    }

    private void onNotificationsLoaded(ResultCallback listener, Object obj) {
        if (notificationCache == null) {
            notificationCache = (NotificationMessage) obj;
        }

        notificationsLoaded = true;
        SdkLog.info("SM_SDK", "Notification cache loaded");

        if (listener != null) {
            listener.onResult(null);
        }
    }

    // default behavior for read
    private <T> void onObjectLoaded(String file, Class<T> type, ResultCallback listener, Object obj) {
        // A null object is replaced by a new instance of type before the listener sees it.
        obj = upgradeCacheObject(obj, file);

        // default value
        if (obj == null) {
            try {
                obj = type.newInstance();
                listener.onResult((T) obj);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while instantiating a cache object", e);
            }
        } else {
            listener.onResult((T) obj);
        }
    }

    // read an object from cache asynchronously
    <T> void readCacheAsync(Context context, Class<T> type, String file, ResultCallback listener) {
        try {
            getStorage().readObjectAsync(context, file, obj -> onObjectLoaded(file, type, listener, obj));
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "An error occurred while reading the cache", e);
            // The listener still gets the default, so a pending load is not left waiting.
            onObjectLoaded(file, type, listener, null);
        }
    }

    // clear the in-app content cache
    void clearContent() {
        // Memory only. The stored file keeps the old contents until saveContent runs.
        inAppContents = new HashMap<String, ArrayList<InAppContent>>();
    }

    // clear all the elements that are too old
    void clearExpired(Context context) {
        // A message with expirationTime > 0 goes once that time has passed. One with
        // expirationTime 0 goes when cached before now minus the retention period. With no period,
        // limit stays 0 and such messages are kept.
        boolean messageRemoved = false;
        long time = currentTime();
        long factor = 0;
        long limit = 0;

        // configure limit
        switch (retention) {
            case Day:
                factor = 24 * 3600 * 1000;
                break;
            case Week:
                // 604,800,000 ms still fits in int.
                factor = 7 * 24 * 3600 * 1000;
                break;
            case Month:
                // 30 days is 2,592,000,000 ms, above the int maximum, so the L forces long
                // arithmetic. The same applies to Quarter.
                factor = 30L * 24 * 3600 * 1000;
                break;
            case Quarter:
                factor = 90L * 24 * 3600 * 1000;
                break;
            default:
                break;
        }

        if (factor > 0) {
            limit = time - factor;
        }

        Iterator<Map.Entry<String, MessageRecord>> it = inAppMessages.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, MessageRecord> pair = it.next();
            MessageRecord message = pair.getValue();

            // && binds tighter than ||. A negative expirationTime matches neither clause, so that
            // message is never removed.
            if (message.expirationTime > 0 && message.expirationTime < time || message.expirationTime == 0 && message.cacheTime < limit) {
                // Removing through the iterator avoids ConcurrentModificationException.
                it.remove();
                messageRemoved = true;
            }
        }

        if (messageRemoved) {
            saveMessages(context);
        }

        // Written even when nothing was removed, so the next clear is due 24 hours from now.
        getStorage().putString(context, "SMLastClearTime", String.valueOf(time));
    }

    // create a map with all the images
    HashMap<String, Bitmap> collectBitmaps() {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();

        for (Map.Entry<String, ArrayList<InAppContent>> contentSet : inAppContents.entrySet()) {
            for (InAppContent inAppContent : contentSet.getValue()) {
                // add all the images in a map
                if (inAppContent.image != null) {
                    // Keyed by content id. If an id appears in several categories, the last one
                    // wins.
                    bitmaps.put(inAppContent.messageId, inAppContent.image);
                }
            }
        }

        return bitmaps;
    }

    // return the event cache
    CopyOnWriteArrayList<TrackingEvent> getEvents() {
        // Returns the live list. onEventsLoaded can replace the field, so an earlier reference may
        // stop reflecting the cache.
        return events;
    }

    // return the message with the specified id for the display
    MessageRecord getMessage(String messageId) {
        // null when the id is unknown or messages are not loaded yet.
        return inAppMessages.get(messageId);
    }

    // transform retention from the API into retention for the cache
    RefreshFrequency resolveRetention() {
        // Auto becomes Week with in-app enabled, else Day. Any other value, None included, passes
        // through.
        if (MelvarelSdk.cacheRetention == RefreshFrequency.Auto) {
            // automatic configuration
            if (MelvarelSdk.inAppEnabled) {
                return RefreshFrequency.Week;
            } else {
                // not using in-app messages
                return RefreshFrequency.Day;
            }
        } else {
            // user configured frequency
            return MelvarelSdk.cacheRetention;
        }
    }

    // lazy create the storage
    PreferencesStore getStorage() {
        if (storage == null) {
            storage = new PreferencesStore();
        }

        return storage;
    }

    // the current date
    long currentTime() {
        return System.currentTimeMillis();
    }

    // init the retention value
    void init() {
        // Read once. Later changes to MelvarelSdk.cacheRetention take effect only when init runs
        // again.
        retention = resolveRetention();
    }
}
