/*
 * Tests how the SDK sends events. Custom events with repeated values are skipped. A server error
 * keeps an event cached for a counted retry, while a client error drops it. Events and
 * registration wait for connectivity. The legacy API sends user events through a started service
 * that retries server failures. The helpers build event values, record a received push and run the
 * started service.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenbetor.loyalty_program.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class EventsTest extends SdkTest {
    /**
     * Builds a table from alternating keys and values, for example values("level", "gold") gives
     * {level=gold}.
     */
    static Hashtable<String, String> values(String... pairs) {
        Hashtable<String, String> values = new Hashtable<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void customEventIsSentOnlyWhenAValueChanged() {
        awaitRegistered();
        // The second event repeats the first one's name and values, so only two events are
        // expected to go out, gold and silver.
        MelvarelSdk.getInstance().sendEvent(new TrackingEvent("promo", values("level", "gold"), null));
        MelvarelSdk.getInstance().sendEvent(new TrackingEvent("promo", values("level", "gold"), null));
        MelvarelSdk.getInstance().sendEvent(new TrackingEvent("promo", values("level", "silver"), null));
        await(() -> eventTypes().size() == 2);
        // The properties are compared as a collection, since the two requests may arrive in either
        // order.
        List<?> sent = received("POST", "/events").stream().map(event -> ((Map<?, ?>) body(event).get("data")).get("properties")).toList();
        assertTrue(sent.containsAll(List.of(Map.of("level", "gold"), Map.of("level", "silver"))));
    }

    static void pushReceived(String id) {
        // Passes a push-received event straight to the event sender, without going through
        // sendEvent.
        MelvarelSdk.getInstance().getEventSender().sendEvent(app(), new PushTrackingEvent(id, BaseMessage.MessageType.push, null));
    }

    @Test
    public void serverErrorKeepsTheEventForARetryWithItsCount() throws Exception {
        awaitRegistered();
        // The next request to /events is answered with 503, once.
        server.failNext("/events", 503, 1);
        pushReceived("r1");
        // A server error marks the cached event Failed instead of removing it.
        await(() -> MelvarelSdk.getInstance().getCacheManager().getEvents().get(0).getStatus() == TrackingEvent.EventStatus.Failed);
        assertTrue(eventTypes().isEmpty());
        // Waits until the events cache file has content, so the failed event is on disk before the
        // restart.
        await(() -> new File(app().getFilesDir(), "SMEventsCache").length() > 0);
        // After the restart the stored event is retried.
        restart();
        await(() -> eventTypes().size() == 1);
        Map<String, Object> retried = body(received("POST", "/events").get(0));
        // The retry counts one earlier attempt. JSON numbers are parsed as doubles, hence 1.0.
        assertEquals(1.0, retried.get("retrycount"));
        assertEquals("r1", ((Map<?, ?>) retried.get("data")).get("external_reference"));
        // A successful retry removes the event from the cache.
        await(() -> MelvarelSdk.getInstance().getCacheManager().getEvents().isEmpty());
    }

    @Test
    public void clientErrorDropsTheEvent() throws Exception {
        awaitRegistered();
        // A 400 answer drops the event, so the cache empties without anything being sent.
        server.failNext("/events", 400, 1);
        pushReceived("r2");
        await(() -> MelvarelSdk.getInstance().getCacheManager().getEvents().isEmpty());
        // Retrying stored events now sends nothing, because nothing was stored.
        MelvarelSdk.getInstance().getEventSender().retryStoredEvents(app());
        // The sleep and then the always-true await give background work time to finish before the
        // test checks that nothing was sent.
        Thread.sleep(200);
        await(() -> true);
        assertTrue(eventTypes().isEmpty());
    }

    @Test
    public void connectivityBackSendsWhatWaited() throws Exception {
        // Starting offline keeps the device from registering.
        freshStart(() -> setOnline(false));
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(200);
        await(() -> true);
        assertTrue(server.getDevices().isEmpty());
        setOnline(true);
        // Going online and then broadcasting the connectivity change triggers the registration
        // that was waiting.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitRegistered();

        setOnline(false);
        pushReceived("r3");
        // An event sent while offline sets pendingStart instead of going out.
        await(() -> MelvarelSdk.pendingStart);
        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> eventTypes().size() == 1);
        // Back online, the waiting event is sent and pendingStart is cleared.
        assertFalse(MelvarelSdk.pendingStart);
    }

    /** Runs the service the SDK asked Android to start, as Android does. */
    static ServiceController<SMUserEventService> runStartedService() {
        // Takes the next service intent the SDK started and checks that it names
        // SMUserEventService before building that service.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(SMUserEventService.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1, as Android starts a
        // service.
        return Robolectric.buildService(SMUserEventService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void legacyApiSendsUserEventsThroughTheServiceAndRetriesServerErrors() throws Exception {
        freshStart(() -> {
            // Both legacy settings are set before the SDK starts.
            MelvarelSdk.legacyPrivateKey = "legacy-key";
            MelvarelSdk.useLegacyApi = true;
        });
        awaitRegistered();
        // Legacy registration includes PlatformName Android among the device fields.
        assertEquals("Android", ((Map<?, ?>) server.getDevices().get(uniqueId()).get("fields")).get("PlatformName"));
        // The next two requests to /Events/ fail with 500.
        server.failNext("/Events/", 500, 2);
        MelvarelSdk.getInstance().sendEvent(new UserLoginEvent(values("email", "a@b.c"), null));
        runStartedService();
        for (int i = 0; i < 2; i++) {
            int failures = i + 1;
            // Waits for tryCount to reach failures + 1, which is 2 after the first 500 and 3 after
            // the second.
            await(() -> MelvarelSdk.getInstance().getCacheManager().getEvents().get(0).tryCount == failures + 1);
            Thread.sleep(200); // the service's thread posts its retry two seconds ahead
            // idleFor advances the main looper's clock, so the retry posted two seconds ahead runs
            // without a real two-second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        await(() -> received("POST", "/Events/" + uniqueId()).size() == 1);
        Map<String, Object> event = body(received("POST", "/Events/" + uniqueId()).get(0));
        assertEquals("UserLogin", event.get("Action"));
        assertEquals(Map.of("email", "a@b.c"), event.get("Data"));
        // The third attempt succeeds, and its TryCount of 3 counts every attempt.
        assertEquals(3.0, event.get("TryCount"));
        // No further service start is queued.
        assertNull(shadowOf(app()).getNextStartedService());

        // an event still waiting for the service outlives a retry, and the service's thread ends with it
        MelvarelSdk.getInstance().sendEvent(new UserLoginEvent(values("email", "d@e.f"), null));
        // A retry of the stored events must leave alone an event that is still waiting for the
        // service.
        MelvarelSdk.getInstance().getEventSender().retryStoredEvents(app());
        ServiceController<SMUserEventService> service = runStartedService();
        await(() -> received("POST", "/Events/" + uniqueId()).size() == 2);
        // The service handler's looper thread is captured before destroy.
        Thread thread = service.get().handler.getLooper().getThread();
        service.destroy();
        thread.join(5000);
        // Destroying the service ends its looper thread within the five-second join.
        assertFalse(thread.isAlive());
    }
}
