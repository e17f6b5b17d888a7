// Stand-in for Pushwoosh's PushwooshNotificationFactory (the SDK the code calls is not served
// here): the stand-in posts no notification of its own, so its default is none.
package com.pushwoosh.notification;

import android.app.Notification;
import android.graphics.Bitmap;

public class PushwooshNotificationFactory {

    public Bitmap getLargeIcon(PushMessage message) {
        return null;
    }

    public Notification onGenerateNotification(PushMessage pushMessage) {
        return null;
    }
}
