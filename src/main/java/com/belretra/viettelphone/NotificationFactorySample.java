/*
 * Hooks into the push library's notification factory, logging each push message as JSON and
 * leaving the notification and its large icon to the base class.
 */
package com.belretra.viettelphone;

import android.app.Notification;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;

public class NotificationFactorySample extends PushwooshNotificationFactory {

    @Override
    public Bitmap getLargeIcon(PushMessage message) {
        return super.getLargeIcon(message);
    }

    @Override
    public Notification onGenerateNotification(@NonNull PushMessage pushMessage) {
        Log.d("NotificationFactorySample", "onGenerateNotification: " + pushMessage.toJson().toString());
        return super.onGenerateNotification(pushMessage);
    }

}
