package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

abstract class BaseFeature {
    /**
     * The prefix plus lastFetchKey forms the preference key, e.g. "SMInAppMessage" gives
     * "SMInAppMessageLastFetch".
     */
    private final String prefix;
    private final String lastFetchKey = "LastFetch";
    private EventDispatcher fetcher;
    /**
     * 0 means no fetch was recorded yet; -1 means a fetch is not due.
     */
    final long defaultTime = 0;
    final long invalidTime = -1;

    /**
     * Saves the prefix to save and retrieve the last fetch.
     *
     * @param prefix The preference prefix. Will be used to construct a key.
     */
    public BaseFeature(String prefix) {
        this.prefix = prefix;
    }

    Intent createIntent(String action) {
        return new Intent(action);
    }

    MelvarelSdk getManager() {
        return MelvarelSdk.getInstance();
    }

    PreferencesStore getStorage() {
        return new PreferencesStore();
    }

    long currentTime() {
        return System.currentTimeMillis();
    }

    EventDispatcher getFetcher() {
        // Created on first use and then reused for the lifetime of this feature object.
        if (fetcher == null) {
            fetcher = new EventDispatcher();
        }
        return fetcher;
    }

    /**
     * Checks if is time to fetch the objects from the endpoint following
     * the frequency information.
     *
     * @param context   Context to use.
     * @param frequency The frequency to match.
     * @return 0 if no fetch was done yet,
     * the timestamp of the last fetch if the delay has elapsed,
     * -1 if it doesn't meet the requirements
     */
    long getLastFetchTimeIfDue(Context context, CapFrequency frequency) {
        // A null or None frequency is never due. Any frequency not listed below gets a zero delay,
        // so it is due whenever any time has passed.
        if (frequency != null && frequency != CapFrequency.None) {
            long fetchDelay;
            switch (frequency) {
                case Minutely:
                    fetchDelay = 60L * 1000;
                    break;
                case Hourly:
                    fetchDelay = 60L * 60 * 1000;
                    break;
                case Daily:
                    fetchDelay = 24L * 60 * 60 * 1000;
                    break;
                default:
                    fetchDelay = 0;
            }

            String sLastFetch = getStorage().getString(context, prefix + lastFetchKey);
            // An empty stored value counts as no fetch yet. Any other non-numeric value makes
            // parseLong throw NumberFormatException.
            long lastFetch = !"".equals(sLastFetch) ? Long.parseLong(sLastFetch) : defaultTime;

            // no fetch
            if (lastFetch == defaultTime) {
                return defaultTime;
            }

            // check the fetch delay
            if (currentTime() - lastFetch > fetchDelay) {
                return lastFetch;
            }
        }
        return invalidTime;
    }

    /**
     * Send a custom broadcast.
     *
     * @param context   Context to use to send the broadcast.
     * @param action    Id of the broadcast.
     * @param extraName Extra name to identify the serializable object.
     * @param data      Data to send.
     */
    void sendBroadcast(Context context, String action, String extraName,
                       Serializable data) {
        // create the intent with the action
        Intent intent = createIntent(action);
        intent.putExtra(extraName, data);

        // send the broadcast
        SdkLog.info("SM_SDK", "Sending broadcast " + action);
        LocalBroadcaster.sendLocalBroadcast(context, intent);
    }

    /**
     * Save the timestamp to use to determine if it's time to fetch the data again.
     *
     * @param context Context to use.
     * @param time    Timestamp to save.
     */
    void saveLastFetch(Context context, long time) {
        // Stored as a decimal string, which getLastFetchTimeIfDue reads back with Long.parseLong.
        getStorage().putString(context, prefix + lastFetchKey, String.valueOf(time));
    }
}
