package com.melvarel.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Builds the notification of a push that PushHandler scheduled: media to download, or content to
 * decrypt with the security key fetched first.
 */
public class SdkWorker extends ListenableWorker{
    public SdkWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // the push payload as NotificationMessage.toData copied it
            Data input = getInputData();
            Bundle bundle = new Bundle();
            for (String key : input.getKeyValueMap().keySet()) {
                bundle.putString(key, input.getString(key));
            }
            if (input.getBoolean("NeedsDecryption", false)) {
                MelvarelSdk.getInstance().fetchSecurityKey(new SendCallback() {
                    @Override
                    public void onSuccess(String key) {
                        buildNotification(bundle, true, completer);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        // without the key the message is shown masked
                        buildNotification(bundle, true, completer);
                    }
                });
            } else {
                buildNotification(bundle, false, completer);
            }
            return "SdkWorker";
        });
    }

    void buildNotification(Bundle bundle, boolean decrypted, CallbackToFutureAdapter.Completer<Result> completer) {
        NotificationMessage message = new NotificationMessage(bundle);
        if (decrypted) {
            // the in-app copy of an encrypted push waits for its decryption
            new PushHandler().storeInAppMessage(getApplicationContext(), message);
        }
        if (new NotificationBuilder().show(getApplicationContext(), message, bundle, completer) == null) {
            completer.set(Result.success());
        }
    }
}
