/*
 * Tests the geofencing integration. With location permission, the first activity start enables
 * Plot, sets the device id as a segmentation property and sends geo_enabled once. Plot's sent and
 * opened notification broadcasts become received and opened push events. The Play services check
 * is skipped when HMS is available.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.plotprojects.retail.android.Plot;
import com.plotprojects.retail.android.SentNotification;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GeoTest extends SdkTest {
    @Test
    public void firstActivityStartInitializesPlotAndSendsOneSetInfo() throws Exception {
        // Location permission is granted before the SDK starts.
        freshStart(() -> shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION));
        awaitRegistered();
        // Geo is switched on only after registration, so the activity start below is what
        // initializes Plot.
        MelvarelSdk.geoEnabled = true;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Plot.isEnabled());
        // Plot receives the device's unique id as a string segmentation property.
        assertEquals(uniqueId(), Plot.getStringSegmentationProperty("MelvarelId"));
        // A single PUT carries geo_enabled set to true.
        await(() -> received("PUT", uniqueId()).size() == 1);
        assertEquals(true, body(received("PUT", uniqueId()).get(0)).get("geo_enabled"));
        // Stopping and starting the same activity, and then starting another one with plotEnabled
        // off, must not send a second update.
        activity.stop();
        activity.start();
        MelvarelSdk.plotEnabled = false;
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(200);
        await(() -> true);
        // Exactly one PUT is still expected.
        assertEquals(1, received("PUT", uniqueId()).size());
    }

    /**
     * The notification is carried under the notification extra.
     */
    static Intent plot(String action, SentNotification notification) {
        return new Intent(action).putExtra("notification", notification);
    }

    @Test
    public void plotNotificationsBecomePushEvents() {
        awaitRegistered();
        // The sent-notification action becomes a received event whose external_reference is the
        // match id.
        app().sendBroadcast(plot("com.fenbetor.loyalty_program.plot.SentNotification", new SentNotification("m1;g1", "match-1")));
        app().sendBroadcast(plot("com.fenbetor.loyalty_program.plot.OpenedNotification", new SentNotification("m2;g2", "match-2")));
        // An action that is neither sent nor opened is ignored.
        new SMPlotNotificationEventReceiver().onReceive(app(), plot("com.fenbetor.loyalty_program.plot.Other", new SentNotification("m3;g3", "match-3")));
        // An intent without a notification extra is ignored as well, which leaves exactly two
        // events.
        new SMPlotNotificationEventReceiver().onReceive(app(), new Intent("com.fenbetor.loyalty_program.plot.SentNotification"));
        await(() -> eventTypes().size() == 2);
        // The received event is picked out of the two by its type, because their order is not
        // fixed.
        Map<String, Object> sent = body(received("POST", "/events").stream()
                .filter(event -> body(event).get("type").equals("sdc.mobile.sdk.events.received")).findFirst().get());
        assertEquals("match-1", ((Map<?, ?>) sent.get("data")).get("external_reference"));
        // The id m1;g1 is split at the semicolon into MessageId and GeofenceId, and Integrator
        // PLOT is added.
        assertEquals(Map.of("Integrator", "PLOT", "MessageId", "m1", "GeofenceId", "g1"), ((Map<?, ?>) sent.get("data")).get("data"));
        assertTrue(eventTypes().contains("sdc.mobile.sdk.events.opened"));
    }

    @Test
    public void playServicesCheckIsSkippedWithHuaweiServices() {
        MelvarelSdk.sdkEnabled = true;
        // With HMS available, nothing about problem resolution is logged.
        MelvarelSdk.hmsAvailable = true;
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> true);
        assertFalse(ShadowLog.getLogsForTag("SM_SDK").stream().anyMatch(log -> log.msg.contains("problem resolution")));
        MelvarelSdk.hmsAvailable = false;
        // Without HMS and with errorCode set, the check logs problem resolution, shows a dialog
        // and resets errorCode to 0.
        MelvarelSdk.errorCode = 2;
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> ShadowLog.getLogsForTag("SM_SDK").stream().anyMatch(log -> log.msg.contains("problem resolution")));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, MelvarelSdk.errorCode);
    }
}
