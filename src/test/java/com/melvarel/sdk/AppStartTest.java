/*
 * Tests device registration at start. The first start posts the device's fields and marks the
 * first SetInfo as sent in preferences. A later start sends only the fields that changed. A start
 * the server refuses leaves the device unregistered, and the following start then registers it.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends SdkTest {
    @Test
    public void startRegistersTheDeviceWithItsFields() {
        awaitRegistered();
        PreferencesStore store = new PreferencesStore();
        // The SMFirstSetInfoStatus preference reads sent once the registration has gone through.
        assertEquals("sent", store.getString(app(), "SMFirstSetInfoStatus"));
        Map<String, Object> device = server.getDevices().get(uniqueId());
        assertEquals("loyalty-program", device.get("app_id"));
        // The fields of the first POST to the devices path must equal those the server stored for
        // the device.
        Map<String, Object> fields = body(received("POST", "/devices/").get(0));
        assertEquals("loyalty-program", fields.get("app_id"));
        assertEquals("android", fields.get("operating_system"));
        assertEquals("google", fields.get("provider"));
        assertEquals(fields, device.get("fields"));
    }

    @Test
    public void secondStartSendsOnlyWhatChanged() throws Exception {
        awaitRegistered();
        // A restart with nothing changed must send nothing, so once the SDK is ready the server
        // still holds only the first request.
        restart();
        await(() -> MelvarelSdk.getInstance().ready);
        assertEquals(1, server.getReceived().size());
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is restored in finally so that the change cannot leak into other
        // tests.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            restart();
            await(() -> !received("PUT", uniqueId()).isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Only the timezone field is sent, written as the zone id followed by its GMT offset, here
        // +9.
        assertEquals(Map.of("timezone", "Asia/Tokyo (GMT+9)"), body(received("PUT", uniqueId()).get(0)));
        // The update goes to the existing device instead of creating a second one.
        assertEquals(1, server.getDevices().size());
    }

    @Test
    public void wrongApiKeyIsRefusedAndTheNextStartRegisters() throws Exception {
        // The lambda runs before the SDK starts, enabling it with an API key that the server
        // answers with 401.
        freshStart(() -> {
            MelvarelSdk.sdkEnabled = true;
            MelvarelSdk.apiKey = "wrong";
        });
        // The refusal is visible only in the SDK's log, as a SetInfo error carrying status 401.
        await(() -> ShadowLog.getLogsForTag("SM_SDK").stream()
                .anyMatch(log -> log.msg.startsWith("Web service call (SetInfo) error 401")));
        assertTrue(server.getDevices().isEmpty());
        // Without a successful registration the status stays unset, which is what lets a later
        // start try again.
        assertNotEquals("sent", new PreferencesStore().getString(app(), "SMFirstSetInfoStatus"));
        // The next start registers the device, giving exactly one device.
        restart();
        awaitRegistered();
        assertEquals(1, server.getDevices().size());
    }
}
