/*
 * Drives the SDK's push handling end to end under Robolectric. Each test builds a push as the GCM
 * receive broadcast and sends it through the app. It then runs the main looper with await until
 * the notification manager shadow or the server's received events show the outcome, and checks
 * notification contents, cache state or events. Setup registers the device, turns notifications on
 * and grants the post permission before every test, so a test that wants no notification must take
 * one of these back itself. Encrypted pushes are built with the AES scheme the SDK is expected to
 * undo with the key set on the server.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTest {
    /**
     * Event type the SDK reports to the server when a push arrives; the first test waits for it in
     * eventTypes().
     */
    static final String RECEIVED = "sdc.mobile.sdk.events.received";
    /**
     * Base64 of sixteen zero bytes, the same IV that encrypt uses, sent as the payload's encrypt
     * token so the payload carries the IV its ciphertext was made with.
     */
    static final String IV = Base64.encodeToString(new byte[16], Base64.NO_WRAP);

    @Before
    public void readyForNotifications() {
        awaitRegistered();
        MelvarelSdk.getInstance().enableNotifications();
        // Granted anew before every test, since hiddenOrDisabledPushesShowNothing denies it part
        // way through.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Delivers a push as the host does: the GCM broadcast with the payload's keys as strings. */
    static void push(String id, String sm, String pushType, String btn, String pushMedia) {
        push("Sale", "Half price", id, sm, pushType, btn, pushMedia);
    }

    /**
     * Title and body go into aps.alert, and sm is appended right after the id, so sm must be empty
     * or start with a comma: id m1 with sm ,"type":0 gives {"id":"m1","type":0}. Nothing is
     * escaped, so no value may hold a quote or backslash; null extras are put as null.
     */
    static void push(String title, String body, String id, String sm, String pushType, String btn, String pushMedia) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("aps", "{\"alert\":{\"title\":\"" + title + "\",\"body\":\"" + body + "\"}}");
        intent.putExtra("sm", "{\"id\":\"" + id + "\"" + sm + "}");
        intent.putExtra("pushType", pushType);
        intent.putExtra("btn", btn);
        intent.putExtra("pushMedia", pushMedia);
        // Delivery runs on the main looper, so callers see the result only once await has idled
        // it.
        app().sendBroadcast(intent);
    }

    static List<Notification> notifications() {
        // Lists what the shadow notification manager currently holds, so a cancelled notification
        // drops out of it.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * JSON of one action button whose label is Button plus the id, which the tests match against
     * action titles.
     */
    static String button(String id, int action) {
        return "{\"label\":\"Button " + id + "\",\"buttonId\":\"" + id + "\",\"actionType\":" + action + "}";
    }

    @Test
    public void pushIsTrackedStoredAndNotified() throws Exception {
        // A static setting; resetSdk puts it back to its value from before the first start once
        // the test ends.
        MelvarelSdk.trackingEnabled = true;
        // Four buttons with actionTypes 4, 0, 1 and 2 are sent, yet the notification is expected
        // to carry three actions with Button b3 third.
        push("m1", ",\"type\":0", "0", "[" + button("b1", 4) + "," + button("b2", 0) + "," + button("b3", 1) + "," + button("b4", 2) + "]", null);
        // Both outcomes are awaited in one condition, so the test goes on only once the
        // notification is posted and the event has reached the server.
        await(() -> notifications().size() == 1 && eventTypes().contains(RECEIVED));
        Notification notification = notifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
        assertEquals("Button b3", notification.actions[2].title.toString());
        // Tapping the notification body is expected to open the SDK's notification activity, the
        // class its saved content intent names.
        assertEquals(MelvarelSdk.notificationActivityClass.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification cache records the id of the message last notified.
        assertEquals("m1", MelvarelSdk.getInstance().getCacheManager().notificationCache.messageId);
        // NotificationOnly (pushType 0) keeps the message out of the in-app cache
        assertEquals(null, MelvarelSdk.getInstance().getCacheManager().getMessage("m1"));
        // With pushType 1 the message is expected both in the in-app cache and as a second
        // notification.
        push("m2", ",\"type\":0", "1", "[" + button("b1", 4) + "]", null);
        await(() -> MelvarelSdk.getInstance().getCacheManager().getMessage("m2") != null && notifications().size() == 2);
        // a button of the newer notification with the same id reports its own message
        Notification second = shadowOf(app().getSystemService(NotificationManager.class)).getNotification("m2", 0);
        assertEquals("m2", shadowOf(second.actions[0].actionIntent).getSavedIntent().getStringExtra("NotificationId"));
    }

    @Test
    public void hiddenOrDisabledPushesShowNothing() throws Exception {
        // pushType -1, then sm types -1 and -2: each push is expected to report one event yet show
        // nothing.
        push("h1", ",\"type\":0", "-1", null, null);
        push("h2", ",\"type\":-1", "1", null, null);
        push("h3", ",\"type\":-2", "1", null, null);
        // Waiting on the event count makes sure every push was fully handled before the empty
        // check at the end.
        await(() -> eventTypes().size() == 3);
        // With the permission denied, and then with notifications disabled, a push still reports
        // its event.
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push("h4", ",\"type\":0", "1", null, null);
        await(() -> eventTypes().size() == 4);
        MelvarelSdk.getInstance().disableNotifications();
        push("h5", ",\"type\":0", "1", null, null);
        await(() -> eventTypes().size() == 5);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void plainMessageGoesToTheStartedActivity() {
        // setup() creates and resumes the activity, so the app is in the foreground when the push
        // arrives.
        FragmentActivity activity = Robolectric.buildActivity(SMNotificationActivity.class).setup().get();
        // pushType 1 with title and body in sm; in the foreground it is expected as a dialog
        // fragment tagged dialog, not as a notification.
        push("a1", ",\"type\":0,\"title\":\"Hello\",\"body\":\"Welcome\"", "1", null, null);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(notifications().isEmpty());
        assertTrue(MelvarelSdk.getInstance().getActivityTracker().isInForeground());
    }

    @Test
    public void mediaPushWorkerShowsTheBigPicture() throws Exception {
        // A 64 by 32 PNG served on port 8099 under /files, the URL the push's media JSON names.
        serveImage("offer.png", 64, 32);
        push("p1", ",\"type\":0", "0", null, "{\"type\":3,\"url\":\"http://127.0.0.1:8099/files/offer.png\"}");
        await(() -> notifications().size() == 1);
        Bitmap picture = notifications().get(0).extras.getParcelable(Notification.EXTRA_PICTURE);
        // Width 64 matches the served PNG, so the big picture is the downloaded image.
        assertEquals(64, picture.getWidth());
    }

    /**
     * AES-CBC with PKCS5 padding; the 32-byte key is the SHA-256 digest of the key text's ASCII
     * bytes and the IV is the sixteen zero bytes of IV, so equal inputs always give equal Base64
     * output.
     */
    static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.US_ASCII)), "AES"),
                new IvParameterSpec(new byte[16]));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static void encryptedPush(String id) throws Exception {
        // Base64 holds no quote, so the ciphertext can sit unescaped in push's JSON.
        String title = encrypt("s3cret", "Secret sale");
        String body = encrypt("s3cret", "Members only");
        // The encrypted title and body go both into aps.alert and into sm, and sm's encrypt token
        // carries IV.
        push(title, body, id, ",\"type\":0,\"title\":\"" + title + "\",\"body\":\"" + body
                + "\",\"encrypt\":{\"token\":\"" + IV + "\"}", "0", null, null);
    }

    @Test
    public void encryptedPushIsDecryptedWithThePlatformKey() throws Exception {
        // The server's key matches the one encrypt used, so the plain text is expected back in the
        // notification.
        server.setSecurityKey("s3cret");
        encryptedPush("e1");
        await(() -> notifications().size() == 1);
        assertEquals("Secret sale", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Members only", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void encryptedPushIsMaskedWithoutTheKey() throws Exception {
        // A different key on the server, and below the value each test's reset sets, are both
        // expected to give (Encrypted) as the title.
        server.setSecurityKey("other");
        encryptedPush("e2");
        await(() -> notifications().size() == 1);
        assertEquals("(Encrypted)", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        server.setSecurityKey("");
        encryptedPush("e3");
        await(() -> notifications().size() == 2);
        assertEquals("(Encrypted)", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void actionButtonSendsOpenedThenClicked() throws Exception {
        // b2 is the second action, with actionType 0.
        push("c1", ",\"type\":0", "0", "[" + button("b1", 4) + "," + button("b2", 0) + "]", null);
        await(() -> notifications().size() == 1);
        // Firing the action is expected to cancel the notification and add opened and clicked to
        // the received event, three events in all.
        notifications().get(0).actions[1].actionIntent.send();
        await(() -> eventTypes().size() == 3);
        assertTrue(notifications().isEmpty());
        assertTrue(eventTypes().contains("sdc.mobile.sdk.events.opened"));
        // Picks the first clicked event; its data must name the tapped button.
        Object click = received("POST", "/events").stream().map(SdkTest::body)
                .filter(body -> "sdc.mobile.sdk.events.clicked".equals(body.get("type"))).findFirst().get().get("data");
        assertEquals("b2", ((java.util.Map<?, ?>) click).get("button_id"));
        assertNotNull(click);
    }
}
