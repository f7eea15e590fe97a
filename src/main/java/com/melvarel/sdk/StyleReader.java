package com.melvarel.sdk;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Helper class to get size information from a resource ID
 */
class StyleReader {
    public StyleReader() {}

    /**
     * Helper to read a dimension attribute from a style resource
     * @param context       A Context to get the resources
     * @param attribute     The attribute to retrieve
     * @param resourceId    The resource ID to lookup
     * @param defaultValue  The value to return by default if the resource is not found
     * @return The size in pixels or the defaultValue
     */
    int getStyleDimensionPixelSize(Context context, int attribute, int resourceId, int defaultValue) {
        // read from style
        TypedArray ta = context.obtainStyledAttributes(resourceId, new int[]{attribute});
        try {
            // The parameter doubles as the result, so a failed read returns the caller's default.
            defaultValue = ta.getDimensionPixelSize(0, defaultValue);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Could not retrieve style attributes", e);
        }
        // Recycled after the try, so the array is released even when reading throws.
        ta.recycle();
        return defaultValue;
    }

    /**
     * Helper to read a layout dimension attribute from a style resource
     * @param context       A Context to get the resources
     * @param attribute     The attribute to retrieve
     * @param resourceId    The resource ID to lookup
     * @param defaultValue  The value to return by default if the resource is not found
     * @return The layout dimension or the defaultValue
     */
    int getStyleLayoutDimension(Context context, int attribute, int resourceId, int defaultValue) {
        // read from style
        TypedArray ta = context.obtainStyledAttributes(resourceId, new int[]{attribute});
        try {
            // Can also yield the negative match_parent or wrap_content constants instead of a
            // pixel size.
            defaultValue = ta.getLayoutDimension(0, defaultValue);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Could not retrieve style attributes", e);
        }
        ta.recycle();
        return defaultValue;
    }
}
