/*
 * Handles incoming push messages. In the foreground, onMessageReceived hands each message to the
 * main thread. There makeNotification builds the app's own notification, whose tap either opens
 * SplashActivity when there is no app state yet or sends a broadcast that MainApp's
 * notificationReceiver handles. wrapIntent turns a message's JSON into a "NOTIFICATION" bundle of
 * key and id. startActivityForPushMessage builds the same bundle when the library's own
 * notification is tapped.
 */
package com.belretra.viettelphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.core.app.NotificationCompat;

import app.core.common.application.MainApplication;
import app.datetime.Logger;

import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.google.gson.Gson;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class NotificationServiceSample extends NotificationServiceExtension {

    @Override
    public boolean onMessageReceived(PushMessage message) {

        Log.d("NotificationServiceSample", "NotificationService.onMessageReceived: " + message.toJson().toString());

        if (isAppOnForeground()) {
            // Posting to the main looper makes handlePush run on the main thread, as its
            // @MainThread mark requires.
            Handler mainHandler = new Handler(this.getApplicationContext().getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePush(message);
                }
            });
            return true;
        }

        return false;
    }

    @MainThread
    private void handlePush(PushMessage message) {
        Log.d("NotificationServiceSample", "NotificationService.handlePush: " + message.toJson().toString());
        makeNotification(message);
    }

    private void makeNotification(PushMessage message) {
        String title = message.getHeader();
        String content = message.getMessage();

        // Example: a null header with the message "Sale" gives the title "Sale" and no body; the
        // literal text "null" also counts as a missing header.
        if (title == null || title.equals("null") || title.equals("")) {
            title = content;
            content = null;
        }

        Bundle bundle = message.toBundle();

        // Time-based request code so each notification gets its own PendingIntent
        int notificationRequestCode = (int) (System.currentTimeMillis() & 0xfffffff);

        // The mask keeps the low 28 bits of the clock, so the code is never negative and repeats
        // only every 2^28 ms, about 74.6 hours. It is also the id passed to notify, so
        // notifications posted in different milliseconds don't replace each other within that
        // span.
        PendingIntent pendingIntent;

        // Without a key: with no app state the tap opens SplashActivity; otherwise it broadcasts
        // the package-name action, which the receiver answers by bringing the app forward.
        if (null == bundle || bundle.getString("key") == null) {
            if (MainApplication.getAppState() == null) {

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {

                Intent intent = new Intent(getApplicationContext().getPackageName());
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
                Log.e("makeNotification", "Has info");
                Log.e("makeNotification", "title " + title);
                Log.e("makeNotification", "key " + bundle.getString("key"));

                // With a key, wrapIntent changes the action to "NOTIFICATION" and attaches key and
                // id, so in the broadcast case the receiver takes its NOTIFICATION branch.
                if (MainApplication.getAppState() == null) {
                    Log.e("makeNotification", "Has info - no status");

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

                    wrapIntent(intent, message, MainApplication.getAppState());

                    // FLAG_ONE_SHOT lets this activity PendingIntent fire only once.
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationRequestCode, intent, PendingIntent.FLAG_ONE_SHOT);
                } else {
                    Log.e("makeNotification", "Has info - has status");

                    Intent intent = new Intent(getApplicationContext().getPackageName());

                    wrapIntent(intent, message, MainApplication.getAppState());

                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                }

        }


        // The channel id here must match the channel created below; PRIORITY_MAX only takes effect
        // on systems before Android O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "10001")
                .setContentIntent(pendingIntent)
                .setSmallIcon(message.getSmallIcon())
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setContentText(content)
                .setPriority(Notification.PRIORITY_MAX)
                .setTicker(message.getTicker());

        if (message.getVibration())
            builder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later the notification needs this channel to exist before notify; creating an
        // existing id again keeps its current importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("10001", "Onme notifycation", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Onme notifycation");
            NotificationManager channelNotificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            channelNotificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationRequestCode, builder.build());
    }

    @Override
    public void startActivityForPushMessage(PushMessage message) {
        super.startActivityForPushMessage(message);
        Intent newIntent;
        if (MainApplication.getAppState() == null) {
            newIntent = new Intent(getApplicationContext(), SplashActivity.class);
        } else {
            newIntent = new Intent(getApplicationContext(), NavigationActivity.class);
        }
        newIntent.setAction("NOTIFICATION");
        String msg = message.toJson().toString();
        if (null != msg) {
            Gson gson = new Gson();

            try {
                PushDataModel model = gson.fromJson(msg, PushDataModel.class);

                Bundle bundle = new Bundle();
                bundle.putString("key", model.getKey());
                bundle.putString("id", model.getId());

                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Logger.log(this, "Has notify");
                newIntent.putExtra("NOTIFICATION", bundle);
                getApplicationContext().startActivity(newIntent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing if the message or intent is null. The action is set before parsing, so a parse
     * failure leaves the "NOTIFICATION" action with no bundle. With no app state it also adds
     * CLEAR_TOP and SINGLE_TOP.
     */
    public void wrapIntent(Intent intent, PushMessage message, MainApplication.AppState state) {
        if (null == message || null == intent) {
            return;
        }

        intent.setAction("NOTIFICATION");
        Gson gson = new Gson();

        try {
            PushDataModel model = gson.fromJson(message.toJson().toString(), PushDataModel.class);

            Bundle bundle = new Bundle();
            bundle.putString("key", model.getKey());
            bundle.putString("id", model.getId());
            intent.putExtra("NOTIFICATION", bundle);
            if (state == null) {
                Log.e("wrapIntent", "Has bundle - no status");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            intent.putExtra("NOTIFICATION", bundle);
        } catch (Exception e) {

        }

    }
}
