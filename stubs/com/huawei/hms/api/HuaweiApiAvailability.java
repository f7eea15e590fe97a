// Stand-in for Huawei's availability check (Huawei Mobile Services are not served). Whether the
// services are available is a setting: the system property "hms.available", off by default, as on
// most phones.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        // The context is ignored here, unlike Huawei's check, which inspects the HMS Core
        // installed on the device.
        return Boolean.getBoolean("hms.available") ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
