package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class AppStartTest extends SdkTest {
    @Test
    public void startRegistersTheDevice() {
        MelvarelSdk.sdkEnabled = true;
        await(() -> !server.getDevices().isEmpty());
        Map<String, Object> device = server.getDevices().values().iterator().next();
        assertEquals("loyalty-program", device.get("app_id"));
        PreferencesStore store = new PreferencesStore();
        await(() -> !store.getString2(app(), "SMUniqueID").isEmpty());
        assertEquals("sent", store.getString2(app(), "SMFirstSetInfoStatus"));
        assertTrue(server.getDevices().containsKey(store.getString2(app(), "SMUniqueID")));
        System.out.println(server.describe());
    }
}
