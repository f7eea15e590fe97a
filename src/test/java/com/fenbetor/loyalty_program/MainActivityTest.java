/*
 * Tests MainActivity's Flutter channels once the app has started. Dart calls on the SDK's method
 * channel reach the SDK and the server. Each answer is appended in order to one recorder. Links
 * reach an event-channel listener only while it listens. The connectivity receiver is registered
 * only between the activity's start and stop. launch sets up the activity, waits for registration
 * and returns the messenger that every call goes through.
 */
package com.fenbetor.loyalty_program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melvarel.sdk.ConnectivityReceiver;
import com.melvarel.sdk.SdkTest;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends SdkTest {
    /** What Dart receives: answers of method calls and events of the link channel. */
    static class Dart implements MethodChannel.Result, EventChannel.EventSink {
        /**
         * Each answer or event appends one entry, so the list keeps the order the plugin replied
         * in. A null success is recorded as the bare word success.
         */
        final List<String> received = new ArrayList<>();

        @Override
        public void success(Object result) {
            received.add(result == null ? "success" : "success " + result);
        }

        @Override
        public void error(String code, String message, Object details) {
            received.add("error " + code);
        }

        @Override
        public void notImplemented() {
            received.add("not implemented");
        }
    }

    /**
     * Set by launch so that tests can stop the activity or send it new intents.
     */
    ActivityController<MainActivity> controller;
    /**
     * One recorder serves as the result of every call and as the link sink, so answers and events
     * land in a single list.
     */
    final Dart dart = new Dart();

    BinaryMessenger launch(Intent intent) {
        // setup completes the whole activity start before the messenger is fetched, so the engine
        // and its channels exist by then.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        awaitRegistered();
        return controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    BinaryMessenger launch() {
        // Starts the activity as the launcher does, with no link.
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    void call(BinaryMessenger messenger, String method, Object arguments) {
        messenger.invokeMethod("Melvarel_sdk_channel", method, arguments, dart);
    }

    @Test
    public void userEventsReachThePlatform() {
        BinaryMessenger messenger = launch();
        // Each call carries one key and one value, and these become the only property of the named
        // event, for example phone mapped to 0601.
        call(messenger, "loginUser", Map.of("key", "email", "value", "a@b.c"));
        call(messenger, "registerUser", Map.of("key", "phone", "value", "0601"));
        // The events are sent in the background, so the test waits for both POSTs instead of
        // checking at once.
        await(() -> received("POST", "/events").size() == 2);
        // Results are keyed by event name, so the check holds whichever order the two requests
        // arrived in.
        Map<Object, Object> properties = new HashMap<>();
        for (Map<String, Object> event : received("POST", "/events")) {
            Map<?, ?> data = (Map<?, ?>) body(event).get("data");
            properties.put(data.get("name"), data.get("properties"));
        }
        assertEquals(Map.of("SLGNT_USER_LOGIN_EVENT", Map.of("email", "a@b.c"),
                "SLGNT_USER_REGISTRATION_EVENT", Map.of("phone", "0601")), properties);
        // Waits until two log lines under the plugin's tag begin with onSuccess, one for each
        // event sent above.
        await(() -> ShadowLog.getLogsForTag("MelvarelPLugin").stream().filter(log -> log.msg.startsWith("onSuccess")).count() == 2);

        // A loginUser call without a value is answered with an error whose code is error, which is
        // the third expected entry.
        call(messenger, "loginUser", Map.of("key", "email"));
        // A launcher start has no link, so initialLink answers success with null, which is
        // recorded as plain success.
        call(messenger, "initialLink", null);
        assertEquals(List.of("success", "success", "error error", "success"), dart.received);
    }

    @Test
    public void notificationOptInIsSentOncePerChange() {
        BinaryMessenger messenger = launch();
        // Enabling twice and then disabling is expected to produce only two PUTs, so repeating the
        // current state sends nothing.
        call(messenger, "enableNotification", null);
        call(messenger, "enableNotification", null);
        call(messenger, "disableNotification", null);
        await(() -> received("PUT", uniqueId()).size() == 2);
        // The requests run side by side, so they may reach the server in either order.
        Set<Map<String, Object>> bodies = new HashSet<>();
        received("PUT", uniqueId()).forEach(request -> bodies.add(body(request)));
        assertEquals(Set.of(Map.of("push_optin", "optin"), Map.of("push_optin", "optout")), bodies);
        // Every call is answered success, including the repeated one that sent no request.
        assertEquals(List.of("success", "success", "success"), dart.received);
    }

    @Test
    public void otherMethodsAnswerAsTheActivitySays() {
        // Launching with a view intent makes that link the initial link.
        BinaryMessenger messenger = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("loyaltyprogram://offer/1")));
        // registerForRemoteNotification answers success with no value.
        call(messenger, "registerForRemoteNotification", null);
        call(messenger, "initialLink", null);
        // A method name the plugin does not handle is answered notImplemented.
        call(messenger, "unknown", null);
        assertEquals(List.of("success", "success loyaltyprogram://offer/1", "not implemented"), dart.received);
    }

    @Test
    public void linksReachTheListenerUntilItCancels() {
        BinaryMessenger messenger = launch();
        // The recorder also listens on the event channel, so link events land in the same list as
        // the answers.
        messenger.listen("Melvarel_sdk_event", null, dart);
        // A new intent that carries a link reaches the listener as a success event with that link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("loyaltyprogram://offer/2")));
        // A view intent without data produces an error event with code UNAVAILABLE.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        // After cancel the listener receives nothing, so the third link is absent from the list.
        messenger.cancel("Melvarel_sdk_event", null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("loyaltyprogram://offer/3")));
        assertEquals(List.of("success loyaltyprogram://offer/2", "error UNAVAILABLE"), dart.received);
    }

    @Test
    public void connectivityReceiverFollowsStartAndStop() {
        // The count is read just after setup and again after stop, so the activity's start
        // registers exactly one ConnectivityReceiver and its stop removes it.
        launch();
        assertEquals(1, connectivityReceivers());
        controller.stop();
        assertEquals(0, connectivityReceivers());
    }

    static long connectivityReceivers() {
        // Counts only receivers that are ConnectivityReceiver instances and ignores any other
        // receivers the app has registered.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ConnectivityReceiver).count();
    }
}
