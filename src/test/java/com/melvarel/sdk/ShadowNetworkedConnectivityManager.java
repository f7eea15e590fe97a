package com.melvarel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The test device's network: Robolectric's default networks have no internet capability, which a
 * phone's has; this one has it unless a test takes the device offline.
 */
@Implements(ConnectivityManager.class)
public class ShadowNetworkedConnectivityManager extends ShadowConnectivityManager {
    static volatile boolean offline;

    @Implementation
    @Override
    protected NetworkCapabilities getNetworkCapabilities(Network network) {
        NetworkCapabilities capabilities = super.getNetworkCapabilities(network);
        if (capabilities != null && !offline) {
            capabilities = new NetworkCapabilities(capabilities);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return capabilities;
    }
}
