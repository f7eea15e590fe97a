package com.melvarel.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.ListenableWorker;

/**
 * Class responsible for building and showing the notification.
 */
class NotificationBuilder {
    /**
     * Kept as a field so the download callback can show the same builder once the image arrives.
     */
    private NotificationCompat.Builder builder;

    /**
     * Used instead of getChannelId() whenever previousChannel is non-null.
     */
    final String fallbackChannelId = "SMChannel002";

    /**
     * Build a {@link android.app.Notification} with the given message.
     *
     * @param context         Context
     * @param message         NotificationMessage Object
     * @param previousChannel if not null the fallback channel is used instead of the configured one
     */
    private BitmapCallback buildNotification(final Context context, final NotificationMessage message, Bundle extras, String previousChannel, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        int smallIcon;
        BitmapCallback callback = null;
        int sdkVersion = getBuildInfo().getSdkVersion();

        // On API 33 and above, nothing is built without POST_NOTIFICATIONS, and null is returned.
        if(sdkVersion > Build.VERSION_CODES.S_V2){
            if(!getPermissionChecker().hasPermissions(context, new String[]{"android.permission.POST_NOTIFICATIONS"})){
                SdkLog.debug("SM_SDK", "The permission to post notifications was not granted, therefore the notification will not be created as it will not display anyway");
                return null;
            }
        }
        MelvarelSdk instance = getSdkCore();
        final Bitmap largeIcon = instance.getLargeIcon();
        // The same messageId always gives the same id. It is also the request code of the main
        // intent.
        final int	notificationId = message.messageId.hashCode();

        smallIcon = instance.getSmallIcon();

        // Build the notification
        try{
            // Probes for the (Context, String) constructor. If the lookup throws, the
            // single-argument constructor without a channel is used.
            NotificationCompat.Builder.class.getConstructor(Context.class, String.class);
            if(previousChannel!=null){
                builder = new NotificationCompat.Builder(context, fallbackChannelId);
            }else{
                builder = new NotificationCompat.Builder(context, getChannelId());
            }
        }
        catch (Exception e1)
        {
            try{
                builder = new NotificationCompat.Builder(context);
            }catch(Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while creating the notification", e);
                return callback;
            }
        }

        try{
            builder.setSmallIcon(instance.getDefaultSmallIcon());
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            builder.setContentTitle(message.apsTitle);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.apsBody));
            builder.setContentText(message.apsBody);


            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            // Lights, vibration and sound are set per notification only below API 26 and only on
            // the configured channel. From API 26, createChannel sets them on the channel.
            if (previousChannel == null && getBuildInfo().getSdkVersion() < Build.VERSION_CODES.O) {
                builder.setLights(Color.GREEN, 1000, 500);
                builder.setVibrate(new long[]{0, 250});

                if (message.sound != null && !message.sound.equals("")) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }

            if (message.buttons != null) {
                int count = 0;

                for (NotificationButton button : message.buttons) {
                    // At most three buttons become actions. Any further buttons are dropped.
                    if (count >= 3) {
                        break;
                    }

                    // The request code is the hash of the messageId and buttonId, so a button of
                    // another notification with the same id does not reuse this pending intent.
                    builder.addAction(0, button.label, createPendingIntent(context, true, (message.messageId + button.buttonId).hashCode(), button, message, extras));

                    count++;
                }
            }

            builder.setContentIntent(createPendingIntent(context, false, notificationId, message.mainAction, message, extras));
            builder.setAutoCancel(true);

            // If an image was in the notification payload,
            // download it and display the notification once it is available

