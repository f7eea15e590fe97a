/*
 * Checks how push tokens from the messaging service reach the platform. onNewToken is called on a
 * thread of its own, and the test then reads the PUT requests on the device's path, the stored
 * preferences, the identity manager's token subject and the local broadcast. It covers the first
 * send with opt-in, a repeated token that sends nothing, tokens that arrive one after another, and
 * the Huawei token a fresh start gets when those services are available.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TokenTest extends SdkTest {
    static void newToken(SMMessagingService service, String token) throws InterruptedException {
        // Called off the main thread; join only waits for onNewToken to return, so work it starts
        // may still be running.
        Thread firebase = new Thread(() -> service.onNewToken(token));
        firebase.start();
        firebase.join();
    }

    @Test
    public void newTokenReachesThePlatformOnce() throws Exception {
        awaitRegistered();
        List<String> tokens = new ArrayList<>();
        // Both this observer and the receiver below add to tokens, so one token gives two entries.
        MelvarelSdk.getInstance().getIdentityManager().getTokenSubject().observeForever(tokens::add);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add("broadcast " + intent.getStringExtra("SMDataGCMToken"));
            }
        }, new IntentFilter("SMReceivedGCMToken"));
        SMMessagingService service = Robolectric.buildService(SMMessagingService.class).create().get();
        newToken(service, "token-1");
        PreferencesStore store = new PreferencesStore();
        // The stored SMTokenSent flag is awaited before the server's requests are read.
        await(() -> store.getString(app(), "SMTokenSent").equals("true"));
        // The first send carries the opt-in along with the token.
        assertEquals(List.of(Map.of("push_token", "token-1", "push_optin", "optin")),
                received("PUT", uniqueId()).stream().map(SdkTest::body).toList());
        assertEquals("token-1", store.getString(app(), "RegistrationID"));
        await(() -> tokens.size() == 2);
        assertTrue(tokens.containsAll(List.of("token-1", "broadcast token-1")));

        // token-1 again adds no request: after token-2 there are two PUTs, the second holding only
        // the new token.
        newToken(service, "token-1");
        newToken(service, "token-2");
        await(() -> received("PUT", uniqueId()).size() == 2);
        assertEquals(Map.of("push_token", "token-2"), body(received("PUT", uniqueId()).get(1)));

        // a token that arrives while the previous one is being sent follows it
        await(() -> store.getString(app(), "SMTokenSent").equals("true"));
        // Sent back to back; four PUTs in all means token-3 and token-4 each went out, token-4
        // last.
        newToken(service, "token-3");
        newToken(service, "token-4");
        await(() -> received("PUT", uniqueId()).size() == 4);
        assertEquals(Map.of("push_token", "token-4"), body(received("PUT", uniqueId()).get(3)));
    }

    @Test
    public void huaweiServicesGiveTheTokenWhenGoogleIsMissing() throws Exception {
        // A new install with hms.available on, so Huawei services report success.
        freshStart(() -> System.setProperty("hms.available", "true"));
        await(() -> received("PUT", uniqueId()).size() == 1);
        Map<String, Object> device = server.getDevices().get(uniqueId());
        assertEquals("huawei", ((Map<?, ?>) device.get("fields")).get("provider"));
        // Shape scope:appId:package, as HmsInstanceId.getToken builds it from the app id the SDK
        // passes.
        assertEquals("HCM:104857600:com.fenbetor.loyalty_program", ((Map<?, ?>) device.get("fields")).get("push_token"));
    }
}
