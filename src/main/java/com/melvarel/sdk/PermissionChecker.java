/*
 * Reports whether the app holds all of the given permissions, using the app's target SDK to decide
 * whether runtime checks apply.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

class PermissionChecker {

    /**
     * Check if the application can use the given permissions
     */
    boolean hasPermissions(Context context, String[] permissions) {
        // If the package lookup fails, sdkVersion stays 0, the check is skipped, and the result is
        // true.
        int sdkVersion = 0;
        boolean granted = true;

        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            sdkVersion = ai.targetSdkVersion;
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "The app package was not found...", e);
        }

        // runtime permissions are only checked when the app targets API 23 or higher
        if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (String permission : permissions) {
                // Once one permission is denied, granted stays false for the rest of the loop; an
                // empty array returns true.
                if (granted && (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                    granted = true;
                } else {
                    granted = false;
                }
            }
        }

        return granted;
    }
}
