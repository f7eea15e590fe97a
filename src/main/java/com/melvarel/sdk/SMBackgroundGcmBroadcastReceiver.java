package com.melvarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents and passes them to the push handler.
 */ 
public class SMBackgroundGcmBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	// Intents reach the push handler only while MelvarelSdk.analyticsEnabled is false;
    	// otherwise they are ignored.
    	if (!MelvarelSdk.analyticsEnabled ) {
    		createGcmHandler().handleIntent(intent, context);
		}
	}

	PushHandler createGcmHandler() {
		return new PushHandler();
	}

}
