/*
 * Replaces Robolectric's ConnectivityManager answers for the SDK tests. Both the capability query
 * and the network-info query read the one static offline flag, which SdkTest.setOnline sets and
 * resetSdk clears. The device therefore looks online with validated internet until a test takes it
 * offline.
 */
package com.melvarel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The test device's network: Robolectric's default networks have no validated internet, which a
 * phone's has; this one is connected with it unless a test takes the device offline.
 */
@Implements(ConnectivityManager.class)
public class ShadowNetworkedConnectivityManager extends ShadowConnectivityManager {
    /**
     * Volatile because tests write it while SDK threads may read it.
     */
    static volatile boolean offline;

    @Implementation
    @Override
    protected NetworkCapabilities getNetworkCapabilities(Network network) {
        // A null result, meaning no such network, is passed through even when online.
        NetworkCapabilities capabilities = super.getNetworkCapabilities(network);
        if (capabilities != null && !offline) {
            // Copied before the capabilities are added, so the object Robolectric keeps is left
            // unchanged.
            capabilities = new NetworkCapabilities(capabilities);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return capabilities;
    }

    @Implementation
    @Override
    protected NetworkInfo getActiveNetworkInfo() {
        // Never null: always an available Wi-Fi network, connected or disconnected by the flag.
        return ShadowNetworkInfo.newInstance(offline ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, offline ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
    }
}
