/*
 * Base activity that passes notification intents to the SDK, listens for connectivity changes
 * while started, and records itself as the SDK's current notification activity. The intent is
 * handled in onCreate, in every onStart and in onNewIntent. As a result, a launch intent is
 * handled both at creation and at the first start.
 */
package com.melvarel.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

public class ReceiverBaseActivity extends AppCompatActivity {
    /**
     * The class that was current before this activity took over. It is left unchanged on a restart
     * when this class is already current.
     */
    Class previousActivity;
    private ConnectivityReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.baseActivityLayout);
        this.handleCreate();
    }


    void handleCreate() {
        this.getConfig().handleNotificationIntent(this.getIntent(), this);
        // Set unconditionally here, so if this class was already current, previousActivity becomes
        // this class.
        this.previousActivity = MelvarelSdk.notificationActivityClass;
        MelvarelSdk.notificationActivityClass = this.getClass();
    }

    MelvarelSdk getConfig() {
        return MelvarelSdk.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.registerReceiverOnStart();
    }

    void registerReceiverOnStart() {
        ConnectivityReceiver connectivityReceiver = this.getReceiver();
        this.registerReceiver(connectivityReceiver, connectivityReceiver.createIntentFilter());
        this.getConfig().handleNotificationIntent(this.getIntent(), this);
        // onCreate already made this class the current one on first launch; keep the one before it.
        if (MelvarelSdk.notificationActivityClass != this.getClass()) {
            this.previousActivity = MelvarelSdk.notificationActivityClass;
        }
        MelvarelSdk.notificationActivityClass = this.getClass();
    }

    ConnectivityReceiver getReceiver() {
        // Created once and reused, so the unregister in onStop receives the same object that
        // onStart registered.
        if (this.receiver == null) {
            this.receiver = new ConnectivityReceiver(this);
        }
        return this.receiver;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unregisterReceiverOnStop();
    }

    void unregisterReceiverOnStop() {
        // Pairs with the register in onStart; each stop undoes exactly one start.
        this.unregisterReceiver(this.getReceiver());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.getConfig().handleNotificationIntent(intent, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(ColorIds.baseMenu, menu);
        return true;
    }

}