            if (message.mediaUrl != null && !message.mediaUrl.equals("")) {

                // Only mediaType "3" starts a download. Any other value leaves callback null, and
                // the notification is shown at once.
                switch (message.mediaType.toLowerCase()) {
                    case "3":
                        callback = new BitmapCallback() {
                            @Override
                            public void onAfterDownload(Bitmap bitmap) {
                                SdkLog.info("SM_SDK", "onAfterDownload...");
                                // When the download yields no bitmap, nothing is shown.
                                if (bitmap != null) {
                                    SdkLog.info("SM_SDK", "Image downloaded correctly");
                                    NotificationCompat.BigPictureStyle s = createBigPictureStyle();
                                    s.bigPicture(bitmap);
                                    s.bigLargeIcon(largeIcon);
                                    builder.setLargeIcon(bitmap);
                                    builder.setStyle(s);
                                    showNotification(context,builder, message.messageId,notificationId);
                                }
                                completer.set(ListenableWorker.Result.success());
                            }
                        };
                        getImageDownloader().execute(message.mediaUrl, callback);
                        break;
                }
            }

            // A non-null callback means the download path is responsible for showing the
            // notification.
            if(callback==null){
                showNotification(context,builder, message.messageId,notificationId);
            }
        }
        catch (Exception e)
        {
            SdkLog.error("SM_SDK", "An error occurred while creating the notification", e);
            return callback;
        }
        return callback;

    }

    /**
     * Show the notification
     *
     * @param context Context
     */
    void showNotification(Context context,NotificationCompat.Builder builder,String tag, int id)
    {
        try{
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Notification n = builder.build();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            SdkLog.debug("SM_SDK", "Displaying the notification " + id);
            // Posted with the given tag and id 0, so a later notification with the same messageId
            // replaces the earlier one. The id argument only appears in the log.
            notificationManager.notify(tag,0, n);
        }catch(Exception e){
            SdkLog.error("SM_SDK", "Error while trying to display the notification",e);
        }
    }

    /**
     * Create a channel for target sdk >= 26
     *
     * @param context Context
     */
    void createChannel(Context context) {
        // Channels are handled only on API 26 and above, and only when the NotificationChannel
        // class loads.
        if (getBuildInfo().getSdkVersion() >= Build.VERSION_CODES.O) {
            boolean areNotificationChannelsSupported = false;

            try {
                Class.forName("android.app.NotificationChannel");
                areNotificationChannelsSupported = true;
            } catch (Exception e) {
                //No need for a log
            }

            if (areNotificationChannelsSupported) {
                final String channelId = getChannelId();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

                if (channel == null) {
                    final NotificationChannel newChannel;
                    // The name is channelName when non-empty, otherwise "SMDefaultChannel". The
                    // description is channelDescription.
                    newChannel = new NotificationChannel(channelId, (MelvarelSdk.channelName != null && !"".equals(MelvarelSdk.channelName)) ? MelvarelSdk.channelName : "SMDefaultChannel", NotificationManager.IMPORTANCE_DEFAULT);
                    newChannel.enableLights(true);
                    newChannel.setLightColor(Color.GREEN);
                    newChannel.enableVibration(true);
                    newChannel.setVibrationPattern(new long[]{0, 250});
                    newChannel.setDescription(MelvarelSdk.channelDescription);
                    notificationManager.createNotificationChannel(newChannel);
                } else {
                    boolean edited = false;

                    String currentName = channel.getName() != null ? channel.getName().toString() : "";

                    String desc = channel.getDescription();

                    // An existing channel is updated only with non-empty values that differ from
                    // the current ones. Creating the same channel again updates its name and
                    // description.
                    if (MelvarelSdk.channelName != null && !"".equals(MelvarelSdk.channelName) && !"SMDefaultChannel".equals(MelvarelSdk.channelName) && !currentName.equals(MelvarelSdk.channelName)) {
                        channel.setName(MelvarelSdk.channelName);
                        edited = true;
                    }
                    if (MelvarelSdk.channelDescription != null && !"".equals(MelvarelSdk.channelDescription) && (desc == null || !desc.equals(MelvarelSdk.channelDescription))) {
                        channel.setDescription(MelvarelSdk.channelDescription);
                        edited = true;
                    }

                    if (edited) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            }
        }
    }

    void reset() {

    }

    /**
     * Build and show the notification for the given message.
     *
     * @param context Context
     * @param message NotificationMessage Object
     */
    void show(Context context, NotificationMessage message, Bundle extras) {
        // A null previousChannel means the configured channel is always used here.
        buildNotification(context, message,extras,null,null);
    }

    /**
     * Build and show the notification for the worker: a returned callback completes the worker's
     * completer once the image is downloaded; with null, nothing is left to wait for.
     */
    BitmapCallback show(Context context, NotificationMessage message, Bundle extras, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        return buildNotification(context, message, extras, null, completer);
    }

    NotificationCompat.BigPictureStyle createBigPictureStyle(){
        return new NotificationCompat.BigPictureStyle();
    }
    
    String getChannelId(){
        String channelId;
        // A non-empty MelvarelSdk.channelId becomes the channel id, otherwise "SMChannel001".
        // Changing the id targets a different channel.
        if (MelvarelSdk.channelId != null && !"".equals(MelvarelSdk.channelId)) {
            channelId = MelvarelSdk.channelId;
        } else {
            channelId = "SMChannel001";
        }
        return channelId;
    }

    SystemHelper getBuildInfo() {
        return new SystemHelper();
    }

    /**
     * @return the DownloadImage object
     */
    DownloadImage getImageDownloader() {
        return new DownloadImage();
    }

    Intent createIntent(){
        return new Intent();
    }

    /**
     * Create a pending intent for when the user hits the notification or selects the action in the notification.
     *
     * @param context  Context
     * @param isButton Indicates if the intent is for a button of the notification
     * @param id       the request code of the pending intent
     * @param extras   the message extras of the notification
     * @return PendingIntent
     */
    PendingIntent createPendingIntent(Context context, boolean isButton, int id, NotificationButton button, NotificationMessage message, Bundle extras) {
        PendingIntent pendingIntent;
        Intent notificationIntent = createIntent();
        // && binds tighter than ||. The value is true when the intent is not for a button and
        // pushType is null, or when pushType is ShowDialog.
        notificationIntent.putExtra("DisplayMessage", !isButton && message.pushType == null || message.pushType == NotificationMessage.DisplayMode.ShowDialog);
        notificationIntent.putExtra("NotificationId", message.messageId);

        // Added after the keys above, so keys in extras with the same names overwrite them.
        notificationIntent.putExtras(extras);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (isButton && button!=null) {
            notificationIntent.putExtra("buttonId", button.buttonId);
        }

        // Simple buttons go to the broadcast receiver. Deeplink buttons open their url with VIEW,
        // and everything else opens notificationActivityClass.
        if (isButton && button!=null && button.actionType == ActionType.simple) {
            notificationIntent.setClass(context, SMNotificationButtonActionReceiver.class);
            // FLAG_ONE_SHOT allows each intent to fire once. FLAG_IMMUTABLE is required from API
            // 31.
            return PendingIntent.getBroadcast(context, id, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        if (button!=null && button.actionType == ActionType.deeplink) {
            notificationIntent.setAction("android.intent.action.VIEW");
            notificationIntent.setData(Uri.parse(button.url));
        } else {
            notificationIntent.setClass(context, MelvarelSdk.notificationActivityClass);
        }
        // In the background, the activity is launched through a TaskStackBuilder rather than
        // directly.
        if (!getSdkCore().getActivityTracker().isInForeground()) {
            // Using TaskStackBuilder to honor previous task on the user's
            // back stack.

            TaskStackBuilder stackBuilder = createTaskStackBuilder(context);
            stackBuilder.addNextIntentWithParentStack(notificationIntent);
            pendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    PermissionChecker getPermissionChecker(){
        return new PermissionChecker();
    }

    MelvarelSdk getSdkCore(){
        return MelvarelSdk.getInstance();
    }

    TaskStackBuilder createTaskStackBuilder(Context context){
        return TaskStackBuilder.create(context);
    }
}
