// Stand-in for Huawei's AppGallery Connect options (Huawei Mobile Services are not served): it
// builds the options from the app's assets/agconnect-services.json.
package com.huawei.agconnect;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class AGConnectOptionsBuilder {
    public AGConnectOptions build(Context context) {
        try (InputStream input = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A")) {
            return new AGConnectOptions(new JSONObject(scanner.hasNext() ? scanner.next() : "{}"));
        } catch (Exception e) {
            return new AGConnectOptions(new JSONObject());
        }
    }
}
