// Stand-in for Pushwoosh's NotificationServiceExtension (the SDK the code calls is not served
// here): no push service delivers messages; a message handed to handleMessage goes to the inbox and
// then to onMessageReceived. The stand-in shows no notification of its own.
package com.pushwoosh.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.pushwoosh.inbox.PushwooshInbox;

import java.util.List;

public class NotificationServiceExtension {

    private Context applicationContext;

    public final void handleMessage(Context context, Bundle pushBundle) {
        applicationContext = context.getApplicationContext();
        PushMessage message = new PushMessage(pushBundle);
        PushwooshInbox.add(message);
        onMessageReceived(message);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    protected boolean onMessageReceived(PushMessage message) {
        return false;
    }

    protected void startActivityForPushMessage(PushMessage message) {
    }

    protected boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
