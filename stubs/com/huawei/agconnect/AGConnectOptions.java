// Stand-in for Huawei's AppGallery Connect options (not served): values of the configuration file
// by their path, such as "client/app_id".
package com.huawei.agconnect;

import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject configuration;

    AGConnectOptions(JSONObject configuration) {
        this.configuration = configuration;
    }

    /** The value at path, or null when the configuration has none. */
    public String getString(String path) {
        JSONObject node = configuration;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1 && node != null; i++) {
            node = node.optJSONObject(parts[i]);
        }
        return node == null ? null : node.optString(parts[parts.length - 1], null);
    }
}
