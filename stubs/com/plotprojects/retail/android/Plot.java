// Stand-in for the Plot geofencing library (not served): init enables it, and it keeps the
// segmentation properties set on it.
package com.plotprojects.retail.android;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

public class Plot {
    private static volatile boolean enabled;
    private static final ConcurrentHashMap<String, String> segmentation = new ConcurrentHashMap<>();

    /**
     * Only sets the flag and ignores the activity, whereas Plot's init starts the library.
     */
    public static void init(Activity activity) {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setStringSegmentationProperty(String property, String value) {
        segmentation.put(property, value);
    }

    public static String getStringSegmentationProperty(String property) {
        return segmentation.get(property);
    }
}
