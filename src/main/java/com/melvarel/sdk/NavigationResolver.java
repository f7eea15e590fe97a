/*
 * Decides how navigation should proceed for a given URL.
 */
package com.melvarel.sdk;

import android.content.Context;

public interface NavigationResolver {
    NavigationAction resolve(Context context, String url);
}
