/*
 * Builds the SDK's configuration from string resources when the process starts and hands it, with
 * the Application itself, to the SDK singleton's start. The class also acts as WorkManager's
 * configuration provider, naming the app's package as the default process.
 */
package com.fenbetor.loyalty_program

import android.app.Application

import androidx.work.Configuration

import com.melvarel.sdk.CapFrequency
import com.melvarel.sdk.Configuration2
import com.melvarel.sdk.MelvarelSdk

/**
 * Starts the messaging SDK with the app's settings (res/values/settings.xml) and gives WorkManager,
 * which the SDK schedules pushes on, its configuration.
 */
class MainApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        val configuration = Configuration2()
        configuration.serverUrl = getString(R.string.melvarel_url)
        configuration.appId = getString(R.string.melvarel_app_id)
        configuration.projectId = getString(R.string.melvarel_api_key)
        // Enum.valueOf throws IllegalArgumentException unless the resource text is exactly a
        // CapFrequency constant name, so a mistyped frequency fails at process start.
        configuration.fetchFrequency = CapFrequency.valueOf(getString(R.string.melvarel_messages_frequency))
        configuration.retryFrequency = CapFrequency.valueOf(getString(R.string.melvarel_contents_frequency))
        configuration.defaultChannelId = getString(R.string.melvarel_channel_id)
        configuration.defaultChannelName = getString(R.string.melvarel_channel_name)
        configuration.defaultChannelDescription = getString(R.string.melvarel_channel_description)
        // Start is called only after every field above is set.
        MelvarelSdk.getInstance().start(configuration, this)
    }

    /**
     * The package name is the app's main process name unless the manifest says otherwise.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()
}
