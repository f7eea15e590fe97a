/*
 * Wraps device queries (connectivity, emulator detection, time zone, language, app version,
 * notification state) and launches other apps through implicit intents. The connectivity and
 * notification managers are fetched lazily and cached in fields, so the Context passed on first
 * use decides which instance is kept. When no app handles an intent, the launchers catch the
 * failure and either log it or fall back: a pass opens as a plain URL, and the market link opens
 * as a web link.
 */
package com.melvarel.sdk;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.TimeZone;

class SystemHelper {
    private NotificationManagerCompat notificationCompat;
    private ConnectivityManager connectivityManager;

    boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = this.getConnectivityManager(context);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        // No active network gives null capabilities, which counts as offline. INTERNET only means
        // the network claims internet access, not that it was verified.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @SuppressLint("HardwareIds")
    boolean isEmulator(Context context) {
        // Read up front, but only consulted as the final test once no build property matched.
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String brand = Build.BRAND;
        // Tests run in order and the first match returns true.
        if (brand.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true;
        }
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint.startsWith("google/sdk_gphone_") && fingerprint.endsWith(":user/release-keys")
                && Build.MANUFACTURER.equals("Google") && Build.PRODUCT.startsWith("sdk_gphone_")
                && brand.equals("google") && Build.MODEL.startsWith("sdk_gphone_")) {
            return true;
        }
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")) {
            return true;
        }
        String hardware = Build.HARDWARE;
        if (hardware.contains("goldfish") || hardware.contains("ranchu")) {
            return true;
        }
        String model = Build.MODEL;
        if (model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for x86")) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.contains("Genymotion")) {
            return true;
        }
        String product = Build.PRODUCT;
        // Any product name containing "sdk" matches here, including sdk_gphone_ products that
        // failed the stricter fingerprint test above.
        if (product.contains("sdk_google") || product.contains("google_sdk") || product.contains("sdk")
                || product.contains("sdk_x86") || product.contains("vbox86p") || product.contains("emulator")
                || product.contains("simulator")) {
            return true;
        }
        // This board name counts as an emulator unless the manufacturer is Xiaomi.
        if ("QC_Reference_Phone".equals(Build.BOARD) && !"Xiaomi".equals(manufacturer)) {
            return true;
        }
        if (Build.HOST.startsWith("Build")) {
            return true;
        }
        // Reached only when every build test failed; a missing android_id is then the deciding
        // sign.
        return androidId == null;
    }

    TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    String getTimeZoneLabel() {
        // Whole hours at the current instant, so daylight saving is included and integer division
        // drops minutes: +5:30 gives 5 and -3:30 gives -3. For example, "Asia/Kolkata (GMT+5)" or
        // "UTC (GMT0)"; negative offsets carry their own minus sign.
        int tzOffset = this.getTimeZone().getOffset(this.getCurrentTime()) / 3600000;
        StringBuilder sb = new StringBuilder();
        sb.append(this.getTimeZone().getID()).append(" (GMT");
        if (tzOffset > 0) {
            sb.append("+");
        }
        sb.append(tzOffset).append(")");
        return sb.toString();
    }

    String getPlatformName() {
        return "Android";
    }

    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private String getLanguageCode(Context context) {
        // From API 24 the first locale in the list is the user's top preference.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private String getLocaleTag(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    String getLanguage(Context context) {
        // Below API 24, Configuration.locale is used because getLocales does not exist there.
        return this.getSdkVersion() < Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().locale.getLanguage()
                : this.getLanguageCode(context);
    }

    String getLocale(Context context) {
        return this.getSdkVersion() < Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().locale.toString()
                : this.getLocaleTag(context);
    }

    int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    ConnectivityManager getConnectivityManager(Context context) {
        if (this.connectivityManager == null) {
            // Uses the application context, so the cached manager does not keep the caller's
            // Activity.
            this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        }
        return this.connectivityManager;
    }

    String getAppVersionName(Context context) {
        String appVersionName;
        try {
            // Any failure, such as the package not being found, yields an empty string.
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersionName = "";
            SdkLog.error("SM_SDK", "Could not retrieve the app version", e);
        }
        return appVersionName;
    }

    void openPlayStore(Context context, String packageName) {
        try {
            // Tries the market scheme first. If no app handles it, startActivity throws and the
            // same page opens as a web URL.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            this.openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    void openUrl(Context context, String url) {
        Intent intent = this.newIntent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "No app found to open this URL");
        }

    }

    void openPass(Context context, String url) {
        Intent intent = this.newIntent();
        intent.setAction("android.intent.action.VIEW");
        // If nothing handles this MIME type, the same URL is opened as an ordinary link.
        intent.setDataAndType(Uri.parse(url), "application/vnd-com.apple.pkpass");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            this.openUrl(context, url);
        }
    }

    boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationCompat = this.getNotificationCompat(context);
        // test notification enabled
        if (!notificationCompat.areNotificationsEnabled()) {
            return false;
        }
        // the SDK channel must not be blocked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the SDK's own channel is checked. A missing channel, or API below 26, counts as
            // enabled.
            NotificationChannel channel = notificationCompat.getNotificationChannel("SMChannel001");
            if (channel != null) {
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }
        return true;
    }

    NotificationManagerCompat getNotificationCompat(Context context) {
        if (this.notificationCompat == null) {
            this.notificationCompat = NotificationManagerCompat.from(context);
        }
        return this.notificationCompat;
    }

    Intent newIntent() {
        return new Intent();
    }

    void dialPhone(Context context, String phoneNumber) {
        Intent intent = this.newIntent();
        intent.setAction("android.intent.action.DIAL");
        // The number is used as given. DIAL opens the dialer prefilled but does not place the
        // call.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "No app found to execute a phone call");
        }
    }

    void openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity; in that case its
        // store page is opened.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            this.openPlayStore(context, packageName);
        }
    }

    void sendSms(Context context, String phoneNumber) {
        Intent intent = this.newIntent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("sms:" + phoneNumber));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "No app found to send an SMS");
        }
    }

    void composeEmail(Context context, String recipient) {
        Intent intent = this.newIntent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses; here it holds the single recipient.
        intent.putExtra("android.intent.extra.EMAIL", new String[]{recipient});
        // NEW_TASK allows the start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.debug("SM_SDK", "No app found to send an email");
        }
    }
}
