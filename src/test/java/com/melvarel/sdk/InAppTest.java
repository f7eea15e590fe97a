/*
 * Tests in-app messages and contents. Fetched messages are tracked, cached, broadcast locally and
 * published to observers. Fetches happen only when due and take only what is new. Contents are
 * counted per category and keep their downloaded image. Caches loaded on demand are merged once
 * and survive an unreadable file. Expired messages are cleared once a day.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InAppTest extends SdkTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Holds the serializable extra of every local broadcast heard, in arrival order.
     */
    final List<Serializable> broadcasts = new ArrayList<>();

    void listen(String action, String extra) {
        // Registered with LocalBroadcastManager, so only broadcasts sent through it within the app
        // are heard.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getSerializableExtra(extra));
            }
        }, new IntentFilter(action));
    }

    static String message(String id, String extra) {
        // message("i1", "") gives {"id":"i1","type":0,"title":"Title i1","body":"Body"}. The extra
        // is inserted before the closing brace, so it must begin with a comma.
        return "{\"id\":\"" + id + "\",\"type\":0,\"title\":\"Title " + id + "\",\"body\":\"Body\"" + extra + "}";
    }

    static String store(String key) {
        return new PreferencesStore().getString(app(), key);
    }

    static CacheManager cache() {
        return MelvarelSdk.getInstance().getCacheManager();
    }

    static void awaitFile(String name) {
        await(() -> new File(app().getFilesDir(), name).length() > 0);
    }

    @Test
    public void fetchedMessagesAreTrackedCachedAndAnnounced() throws Exception {
        listen("SMReceivedInAppMessage", "SMDataInAppMessages");
        List<MessageRecord[]> observed = new ArrayList<>();
        MelvarelSdk.getInstance().getIdentityManager().getMessagesSubject().observeForever(observed::add);
        // The server's next reply has two messages and no contents.
        server.setInAppData("[" + message("i1", "") + "," + message("i2", "") + "]", "[]");
        // Each message is tracked as one event, and one broadcast announces them.
        await(() -> eventTypes().size() == 2 && !broadcasts.isEmpty());
        // The broadcast extra is an array that holds both messages.
        assertEquals(2, ((Object[]) broadcasts.get(0)).length);
        // Message events are tracked with message_type iam.
        assertEquals("iam", ((Map<?, ?>) body(received("POST", "/events").get(0)).get("data")).get("message_type"));
        await(() -> !observed.isEmpty());
        // The second observed record is i2, the server's order.
        assertEquals("Title i2", observed.get(0)[1].recordTitle);
        // Waiting for the cache file lets the messages survive the restart.
        awaitFile("SMInAppMessagesCache");
        restart();
        assertEquals("Title i1", cache().getMessage("i1").recordTitle);
    }

    @Test
    public void messagesAreFetchedOnlyWhenDue() throws Exception {
        awaitRegistered();
        // The first fetch at start stores its time.
        await(() -> !store("SMInAppMessageLastFetch").isEmpty());
        String lastFetch = store("SMInAppMessageLastFetch");
        // An activity start straight after a fetch does not fetch again, so the stored time stays
        // the same.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(200);
        await(() -> true);
        assertEquals(lastFetch, store("SMInAppMessageLastFetch"));
        long now = System.currentTimeMillis();
        // Moves the last fetch back by 120000 ms, two minutes, so the next start fetches.
        new PreferencesStore().putString(app(), "SMInAppMessageLastFetch", String.valueOf(now - 120000));
        // the fetch asks for what came since the last one
        server.setInAppData("[" + message("seen", ",\"creation\":" + (now - 200000)) + "," + message("new", ",\"creation\":" + now) + "]", "[]");
        // Stopping and restarting the activity triggers the fetch that is now due.
        activity.stop();
        activity.start();
        await(() -> Long.parseLong(store("SMInAppMessageLastFetch")) > Long.parseLong(lastFetch) && cache().getMessage("new") != null);
        // seen was created 200000 ms ago, earlier than the last fetch at 120000 ms ago, so it is
        // not taken, while new is.
        assertNull(cache().getMessage("seen"));
        // With refresh type None no fetch happens, even with a last fetch time of 1.
        MelvarelSdk.inAppRefreshType = CapFrequency.None;
        new PreferencesStore().putString(app(), "SMInAppMessageLastFetch", "1");
        activity.stop();
        activity.start();
        Thread.sleep(200);
        await(() -> true);
        assertEquals("1", store("SMInAppMessageLastFetch"));
    }

    @Test
    public void contentsAreCountedPerCategoryAndKeepTheirImage() throws Exception {
        // Serves a 40 by 20 image for c1 to download.
        serveImage("c.png", 40, 20);
        listen("SMReceivedInAppContent", "SMDataInAppContents");
        List<HashMap<String, Integer>> counts = new ArrayList<>();
        MelvarelSdk.getInstance().getIdentityManager().getCountsSubject().observeForever(counts::add);
        // c1 is in offers with download set, and c2 and c3 are both in news.
        server.setInAppData("[]", "[{\"id\":\"c1\",\"type\":3,\"category\":\"offers\",\"body\":\"http://127.0.0.1:8099/files/c.png\",\"download\":1,\"creation\":1765000000000,\"expiration\":0},"
                + "{\"id\":\"c2\",\"type\":2,\"category\":\"news\",\"body\":\"https://example.org/1\",\"creation\":1765000000000},"
                + "{\"id\":\"c3\",\"type\":1,\"category\":\"news\",\"body\":\"<p>2</p>\",\"creation\":1766000000000}]");
        // a fetch that an earlier test left running may still announce its own, empty, reply
        Map<String, Integer> expected = Map.of("offers", 1, "news", 2);
        // Both the broadcast and the observers must show offers 1 and news 2.
        await(() -> broadcasts.contains(expected) && counts.contains(expected));
        // c3 comes first in news because its creation value is the larger one.
        assertEquals("c3", cache().inAppContents.get("news").get(0).messageId);
        // The image is downloaded in the background and set on the content afterwards.
        await(() -> cache().inAppContents.get("offers").get(0).image != null);
        // The pause gives the cache time to save the content together with its image.
        Thread.sleep(300);
        awaitFile("SMInAppContentCache");
        restart();
        // After the restart the image is read back from the cache with its width of 40.
        assertEquals(40, cache().inAppContents.get("offers").get(0).image.getWidth());
    }

    @Test
    public void cachesLoadedOnDemandAreMergedOnceAndSurviveAnUnreadableFile() throws Exception {
        awaitRegistered();
        Thread.sleep(300);
        await(() -> true);
        // Writes two serialized events directly into the events cache file.
        try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("SMEventsCache", 0))) {
            out.writeObject(new ArrayList<>(List.of(new PushTrackingEvent("s1", BaseMessage.MessageType.push, null),
                    new PushTrackingEvent("s2", BaseMessage.MessageType.push, null))));
        }
        // Overwrites the contents cache with bytes that are not a serialized object.
        Files.write(new File(app().getFilesDir(), "SMInAppContentCache").toPath(), "unreadable".getBytes());
        // A new CacheManager starts with nothing loaded.
        CacheManager later = new CacheManager();
        List<String> loaded = new ArrayList<>();
        // The callback runs for each of the two loads, but the file is merged only once, giving
        // two events, not four.
        later.loadEvents(app(), result -> loaded.add("events"));
        later.loadEvents(app(), result -> loaded.add("events"));
        later.loadContent(app(), result -> loaded.add("contents"));
        await(() -> loaded.size() == 3);
        assertEquals(2, later.getEvents().size());
        // The unreadable contents file leaves contents empty, and its callback still runs.
        assertTrue(later.inAppContents.isEmpty());
    }

    @Test
    public void expiredMessagesAreClearedOnceADay() throws Exception {
        // old has an expiration in the past, while kept and stale have none.
        server.setInAppData("[" + message("old", ",\"expiration\":\"2020-01-01T00:00:00.000Z\"") + "," + message("kept", "")
                + "," + message("stale", "") + "]", "[]");
        await(() -> cache().getMessage("stale") != null);
        // stale's cache time is moved two days back and then saved.
        cache().getMessage("stale").cacheTime = System.currentTimeMillis() - 2 * DAY;
        cache().saveMessages(app());
        Thread.sleep(300);
        // Moving the last clear two days back makes a clear due at the next start.
        new PreferencesStore().putString(app(), "SMLastClearTime", String.valueOf(System.currentTimeMillis() - 2 * DAY));
        restart();
        // After the restart, the expired old and stale, cached two days ago, are both gone.
        assertNull(cache().getMessage("old"));
        assertNull(cache().getMessage("stale"));
        assertNotNull(cache().getMessage("kept"));
        // The clear time is renewed to a moment within the last day.
        assertTrue(Long.parseLong(store("SMLastClearTime")) > System.currentTimeMillis() - DAY);
    }
}
