/*
 * Drives the whole app as one scripted session inside Robolectric. It grants the notification
 * permission, launches MainActivity from the launcher intent and waits for device registration. It
 * then replays the calls system property over the Flutter binary messenger while listening on the
 * SDK's event channel. Next, if the properties are set, it broadcasts the push file's payload and
 * delivers the link as a view intent. A settle follows each step so that background work and
 * replies finish first. At the end it prints every posted notification and the server's record.
 */
package com.fenbetor.loyalty_program;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvarel.sdk.SdkTest;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start (README): Robolectric hosts the app with a network present and the
 * platform's server stand-in on loopback; the Application starts the SDK and MainActivity starts
 * as the launcher starts it. The Flutter calls of -Dcalls ("method key=value ...;method ...") go
 * through the engine stand-in's host side as Dart sends them, with the link events listened to;
 * -Dpush=FILE delivers a push payload (a JSON object of the payload's keys) as the GCM broadcast,
 * -Dlink=URI a view link to the running activity. Each answer is printed, then the notifications
 * posted and what the server received. Run with -Dsdk.log=true for the SDK's log.
 */
public class AppRun extends SdkTest {
    @Test
    public void run() throws Exception {
        // the user allows notifications, as on a phone
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the activity gets
        // the same action and category that a home screen would use.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start, postCreate, resume and visible in that order, so the activity
        // and its Flutter engine exist before any call is sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Blocks until the device registration has completed, so registration comes before every
        // request the calls cause.
        awaitRegistered();
        System.out.println("[app] started, device " + uniqueId());
        // Every call and subscription below goes through this messenger, the path that Dart's
        // channel messages take into the host side.
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Subscribes with no arguments, and nothing cancels the subscription, so every link event
        // during the run is printed.
        messenger.listen("Melvarel_sdk_event", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("[dart] link event: " + event);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("[dart] link error: " + code + " " + message);
            }
        });
        // Calls are separated by semicolons, for example "registerUser key=phone
        // value=0601;initialLink" gives two calls. An absent property gives one empty entry, which
        // the check below skips.
        for (String call : System.getProperty("calls", "").split(";")) {
            // trim runs first so that spaces after a semicolon do not yield an empty first word.
            // The first word is the method name and the remaining words are its arguments.
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            // LinkedHashMap keeps the arguments in the order they were written, so "key=phone
            // value=0601" reaches the plugin as {key=phone, value=0601}.
            Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                // The limit of 2 splits only at the first equals sign, so "q=a=b" maps q to "a=b".
                // A word with no equals sign maps to null.
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], pair.length > 1 ? pair[1] : null);
            }
            // The result object prints whichever of success, error or notImplemented the plugin
            // answers, each labelled with the method name.
            messenger.invokeMethod("Melvarel_sdk_channel", words[0], arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    // String results are quoted so that an empty or space-padded answer stays
                    // visible. Other results print through toString, and null prints as null.
                    System.out.println("[dart] " + words[0] + " answered: " + (result instanceof String ? "\"" + result + "\"" : result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    System.out.println("[dart] " + words[0] + " failed: " + code + " " + message);
                }

                @Override
                public void notImplemented() {
                    System.out.println("[dart] " + words[0] + " not implemented");
                }
            });
            // Settling after each call gives its reply and background work time to finish before
            // the next call, which keeps the printed answers in call order.
            settle();
        }
        String push = System.getProperty("push", "");
        // An absent or empty property skips the push step.
        if (!push.isEmpty()) {
            // Uses the GCM receive action, so any receiver registered for that action gets the
            // payload as if the push service had delivered it.
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // The file is read as UTF-8. getAsJsonObject throws for any top-level value that is
            // not an object, which ends the run.
            JsonObject payload = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(push)), "UTF-8")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives are stored as their text, while objects and arrays are stored as JSON
                // text. For example, {"badge":2,"aps":{...}} gives badge "2" and aps as a nested
                // JSON string, so every extra is a string.
                intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            System.out.println("[host] push delivered: " + payload);
            // Sent through the app's context, so every registered receiver whose filter matches
            // the action gets it.
            app().sendBroadcast(intent);
            settle();
        }
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            // newIntent delivers the view intent to the activity that is already running, instead
            // of building a new one.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            settle();
        }
        // Lists every notification the NotificationManager shadow recorded during the run, from
        // the push or from any earlier step.
        for (Notification notification : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // A notification without actions has a null actions array, which is printed as 0
            // actions.
            System.out.println("[host] notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getString(Notification.EXTRA_TEXT) + ", " + (notification.actions == null ? 0 : notification.actions.length) + " action(s)");
        }
        // Printed last, so it covers the requests of every step above.
        System.out.println("[platform] received: " + server.describe());
    }

    /** Lets the app's background work and its answers run for a second. */
    private static void settle() throws InterruptedException {
        // 100 rounds of idling the main looper and then sleeping 10 ms add up to about a second.
        // This lets background threads post to the main thread and lets those posts run.
        for (int i = 0; i < 100; i++) {
            // idle runs only what is due on the main looper right now. The sleep that follows
            // gives other threads time to post more before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
