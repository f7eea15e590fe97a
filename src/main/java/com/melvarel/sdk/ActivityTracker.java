/*
 * Tracks the app's activity lifecycle as an ActivityLifecycleCallbacks implementation. It counts
 * started minus stopped activities to tell whether the app is in the foreground, and it remembers
 * the most recently started activity. On the first start after all activities have stopped, it
 * requests in-app content, subscribes to refreshes and may retry stored events. On creation and
 * resume it asks Google Play Services to resolve itself, and on start it shows any pending Play
 * Services error dialog. It also starts Plot geolocation at most once while plotEnabled stays
 * false. State is shared through static flags on MelvarelSdk, and helper objects are created on
 * first use.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.plotprojects.retail.android.Plot;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on every start and cleared on stop only when the stopping activity is this same one.
     * Example: B starts before A stops, so A's stop leaves B in place.
     */
    Activity currentActivity;
    /**
     * Started minus stopped activities. Example: A starts (1), B starts (2), A stops (1), and the
     * app still counts as in the foreground.
     */
    int activityCount;
    /**
     * This and the next three helpers stay null until their getter first runs, then the same
     * instance is reused.
     */
    private InAppContentFeature contentFeature = null;
    private EventManager eventManager = null;
    private PreferencesStore storage = null;
    private EventDispatcher eventDispatcher = null;

    ActivityTracker() {
    }

    private static void logPlayServicesError(Exception error) {
        SdkLog.debug("SM_SDK", "Google Play Services problem resolution failed");
    }

    private static void logDialogCancelled() {
        SdkLog.debug("SM_SDK", "Google Play Services problem resolution dialog was cancelled");
    }

    /**
     * Called from both onActivityCreated and onActivityResumed, so the check repeats on every
     * resume. It is skipped when HMS is flagged available, or when a default activity class is set
     * and this activity is not an instance of it. Cancellation and failure of the resolution are
     * only logged.
     */
    void checkPlayServices(Activity activity) {
        if (MelvarelSdk.hmsAvailable)
            return;
        if (MelvarelSdk.defaultActivityClass != null && !MelvarelSdk.defaultActivityClass.isInstance(activity))
            return;
        this.getPlayServicesApi().makeGooglePlayServicesAvailable(activity)
                .addOnCanceledListener(() -> logDialogCancelled())
                .addOnFailureListener(error -> logPlayServicesError(error));
    }

    Activity getCurrentActivity() {
        return this.currentActivity;
    }

    /**
     * Every Play Services call in this class goes through this getter.
     */
    GoogleApiAvailability getPlayServicesApi() {
        return GoogleApiAvailability.getInstance();
    }

    InAppContentFeature getContentFeature() {
        if (this.contentFeature == null) {
            this.contentFeature = new InAppContentFeature();
        }
        return this.contentFeature;
    }

    EventManager getEventManager() {
        if (this.eventManager == null) {
            this.eventManager = new EventManager();
        }
        return this.eventManager;
    }

    PreferencesStore getStorage() {
        if (this.storage == null) {
            this.storage = new PreferencesStore();
        }
        return this.storage;
    }

    EventDispatcher getEventDispatcher() {
        if (this.eventDispatcher == null) {
            this.eventDispatcher = new EventDispatcher();
        }
        return this.eventDispatcher;
    }

    /**
     * True while at least one started activity has not yet stopped.
     */
    boolean isInForeground() {
        return this.activityCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.checkPlayServices(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.checkPlayServices(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * A null default class matches every activity. checkPlayServices applies the same test
     * inverted.
     */
    private boolean isInDefaultActivity(Activity activity) {
        return MelvarelSdk.defaultActivityClass == null || MelvarelSdk.defaultActivityClass.isInstance(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        this.currentActivity = activity;
        // A non-zero errorCode is a pending Play Services error. It is reset to 0 even when
        // getErrorDialog returns null, so it is attempted only once.
        if (MelvarelSdk.errorCode != 0 && this.isInDefaultActivity(activity)) {
            GoogleApiAvailability api = this.getPlayServicesApi();
            // Request code 0 is passed, so no result is matched back to this dialog.
            Dialog errorDialog = api.getErrorDialog(activity, MelvarelSdk.errorCode, 0);
            if (errorDialog != null) errorDialog.show();
            MelvarelSdk.errorCode = 0;
        }

        // Read before the increment at the end of this method, so 0 means this is the first start
        // since every activity stopped, or the first start at all.
        if (this.activityCount == 0) {
            this.getContentFeature().requestContent(activity);
            this.getEventManager().subscribeToRefresh(activity);
            // Stored events are retried only when the SDK is ready and an earlier send left
            // retryPending set.
            if (MelvarelSdk.getInstance().ready && MelvarelSdk.retryPending) {
                long currentTime = System.currentTimeMillis();
                // Example: lastGiveUpTime 100000 and currentTime 250000 give a delta of 150000,
                // which exceeds the limit, so the retry runs.
                long delta = currentTime - MelvarelSdk.lastGiveUpTime;
                // 2 * 60 * 1000 = 120000 ms. Coming back more than two minutes after
                // lastGiveUpTime clears retryPending and retries the stored events.
                if (delta > 2 * 60 * 1000) { // 2min
                    MelvarelSdk.retryPending = false;
                    this.getEventDispatcher().retryStoredEvents(applicationContext.getApplicationContext());
                }
            }
        }
        // plotEnabled becomes true only after init and segmentation succeed. An exception before
        // that leaves it false, so the next activity start tries again.
        if (MelvarelSdk.geoEnabled && !MelvarelSdk.plotEnabled) {
            try {
                // Checks that Plot is on the classpath before any Plot method runs. A missing
                // library ends in the ClassNotFoundException branch.
                Class.forName("com.plotprojects.retail.android.Plot");
                Plot.init(activity);
                PreferencesStore store = this.getStorage();
                String uniqueId = store.getString(applicationContext, "SMUniqueID");
                // getString returns "" for a missing key, so an unset id skips the segmentation
                // property.
                if (uniqueId != null && !uniqueId.equals("")) {
                    Plot.setStringSegmentationProperty("MelvarelId", uniqueId);
                }
                MelvarelSdk.plotEnabled = true;

                String locationEnabled = store.getString(applicationContext, "SMLocationEnabled");
                // getString returns "" for a key never set. Writing "1" first means this
                // SetInfoEvent is sent once.
                if (locationEnabled.equals("") && Plot.isEnabled()) {
                    store.putString(applicationContext, "SMLocationEnabled", "1");
                    this.getEventDispatcher().sendEvent(applicationContext, new SetInfoEvent());
                }
            } catch (ClassNotFoundException exception) {
                SdkLog.debug("SM_SDK", "WARNING: The SDK tried to initialise the geolocation but it cannot find the necessary API. Are you missing a dependency to plot-android from PlotProjects? (cf. document 'Using the SDK')");
            } catch (Exception exception) {
                SdkLog.error("SM_SDK", "An error occurred when trying to initialize PlotProjects.", exception);
            }
        }
        // Incremented last, so the first-start checks above still saw the old count.
        this.activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented on every stop, and matched by the increment in onActivityStarted.
        this.activityCount--;
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }
}
